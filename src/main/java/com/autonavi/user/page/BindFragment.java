/*
 * Lets the user bind a mobile number to the current account, or replace an already bound number
 * when an old number is passed in through the page arguments. onCreate reads the arguments, init
 * wires the views and attaches three text watchers, and those watchers decide when the Get-code
 * and Complete buttons are enabled. Get-code runs doGetAuthCode, which requests a code through
 * AccountManager and starts a 60-second DelayTimer. Complete runs doNext, which calls bindPhone
 * with a BindPhoneCallback; on certain error codes that callback offers to retry with a nonzero
 * override value. The watchers, the timer and the request methods share mBindFirst, mIsEnable and
 * timer, while back, close and skip either record a skip, return a result bundle or complete the
 * task.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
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
import com.autonavi.common.utils.CommonUtils;
import com.autonavi.common.utils.Logs;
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
import com.autonavi.user.util.UserSharePreference;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Action.PageInject(name = "绑定页面", value = R.layout.bind_fragment)
public class BindFragment extends NodeFragment implements LocationMode.LocationNone {

    /** 传入参数：是否为荐绑 */
	public static final String KEY_IS_RECOMMEND_BIND = "is_recommend_bind";
	/** 传入参数：是否需要绑定结果 */
	public static final String KEY_NEED_RESULT = "need_result";
	/** 传入参数：换绑旧手机号 */
	public static final String KEY_MOBILE = "mobile";
	/** 传入参数：绑定类型 */
	public static final String KEY_ACCOUNT_TYPE = "type";

	/** 绑定类型：手机号绑定 */
	public static final String TYPE_MOBILE = "3";
	/** 绑定类型：邮箱绑定 */
	public static final String TYPE_EMAIL = "4";

	/** 验证码发送类型：邮箱 */
	public static final String DELIVERY_EMAIL = "1";
	/** 验证码发送类型：短信 */
	public static final String DELIVERY_MOBILE = "2";

	/**
	 * When true, back, close and skip all go through doSkipBind, the skip link and reminder text
	 * are shown, and the left title button is hidden.
	 */
	private boolean mIsRecommendBind;
	/**
	 * When true, the page finishes with a result bundle holding an OperationResultType ordinal
	 * instead of calling CC.completeTask.
	 */
	private boolean mNeedResult;
	/**
	 * Row holding the old-number input, visible only in replace mode.
	 */
	private RelativeLayout mPrevPhoneLL;
	/**
	 * Input for the number to bind; every validation, code request and bind request reads it.
	 */
	private EditText mEditRelater;
	private ImageButton mPrevPhoneClear;
	private ImageButton mImgRelaterClear;
	private EditText mPrevPhoneNum;
	private Button mBtnGetAuthCode;
	private EditText mEditAuthCode;
	private Button mBtnComplete;
	private ImageButton mImgAuthCodeClear;

	/**
	 * Both are set to the mobile values in onCreateView and passed unchanged into the requests.
	 */
	private String mBindType;
	private String mDelivery;

	/**
	 * The running resend countdown, or null; it is created when a code request succeeds or fails
	 * with certain codes, and cancelled when the new number changes or the page is destroyed.
	 */
	private DelayTimer timer = null;

	/**
	 * Old number from KEY_MOBILE; a non-empty value puts init into replace mode, and the typed old
	 * number must then equal it exactly.
	 */
	private String mBindedMobile;
	/**
	 * False while the countdown ticks; the watchers only change the Get-code button while this is
	 * true, so typing cannot re-enable it mid-countdown.
	 */
	boolean mIsEnable = true;
	/**
	 * Countdown shown on the Get-code button, always created here with 60000 ms total and a 1000
	 * ms tick.
	 */
	private class DelayTimer extends CountDownTimer {

		public DelayTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables Get-code only under the same rule the watchers use: a valid new number
			// and, in replace mode, a valid old number.
			mIsEnable = true;
			if (ValidCheck.isMobileNum(mEditRelater.getText().toString())) {
				if (mBindFirst
						|| (!mBindFirst && ValidCheck.isMobileNum(mPrevPhoneNum
								.getText().toString())))
					mBtnGetAuthCode.setEnabled(true);
				else
					mBtnGetAuthCode.setEnabled(false);
			} else {
				mBtnGetAuthCode.setEnabled(false);
			}

			// Restores the normal label in place of the countdown text.
			mBtnGetAuthCode.setText(R.string.get_auth_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so that watcher callbacks during the countdown leave the button
			// alone.
			mIsEnable = false;
			mBtnGetAuthCode.setEnabled(false);
			// Integer division drops the remainder, so 45999 ms left shows as 45 followed by the
			// suffix.
			mBtnGetAuthCode.setText(millisUntilFinished / 1000
					+ getString(R.string.count_down_suffix));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every flag keeps its false default and mBindedMobile stays null, so
		// the page opens in first-bind mode.
		NodeFragmentBundle bundle = getNodeFragmentArguments();
		if (bundle != null) {
			if(bundle.containsKey(KEY_IS_RECOMMEND_BIND)){
				mIsRecommendBind = bundle.getBoolean(KEY_IS_RECOMMEND_BIND);
			}else{
				mIsRecommendBind = false;
			}
			
			// The external-bind flag shows the reminder text; its message replaces that text only
			// when the flag is set and the message is non-empty.
			if(bundle.containsKey("ext_bind_mobile")){
				mIsExtBind = bundle.getBoolean("ext_bind_mobile");
				if(bundle.containsKey("ext_bind_mobile_msg")){
					mExtBindMsg = bundle.getString("ext_bind_mobile_msg");
				}
			}else{
				mIsExtBind = false;
			}
			
			if(bundle.containsKey(KEY_NEED_RESULT)){
				mNeedResult = bundle.getBoolean(KEY_NEED_RESULT);
			}else{
				mNeedResult = false;
			}
			// May be null; init treats null and empty alike as first-bind mode.
			mBindedMobile = bundle.getString(KEY_MOBILE);

		}
	}

	private boolean mIsExtBind;
	private String mExtBindMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here rather than in onCreate, so they are reset each time the view is created.
		mBindType = TYPE_MOBILE;
		mDelivery = DELIVERY_MOBILE;
		View contentView = inflater.inflate(R.layout.bind_fragment, container,
				false);
		init(contentView);
		return contentView;
	}

	private void init(View view) {
		// Exactly one of the two title buttons stays visible: close in recommend mode, back
		// otherwise.
		if (mIsRecommendBind) {
			view.findViewById(R.id.title_btn_left).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		}

		mEditRelater = (EditText) view.findViewById(R.id.phoneNum);

		mPrevPhoneLL = (RelativeLayout) view.findViewById(R.id.prevPhone_ll);
		mPrevPhoneNum = (EditText) view.findViewById(R.id.prevPhoneNum);
		mPrevPhoneClear = (ImageButton) view
				.findViewById(R.id.prev_phone_clear);
		
		mBtnComplete = (Button) view.findViewById(R.id.next);
		
		TextView skip = (TextView) view.findViewById(R.id.skip);
		TextView remind = (TextView) view.findViewById(R.id.remind_bind_mobile);
		skip.setVisibility(mIsRecommendBind?View.VISIBLE:View.GONE);
		remind.setVisibility((mIsRecommendBind||mIsExtBind)?View.VISIBLE:View.GONE);
		if(mIsExtBind && !TextUtils.isEmpty(mExtBindMsg)){
			remind.setText(mExtBindMsg);
		}

		TextView titleName = (TextView) view.findViewById(R.id.title_text_name);
		titleName.setText(R.string.title_bind_mobile);
		mBtnComplete.setText(R.string.action_bind);
		// Hidden by default and shown again below only in replace mode.
		mPrevPhoneLL.setVisibility(View.GONE);

		mPrevPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
		// Both number inputs use the phone keyboard and accept at most 11 characters.
		mPrevPhoneNum.setFilters(new InputFilter[]{new LengthFilter(11)});
		// Reset on every init and cleared only when an old number was passed in; the watchers,
		// onFinish and both request methods read it to decide whether the old number is checked.
		mBindFirst = true;
		if (mBindedMobile != null && !TextUtils.isEmpty(mBindedMobile)) {
			titleName.setText(R.string.title_replace_mobile);
			mBtnComplete.setText(R.string.action_replace);
			mEditRelater.setHint(getString(R.string.pls_input_new_mobile));

			mPrevPhoneLL.setVisibility(View.VISIBLE);
			mBindFirst = false;
		}
		
		mEditRelater.setInputType(InputType.TYPE_CLASS_PHONE);
		mEditRelater.setFilters(new InputFilter[]{new LengthFilter(11)});

		// No text is set between attaching the watchers and looking up the buttons below, so the
		// watchers never run against an unassigned button.
		mPrevPhoneNum.addTextChangedListener(mPrevPhoneNumWatcher);
		
		mImgRelaterClear = (ImageButton) view.findViewById(R.id.phone_clear);
		mImgAuthCodeClear = (ImageButton) view.findViewById(R.id.verify_clear);

		mEditRelater.addTextChangedListener(mEditRelaterWatcher);

		mBtnGetAuthCode = (Button) view.findViewById(R.id.getVerify);
		// Both buttons start disabled; only the watchers and DelayTimer.onFinish enable them.
		mBtnGetAuthCode.setEnabled(false);
		mBtnComplete.setEnabled(false);

		mEditAuthCode = (EditText) view.findViewById(R.id.verifyNum);
		mEditAuthCode.addTextChangedListener(mEditAuthCodeWatcher);
	}
	
	 /**
	  * Uses the new-number field's window token; every click handler except the clear buttons
	  * calls this first.
	  */
	 void hideInputMethod() {
		 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(mEditRelater.getWindowToken(), 0);
		}
	
	/**
	 * Recommend mode records a skip, result mode returns CANCEL with OP_CANCEL, and otherwise the
	 * task completes with false; every branch returns TYPE_IGNORE.
	 */
	@Override
	public ON_BACK_TYPE onBackPressed() {
		if(mIsRecommendBind){
			doSkipBind();
			return ON_BACK_TYPE.TYPE_IGNORE;
		}
		if(mNeedResult){
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_CANCEL.ordinal());
			setResult(ResultType.CANCEL, bundle);
			finishFragment();
			return ON_BACK_TYPE.TYPE_IGNORE;
		}
		CC.completeTask(false);
		return ON_BACK_TYPE.TYPE_IGNORE;
	}

	/**
	 * Same three-way exit as onBackPressed, after hiding the keyboard.
	 */
	@Action(name = "返回", value = R.id.title_btn_left)
	private void clickBack(View v) {
		hideInputMethod();
		if(mIsRecommendBind){
			doSkipBind();
			return;
		}
		if(mNeedResult){
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_CANCEL.ordinal());
			setResult(ResultType.CANCEL, bundle);
			finishFragment();
			return;
		}
		CC.completeTask(false);
	}
	
	/**
	 * Outside recommend mode this only finishes the page, with no result and no completeTask call.
	 */
	@Action(name = "关闭", value = R.id.title_btn_right)
	private void clickClose(View v){
		hideInputMethod();
		if(mIsRecommendBind){
			doSkipBind();
			return;
		}
		finishFragment();
	}
	
	@Action(name = "跳过", value = R.id.skip)
	private void clickSkip(View v) {
		hideInputMethod();
		doSkipBind();
	}

	@Action(name = "获取验证码", value = R.id.getVerify)
	private void clickGetAuthCode(View v) {
		hideInputMethod();
		doGetAuthCode(
				mEditRelater.getText().toString(),
				mBindType, mDelivery);
	}

	/**
	 * The first attempt always passes override 0; only the error dialogs in BindPhoneCallback
	 * retry with 1 or 2.
	 */
	@Action(name = "下一步", value = R.id.next)
	private void clickNext(View v) {
		hideInputMethod();
		doNext(mEditRelater.getText().toString(),
				mEditAuthCode.getText().toString(), mBindType, 0);
	}

	@Action(R.id.phone_clear)
	private void clickClearPhone(View v) {
		// Clearing the number also clears the code, and through the watchers this disables
		// Complete.
		mEditRelater.setText("");
		mEditAuthCode.setText("");
	}

	@Action(R.id.verify_clear)
	private void clickAuthCode(View v) {
		mEditAuthCode.setText("");
	}
	
	@Action(R.id.prev_phone_clear)
	private void clickPrevPhoneClear(View v){
		mPrevPhoneNum.setText("");
	}
	
	/**
	 * Checks run in order and the first failure shows a toast and returns without a request. In
	 * replace mode the old number must be non-empty, must be a valid mobile number and must match
	 * mBindedMobile character for character; after that the new number must be valid.
	 */
	private void doGetAuthCode(final String phone, String type, String delivery) {
		
		if(!mBindFirst){
			if(TextUtils.isEmpty(mPrevPhoneNum.getText().toString())){
				ToastHelper.showToast(getString(R.string.pls_input_origin_mobile));
				return;
			}
			if(!ValidCheck.isMobileNum(mPrevPhoneNum.getText().toString())){
				ToastHelper.showToast(getString(R.string.invalid_mobile));
				return;
			}
			if(!mPrevPhoneNum.getText().toString().contentEquals(mBindedMobile)){
				ToastHelper.showToast(getString(R.string.incoreect_mobile));
				return;
			}
		}
		if(!ValidCheck.isMobileNum(phone)){
			ToastHelper.showToast(getString(R.string.pls_input_right_mobile));
			return;
		}

		
		AccountManager.getInstance().doGetAuthcode(type, delivery, phone, 0,
				new SNSBaseCallback<JSONObject>() {

					@Override
					@ServerException.ExceptionType(SNSException.class)
					public void error(ServerException e) {
						super.error(e);
						if (e != null) {
							// these codes still start the resend countdown
							if (e.getCode() == 25 || e.getCode() == 41
									|| e.getCode() == 10005) {
								timer = new DelayTimer(60000, 1000);
								timer.start();
							}
							// Codes 25 and 10005 show the account_has_used alert, whose OK button
							// does nothing more; code 41 and every other non-null error show the
							// localized message as a toast instead.
							if (e.getCode() == 25 || e.getCode() == 10005) {
								NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
								builder.setMessage(R.string.account_has_used);
								builder.setTitle(getString(R.string.failue));
								builder.setPositiveButton(getString(R.string.make_sure), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

									@Override
									public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
									}
								});
								CC.startAlertDialogFragment(builder);
							} else {
								ToastHelper.showLongToast(e.getLocalizedMessage());
							}
						}
					}

					@Override
					@Callback.Loading(id = R.string.user_loading)
					public void callback(JSONObject json) {
						// A successful request starts the 60-second countdown before showing the
						// sent-code toast.
						timer = new DelayTimer(60000, 1000);
						timer.start();

						ToastHelper.showLongToast(getString(R.string.toast_get_authcode_mobile));
					}
				});

	}

	
	/**
	 * overrideBinding is 0 on the first attempt, 1 after confirming the binding-exists dialog, and
	 * 2 after confirming the only-one-binding dialog. The auth code format is not checked here,
	 * because Complete is enabled only when isVerifyNum passes.
	 */
	private void doNext(String phone, String authCode, String type,
			int overrideBinding) {
		if (!mBindFirst) {
			if (!ValidCheck.isMobileNum(mPrevPhoneNum.getText().toString())
					|| !mPrevPhoneNum.getText().toString().contentEquals(mBindedMobile)) {
				ToastHelper.showToast(getString(R.string.incoreect_mobile));
				return;
			}
		}
		if (!ValidCheck.isMobileNum(phone)) {
			ToastHelper.showToast(getString(R.string.pls_input_right_mobile));
			return;
		}

		// The callback keeps the number that was sent, so on success it stores that number even if
		// the field has changed since.
		SNSBaseCallback<JSONObject> callback = new BindPhoneCallback(phone);
		AccountManager.getInstance().bindPhone(phone, authCode, overrideBinding,
		        callback);

	}

	private class BindPhoneCallback extends SNSBaseCallback<JSONObject> {
        private final String relater;
        public BindPhoneCallback(String phone) {
            relater = phone;
        }
        
        @Override
        @Callback.Loading(id = R.string.user_loading)
		public void callback(JSONObject json) {
			// The bound number is stored before listeners are notified, so they read the new
			// value.
			EncryptUserInfoHelper.getInst().setBindingmobile(relater);
			EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
			// The toast wording depends on whether the page was opened with an old number to
			// replace.
			if(TextUtils.isEmpty(mBindedMobile)){
				ToastHelper.showToast(getString(R.string.bind_ok));
			} else {
				ToastHelper.showToast(getString(R.string.replace_ok));
			}
			// optInt defaults to 0, so a toast appears only for a positive credit; for example,
			// credit 5 shows 获得5金币.
			if (json.has("credit")) {
				int coins = json.optInt("credit", 0);
				Logs.d("AOSV30", "obtain coins: " + coins);
				if (coins > 0) {
					String toast = String.format("获得%d金币", coins);
					ToastHelper.showToast(toast);
				}
			}
			// Result mode returns OK with OP_SUCCESS; otherwise the task completes with true.
			if(mNeedResult){
				NodeFragmentBundle bundle = new NodeFragmentBundle();
				bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_SUCCESS.ordinal());
				setResult(ResultType.OK, bundle);
				finishFragment();
				return;
			}
			CC.completeTask(true);
		}
		
		@Override
		@ServerException.ExceptionType(SNSException.class)
		public void error(ServerException e) {
			super.error(e);
			// Code 14 ends the page with OK and OP_LOGOUT only in result mode; otherwise it falls
			// through to the checks below.
			if(mNeedResult){
				if (e.getCode() == 14) {
					NodeFragmentBundle bundle = new NodeFragmentBundle();
					bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(),
							PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
					setResult(ResultType.OK, bundle);
					finishFragment();
					return;
				}
			}

			// Codes 58 and 10005 open a dialog whose confirm button retries with override 1, and
			// 10029 opens one that retries with 2. Any retry rereads both fields at click time,
			// and cancel only closes the dialog.
			if (((SNSException) e).getCode() == 58 || ((SNSException) e).getCode() == 10005) {
				NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
				builder.setTitle(getString(R.string.bind_fail));
				builder.setMessage(getString(R.string.dialog_message_binding_exists));
				builder.setPositiveButton(getString(R.string.make_sure), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
						doNext(mEditRelater.getText().toString(), mEditAuthCode.getText().toString(), mBindType, 1);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
					
						nodeAlertDialogFragment.finishFragment();
					}
				});
				CC.startAlertDialogFragment(builder);
			} else if (((SNSException) e).getCode() == 10029) {
				NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
				builder.setTitle(getString(R.string.action_bind));
				builder.setMessage(getString(R.string.dialog_message_only_one_binding));
				builder.setPositiveButton(getString(R.string.action_bind), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
						doNext(mEditRelater.getText().toString(), mEditAuthCode.getText().toString(), mBindType, 2);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
						nodeAlertDialogFragment.finishFragment();
					}
				});
				CC.startAlertDialogFragment(builder);
			} else {
				ToastHelper.showToast(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Records that this uid skipped binding, together with the app version code, in a JSON array
	 * stored under uid_skip_bind_mobile. For example, with the stored value
	 * [{"uid":"a","versionCode":100}] and current version 120, uid a updates its entry to 120 and
	 * uid b is appended as a new entry.
	 */
	private void doSkipBind(){
		String uid = EncryptUserInfoHelper.getInst().getUid();
		UserSharePreference preference = new UserSharePreference(UserSharePreference.SharePreferenceName.user);
		String uids = preference.getStringValue(UserSharePreference.SharePreferenceKeyEnum.uid_skip_bind_mobile, null);
		JSONArray value = null;
		int versionCode = CommonUtils.getAppVersionCode();
		if(TextUtils.isEmpty(uids)){
			value = new JSONArray();
			JSONObject entry = new JSONObject();
			try {
				entry.put("uid", uid);
				entry.put("versionCode", versionCode);
				value.put(entry);
			} catch (JSONException e) {
				// The array already exists at this point, so the write below still happens,
				// possibly without the entry.
				e.printStackTrace();
			}
		}else{
			try {
				value = new JSONArray(uids);
				// An entry whose uid matches gets the current versionCode; a uid not yet listed is
				// appended.
				boolean listed = false;
				for(int i = 0; i < value.length(); i++){
					JSONObject item = value.optJSONObject(i);
					String prevUid = (String) item.get("uid");
					if(prevUid.equals(uid)){
						item.put("versionCode", versionCode);
						listed = true;
					}
				}
				if(!listed){
					value.put(new JSONObject().put("uid", uid).put("versionCode", versionCode));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(value != null){
			preference.putStringValue(UserSharePreference.SharePreferenceKeyEnum.uid_skip_bind_mobile, value.toString());
		}
		// The task completes with false whether or not the preference was written.
		CC.completeTask(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPrevPhoneNum.removeTextChangedListener(mPrevPhoneNumWatcher);
		mEditRelater.removeTextChangedListener(mEditRelaterWatcher);
		mEditAuthCode.removeTextChangedListener(mEditAuthCodeWatcher);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Declared false, but init overwrites it before any watcher can run.
	 */
	private boolean mBindFirst = false;
	/**
	 * Watches the old-number field, which is used only in replace mode.
	 */
	TextWatcher mPrevPhoneNumWatcher = new TextWatcher() {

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
			// The clear button shows only while the field has text.
			if (s.toString().length() > 0) {
				mPrevPhoneClear.setVisibility(View.VISIBLE);
			} else {
				mPrevPhoneClear.setVisibility(View.GONE);
			}
			
			// Complete needs three things together: a valid new number, a valid old number in
			// replace mode, and an auth code that passes isVerifyNum.
			if(ValidCheck.isMobileNum(mEditRelater.getText().toString())){
				if(mBindFirst || (!mBindFirst && ValidCheck.isMobileNum(s.toString())))
					if(ValidCheck.isVerifyNum(mEditAuthCode.getText().toString()))
						mBtnComplete.setEnabled(true);
					else
						mBtnComplete.setEnabled(false);
				else
					mBtnComplete.setEnabled(false);
			}else{
				mBtnComplete.setEnabled(false);
			}

			// Get-code is only changed while no countdown is running.
			if (mIsEnable) {
				if (ValidCheck.isMobileNum(mEditRelater.getText().toString())) {
					if(mBindFirst || (!mBindFirst && ValidCheck.isMobileNum(s.toString())))
						mBtnGetAuthCode.setEnabled(true);
					else
						mBtnGetAuthCode.setEnabled(false);
				} else {
					mBtnGetAuthCode.setEnabled(false);
				}
			}
		}
	};
	
	
	/**
	 * Watches the new-number field and keeps both buttons in step with it.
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

			// A changed number cancels the countdown, so a code can be requested for the new
			// number at once.
			if (timer != null) {
				timer.cancel();
				timer = null;
				mIsEnable = true;
				mBtnGetAuthCode.setText(R.string.get_auth_code);
			}
			
			if(ValidCheck.isMobileNum(s.toString())){
				if(mBindFirst || (!mBindFirst && ValidCheck.isMobileNum(mPrevPhoneNum.getText().toString())))
					if(ValidCheck.isVerifyNum(mEditAuthCode.getText().toString()))
						mBtnComplete.setEnabled(true);
					else
						mBtnComplete.setEnabled(false);
				else
					mBtnComplete.setEnabled(false);
			}else{
				mBtnComplete.setEnabled(false);
			}
			
			if (mIsEnable) {
				if (ValidCheck.isMobileNum(s.toString())) {
					if(mBindFirst || (!mBindFirst && ValidCheck.isMobileNum(mPrevPhoneNum.getText().toString())))
						mBtnGetAuthCode.setEnabled(true);
					else
						mBtnGetAuthCode.setEnabled(false);
				} else {
					mBtnGetAuthCode.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Watches the auth-code field; it only drives Complete and leaves Get-code alone.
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

			// Complete needs a code that passes isVerifyNum, a valid new number and, in replace
			// mode, a valid old number.
			if (ValidCheck.isVerifyNum(s.toString())) {
				if(ValidCheck.isMobileNum(mEditRelater.getText().toString()))
					if(mBindFirst || (!mBindFirst && ValidCheck.isMobileNum(mPrevPhoneNum.getText().toString())))
						mBtnComplete.setEnabled(true);
					else
						mBtnComplete.setEnabled(false);
				else
					mBtnComplete.setEnabled(false);
			} else {
				mBtnComplete.setEnabled(false);
			}
		}
	};
}
