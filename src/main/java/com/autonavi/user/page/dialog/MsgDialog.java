/*
 * Shows a message with confirm and cancel buttons and reports the choice through a callback.
 * Callers get it through getDialog, which checks its arguments and keeps one shared instance in a
 * static field. It builds a new dialog only when the owner activity differs; otherwise it swaps
 * the text and callback on the existing one.
 */
package com.autonavi.user.page.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.user.R;

/**
 * 普通信息显示对话框
 */
public class MsgDialog extends PluginDialog implements View.OnClickListener {
    private MsgDialogCallBack callBack;
    /**
     * Last dialog handed out by getDialog, shared by every caller, so a later call replaces the
     * text and callback of a dialog that may still be showing.
     */
    private static MsgDialog dialog;
    private TextView txt_content;
    private Button btn_ok;
    private Button btn_cancel;

    private MsgDialog(Activity context, String content, MsgDialogCallBack callBack) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_dialog_layout);
        this.callBack = callBack;

        txt_content = (TextView) this.findViewById(R.id.txt_content);
        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        txt_content.setText(content);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    public static MsgDialog getDialog(Activity context, String content, MsgDialogCallBack callBack) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (content == null) {
            throw new IllegalArgumentException("content must not be null");
        }
        if (callBack == null) {
            throw new IllegalArgumentException("callBack must not be null");
        }
        // For example, two calls from the same activity return the same object, with the second
        // overwriting content and callback; a call from another activity builds a fresh dialog.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new MsgDialog(context,content,callBack);
        }else {
            dialog.setContent(content);
            dialog.setCallBack(callBack);
        }
        return dialog;
    }

    public void setContent(String content) {
        txt_content.setText(content);
    }

    private void setCallBack(MsgDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then calls back; any clicked view other than the OK button counts as
        // cancel.
        dismiss();
        if (v == btn_ok) {
            callBack.onConfirm();
        } else {
            callBack.onCancel();
        }
    }

    public interface MsgDialogCallBack {
        void onConfirm();

        void onCancel();
    }
}
