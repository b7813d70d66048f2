/*
 * Registration page that takes a mobile number, asks AccountManager to send a verification code,
 * and then passes the number to CC.getAccount().register, ending this page's task with that
 * outcome. A text watcher shows the clear button and enables the get-code button whenever the
 * field is non-empty. Format and connectivity are checked only when the button is clicked. The
 * keyboard is hidden every time the page pauses.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Action.PageInject(name = "注册页面", value = R.layout.auth_mobile_layout)
public class GetAuthCodeFragment extends NodeFragment {
	private EditText	mEditMobile;
	private Button	mBtnGetAuth;
	private ImageButton	mBtnMobileClear;
	/**
	 * Toast text shown when isMobileNum rejects the entered number.
	 */
	public final static String MOBILE_ERROR = "手机号码格式不正确，请重新输入";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.auth_mobile_layout, container, false);
		init(contentView);
		return contentView;
	}

	private void init(View contentView) {
		mEditMobile	=	(EditText)contentView.findViewById(R.id.edit_auth);
		mBtnGetAuth		=	(Button)contentView.findViewById(R.id.btn_get_authcode);
		mBtnMobileClear	=	(ImageButton)contentView.findViewById(R.id.btn_phone_clear);
		TextView tvTitle	=	(TextView) contentView.findViewById(R.id.title_text_name);
		tvTitle.setText("输入手机号");
		contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		mEditMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the clear button's layout space, so the field does not shift
				// while the user is typing.
				if(s.toString().length() > 0) {
					mBtnMobileClear.setVisibility(View.VISIBLE);
				} else {
					mBtnMobileClear.setVisibility(View.INVISIBLE);
				}
				
				// Any non-empty text enables the button; the number format is checked only on
				// click in doGetAuthCode.
				if(!TextUtils.isEmpty(s.toString())) {
					mBtnGetAuth.setEnabled(true);
				} else {
					mBtnGetAuth.setEnabled(false);
				}
				
			}
		});
	}
	
	@Action(name = "获取验证码",value = R.id.btn_get_authcode)
	private void clickGetAuthCode(View view) {
		doGetAuthCode();
	}
	
	@Action(R.id.btn_phone_clear)
	private void clickClearMobile(View view) {
		mEditMobile.setText("");
	}
	
	@Action(R.id.title_btn_left)
	private void clickBack(View view) {
		finishFragment();
	}
	
	/**
	 * 发送验证码
	 */
	private void doGetAuthCode() {
		
		// The checks run in order: number format first, then connectivity, and only then the
		// network request, so only one error toast shows for each click.
		if (!isMobileNum(mEditMobile.getText().toString())) {
			ToastHelper.showToast(MOBILE_ERROR);
		
		} else if (!CC.isInternetConnected()) {
			ToastHelper.showToast(getString(R.string.network_error_msg));
		
		} else {
			AccountManager.getInstance().doGetAuthcode("9", "2", mEditMobile.getText()
					.toString(), new SNSBaseCallback<JSONObject>() {

				// Held on the callback object and set only when a result arrives; a null result
				// leaves it null.
				private String status;

				@Override
				@Callback.Loading(id = R.string.sns_check_user_mobile)
				public void callback(final JSONObject result) {
					// The toast is shown for every successful callback, before the status is
					// inspected.
					ToastHelper.showLongToast("验证码已发送");
					// If result is null, status stays null and showCheck is true. Only a status of
					// "1" makes it false.
					if (result != null ) {
						status = result.optString("status");
					}
					
					boolean showCheck = !"1".equals(status);
					CC.getAccount().register(mEditMobile.getText().toString(), showCheck, new Callback<Boolean>(){

						@Override
						public void callback(Boolean result) {
							// The register outcome becomes this page's task result, and a register
							// error ends the task with false.
							CC.completeTask(result);
						}

						@Override
						public void error(Throwable ex,
								boolean callbackError) {
							CC.completeTask(false);
						}
						
					});
				}

				@Override
				@ServerException.ExceptionType(SNSException.class)
				public void error(ServerException ex) {
					// The base handling runs first, then the exception's message is shown as a
					// long toast.
					super.error(ex);
					
					ToastHelper.showLongToast(ex.getLocalizedMessage());
					
				}
			});
		}
	}
	
	/**
	 * Matches exactly 11 digits starting with 1: "12345678901" passes, while a 10-digit number,
	 * spaces or a leading "+" fail.
	 */
	private static final String MOBILE_REG = "^(1)\\d{10}$";

	private static boolean isMobileNum(String mobiles) {
		if(TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// The pattern is compiled again on each call; empty input never reaches it because of the
		// check above.
		Pattern p = Pattern.compile(MOBILE_REG);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	void hideInputMethod() {
		// There is no focus check here, so this needs the fragment to still be attached to an
		// activity when onPause runs.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditMobile.getWindowToken(), 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideInputMethod();
	}

}
