/*
 * Shows a full-screen translucent authorization page with a fixed title, which its left title
 * button closes.
 */
package com.autonavi.user.page.dialog;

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

    /**
     * 初始化dialog，显示授权标题
     */
    private void init(Context context) {
        setContentView(R.layout.layout_taobao_agreement); // set layout
        
        // INVISIBLE rather than GONE keeps the right button's space in the title bar.
        findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text_name)).setText("授权");
    }

    @Override
    // click button event distribution
    public void onClick(View v) {
        int id = v.getId();

        // Only the left title button is handled; other clicks are ignored.
        switch (id) {
        case R.id.title_btn_left:
            dismiss();
            break;
        }
    }
}
