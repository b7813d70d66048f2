/*
 * Runs a registration page that takes a mobile number and a verification code and requires an
 * agreement checkbox. Editing the mobile number cancels any countdown, clears the code and
 * disables commit, and enables the get-code button whenever the number is non-empty. A successful
 * doGetAuthCode request starts a 60-second DelayTimer that keeps that button disabled and shows
 * the remaining seconds, then restores it. The code watcher and the checkbox listener enable
 * commit only when the code passes isVerifyNum, the mobile passes isMobileNum and the box is
 * checked. Commit goes through register, which checks the box and the code again before handing
 * off to the inherited doMobileLogin.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.page.dialog.SSOClauseDialog;
import com.autonavi.user.util.FontSizeUtils;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

@Action.PageInject(value = R.layout.register_fragment, name = "注册页面")
public class RegisterFragment extends LoginBaseFragment implements LocationMode.LocationNone {

    private EditText mEditMobile;
    private EditText mEditAuth;

    private Button mBtnVerify;
    private Button mBtnCommit;

    private CheckBox mCheckBox;
    private ImageButton mBtnAuthClear;
    /**
     * Null when no countdown is running; set by the get-code success callback, and cancelled and
     * cleared by the mobile watcher and onDestroy.
     */
    private DelayTimer timer;
    private ImageButton mBtnMobileClear;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.register_fragment, container, false);
        init(contentView);
        return contentView;
    }
    private void init(View contentView){

        mEditMobile = (EditText)contentView.findViewById(R.id.edit_mobile);
        // LengthFilter rejects input past 11 characters, and TYPE_CLASS_PHONE requests a phone
        // keypad; neither checks the format, which isMobileNum does elsewhere.
        mEditMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mEditMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        mBtnMobileClear = (ImageButton)contentView.findViewById(R.id.btn_phone_clear);
        mEditMobile.addTextChangedListener(mEditMobileWatcher);
        mEditMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    // Logs an action event each time the field gains focus; losing focus logs
                    // nothing. The two codes are passed through unchanged.
                    LogManager.actionLogV2("P00161", "B001");
                }
            }
        });

        mEditAuth = (EditText)contentView.findViewById(R.id.edit_auth);
        mEditAuth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    LogManager.actionLogV2("P00161", "B002");
                }
            }
        });

        mBtnVerify = (Button)contentView.findViewById(R.id.getVerify);
        // Scales the get-code button's font using the application context; it runs before the
        // countdown sets any text.
        FontSizeUtils.scaleFontSize(CC.getApplication(), mBtnVerify);
        mBtnCommit = (Button)contentView.findViewById(R.id.complete);

        mCheckBox = (CheckBox)contentView.findViewById(R.id.agreeCheck);
        // Starts checked. Unchecking always disables commit. Re-checking enables it only if the
        // mobile is valid and the code passes isVerifyNum.
        mCheckBox.setChecked(true);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    if(ValidCheck.isMobileNum(getMobile()) && ValidCheck.isVerifyNum(getAuthCode())){
                        mBtnCommit.setEnabled(true);
                    }
                }else{
                    mBtnCommit.setEnabled(false);
                }
            }
        });

        mBtnAuthClear = (ImageButton) contentView.findViewById(R.id.btn_auth_clear);

        ((TextView) contentView.findViewById(R.id.title_text_name)).setText(R.string.sso_register);
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
        // Registered last, after mBtnAuthClear, mCheckBox and mBtnCommit are assigned, because the
        // watcher dereferences all three on every change.
        mEditAuth.addTextChangedListener(mEditAuthWatcher);

    }

    @Action(value = R.id.title_btn_left, name = "返回")
    private void clickBack(View view){
        // The click and onBackPressed both end in the no-argument clickBack, so the title button
        // and the hardware back key leave the page the same way.
        clickBack();
    }
    private void clickBack(){
        goBack();
    }

    private String getMobile(){
        return mEditMobile.getText().toString();
    }

    private String getAuthCode(){
        return mEditAuth.getText().toString();
    }

    @Action(value = R.id.complete, name = "注册")
    private void clickComplete(View view){
        LogManager.actionLogV2("P00161", "B004");
        // Passes the text currently in both fields; register does its own checks before anything
        // is sent.
        register(getMobile(), getAuthCode());
    }


    @Action(R.id.provision)
    private void clickProvision(View view){
        SSOClauseDialog dialog = new SSOClauseDialog(getActivity());
        // The dismiss listener is empty, so closing the clause dialog changes no state on this
        // page.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    @Action(R.id.btn_phone_clear)
    private void clickClearMobile(View view){
        // Setting the mobile text also fires mEditMobileWatcher, which cancels the timer and
        // clears the code as well; commit is disabled explicitly here too.
        mEditMobile.setText("");
        mEditAuth.setText("");
        mBtnCommit.setEnabled(false);
    }

    @Action(R.id.btn_auth_clear)
    private void clickClearAuthCode(View view){
        mEditAuth.setText("");
        mBtnCommit.setEnabled(false);
    }

    private void register(String mobile, String authcode){
        // Checks run in this order: an unchecked box shows pls_check_gaode and stops before the
        // code is looked at; a code failing isVerifyNum shows invalid_auth_code.
        if(!mCheckBox.isChecked()){
            ToastHelper.showToast(getString(R.string.pls_check_gaode));
            return;
        }

        if(!ValidCheck.isVerifyNum(mEditAuth.getText().toString())){
            ToastHelper.showToast(getString(R.string.invalid_auth_code));
            return;
        }
        // authcode comes from the same field that was just validated, so the checked value and the
        // sent value match when called from clickComplete.
        doMobileLogin(mobile, authcode);
    }

    private void resetVerifyButton(){
        mBtnVerify.setEnabled(true);
        // Called from DelayTimer.onFinish; it restores the label the mobile watcher also uses.
        mBtnVerify.setText(R.string.get_auth_code);
    }

    /**
     * 获取验证码
     */
    @Action(R.id.getVerify)
    private void doGetAuthCode(View view){
        LogManager.actionLogV2("P00161", "B003");
        // The button isn't disabled when the request is sent; only the countdown started in the
        // success callback disables it, from its first tick onward.
        AccountManager.getInstance().doGetAuthcode("9", "2", getMobile(), 0, new SNSBaseCallback<JSONObject>() {
            @Override
            @Callback.Loading(id = R.string.sns_progressing)
            public void callback(JSONObject result) {
                ToastHelper.showLongToast(getString(R.string.toast_get_authcode_mobile));
                // 60*1000 = 60000 ms in total, ticking every 1000 ms, so the label counts down
                // about 60 times before onFinish restores the button.
                timer = new DelayTimer(60*1000, 1000);
                timer.start();
            }

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException exception) {
                super.error(exception);
                ToastHelper.showLongToast(exception.getLocalizedMessage());
            }
        });
    }

    void hideInputMethod() {
		// Has no focus check and uses the code field's window token; onPause calls it so the
		// keyboard doesn't stay up when the page leaves the foreground.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// 隐藏键盘
		imm.hideSoftInputFromWindow(mEditAuth.getWindowToken(), 0);
	}

    /**
     * Declared as an inner, non-static class so that onTick and onFinish can reach mBtnVerify and
     * resetVerifyButton on the enclosing page.
     */
    public class DelayTimer extends CountDownTimer{

        public DelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetVerifyButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick, so a watcher enabling it during the
            // countdown is overridden within a second.
            mBtnVerify.setEnabled(false);
            // Integer division truncates. For example, millisUntilFinished = 45300 shows "45"
            // followed by the suffix.
            mBtnVerify.setText(millisUntilFinished/1000 + getString(R.string.count_down_suffix));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInputMethod();
    }
    
    TextWatcher mEditMobileWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length()>0){
                mBtnMobileClear.setVisibility(View.VISIBLE);
            }else{
                mBtnMobileClear.setVisibility(View.INVISIBLE);
            }
            // A changed number needs a new code, so the running countdown is cancelled; cancel
            // stops onFinish from firing later, and clearing the field lets a new request start a
            // new timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
                mBtnVerify.setText(R.string.get_auth_code);
            }
            // This also fires mEditAuthWatcher, which disables commit because an empty code can't
            // pass isVerifyNum.
            mEditAuth.setText("");
            // The label is reset even when no timer was running, so the button always reads
            // get_auth_code after any mobile edit.
            mBtnVerify.setText(R.string.get_auth_code);
            mBtnCommit.setEnabled(false);
            // Any non-empty text enables get-code; isMobileNum isn't applied here, so "123" is
            // enough.
            if(!TextUtils.isEmpty(s.toString())){
                mBtnVerify.setEnabled(true);
            }else{
                mBtnVerify.setEnabled(false);
            }
        }
    };
    
    TextWatcher mEditAuthWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length()>0){
                mBtnAuthClear.setVisibility(View.VISIBLE);
            }else{
                // GONE, unlike the mobile watcher's INVISIBLE, removes the auth clear button's
                // space while the code field is empty.
                mBtnAuthClear.setVisibility(View.GONE);
            }
            // Example: with a code that passes isVerifyNum and a mobile that passes isMobileNum,
            // the button is enabled only if the box is checked; if either check fails, it is
            // disabled.
            if (ValidCheck.isVerifyNum(s.toString()) && ValidCheck.isMobileNum(mEditMobile.getText().toString()) && mCheckBox.isChecked()) {
                mBtnCommit.setEnabled(true);
            } else {
                mBtnCommit.setEnabled(false);
            }
        }
    };
    
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        clickBack();
        // goBack is already called here, and TYPE_IGNORE is returned to the fragment container.
        return NodeFragment.ON_BACK_TYPE.TYPE_IGNORE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEditMobile.removeTextChangedListener(mEditMobileWatcher);
        mEditAuth.removeTextChangedListener(mEditAuthWatcher);
        // Cancelling here stops pending ticks from touching mBtnVerify after the page is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
