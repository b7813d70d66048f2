/*
 * Recovers a password through a verification code sent to a mobile number or an email address,
 * with mType choosing the mode. The two text watchers keep the buttons in step with the input. A
 * relater edit enables the get-code button only when the text is valid for mType, cancels any
 * countdown and clears the code. A code edit enables Next once the code passes isVerifyNum and the
 * relater is non-empty. A successful code request starts a 60-second DelayTimer, and a successful
 * check opens ResetPasswordFragment, whose result is relayed back as OK before this page closes.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.params.CheckVerifyCodeParam;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

/**
 * 获取验证码fragment
 */
@Action.PageInject(value = R.layout.password_auth_fragment, name = "找回密码")
public class GetAuthCodeForPswFragment extends NodeFragment implements LocationMode.LocationNone {
    /**
     * Holds either a mobile number or an email address, depending on mType; the same view is
     * reconfigured by init whenever the mode is switched.
     */
    private EditText mEditRelater;
    private EditText mEditAuthCode;
    private Button mBtnGetAuthCode;
    private Button mBtnNext;
    private TextView mTxtSwitchFindWay;

    /**
     * One of GetAuthCodeIntent.TYPE_EMAIL or TYPE_MOBILE, read from the "type" argument in
     * onCreate and flipped by doSwitchFindWay; every validation branch and the countdown's
     * onFinish read it.
     */
    private int mType;
    /**
     * Kept so that doSwitchFindWay can run init again on the already inflated layout instead of
     * inflating a new one.
     */
    private View mContentView;
    private ImageButton mImgRelater;
    private ImageButton mImgAuthCode;

    /**
     * Request code for the reset page; onFragmentResult does not inspect it and relays any child
     * result.
     */
    private static final int RESET_PASSWORD_RESULT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because init needs the mode to pick the filter, input
        // type and hint.
        mType = getNodeFragmentArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.password_auth_fragment,
                container, false);
        init(mContentView);
        return mContentView;
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> clazz,
            int requestCode, ResultType resultType,
            NodeFragmentBundle extraData) {
        super.onFragmentResult(clazz, requestCode, resultType, extraData);
        // The child's result is always forwarded as OK with the child's extras, whatever
        // resultType it reported, and this page closes, so the caller receives the reset page's
        // data directly.
        setResult(ResultType.OK, extraData);
        finishFragment();
    }

    /**
     * Must stay repeatable: doSwitchFindWay calls it again on the same views after mType has
     * changed.
     */
    private void init(View contentView) {
        mEditRelater = (EditText) contentView.findViewById(R.id.phoneNum);

        // On a repeat call the watcher added by the previous init is still attached, so this
        // setText already runs afterTextChanged with the new mType: it cancels any countdown,
        // clears the code and disables Next.
        mEditRelater.setText("");
        if (mType == GetAuthCodeIntent.TYPE_MOBILE) {
            // Mobile numbers are capped at 11 characters; the email branch uses a cap of 1000,
            // which is effectively no limit.
            mEditRelater.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    11) });
            mEditRelater.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            mEditRelater.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    1000) });
            mEditRelater.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // verify auth code
        mEditAuthCode = (EditText) contentView.findViewById(R.id.verifyNum);
        mEditAuthCode.setText("");
        // The code field takes at most 4 characters; ValidCheck.isVerifyNum decides whether the
        // content is acceptable.
        mEditAuthCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                4) });
        // next
        mBtnGetAuthCode = (Button) contentView.findViewById(R.id.getVerify);
        mBtnNext = (Button) contentView.findViewById(R.id.next);

        // Only the relater watcher or DelayTimer.onFinish turns this back on, and each does so
        // only for input that is valid in the current mode.
        mBtnGetAuthCode.setEnabled(false);

        TextView textViewName = (TextView) contentView
                .findViewById(R.id.title_text_name);
        textViewName.setText(R.string.find_password);

        View rightButton = contentView
                .findViewById(R.id.title_btn_right);
        rightButton.setVisibility(View.INVISIBLE);

        mImgRelater = (ImageButton) contentView.findViewById(R.id.phone_clear);
        mImgAuthCode = (ImageButton) contentView
                .findViewById(R.id.verify_clear);

        mTxtSwitchFindWay = (TextView) contentView
                .findViewById(R.id.switch_find_way);

        // 请求验证码手机号输入
        mEditRelater.removeTextChangedListener(mEditRelaterWatcher);
        mEditRelater.addTextChangedListener(mEditRelaterWatcher);

        mBtnNext.setEnabled(false);

        // 验证码输入
        mEditAuthCode.removeTextChangedListener(mEditAuthCodeWatcher);
        mEditAuthCode.addTextChangedListener(mEditAuthCodeWatcher);

        // The hint names the current mode, while the switch label offers the other mode.
        if (mType == GetAuthCodeIntent.TYPE_EMAIL) {// 通过邮箱找回密码
            mEditRelater.setHint(R.string.email_address);
            mTxtSwitchFindWay.setText(R.string.mobile_find_password);
        } else {// 通过手机找回密码
            mEditRelater.setHint(R.string.mobile_number);
            mTxtSwitchFindWay.setText(R.string.email_find_password);
        }
    }

    /**
     * 清除新的手机号码和验证码输入
     * @param view
     */
    @Action(R.id.phone_clear)
    private void clickPhoneClear(View view) {
        // Emptying the relater also triggers its watcher, which cancels the countdown and resets
        // the get-code label.
        mEditRelater.setText("");
        mEditAuthCode.setText("");
        mBtnNext.setEnabled(false);
    }

    /**
     * 清除验证码
     * @param view
     */
    @Action(R.id.verify_clear)
    private void clickClearMobile(View view) {
        mEditAuthCode.setText("");
        mBtnNext.setEnabled(false);
    }

    /**
     * 点击获取验证码
     * @param view
     */
    @Action(value = R.id.getVerify, name = "获取验证码")
    private void clickGetAuthCode(View view) {
        // Validation happens again inside doGetAuthCode, which shows a toast and returns if the
        // text does not fit mType.
        doGetAuthCode(mEditRelater.getText().toString(), mType);
    }

    /**
     * 点击下一步
     * @param view
     */
    @Action(value = R.id.next, name = "下一步")
    private void clickNext(View view) {
        hideInputMethod();
        doNext(mEditRelater.getText().toString(), mEditAuthCode.getText()
                .toString(), mType);
    }

    /**
     * 在邮箱和手机找回密码方式间切换
     * @param view
     */
    @Action(value = R.id.switch_find_way, name = "在邮箱和手机找回密码方式间切换")
    private void clickSwitchFindWay(View view) {
        doSwitchFindWay();
    }

    @Action(value = R.id.title_btn_left)
    private void clickBack(View view) {
        hideInputMethod();
        finishFragment();
    }

    // 输入邮箱或者手机号判断
    private void doNext(String relater, String authCode, int type) {
        // Next only requires a non-empty relater, so this is where its format is enforced; invalid
        // input shows a toast and stops before any request is sent.
        if (type == GetAuthCodeIntent.TYPE_EMAIL) {// 邮箱验证码
            if (!ValidCheck.isEmail(relater)) {
                ToastHelper.showToast(getString(R.string.invalid_email_adreess));
                return;
            }
        } else {
            if (!ValidCheck.isMobileNum(relater)) {
                ToastHelper.showToast(getString(R.string.pls_input_right_mobile));
                return;
            }
        }
        doVerifyAuthCode(relater, authCode, type);
    }

    // 校验验证码
    private Callback.Cancelable doVerifyAuthCode(final String relater,
            final String authCode, int type) {

        // Only one of email or mobile is filled, chosen by the same type test used in doNext.
        CheckVerifyCodeParam param = new CheckVerifyCodeParam();
        if (type == GetAuthCodeIntent.TYPE_EMAIL) {
            param.email = relater;
        } else {
            param.mobile = relater;
        }
        param.code = authCode;
        param.code_type = 0x02;

        // The returned Cancelable is ignored by doNext.
        return CC.post(new SNSBaseCallback<JSONObject>() {

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                super.error(ex);
                ToastHelper.showToast(ex.getLocalizedMessage());
                // Error code 14, marked in the source as an expired session, hands the caller an
                // OP_LOGOUT ordinal under the enum's class name and closes this page; other errors
                // only show the toast.
                if (ex != null && ex.getCode() == 14) {// session失效，重新登录
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    bundle.putInt(PersonInfoFragment.OperationResultType.class
                            .getName(),
                            PersonInfoFragment.OperationResultType.OP_LOGOUT
                                    .ordinal());
                    setResult(NodeFragment.ResultType.OK, bundle);
                    finishFragment();
                }
            }

            @Override
            public void callback(JSONObject result) {
                // The reset page receives the verified code under "auth_code" and the address
                // under "relater"; its result comes back through onFragmentResult.
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putString("auth_code", authCode);
                bundle.putString("relater", relater);
                startFragmentForResult(ResetPasswordFragment.class, bundle,
                        RESET_PASSWORD_RESULT);
            }
        }, param);
    }

    private void doGetAuthCode(final String relater, final int type) {
        if (type == GetAuthCodeIntent.TYPE_EMAIL) {// 邮箱验证码
            if (!ValidCheck.isEmail(relater)) {
                ToastHelper.showToast(getString(R.string.invalid_email_adreess));
                return;
            }
        } else {
            if (!ValidCheck.isMobileNum(relater)) {
                ToastHelper.showToast(getString(R.string.pls_input_right_mobile));
                return;
            }
        }
        // The mode is sent as a string, so email becomes "1" and mobile becomes "2".
        AccountManager.getInstance().doGetAuthcode("2", "" + type, relater, 0,
                new SNSBaseCallback<JSONObject>() {

                    @Override
                    @Callback.Loading(id = R.string.alert_get_authcode)
                    public void callback(JSONObject result) {
                        String message = getString(R.string.toast_get_authcode_mobile);
                        if (type == GetAuthCodeIntent.TYPE_EMAIL) {
                            message = getString(R.string.toast_get_authcode_email);
                        }
                        ToastHelper.showLongToast(message);

                        // Counts down 60 s in 1 s ticks; for example, 45000 ms remaining gives
                        // 45000 / 1000 = 45 followed by the suffix string on the button.
                        timer = new DelayTimer(60 * 1000, 1 * 1000);
                        timer.start();
                    }

                    @Override
                    @ServerException.ExceptionType(SNSException.class)
                    public void error(ServerException ex) {
                        super.error(ex);
                        ToastHelper.showLongToast(ex.getLocalizedMessage());
                        if (ex != null && ex.getCode() == 14) {// session失效，重新登录
                            NodeFragmentBundle bundle = new NodeFragmentBundle();
                            bundle.putInt(
                                    PersonInfoFragment.OperationResultType.class
                                            .getName(),
                                    PersonInfoFragment.OperationResultType.OP_LOGOUT
                                            .ordinal());
                            setResult(NodeFragment.ResultType.OK, bundle);
                            finishFragment();
                        }
                    }
                });
    }

    /**
     * 切换通过手机找回或通过邮箱找回密码
     */
    private void doSwitchFindWay() {
        // Any value other than TYPE_EMAIL switches to email.
        if (mType == GetAuthCodeIntent.TYPE_EMAIL) {// 目标通过手机找回
            mType = GetAuthCodeIntent.TYPE_MOBILE;
        } else {// 目标通过邮箱找回
            mType = GetAuthCodeIntent.TYPE_EMAIL;
        }
        // Reusing init clears both fields and reapplies the filter, input type, hint and label for
        // the new mode on the same views.
        init(mContentView);
    }

    void hideInputMethod() {
        InputMethodManager imm = ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // Uses the relater field's window token, which is the same window as the code field.
        imm.hideSoftInputFromWindow(mEditRelater.getWindowToken(), 0);
    }

    // 获取验证码倒计时
    private class DelayTimer extends CountDownTimer {

        public DelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Applies the same validity rule as the relater watcher, so the button comes back
            // enabled only if the current text suits the current mode.
            if (GetAuthCodeIntent.TYPE_MOBILE == mType) {
                if (ValidCheck.isMobileNum(mEditRelater.getText().toString())) {
                    mBtnGetAuthCode.setEnabled(true);
                } else {
                    mBtnGetAuthCode.setEnabled(false);
                }
            } else {
                if (ValidCheck.isEmail(mEditRelater.getText().toString())) {
                    mBtnGetAuthCode.setEnabled(true);
                } else {
                    mBtnGetAuthCode.setEnabled(false);
                }
            }
            mBtnGetAuthCode.setText(getString(R.string.get_auth_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so that nothing re-enables it while the countdown runs.
            mBtnGetAuthCode.setEnabled(false);
            mBtnGetAuthCode.setText(millisUntilFinished / 1000
                    + getString(R.string.count_down_suffix));
        }

    }

    /**
     * Null when no countdown is running; set by a successful code request, and cancelled and
     * nulled by any relater edit and by onDestroy.
     */
    private DelayTimer timer;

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
            // INVISIBLE keeps the icon's layout space, whereas the code field's clear icon uses
            // GONE.
            if (s.toString().length() > 0) {// 输入不为空
                mImgRelater.setVisibility(View.VISIBLE);
            } else {
                mImgRelater.setVisibility(View.INVISIBLE);
            }

            if (GetAuthCodeIntent.TYPE_MOBILE == mType) {
                if (!ValidCheck.isMobileNum(s.toString())) {
                    mBtnGetAuthCode.setEnabled(false);
                } else {
                    mBtnGetAuthCode.setEnabled(true);
                }
            } else {
                if (!ValidCheck.isEmail(s.toString())) {
                    mBtnGetAuthCode.setEnabled(false);
                } else {
                    mBtnGetAuthCode.setEnabled(true);
                }
            }

            // Any edit to the relater abandons the running countdown, so a code can be requested
            // again for the new address without waiting.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // The code belonged to the previous address; clearing it also fires
            // mEditAuthCodeWatcher, which hides its clear icon.
            mEditAuthCode.setText("");
            mBtnGetAuthCode.setText(R.string.get_auth_code);

            mBtnNext.setEnabled(false);
        }

    };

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
            if (s.toString().length() > 0) {// 输入不为空
                mImgAuthCode.setVisibility(View.VISIBLE);
            } else {
                mImgAuthCode.setVisibility(View.GONE);
            }
            // Only emptiness of the relater is checked here; its format is checked later in
            // doNext.
            if (!ValidCheck.isVerifyNum(s.toString())
                    || TextUtils.isEmpty(mEditRelater.getText().toString())) {
                mBtnNext.setEnabled(false);
            } else {
                mBtnNext.setEnabled(true);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views after the page is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mEditAuthCode.removeTextChangedListener(mEditAuthCodeWatcher);
        mEditRelater.removeTextChangedListener(mEditRelaterWatcher);
    }

    /**
     * These values are sent as the type string in doGetAuthCode: 1 for email and 2 for mobile.
     */
    public interface GetAuthCodeIntent {
        /**
         * 如果通过邮箱找回密码，值为1，若通过手机找回密码，值为2
         */
        static final int TYPE_EMAIL = 1;
        static final int TYPE_MOBILE = 2;

        int getType();

        void setType(int type);
    }
}
