/*
 * Runs a login page where a phone number and an SMS verification code sign the user in, with extra
 * buttons that hand off to inherited third-party and account login flows. Two text watchers enable
 * or disable the login and get-code buttons as the user types. A successful code request starts a
 * 60-second DelayTimer that keeps the get-code button disabled, and changing the number cancels
 * it. An optional recent-login panel shows the saved nickname and avatar while the field still
 * holds the saved username. Subclasses choose which panels appear by overriding showLastLoginPanel
 * and showOtherLoginPanel.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.util.AppInstallCheck;
import com.autonavi.user.util.ResUtil;
import com.autonavi.user.util.ValidCheck;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号登陆，含最近登陆面板
 * 
 */
@Action.PageInject(name = "账号", value = R.layout.user_login)
public class UserLoginFragment extends LoginBaseFragment implements LocationMode.LocationNone {

    /**
     * Set only after a code request succeeds. The mobile watcher and onDestroy cancel it and null
     * it out; onFinish leaves it non-null.
     */
    protected DelayTimer timer;

    private View mBackBtn;

    private TextView mTitleView;

    private TextView mRightBtn;

    private ImageButton mBtnMobileClear;

    private ImageButton mBtnVerifyClear;

    private Button mBtnMobileClickLogin;

    private EditText mEditMobile;

    private EditText mEditVerify;

    private Button mBtnGetAuth;

    /**
     * False while DelayTimer is ticking. It becomes true again in onFinish, or when editing the
     * number cancels the timer. The mobile watcher only re-evaluates the get-code button while
     * this is true.
     */
    private boolean mIsEnable = true;
    
    /**
     * Read from the arguments under INTENT_OnlyMobileLogin; when true, init hides the
     * other_login_ll button group. Without arguments it stays false.
     */
    private boolean mOnlyMobileLogin = false;
    /** 最近登陆信息面板 ，由子类指定是否显示 */
    private View mLastLoginPanel;
    
    /**
     * True only when init filled the recent-login panel; while false, updateLastLoginPanel does
     * nothing.
     */
    private boolean mLastLoginPanelShowed = false;
    
    /** 最近登陆头像 */
    private ImageView mLastLoginHeadView;
    
    /** 最近登陆昵称 */
    private TextView mLastLoginNickView;
    /** 其他方式登陆相关区域 */
    private View mOtherLoginPanel;
    /** 高德登陆按钮面板 */
    private View mGaodeLoginBtnPanel;
    /** 其他方式登陆按钮面板 */
    private View mOtherLoginBtnPanel;
    
    /** 切换显示 高德登陆按钮面板 和 其他方式登陆按钮面板 */
    private TextView mOtherLogin;
    
    /**
     * Passed to CC.bind when the server avatar is loaded, so a late image can be checked against
     * the current field text.
     */
    private HeadCallback mHeadCallback = new HeadCallback(this);
    
    public static final String INTENT_OnlyMobileLogin = "OnlyMobileLogin";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to the top activity's whole window: the window pans to keep the focused field
        // visible instead of resizing when the keyboard opens.
        CC.getTopActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        NodeFragmentBundle data = getNodeFragmentArguments();
        if (data != null) {
            mOnlyMobileLogin = data.getBoolean(INTENT_OnlyMobileLogin);
        }
        // No parent is passed, so the inflated view is returned unattached for the container to
        // add.
        return inflater.inflate(R.layout.user_login, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup and listener hookup happens here, after the view exists.
        init(view);
    }
    
    TextWatcher mEditMobileWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                mBtnMobileClear.setVisibility(View.VISIBLE);
            } else {
                mBtnMobileClear.setVisibility(View.GONE);
            }
            // Any edit of the number cancels a running countdown and restores the button label, so
            // a code can be requested at once for the new number.
            if (timer != null) {
                timer.cancel();
                timer = null;
                mIsEnable = true;
                mBtnGetAuth.setText(R.string.get_auth_code);
            }
            // The login button is enabled only when both the number and the code pass validation.
            // For example, a valid number with an empty code leaves it disabled.
            if (ValidCheck.isMobileNum(s.toString())) {
                if (ValidCheck.isVerifyNum(mEditVerify.getText().toString())) {
                    mBtnMobileClickLogin.setEnabled(true);
                } else {
                    mBtnMobileClickLogin.setEnabled(false);
                }
            } else {
                mBtnMobileClickLogin.setEnabled(false);
            }
            // Skipped while a countdown is still holding the get-code button disabled, so typing
            // cannot re-enable it early.
            if (mIsEnable) {
                if (ValidCheck.isMobileNum(s.toString())) {
                    mBtnGetAuth.setEnabled(true);
                } else {
                    mBtnGetAuth.setEnabled(false);
                }
                updateLastLoginPanel();
            }
        }
    };
    
    /** 
     * 修改最近登陆的显示
     * 1. 切换账号，设置默认头像
     * 2. 恢复账号，设置对应头像
     */
    void updateLastLoginPanel() {
        // Compares the field text with the inherited mLastLoginUserName. On a match the nickname
        // is shown and the saved avatar is loaded. Any other text, including empty, hides the
        // nickname with INVISIBLE, which keeps its layout space, and shows the default avatar.
        if (mLastLoginPanelShowed) {
            String curMobile = null;
            if (mEditMobile != null && mEditMobile.getText() != null) {
                curMobile = mEditMobile.getText().toString();
            }
            if (TextUtils.isEmpty(curMobile) || !curMobile.equals(mLastLoginUserName)) {
                mLastLoginNickView.setVisibility(View.INVISIBLE);
                setHead(true);
            } else {
                mLastLoginNickView.setVisibility(View.VISIBLE);
                setHead(false);
            }
        }
    }
    
    /**
     * Mirrors the mobile watcher's rule for the login button, but leaves the timer and the
     * get-code button untouched.
     */
    TextWatcher mEditVerifyWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                mBtnVerifyClear.setVisibility(View.VISIBLE);
            } else {
                mBtnVerifyClear.setVisibility(View.GONE);
            }
            if (ValidCheck.isVerifyNum(s.toString())) {
                if (ValidCheck.isMobileNum(mEditMobile.getText().toString())) {
                    mBtnMobileClickLogin.setEnabled(true);
                } else {
                    mBtnMobileClickLogin.setEnabled(false);
                }
            } else {
                mBtnMobileClickLogin.setEnabled(false);
            }
        }
    };

    /**
     * Views are looked up before the watchers are attached, because the setText call further down
     * already fires the mobile watcher, which touches the buttons and the code field.
     */
    private void init(View contentView) {
        mTitleView = (TextView) contentView.findViewById(R.id.title_text_name);
        mBackBtn = contentView.findViewById(R.id.title_btn_left);
        mRightBtn = (TextView) contentView.findViewById(R.id.title_txt_submit);
        mTitleView.setText(ResUtil.getString(R.string.login));
        mBackBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickBack();
            }
        });
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(ResUtil.getString(R.string.sso_register));
        mRightBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickRegister();
            }
        });

        // The WeChat row appears only when WeChat is installed, and the QQ row below only when the
        // QQ package is installed.
        if (AMAPWxAPI.getInst().isWXAppInstalled()) {
            contentView.findViewById(R.id.weixin_login_rl).setVisibility(View.VISIBLE); // 微信登陆
        } else {
            contentView.findViewById(R.id.weixin_login_rl).setVisibility(View.GONE);
        }

        if (AppInstallCheck.isAppInstalled(getContext(), "com.tencent.mobileqq")) {
            contentView.findViewById(R.id.qq_login_rl).setVisibility(View.VISIBLE); // qq登陆
        } else {
            contentView.findViewById(R.id.qq_login_rl).setVisibility(View.GONE);
        }
        
        if (mOnlyMobileLogin) { //其他方式登陆按钮群
            contentView.findViewById(R.id.other_login_ll).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
        }

        mEditMobile = (EditText) contentView.findViewById(R.id.mobile_number_edit); // 输入框
        mEditMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the typed number at 11 characters; the phone input type only picks the keyboard.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        mEditMobile.setFilters(filters);
        mEditMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus on the number field, and below on the code field, is sent to the
                    // action log.
                    LogManager.actionLogV2("P00159", "B001");
                }

            }
        });
        mBtnGetAuth = (Button) contentView.findViewById(R.id.btn_get_authcode); // 获取验证码按钮
        mBtnMobileClear = (ImageButton) contentView.findViewById(R.id.btn_phone_clear); // 清除手机号按钮
        mEditVerify = (EditText) contentView.findViewById(R.id.verify_code_edit); // 校验码
        mEditVerify.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LogManager.actionLogV2("P00159", "B002");
                }

            }
        });

        mBtnMobileClickLogin = (Button) contentView.findViewById(R.id.mobile_click_login_btn);
        mBtnVerifyClear = (ImageButton) contentView.findViewById(R.id.btn_verify_clear);
        // Both watchers are registered after every view they read or change has been found.
        mEditMobile.addTextChangedListener(mEditMobileWatcher);
        mEditVerify.addTextChangedListener(mEditVerifyWatcher);
        
        mLastLoginPanel = contentView.findViewById(R.id.last_login_info_panel); //最近登陆信息区
        // 头像
        mLastLoginHeadView = (ImageView) contentView.findViewById(R.id.last_login_head);
        // 昵称
        mLastLoginNickView = (TextView) contentView.findViewById(R.id.last_login_nick);
        
        if (showLastLoginPanel()) {
            // Resets to the default avatar before deciding whether the recent-login data is
            // usable.
            setHead(true);
            // The panel is filled only when the last login was a mobile login with a non-empty
            // username and nickname; otherwise it is hidden.
            if (!isForMobileLogin(mLastLoginType) || TextUtils.isEmpty(mLastLoginUserName) 
                    || TextUtils.isEmpty(mLastLoginNick)) {
                mLastLoginPanel.setVisibility(View.GONE);
                mLastLoginPanelShowed = false;
            } else {
              //填充最近登陆信息
                mEditMobile.setText(mLastLoginUserName);
                mLastLoginNickView.setText(mLastLoginNick);
                setHead(false);
                mLastLoginPanelShowed = true;
            }
        } else {
            mLastLoginPanel.setVisibility(View.GONE);
            mLastLoginPanelShowed = false;
        }
        
        mOtherLoginPanel = contentView.findViewById(R.id.other_login_panel);
        mGaodeLoginBtnPanel = contentView.findViewById(R.id.gaode_login_btn_panel);
        mOtherLoginBtnPanel = contentView.findViewById(R.id.other_login_btn_panel);
        
        // Without the other-login panel, the Gaode button panel is hidden as well. With it, only
        // the other-method buttons start hidden, and clickOtherLogin switches between the two
        // button panels.
        if (!showOtherLoginPanel()) {
            mOtherLoginPanel.setVisibility(View.GONE);
            mGaodeLoginBtnPanel.setVisibility(View.GONE);
        } else {
            mOtherLoginBtnPanel.setVisibility(View.GONE); // 隐藏其他方式登陆
        }
        
        mOtherLogin = (TextView) contentView.findViewById(R.id.other_login);
        mOtherLogin.setOnClickListener(new OnClickListener() { //点击了切换按钮
            @Override
            public void onClick(View v) {
                clickOtherLogin();
            }
        });
        
        // These ids are looked up again, but they are the same views held in the fields above.
        contentView.findViewById(R.id.btn_get_authcode).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickGetVerifyCode(v);
            }
        });

        contentView.findViewById(R.id.btn_phone_clear).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickClearMobile(v);
            }
        });

        contentView.findViewById(R.id.btn_verify_clear).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickClearVerifyCode(v);
            }
        });

        contentView.findViewById(R.id.mobile_click_login_btn).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickMobileLogin(v);
            }
        });

        contentView.findViewById(R.id.gaode_login_tv).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickGaodeLogin(v);
            }
        });

        contentView.findViewById(R.id.weibo_login_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickWeiboLogin(v);
            }
        });

        contentView.findViewById(R.id.taobao_login_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTaobaoLogin(v);
            }
        });

        contentView.findViewById(R.id.alipay_login_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickAlipayLogin(v);
            }
        });

        contentView.findViewById(R.id.qq_login_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickQQLogin(v);
            }
        });

        contentView.findViewById(R.id.weixin_login_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickWeixinLogin(v);
            }
        });
    }
    
    /**
     * Static, and holds the fragment only through a WeakReference, so a pending image load does
     * not keep the fragment reachable.
     */
    static class HeadCallback implements Callback<Drawable> {

        private WeakReference<UserLoginFragment> weakFragment;

        public HeadCallback(UserLoginFragment fragment) {
            weakFragment = new WeakReference<UserLoginFragment>(fragment);
        }

        @Override
        public void callback(Drawable drawable) {
            // When an image arrives after the user has changed the number, the default avatar is
            // applied again, so the downloaded image does not stick to a different account.
            if (weakFragment != null && weakFragment.get() != null) {
                String curMobile = null;
                if (weakFragment.get().mEditMobile != null && weakFragment.get().mEditMobile.getText() != null) {
                    curMobile = weakFragment.get().mEditMobile.getText().toString();
                }
                if (TextUtils.isEmpty(curMobile) || !curMobile.equals(weakFragment.get().mLastLoginUserName)) {
                    weakFragment.get().setHead(true);
                }
            }
        }

        /**
         * Load errors are ignored, and the head view keeps whatever it showed before.
         */
        @Override
        public void error(Throwable t, boolean isCallbackError) {
        }
    }
    
    /**
     * 初始化最近登陆显示的头像
     */
    private void setHead(boolean setDefault) {
        // The default avatar is also used when mLastLoginIconUrl is empty, even if the server
        // image was requested.
        if (setDefault || TextUtils.isEmpty(mLastLoginIconUrl)) {
          //默认头像
            mLastLoginHeadView.setImageDrawable(ResUtil.getDrawable(R.drawable.id_idle_bar_login_nophoto));
        } else {
          //服务器头像
            CC.bind(mLastLoginHeadView, mLastLoginIconUrl, null, 0, mHeadCallback);
        }
    }

    /**
     * 获取验证码
     * 
     * @param view
     */
    private void clickGetVerifyCode(View view) {
        LogManager.actionLogV2("P00159", "B003");
        // 1 is the first-attempt needConfirm value; the confirm dialog retries with 0.
        doGetAuthCode(1);
    }

    /**
     * 清除手机号
     * 
     * @param view
     */
    private void clickClearMobile(View view) {
        // Clearing the number also clears the code. Both watchers then run, which disables the
        // login button and cancels any countdown.
        mEditMobile.setText("");
        mEditVerify.setText("");
    }

    /**
     * 清除验证码
     * 
     * @param view
     */
    private void clickClearVerifyCode(View view) {
        mEditVerify.setText("");
    }

    /**
     * Routes the system back key through the same clickBack path as the title back button.
     */
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        clickBack();
        return NodeFragment.ON_BACK_TYPE.TYPE_IGNORE;
    }

    /**
     * 手机号码登录
     * 
     * @param view
     */
    private void clickMobileLogin(View view) {
        // Checks run in order: number, then network, then code. The first failure shows a toast
        // and stops, so the log entry and the login call happen only when all three pass.
        hideInputMethod();
        if (!ValidCheck.isMobileNum(mEditMobile.getText().toString())) {
            ToastHelper.showToast(getString(R.string.invalid_phone_number));
        } else if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            if (!ValidCheck.isVerifyNum(mEditVerify.getText().toString())) {
                ToastHelper.showToast(getString(R.string.invalid_auth_code));
            } else {
                LogManager.actionLogV2("P00159", "B004");
                doMobileLogin(mEditMobile.getText().toString(), mEditVerify.getText().toString());
            }
        }
    }
    
    /**
     * 高德账号登陆
     * 
     * @param view
     */
    private void clickGaodeLogin(View view) {
        hideInputMethod();
        LogManager.actionLogV2("P00159", "B005");
        goToGaodeLogin();
    }
    
    /**
     * 其他方式登陆，需要隐藏编辑框
     */
    private void clickOtherLogin() {
        hideInputMethod();
        goToOtherLogin();
    }

    private void clickRegister() {
        hideInputMethod();
        LogManager.actionLogV2("P00159", "B006");
        doRegister();
    }

    /**
     * 返回键
     */
    private void clickBack() {
        hideInputMethod();
        goBack();
    }

    /**
     * 微博登陆
     * 
     * @param view
     */
    private void clickWeiboLogin(View view) {
        // The network check comes first, so the keyboard is hidden and the log entry written only
        // when the device is online. The other third-party handlers below follow the same pattern.
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            hideInputMethod();
            actionLogOtherTypeLogin("微博");
            do3rdWeiboLogin();
        }
    }

    /**
     * 淘宝登陆
     * 
     * @param view
     */
    private void clickTaobaoLogin(View view) {
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            hideInputMethod();
            actionLogOtherTypeLogin("淘宝");
            do3rdTaobaoLogin();
        }
    }

    /**
     * 支付宝登陆
     * 
     * @param view
     */
    private void clickAlipayLogin(View view) {
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            hideInputMethod();
            actionLogOtherTypeLogin("支付宝");
            do3rdAlipayLogin();
        }
    }

    /**
     * qq登陆
     * 
     * @param view
     */
    private void clickQQLogin(View view) {
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            hideInputMethod();
            actionLogOtherTypeLogin("QQ");
            do3rdQQLogin();
        }
    }

    /**
     * 微信登陆
     * 
     * @param view
     */
    private void clickWeixinLogin(View view) {
        if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            hideInputMethod();
            actionLogOtherTypeLogin("微信");
            do3rdWeixinLogin();
        }
    }
    
    /**
     * Sends the login method name under the key "para". If the put throws, the trace is printed
     * and the log is still sent without that field.
     */
    private void actionLogOtherTypeLogin(String type) {
        JSONObject object = new JSONObject();
        try {
            object.put("para", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogManager.actionLogV2("P00159", "B007", object);
    }

    /**
     * Validates the number and the network before the request. On success it shows a toast,
     * cancels any earlier timer and starts a fresh countdown. On error it either opens the confirm
     * dialog or toasts the server message.
     */
    private void doGetAuthCode(int needConfirm) {
        if (!ValidCheck.isMobileNum(mEditMobile.getText().toString())) {
            ToastHelper.showToast(getString(R.string.invalid_phone_number));
        } else if (!CC.isInternetConnected()) {
            ToastHelper.showToast(getString(R.string.network_error_msg));
        } else {
            AccountManager.getInstance().doGetAuthcode("9", "2", mEditMobile.getText().toString(), needConfirm, new SNSBaseCallback<JSONObject>() {

                @Override
                @Callback.Loading(id = R.string.sns_progressing)
                public void callback(JSONObject jsonObject) {
                    ToastHelper.showLongToast(getString(R.string.toast_get_authcode_mobile));
                    if (timer != null) {
                        timer.cancel();
                    }
                    // 60 * 1000 = 60000 ms, ticking every 1000 ms, so the label counts down from
                    // about 60 seconds to 1 before onFinish.
                    timer = new DelayTimer(60 * 1000, 1000);
                    timer.start();
                }

                @Override
                @ServerException.ExceptionType(value = SNSException.class)
                public void error(ServerException e) {
                    super.error(e);
                    // These two codes open the confirm dialog instead of showing the error text;
                    // any other code shows its localized message.
                    if (e.getCode() == 146 || e.getCode() == 10009) {
                        e.printStackTrace();
                        showRegisterConfirmDialog();
                    } else {
                        ToastHelper.showLongToast(e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Continue calls doGetAuthCode(0) to repeat the request with needConfirm 0; cancel leaves the
     * page unchanged.
     */
    private void showRegisterConfirmDialog() {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setTitle(R.string.unregister);
        builder.setMessage(R.string.unregister_description);
        builder.setPositiveButton(R.string.action_continue, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

            @Override
            public void onClick(NodeAlertDialogFragment nodeFragment) {
                doGetAuthCode(0);
            }
        });
        builder.setNegativeButton(R.string.cancel, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

            @Override
            public void onClick(NodeAlertDialogFragment nodeFragment) {
                // do nothing

            }
        });
        CC.startAlertDialogFragment(builder);
    }

    /**
     * 隐藏输入法
     */
    void hideInputMethod() {
        // Needs an attached activity, and uses mEditMobile's window token, so it only works after
        // init has run.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditMobile.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * A non-static inner class, because its callbacks write the fragment's button and mIsEnable.
     */
    public class DelayTimer extends CountDownTimer {

        public DelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The button is re-enabled only if the current number is valid; the default label is
            // restored either way.
            mIsEnable = true;
            if (ValidCheck.isMobileNum(mEditMobile.getText().toString())) {
                mBtnGetAuth.setEnabled(true);
            } else {
                mBtnGetAuth.setEnabled(false);
            }
            mBtnGetAuth.setText(R.string.get_auth_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mIsEnable = false;
            mBtnGetAuth.setEnabled(false);
            // millisUntilFinished / 1000 uses integer division, so 45999 ms shows as 45 followed
            // by the suffix.
            mBtnGetAuth.setText(millisUntilFinished / 1000 + getString(R.string.count_down_suffix));
        }

    }

    @Override
    public void onDestroy() {
        // Removes the watchers and cancels the countdown, so no tick updates the button after the
        // fragment is destroyed.
        super.onDestroy();
        mEditMobile.removeTextChangedListener(mEditMobileWatcher);
        mEditVerify.removeTextChangedListener(mEditVerifyWatcher);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * 子类根据需求决定是否显示
     */
    protected boolean showLastLoginPanel() {
        // Returning true lets init fill the recent-login panel from the inherited last-login
        // fields.
        return false;//默认不显示，即不需要
    }
    
    /**
     * 子类根据需求决定是否显示
     */
    protected boolean showOtherLoginPanel() {
        // Returning false hides both the other-login panel and the Gaode button panel in init.
        return true; //默认显示，即需求
    }
}
