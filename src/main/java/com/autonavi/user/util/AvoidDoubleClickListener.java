/*
 * Click listener base that forwards to onViewClick only when ClickUtil accepts the click.
 */
package com.autonavi.user.util;

import android.view.View;

/**
 * 去除500毫秒内连续多次点击事件
 */

public abstract class AvoidDoubleClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        if(!ClickUtil.isFastDoubleClick()) {
        	onViewClick(v);
        }
    }

	public abstract void onViewClick(View v);
}
