/*
 * Shows a full-screen notice with an account name that can be closed only by its confirm button.
 * The constructor inflates the layout and caches the views, so setData works any time after
 * construction. A confirm click notifies the optional listener and then dismisses, and the back
 * key is swallowed.
 */
package com.autonavi.user.page.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.user.R;

/**
 * 登录提示对话框，显示淘宝帐号
 */
public class LoginTipDialog extends PluginDialog implements View.OnClickListener {

    /**
     * 确认按钮
     */
    private Button mBtnCommit;
    /**
     * 淘宝帐号文本
     */
    private TextView mTxtTbUsername;

    public LoginTipDialog(Activity context) {
        super(context, R.style.FullScreenDialog);
        init(context);
    }

    /**
     * 初始化dialog，显示标题和淘宝帐号
     */
    private void init(Context context) {
        setContentView(R.layout.login_tip_dialog_layout); // set layout
        ((TextView) findViewById(R.id.title_text_name)).setText("提示");

        // The left title button gets this listener but is hidden right after, so in practice only
        // the confirm button reaches onClick.
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        findViewById(R.id.title_btn_left).setVisibility(View.GONE);

        mBtnCommit = (Button) findViewById(R.id.btn_login_tip);
        mBtnCommit.setOnClickListener(this);

        mTxtTbUsername = (TextView) findViewById(R.id.txt_tb_username);
    }

    /**
     * Puts the fixed account label directly in front of the name with no separator; a null
     * username prints as the text "null".
     */
    public void setData(String username) {
        mTxtTbUsername.setText("淘宝帐号" + username);
    }

    @Override
    // click button event distribution
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

        case R.id.btn_login_tip:
            // The listener is optional; with none set, the dialog still closes.
            if (clickTipsButtonListener != null) {
                clickTipsButtonListener.onClickSure();
            }
            dismiss();
            break;
        default:
            break;
        }
        
    }
    
    /*
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog cannot be cancelled that way; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private OnClickTipsButtonListener clickTipsButtonListener = null;
    
    public  interface OnClickTipsButtonListener   {
        public void onClickSure();
    }
    
    public void setOnClickTipsButtonListener(OnClickTipsButtonListener clickTipsButtonListener){
        this.clickTipsButtonListener = clickTipsButtonListener;
    }
}
