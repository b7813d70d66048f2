/*
 * Account and password login page that hands a validated login to the inherited doGaodeLogin and
 * ends its own task with the result that arrives in onLoginFinish. Text watchers on both fields
 * show or hide each clear button and recompute whether the login button is enabled. Register
 * starts GetAuthCodeFragment as a task and forwards that task's result as this page's result.
 * Forgot password opens a bottom dialog that routes to GetAuthCodeForPswFragment in mobile or
 * email mode.
 */
package com.autonavi.user.page;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.PluginManager;
import com.autonavi.user.R;

@Action.PageInject(name = "高德登录页面", value = R.layout.autonavi_login_fragment)
public class AutoNaviLoginFragment extends LoginBaseFragment {

	/**
	 * These view fields are assigned in init, so the watchers, actions and hideInputMethod depend
	 * on onCreateView having run first.
	 */
	private EditText mEditUsername;
	private EditText mEditPassword;
	private Button mBtnLogin;
	private ImageButton mBtnClearUsername;
	private ImageButton mBtnClearPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.autonavi_login_fragment, container, false);
		init(contentView);
		return contentView;
	}

	private void init(View contentView) {
		contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		mBtnLogin = (Button) contentView.findViewById(R.id.phonelogin);
		TextView txtTitle = (TextView) contentView.findViewById(R.id.title_text_name);
		txtTitle.setText("高德帐号登录");
		mBtnClearUsername = (ImageButton) contentView.findViewById(R.id.account_clear);
		mBtnClearPassword = (ImageButton) contentView.findViewById(R.id.psw_clear);
		mEditUsername = (EditText) contentView.findViewById(R.id.accout);
		mEditPassword = (EditText) contentView.findViewById(R.id.psw);
		
		mEditUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides its clear button, so there is nothing to clear; any
				// character shows it again.
				if (s.toString().length() == 0) {
					mBtnClearUsername.setVisibility(View.GONE);
				} else {
					mBtnClearUsername.setVisibility(View.VISIBLE);
				}
				
				// Each edit to either field re-evaluates the login button, so the button follows
				// the combined state of both fields.
				loginBtnDisplay();
			}
		});

		mEditPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					mBtnClearPassword.setVisibility(View.GONE);
				} else {
					mBtnClearPassword.setVisibility(View.VISIBLE);
				}
				
				loginBtnDisplay();
			}
		});
	}
	
	/**
	 * Enabled only when both fields are non-empty; a field holding only spaces counts as filled,
	 * and the real checks happen in doLogin.
	 */
	private void loginBtnDisplay() {
		if(!mEditUsername.getText().toString().equals("")
				&& !mEditPassword.getText().toString().equals("")) {
			mBtnLogin.setEnabled(true);
		} else {
			mBtnLogin.setEnabled(false);
		}
	}
	
	@Action(name = "返回", value = R.id.title_btn_left)
	private void clickBack(View view) {
		hideInputMethod();
		finishFragment();
	}
	
	@Action(R.id.account_clear)
	private void clickClearName(View view) {
		// Setting empty text fires afterTextChanged, which hides the clear button and disables
		// login without extra code here.
		mEditUsername.setText("");
	}
	@Action(R.id.psw_clear)
	private void clickClearPsw(View view) {
		mEditPassword.setText("");
	}
	
	@Override
	protected void onLoginFinish(boolean result) {
		// Ends the task this page was started as, so whoever started it with CC.startTask gets the
		// login result.
		CC.completeTask(result);
	}
	
	@Action(name = "登录",value = R.id.phonelogin)
	private void doLogin(View view) {
		hideInputMethod();
		String userName = mEditUsername.getEditableText().toString();
		String userPsw = mEditPassword.getEditableText().toString();
		// 处理登录输入错误
		if (TextUtils.isEmpty(userName) || !com.autonavi.user.util.ValidCheck.checkPassword(userPsw)) {
			ToastHelper.showToast(getString(R.string.sns_psw_format_error));
			return;
		}
		// The outcome comes back asynchronously through onLoginFinish rather than as a return
		// value here.
		doGaodeLogin(userName, userPsw);
	}

	@Action(name = "注册", value = R.id.register_usernew)
	private void doRegister(View view) {
		// to register page
		CC.startTask(GetAuthCodeFragment.class, new Callback<Boolean>() {
			@Override
			public void callback(Boolean result) {
				CC.completeTask(result);
			}
			
			@Override
			public void error(Throwable ex, boolean callbackError) {
				
			}
		});
	}

	@Action(name = "找回密码", value = R.id.forget_password)
	private void doFindPassword(View view) {
		AlertDialog dialog = new AlertDialog.Builder(PluginManager.contextForAlertDialog(getActivity(),this)).create();
		// The window is configured after show so that the custom layout replaces the dialog's
		// default content; if show throws, the error is logged and setup still continues.
		try {
			dialog.show();
		} catch (Throwable ex) {
			DebugLog.error(ex);
		}
		Window win = dialog.getWindow();
		win.setContentView(R.layout.forget_password_dialog_layout);
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		win.setWindowAnimations(R.style.custom_dlg_animation);
		
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both image choices open GetAuthCodeForPswFragment with a "type" argument picking
				// mobile or email and then dismiss the dialog; cancel only dismisses.
				switch(v.getId()) {
				case R.id.img_phone:
					NodeFragmentBundle pageArguments = new NodeFragmentBundle();
					pageArguments.putInt("type",GetAuthCodeForPswFragment.GetAuthCodeIntent.TYPE_MOBILE);
					CC.startFragment(GetAuthCodeForPswFragment.class,pageArguments);
					dialog.dismiss();
					break;
				case R.id.img_email:
					NodeFragmentBundle pageArgument = new NodeFragmentBundle();
					pageArgument.putInt("type",GetAuthCodeForPswFragment.GetAuthCodeIntent.TYPE_EMAIL);
					CC.startFragment(GetAuthCodeForPswFragment.class,pageArgument);
					dialog.dismiss();
					break;
				case R.id.find_cancle:
					dialog.dismiss();
					break;
				}
			}
			
		};
		win.findViewById(R.id.img_email).setOnClickListener(clickListener);
		win.findViewById(R.id.find_cancle).setOnClickListener(clickListener);
		win.findViewById(R.id.img_phone).setOnClickListener(clickListener);
		
		
	}
	
	void hideInputMethod() {
		// The keyboard is hidden only when some view has focus; the username field's window token
		// is used because both fields share the same window.
		if(this.getActivity().getCurrentFocus()!=null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditUsername.getWindowToken(), 0);
		}
	}
}
