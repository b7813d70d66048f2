/*
 * Sends a ShareMsg's text as an SMS by starting a prefilled smsto: intent from the current top
 * activity. A static helper instead shares a title and text through the system chooser.
 */
package com.autonavi.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.autonavi.common.CC;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.share.listener.SnsPostListener;
import com.autonavi.user.R;

/**
 * 短信分享实现
 * 
 */
public class SmsShareController extends ShareController {
	protected SmsShareController(Context context) {
		super(context);
	}

	/**
	 * Empty: nothing is sent through this path.
	 */
	@Override
	protected void shareUM(ShareMsg shareMsg, SnsPostListener snsPostListener) {

	}

	@Override
	protected void shareCustom(ShareMsg shareMsg,
			final SnsPostListener snsPostListener) {
		// smsto: with no number lets the user pick the recipient, and the text goes in the
		// sms_body extra that messaging apps read to prefill the message.
		Uri uri = Uri.parse("smsto:");

		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", shareMsg.content);
		
		Activity activity = CC.getTopActivity();
		if (activity != null) {
			try {
				activity.startActivity(intent);
			} catch(Exception e) {
				// Only a missing SMS app gets a toast; any other exception is swallowed with no
				// log and no listener call.
				if(e instanceof ActivityNotFoundException) {
					ToastHelper.showLongToast(Plugin.getPlugin(SmsShareController.this).getContext()
							.getString(R.string.sms_share_no_app));
				}
			}
		}
	}
	
	/**
	 * 通过系统选择器分享文本
	 */
	public static void shareText(Context context, ShareMsg shareMsg) {
		// With no top activity nothing is shown, and a failing start is not caught here.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareMsg.title);
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg.content);
		Activity activity = CC.getTopActivity();
		if (activity != null) {
			activity.startActivity(Intent.createChooser(intent, shareMsg.title));
		}
	}
}
