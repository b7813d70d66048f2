/*
 * Drives a page that binds an email address to the account, or replaces the one already bound.
 * onCreate reads the bound address and the task flag from the arguments. init uses first-bind mode
 * when no address is bound; otherwise it shows an old-address field that must match the bound
 * address. Three text watchers enable the get-code and complete buttons only while the inputs pass
 * ValidCheck. After a code request, a 60-second DelayTimer keeps the get-code button blocked
 * through mIsEnable. Binding goes through AccountManager.bindEmail, and BindEmailCallback either
 * finishes the page with a result or offers retries for some error codes.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

/**
 * 绑定邮箱页面
 */
@Action.PageInject(name = "绑定邮箱页面", value = R.layout.bind_fragment)
public class BindMailFragment extends NodeFragment implements LocationMode.LocationNone {

	/**
	 * Argument key for the currently bound address; a non-empty value switches the page into
	 * replace mode.
	 */
	public static final String KEY_EMAIL = "email";
	/** Argument key: true when the page runs as a task (the account API's bind), completed with true once bound. */
	public static final String KEY_TASK = "task";
	/**
	 * Copied into mBindType in onCreateView and sent as the bind type with each code request.
	 */
	public static final String TYPE_EMAIL = "4";
	/**
	 * Copied into mDelivery and sent as the delivery value with each code request.
	 */
	public static final String DELIVERY_EMAIL = "1";

	private String mBindType;
	private String mDelivery;

	private ImageButton mPrevMailClear;
	private EditText mPrevMail;

	private RelativeLayout mPrevMailLL;

	private ImageButton mImgRelaterClear;
	private EditText mEditRelater;
	private ImageButton mImgAuthCodeClear;
	private EditText mEditAuthCode;

	private Button mBtnGetAuthCode;
	private Button mBtnComplete;
	/**
	 * Countdown started after a code request, null when none runs; cleared when the new address
	 * changes and in onDestroy.
	 */
	private DelayTimer timer = null;
	/**
	 * False while the countdown ticks; the watchers leave the get-code button alone unless this is
	 * true, so typing cannot re-enable it mid-countdown.
	 */
	boolean mIsEnable = true;
	/**
	 * Address bound before this page opened; null or empty means a first bind.
	 */
	private String mBindedMail;
	/**
	 * Set in init; when true, every old-address check in the validation and watchers is skipped.
	 */
	private boolean mBindFirst = false;
	private boolean mIsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mBindedMail stays null and mIsTask false, so the page opens as a
		// first bind that finishes with a result.
		NodeFragmentBundle bundle = getNodeFragmentArguments();
		if (bundle != null){
			mBindedMail = bundle.getString(KEY_EMAIL);
			mIsTask = bundle.getBoolean(KEY_TASK);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before any click reaches doGetAuthCode or clickBind, which read these
		// fields.
		mBindType = TYPE_EMAIL;
		mDelivery = DELIVERY_EMAIL;
		// The view comes from bind_email_fragment, not the layout named in the class annotation.
		View contentView = inflater.inflate(R.layout.bind_email_fragment,
				container, false);
		init(contentView);
		return contentView;
	}

	private void init(View contentView) {
		contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		
		mEditRelater = (EditText) contentView.findViewById(R.id.mail);
		
		mPrevMailLL = (RelativeLayout) contentView.findViewById(R.id.prevMail_ll);
		mPrevMail = (EditText) contentView.findViewById(R.id.prevMail);
		mPrevMailClear = (ImageButton) contentView.findViewById(R.id.prev_mail_clear);
		mBtnComplete = (Button) contentView.findViewById(R.id.bind);
		
		((TextView)contentView.findViewById(R.id.title_text_name)).setText(R.string.title_bind_email);
		mBtnComplete.setText(R.string.action_bind);
		// The old-address row starts hidden and is shown below only when an address is already
		// bound.
		mPrevMailLL.setVisibility(View.GONE);
		
		// Starts as a first bind; the check below switches to replace mode, and all later
		// validation reads this flag.
		mBindFirst = true;
		if (!TextUtils.isEmpty(mBindedMail)) {
			((TextView)contentView.findViewById(R.id.title_text_name)).setText(R.string.title_replace_email);
			mBtnComplete.setText(R.string.action_replace);
			mEditRelater.setHint(getString(R.string.pls_input_new_email));
			mPrevMailLL.setVisibility(View.VISIBLE);
			mBindFirst = false;
		}
		
		mPrevMail.addTextChangedListener(mPrevMailWatcher);
		mImgRelaterClear = (ImageButton) contentView.findViewById(R.id.mail_clear);
		mImgAuthCodeClear = (ImageButton) contentView.findViewById(R.id.verify_clear);
		mEditRelater.addTextChangedListener(mEditRelaterWatcher);
		mBtnGetAuthCode = (Button) contentView.findViewById(R.id.getVerify);
		// Both buttons start disabled; only the watchers and DelayTimer.onFinish enable them once
		// the input is valid.
		mBtnGetAuthCode.setEnabled(false);
		mBtnComplete.setEnabled(false);
		
		mEditAuthCode = (EditText) contentView.findViewById(R.id.verifyNum);
		mEditAuthCode.addTextChangedListener(mEditAuthCodeWatcher);

	}
	
	void hideInputMethod() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditRelater.getWindowToken(), 0);
		}

	@Action(name = "返回", value = R.id.title_btn_left)
	private void clickBack(View view) {
		hideInputMethod();
		finishFragment();
	}
	
	@Action(name = "关闭", value = R.id.title_btn_close)
	private void clickClose(View view) {
		hideInputMethod();
		finishFragment();
	}

	@Action(name = "获取验证码", value = R.id.getVerify)
	private void clickGetAuthCode(View view) {
		hideInputMethod();
		doGetAuthCode(mEditRelater.getText().toString(), mBindType, mDelivery);
	}

	@Action(R.id.mail_clear)
	private void clickClearMail(View view) {
		mEditRelater.setText("");
		mEditAuthCode.setText("");
	}
	
	@Action(R.id.verify_clear)
	private void clickAuthCode(View view) {
		mEditAuthCode.setText("");
	}
	
	@Action(R.id.prev_mail_clear)
	private void clickPrevMailClear(View view) {
		mPrevMail.setText("");
	}
	
	@Action(R.id.bind)
	private void clickBind(View view) {
		doBindOrReplace(mEditRelater.getText().toString(), mEditAuthCode
				.getText().toString(), mBindType, 0);
	}

	private void doGetAuthCode(String relater, String bindType, String delivery) {
		if (!mBindFirst) {
			if (TextUtils.isEmpty(mPrevMail.getText().toString())) {
				ToastHelper.showToast(getString(R.string.pls_input_origin_email));
				return ;
			}
			
			if (!ValidCheck.isEmail(mPrevMail.getText().toString())) {
				ToastHelper.showToast(getString(R.string.invalid_email_adreess));
				return ;
			}
			
			// The watchers only check the old address's format; the match against the bound
			// address is enforced only here and in doBindOrReplace.
			if (!mPrevMail.getText().toString().contentEquals(mBindedMail)) {
				ToastHelper.showToast(getString(R.string.incoreect_email));
				return ;
			}
		}
		
		// Any failed check returns before the request, so no countdown starts.
		if (!ValidCheck.isEmail(relater)) {
			ToastHelper.showToast(getString(R.string.pls_input_right_email));
			return;
		}

		AccountManager.getInstance().doGetAuthcode(bindType, delivery, relater,
				0, new SNSBaseCallback<JSONObject>() {

					@Override
					@Callback.Loading(id = R.string.wait_tip)
					public void callback(final JSONObject result) {
						// Runs 60 * 1000 ms with a tick every 1000 ms, blocking the get-code
						// button for about a minute.
						timer = new DelayTimer(60 * 1000, 1000);
						timer.start();
						ToastHelper.showLongToast(getString(R.string.toast_get_authcode_email));
					}

					@Override
					@ServerException.ExceptionType(SNSException.class)
					public void error(final ServerException ex) {
						// The base handler runs first; a null exception stops here with no
						// countdown.
						super.error(ex);
						if (ex == null) {
							return;
						}
							// Codes 26 and 41 start the same countdown as a success; code 26 also
							// shows a dialog whose confirm handler does nothing, and any other
							// code is shown as a toast.
							if (ex.getCode() == 26 || ex.getCode() == 41) {
								timer = new DelayTimer(60 * 1000, 1000);
								timer.start();
							}
							if (ex.getCode() == 26) {
								NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
								builder.setMessage(R.string.account_has_used);
								builder.setTitle(getString(R.string.failue));
								builder.setPositiveButton(
										getString(R.string.make_sure),
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {
											}
										});
								CC.startAlertDialogFragment(builder);
							}else {
								ToastHelper.showLongToast(ex.getLocalizedMessage());
							}
					}
				});
	}

	/**
	 * In replace mode the format and match checks share one toast; the code itself is passed
	 * unchecked, since the watchers enable the complete button only after isVerifyNum accepts it.
	 */
	private void doBindOrReplace(String relater, String authCode,
			String bindType, int replaceType) {
		
		if (!mBindFirst) {
			if (!ValidCheck.isEmail(mPrevMail.getText().toString()) ||
					!mPrevMail.getText().toString().contentEquals(mBindedMail)) {
				ToastHelper.showToast(getString(R.string.incoreect_email));
				return ;
			}
		}

		if (!ValidCheck.isEmail(relater)) {
			ToastHelper.showToast(getString(R.string.pls_input_right_email));
			return;
		}
		// The callback keeps the address sent in this request, so the locally stored email matches
		// the request even if the field is edited while it runs.
		SNSBaseCallback callback = new BindEmailCallback(relater);
		AccountManager.getInstance().bindEmail(relater, authCode, replaceType, callback);
	}


	/**
	 * Counts down the wait between code requests and rewrites the get-code button's label and
	 * enabled state.
	 */
	private class DelayTimer extends CountDownTimer {
		public DelayTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The watchers skipped the button while the countdown ran, so onFinish recomputes it
			// with their rule: new address valid and, in replace mode, old address valid.
			mIsEnable = true;
			if (!ValidCheck.isEmail(mEditRelater.getText().toString())) {
				mBtnGetAuthCode.setEnabled(false);
			} else {
				if (!mBindFirst) {
					if (!ValidCheck.isEmail(mPrevMail.getText().toString())) {
						mBtnGetAuthCode.setEnabled(false);
					} else {
						mBtnGetAuthCode.setEnabled(true);
					}
				} else {
					mBtnGetAuthCode.setEnabled(true);
				}
			}
			mBtnGetAuthCode.setText(R.string.get_auth_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick forces the button off and mIsEnable false, overriding any watcher that ran
			// in between.
			mIsEnable = false;
			mBtnGetAuthCode.setEnabled(false);
			// Integer division gives whole seconds, e.g. 45500 ms left shows 45 followed by the
			// suffix.
			mBtnGetAuthCode.setText(millisUntilFinished / 1000
					+ getString(R.string.count_down_suffix));
		}
	}

	
	@Override
	public void onDestroy() {
		// Detaches the watchers and cancels the countdown so no tick or finish callback updates
		// views after the page is destroyed.
		super.onDestroy();
		mPrevMail.removeTextChangedListener(mPrevMailWatcher);
		mEditRelater.removeTextChangedListener(mEditRelaterWatcher);
		mEditAuthCode.removeTextChangedListener(mEditAuthCodeWatcher);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	
	/**
	 * Toggles the old-address clear button and recomputes both buttons, with the new text as the
	 * old address.
	 */
	TextWatcher mPrevMailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				mPrevMailClear.setVisibility(View.VISIBLE);
			} else {
				mPrevMailClear.setVisibility(View.GONE);
			}
			
			// All three watchers apply one rule for the complete button: the new address is valid,
			// the old address is valid (or this is a first bind), and the code passes isVerifyNum.
			// Change them together.
			if (ValidCheck.isEmail(mEditRelater.getText().toString())) {
				if (mBindFirst || ValidCheck.isEmail(s.toString())) {
					if (ValidCheck.isVerifyNum(mEditAuthCode.getText()
							.toString())) {
						mBtnComplete.setEnabled(true);
					} else {
						mBtnComplete.setEnabled(false);
					}
				} else {
					mBtnComplete.setEnabled(false);
				}
			} else {
				mBtnComplete.setEnabled(false);
			}
			// The get-code rule ignores the code field and is applied only while no countdown is
			// running.
			if (mIsEnable) {
				if (ValidCheck
						.isEmail(mEditRelater.getText().toString())) {
					if (mBindFirst || ValidCheck.isEmail(s.toString())) {
						mBtnGetAuthCode.setEnabled(true);
					} else {
						mBtnGetAuthCode.setEnabled(false);
					}
				} else {
					mBtnGetAuthCode.setEnabled(false);
				}
			}
		}
	};
	
	
	
	
	/**
	 * Toggles the clear button, drops any countdown, then recomputes both buttons with the new
	 * text as the new address.
	 */
	TextWatcher mEditRelaterWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				mImgRelaterClear.setVisibility(View.VISIBLE);
			} else {
				mImgRelaterClear.setVisibility(View.GONE);
			}

			// Editing the new address cancels the countdown so a code can be requested at once for
			// the edited address.
			if (timer != null) {
				timer.cancel();
				timer = null;
				mIsEnable = true;
				mBtnGetAuthCode.setText(R.string.get_auth_code);
			}

			if (ValidCheck.isEmail(s.toString())) {
				if (mBindFirst || ValidCheck.isEmail(mPrevMail.getText().toString())) {
					if (ValidCheck.isVerifyNum(mEditAuthCode.getText()
							.toString())) {
						mBtnComplete.setEnabled(true);
					} else {
						mBtnComplete.setEnabled(false);
					}
				} else {
					mBtnComplete.setEnabled(false);
				}
			} else {
				mBtnComplete.setEnabled(false);
			}
			// Runs after the reset above, so any edit can re-enable the get-code button once the
			// addresses are valid.
			if (mIsEnable) {
				if (ValidCheck.isEmail(s.toString())) {
					if (mBindFirst || ValidCheck.isEmail(mPrevMail.getText().toString())) {
						mBtnGetAuthCode.setEnabled(true);
					} else {
						mBtnGetAuthCode.setEnabled(false);
					}
				} else {
					mBtnGetAuthCode.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Updates only the complete button, because the get-code rule does not depend on the code.
	 */
	TextWatcher mEditAuthCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				mImgAuthCodeClear.setVisibility(View.VISIBLE);
			} else {
				mImgAuthCodeClear.setVisibility(View.GONE);
			}
			if (ValidCheck.isVerifyNum(s.toString())) {
				if (ValidCheck.isEmail(mEditRelater.getText().toString())) {
					if (mBindFirst || ValidCheck.isEmail(mPrevMail.getText().toString())) {
						mBtnComplete.setEnabled(true);
					} else {
						mBtnComplete.setEnabled(false);
					}
				} else {
					mBtnComplete.setEnabled(false);
				}
			} else {
				mBtnComplete.setEnabled(false);
			}
		}
	};

	
	/**
	 * 绑定邮箱的response
	 */
	private class BindEmailCallback extends SNSBaseCallback<EncryptUserInfo> {

		/**
		 * Address sent in the bind request that created this callback.
		 */
		private final String relater;

		public BindEmailCallback(final String relater) {
			this.relater = relater;
		}

		@Override
		@Callback.Loading(id = R.string.wait_tip)
		public void callback(EncryptUserInfo result) {
			// The local account info is updated and listeners are notified before any navigation.
			EncryptUserInfoHelper.getInst().setEmail(relater);
			EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
			// The toast depends on whether an address was bound when the page opened, not on the
			// replace type that succeeded.
			if (TextUtils.isEmpty(mBindedMail)) {
				ToastHelper.showToast(getString(R.string.bind_ok));
			}else {
				ToastHelper.showToast(getString(R.string.replace_ok));
			}
			// In task mode the task completes with true and the page neither sets a result nor
			// finishes here.
			if (mIsTask) {
				CC.completeTask(true);
				return;
			}

			// Otherwise the OP_SUCCESS ordinal is returned under the enum class name as key, and
			// the page closes.
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putInt(
					PersonInfoFragment.OperationResultType.class.getName(),
					PersonInfoFragment.OperationResultType.OP_SUCCESS
							.ordinal());
			setResult(NodeFragment.ResultType.OK, bundle);
			finishFragment();
		}

		@Override
		@ServerException.ExceptionType(SNSException.class)
		public void error(final ServerException ex) {
			super.error(ex);
			// Code 14 returns the OP_LOGOUT ordinal under the same key and closes the page without
			// a message.
			if (ex.getCode() == 14) {
				NodeFragmentBundle bundle = new NodeFragmentBundle();
				bundle.putInt(
						PersonInfoFragment.OperationResultType.class
								.getName(),
						PersonInfoFragment.OperationResultType.OP_LOGOUT
								.ordinal());
				setResult(NodeFragment.ResultType.OK, bundle);
				finishFragment();
				return;
			}
			
			// Codes 58 and 10006 show a confirm dialog; confirming resends with replace type 1
			// using the fields' current text, which passes the same checks again, and cancel
			// closes only the dialog.
			if (((SNSException) ex).getCode() == 58 || ((SNSException)ex).getCode() == 10006) {
				NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
				builder.setTitle(getString(R.string.bind_fail));
				builder.setMessage(getString(R.string.dialog_message_binding_exists));
				builder.setPositiveButton(getString(R.string.action_bind),
						new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
							@Override
							public void onClick(
									NodeAlertDialogFragment nodeAlertDialogFragment) {
								doBindOrReplace(
										mEditRelater.getText().toString(),
										mEditAuthCode.getText().toString(),
										mBindType, 1);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
							@Override
							public void onClick(
									NodeAlertDialogFragment nodeAlertDialogFragment) {
								nodeAlertDialogFragment.finishFragment();
							}
						});
				CC.startAlertDialogFragment(builder);
				return;
			}

			// Code 10029 works the same way with a different message and replace type 2.
			if (((SNSException) ex).getCode() == 10029) {
				NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
				builder.setTitle(getString(R.string.action_bind));
				builder.setMessage(getString(R.string.dialog_message_only_one_binding));
				builder.setPositiveButton(getString(R.string.action_bind),
						new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
							@Override
							public void onClick(
									NodeAlertDialogFragment nodeAlertDialogFragment) {
								doBindOrReplace(
										mEditRelater.getText().toString(),
										mEditAuthCode.getText().toString(),
										mBindType, 2);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
							@Override
							public void onClick(
									NodeAlertDialogFragment nodeAlertDialogFragment) {
								nodeAlertDialogFragment.finishFragment();
							}
						});
				CC.startAlertDialogFragment(builder);
				return;
			}
			
			// Any other code is shown as a toast of the exception's message.
			ToastHelper.showToast(ex.getLocalizedMessage());
		}
	}
	
	
	
}
