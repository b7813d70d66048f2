/*
 * Shows the Taobao agreement layout as a translucent, title-less dialog. Its title bar shows a
 * fixed title and hides the right button, and the left button dismisses it.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.user.R;

public class TaobaoAgreementDialog extends PluginDialog implements View.OnClickListener {

    public TaobaoAgreementDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        init(context);
    }

    private void init(final Context context) {
        setContentView(R.layout.layout_taobao_agreement);
        final View rightButton = findViewById(R.id.title_btn_right);
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        rightButton.setVisibility(View.INVISIBLE);

        findViewById(R.id.title_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text_name)).setText("授权");
    }

    @Override
    public void onClick(final View v) {
        // Only the left title button is registered with this listener, so any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.title_btn_left:
                dismiss();
                break;
        }
    }
}
