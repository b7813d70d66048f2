// Stand-in for the host app's alert page: title, message and up to two buttons; closes after a button.
package com.autonavi.map.fragmentcontainer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NodeAlertDialogFragment extends DialogFragment {

    public interface NodeDialogFragmentOnClickListener {
        void onClick(NodeAlertDialogFragment fragment);
    }

    /** Set by the host before the page is shown. */
    Builder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(40, 40, 40, 40);
        addText(box, builder.title);
        addText(box, builder.message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        addButton(buttons, builder.negativeText, builder.negativeListener);
        addButton(buttons, builder.positiveText, builder.positiveListener);
        box.addView(buttons);
        return box;
    }

    private void addText(LinearLayout box, CharSequence text) {
        if (text != null) {
            TextView view = new TextView(box.getContext());
            view.setText(text);
            box.addView(view);
        }
    }

    private void addButton(LinearLayout buttons, CharSequence text,
            final NodeDialogFragmentOnClickListener listener) {
        if (text == null) {
            return;
        }
        Button button = new Button(buttons.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NodeAlertDialogFragment.this);
                }
                finishFragment();
            }
        });
        buttons.addView(button);
    }

    public static class Builder {
        private final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        NodeDialogFragmentOnClickListener positiveListener;
        NodeDialogFragmentOnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, NodeDialogFragmentOnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, NodeDialogFragmentOnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, NodeDialogFragmentOnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, NodeDialogFragmentOnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }
    }
}
