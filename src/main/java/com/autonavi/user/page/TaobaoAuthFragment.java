/*
 * A login page that sends a username and password, with client credentials, to a token endpoint
 * via CC.post, then passes any returned token to TaoBaoLoginManager. The token goes to the login
 * call or the bind call, depending on the "login" argument read in onResume. Submitting runs
 * clickTaobaoLogin, then getAuthCode, then addParams to build an AuthParam, and TaobaoCallback
 * handles the reply. For error codes 20014 and 40010 the reply stores ccId and checkCodeUrl and
 * reveals the check-code row, so the next submit also carries the typed code. Text watchers and
 * focus changes keep each clear button in step with its field.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.search.fragment.ThirdPartWebFragment;
import com.autonavi.sdk.http.app.BaseCallback;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.cache.HttpCacheEntry;
import com.autonavi.server.aos.serverkey;
import com.autonavi.user.R;
import com.autonavi.user.controller.TaoBaoLoginManager;
import com.autonavi.user.data.TaobaoResult;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.page.dialog.SSOClauseDialog;
import com.autonavi.user.page.dialog.TaobaoAgreementDialog;

@Action.PageInject(name = "淘宝登录", value = R.layout.taobao_auth_fragment)
public class TaobaoAuthFragment extends NodeFragment implements View.OnClickListener, View.OnFocusChangeListener {
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_LOADING_MESSAGE = "key_loading_message";
	private static final String TAOBAO_FORGET_PWD_URL = "https://u.m.taobao.com/reg/retrieve_pwd_index.htm";
	private static final String TAOBAO_REGISTER_URL = "https://reg.taobao.com/member/reg/fill_mobile.htm";
	
	/**
	 * Client credentials and the "password" grant type, copied into every AuthParam by addParams.
	 */
	private final String clientId = serverkey.getTaobaoCustomKey();
	private final String clientSecret = serverkey.getTaobaoSecret();
	private final String grantType = "password";

	private boolean isShowPwd;// 是否显示明文密码
	private EditText mEditName, mEditPsw, mEditCheckCode;// 用户名 密码 验证码输入
	private ImageButton mBtnCleanName, mBtnCleanPsw, mBtnCleanCheckCode;// 清空按钮
	private View mViewCheckCode, mTaobaoVerifyCodeLine;// 验证码
	private ImageView mImgCheckCode;// 校验码图片
	private TextView tvRegister, tvForgotPwd, tvOtherLogin;// 用户注册 忘记密码 快捷登录
	/**
	 * Both stay null until a 20014/40010 reply or setCheckCode supplies them; tapping the image
	 * reloads from checkCodeUrl.
	 */
	private String ccId = null, checkCodeUrl = null;// 返回的验证码 id 和地址
	private CheckBox mCheckAgreement;
	private TextView mTxtGaodeAgreement;
	private TextView mTxtTaobaoAgreement;
	private final String mTitle = "登录";
	/**
	 * True sends a returned token to doTaoBaoLogin and false to doBindTaobao; it is reset on every
	 * onResume.
	 */
	private boolean doLogin = false;

	private final TaobaoCallback callback = new TaobaoCallback();
	/**
	 * Handle of the latest CC.post; null until the first submit, and cancelled when the agreement
	 * dialog is dismissed.
	 */
	private Callback.Cancelable cancelable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so container's layout params are not applied to the layout's
		// root view.
		return inflater.inflate(R.layout.taobao_auth_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A missing bundle or a missing "login" flag puts the page in bind mode, which also hides
		// the quick-login link.
		NodeFragmentBundle bundle = getNodeFragmentArguments();
		if (bundle != null && bundle.getBoolean("login", false)) {
			doLogin = true;
		} else {
			doLogin = false;
		}
		// INVISIBLE rather than GONE keeps the link's space in the layout in bind mode.
		if (tvOtherLogin != null) {
			tvOtherLogin.setVisibility(doLogin ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * @Description: 初始化界面
	 */
	private void init(View contentView) {
		mEditName = (EditText) contentView.findViewById(R.id.edit_taobao_name);
		mEditPsw = (EditText) contentView.findViewById(R.id.edit_taobao_psw);
		mBtnCleanName = (ImageButton) contentView.findViewById(R.id.btn_name_clear);
		mBtnCleanPsw = (ImageButton) contentView.findViewById(R.id.btn_psw_clear);
		mBtnCleanCheckCode = (ImageButton) contentView.findViewById(R.id.btn_check_code_clear);
		mViewCheckCode = contentView.findViewById(R.id.layout_check_code);
		mTaobaoVerifyCodeLine = contentView.findViewById(R.id.taobaoVerifyCodeLine);
		mEditCheckCode = (EditText) contentView.findViewById(R.id.edit_check_code);
		mImgCheckCode = (ImageView) contentView.findViewById(R.id.webview_taobao_auth_code);
		mTxtGaodeAgreement = (TextView) contentView.findViewById(R.id.txt_gaode_agreement);
		mTxtTaobaoAgreement = (TextView) contentView.findViewById(R.id.txt_taobao_agreement);
		tvRegister = (TextView) contentView.findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(this);
		tvForgotPwd = (TextView) contentView.findViewById(R.id.tvForgotPwd);
		tvForgotPwd.setOnClickListener(this);
		tvOtherLogin = (TextView) contentView.findViewById(R.id.tvOtherLogin);
		tvOtherLogin.setOnClickListener(this);
		contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		contentView.findViewById(R.id.title_btn_left).setOnClickListener(this);
		((TextView) contentView.findViewById(R.id.title_text_name)).setText(mTitle);
		mBtnCleanName.setOnClickListener(this);
		mBtnCleanPsw.setOnClickListener(this);
		mBtnCleanCheckCode.setOnClickListener(this);
		mImgCheckCode.setOnClickListener(this);
		mTxtGaodeAgreement.setOnClickListener(this);
		mTxtTaobaoAgreement.setOnClickListener(this);
		mCheckAgreement = (CheckBox) contentView.findViewById(R.id.check_agreement);
		mEditName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher ignores focus, so text set on an unfocused field, as setLoginInfo
				// does, still shows its clear button until focus changes.
				if (s.length() > 0) {
					mBtnCleanName.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanName.setVisibility(View.INVISIBLE);
				}
			}
		});
		mEditPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mBtnCleanPsw.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanPsw.setVisibility(View.INVISIBLE);
				}
			}
		});

		mEditCheckCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mBtnCleanCheckCode.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanCheckCode.setVisibility(View.INVISIBLE);
				}
			}
		});

		mEditName.setOnFocusChangeListener(this);
		mEditPsw.setOnFocusChangeListener(this);
		mEditCheckCode.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// The keyboard is hidden before the page closes so it does not stay up over the
			// previous page.
			hideInputMethod();
			finishFragment();
			break;
		case R.id.btn_name_clear:
			mEditName.setText("");
			break;
		case R.id.btn_psw_clear:
			mEditPsw.setText("");
			break;
		case R.id.btn_check_code_clear:
			mEditCheckCode.setText("");
			break;
		case R.id.txt_gaode_agreement:
			SSOClauseDialog dialog = new SSOClauseDialog(getActivity());
			// Closing this dialog cancels any token request still in flight, so its result is
			// dropped.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (cancelable != null) {
						cancelable.cancel();
					}
				}
			});
			dialog.show();
			break;
		case R.id.txt_taobao_agreement:
			TaobaoAgreementDialog agreementDialog = new TaobaoAgreementDialog(getActivity());
			agreementDialog.show();
			break;
		case R.id.webview_taobao_auth_code:
			// Before any check-code reply checkCodeUrl is null, so this tap binds a null address
			// to the image.
			loadCheckCode(checkCodeUrl, true);
			break;
		case R.id.tvRegister:
			// 加载淘宝注册页面
			NodeFragmentBundle extraData = new NodeFragmentBundle();
			extraData.putString("title", "淘宝注册");
			extraData.putString("url", TAOBAO_REGISTER_URL);
			extraData.putBoolean("show_right_btn_for_other", false);
			extraData.putBoolean("show_bottom_bar", false);
			extraData.putBoolean("show_loading_anim", false);
			startFragment(ThirdPartWebFragment.class, extraData);
			break;
		case R.id.tvForgotPwd:
			// 加载淘宝忘记密码页面
			NodeFragmentBundle forgotPwdData = new NodeFragmentBundle();
			forgotPwdData.putString("title", "淘宝忘记密码");
			forgotPwdData.putString("url", TAOBAO_FORGET_PWD_URL);
			forgotPwdData.putBoolean("show_right_btn_for_other", false);
			forgotPwdData.putBoolean("show_bottom_bar", false);
			forgotPwdData.putBoolean("show_loading_anim", false);
			startFragment(ThirdPartWebFragment.class, forgotPwdData);
			break;
		case R.id.tvOtherLogin:
			hideInputMethod();
			// Opens LoginFragment as a task and completes this page's task only when it reports
			// true; false, null or an error leave this page open.
			CC.startTask(LoginFragment.class, new Callback<Boolean>() {
				
				@Override
				public void error(Throwable ex, boolean isCallbackError) {
					
				}
				
				@Override
				public void callback(Boolean loggedIn) {
					if (loggedIn != null) {
						if (loggedIn) {
							CC.completeTask(loggedIn);
						}
					}
				}
			});
			break;

		}
	}

	/**
	 * Submit handler bound to the R.id.day view; all validation and posting happen in getAuthCode.
	 */
	@Action(name = "登录", value = R.id.day)
	private void clickTaobaoLogin(View view) {
		getAuthCode();
	}

	private class TaobaoCallback extends BaseCallback<TaobaoResult> {
		@Callback.Loading(id = 2131165184)
		@Override
		public void callback(TaobaoResult result) {
			// A null result does nothing: no toast and no change to the check-code row.
			if (result != null) {
				// A non-empty top_token counts as success; any other reply is handled as an error
				// through error_code.
				if (!TextUtils.isEmpty(result.top_token)) {
					if (doLogin) {
						new TaoBaoLoginManager().doTaoBaoLogin(result.top_token);
					}
					else {
						new TaoBaoLoginManager().doBindTaobao(result.top_token);
					}
				} else {
					switch(result.error_code) {
						case 20014:
						case 40010:
						{
							// The id and image address are kept so addParams can send cc_id and a
							// tap on the image can reload it.
							ccId = result.cc_id;
							checkCodeUrl = result.check_code_url;
							mViewCheckCode.setVisibility(View.VISIBLE);
							mTaobaoVerifyCodeLine.setVisibility(View.VISIBLE);
							loadCheckCode(checkCodeUrl, true);
						}
						break;
						default:
						{
							// Hiding the row also stops addParams from sending check_code or
							// cc_id, even though ccId keeps its old value.
							mViewCheckCode.setVisibility(View.GONE);
							mTaobaoVerifyCodeLine.setVisibility(View.GONE);
							break;
						}
					}
					// Every failed reply clears the typed check code, because a used code is not
					// resent.
					mEditCheckCode.setText("");
					ToastHelper.showToast(result.error_description);
				}
			}
		}

		/**
		 * Receives server errors typed as SNSException and shows their localized message.
		 */
		@ServerException.ExceptionType(SNSException.class)
		public void error(ServerException ex) {
			// 服务器返回的错误
			ToastHelper.showToast(ex.getLocalizedMessage());
		}
	}

	/**
	 * Checks run in order and stop at the first failure; for example, name "a" with an empty
	 * password shows the empty-field toast even if the agreement is unchecked, and nothing is
	 * posted.
	 */
	private void getAuthCode() {
		hideInputMethod();
		String userName = mEditName.getText().toString();
		String psw = mEditPsw.getText().toString();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(psw)) {
			ToastHelper.showToast("用户名或密码不能为空");
		} else if (!mCheckAgreement.isChecked()) {
			ToastHelper.showToast("请勾选授权协议");
		} else {
			AuthParam param = new AuthParam();
			addParams(param);
			// The handle is kept so dismissing the agreement dialog can cancel this request.
			cancelable = CC.post(callback, param);
		}
	}

	/**
	 * @Description: 组合参数
	 */
	private void addParams(AuthParam param) {
		// Username and password are read again here, not taken from getAuthCode's local copies;
		// they hold the same text.
		param.username = mEditName.getText().toString();
		param.password = mEditPsw.getText().toString();
		param.client_id = clientId;
		param.client_secret = clientSecret;
		param.grant_type = grantType;

		// The check code and cc_id are sent only while the check-code row is visible, and each
		// only if non-empty; otherwise the field stays null.
		if (mViewCheckCode.getVisibility() == View.VISIBLE) {

			String checkCode = mEditCheckCode.getText().toString();

			if (!TextUtils.isEmpty(checkCode)) {
				param.check_code = checkCode;
			}
			if (!TextUtils.isEmpty(ccId)) {
				param.cc_id = ccId;
			}
		}
	}

	/**
	 * Request body for the token call; the path annotation gives the endpoint, and its public
	 * fields carry the values set in addParams.
	 */
	@URLBuilder.Path(url = "https://passport.alipay.com/oauth2/token")
	public class AuthParam implements ParamEntity {

		public String ent = "-1";
		public String grant_type;
		public String username;
		public String password;
		public String client_id;
		public String client_secret;
		public String check_code;
		public String cc_id;
	}
	
	/**
	 * 
	 * @Description: 加载验证码图片
	 * 
	 */
	private void loadCheckCode(String codeUrl, boolean isClear) {
		// Binds the image from codeUrl into mImgCheckCode; the callbacks do nothing, so load
		// failures are silent.
		CC.bind(mImgCheckCode, codeUrl, null, 0, new Callback.CacheCallback<Drawable>() {
			@Override
			public void callback(Drawable data) {
			}

			@Override
			public boolean cache(Drawable cacheData, HttpCacheEntry cacheEntry) {
				return false;
			}

			@Override
			public void error(Throwable ex, boolean isOnCallback) {

			}
		});

	}

	/* 文本输入框焦点变化时 清空按钮变化 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each clear button shows only while its field has focus and text; losing focus always
		// hides it.
		switch (v.getId()) {
		case R.id.edit_taobao_name:
			int nameLength = mEditName.getText().length();
			if (hasFocus) {
				if (nameLength > 0) {
					mBtnCleanName.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanName.setVisibility(View.INVISIBLE);
				}
			} else {
				mBtnCleanName.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.edit_taobao_psw:
			int pswLength = mEditPsw.getText().length();
			if (hasFocus) {
				if (pswLength > 0) {
					mBtnCleanPsw.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanPsw.setVisibility(View.INVISIBLE);
				}
			} else {
				mBtnCleanPsw.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.edit_check_code:
			int checkLength = mEditCheckCode.getText().length();
			if (hasFocus) {
				if (checkLength > 0) {
					mBtnCleanCheckCode.setVisibility(View.VISIBLE);
				} else {
					mBtnCleanCheckCode.setVisibility(View.INVISIBLE);
				}
			} else {
				mBtnCleanCheckCode.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Requires init to have run, since the edit fields are null before onViewCreated; the watchers
	 * then update the clear buttons.
	 */
	public void setLoginInfo(String name, String pwd) {
		mEditName.setText(name);
		mEditPsw.setText(pwd);
	}
	
	/**
	 * Does nothing unless both url and ccid are non-empty; for example, a null ccid leaves the row
	 * hidden and the stored values unchanged.
	 */
	public void setCheckCode(String checkCode, String url, String ccid) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ccid)) {
			mViewCheckCode.setVisibility(View.VISIBLE);
			mEditCheckCode.setText(checkCode);
			loadCheckCode(url, false);
			this.ccId = ccid;
			this.checkCodeUrl = url;
		}
	}
	
	void hideInputMethod() {
		// With no focused view there is no keyboard to hide, so it returns early.
		final View v = getActivity().getCurrentFocus();
		if (v == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies the token, so mEditName's token closes the keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
	}
}
