/*
 * Runs the phone-number step of login: a watcher on the number field shows the clear button and
 * enables the get-code button whenever the field has text. Tapping get-code checks the number
 * format and then network connectivity, and asks the account manager to send an auth code. When
 * the reply arrives, its "status" field picks a flag for registering the number with the account
 * from CC. The result of that registration goes to CC.completeTask. Pausing the page hides the
 * soft keyboard, and destroying it detaches the watcher.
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
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

@Action.PageInject(value = R.layout.auth_mobile_layout, name = "手机号登录页面")
public class MobileLoginFragment extends NodeFragment implements LocationMode.LocationNone{

    private ImageButton mBtnMobileClear;
    private EditText    mEditMobile;
    private Button      mBtnGetAuth;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // The layout is inflated here and the view from super.onCreateView is not used.
        View rootView = inflater.inflate(R.layout.auth_mobile_layout, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * The three fields must be found before the watcher is attached, because afterTextChanged
     * reads mBtnMobileClear and mBtnGetAuth.
     */
    private void init(View fragmentRoot){
        mEditMobile = (EditText) fragmentRoot.findViewById(R.id.edit_auth);
        mBtnGetAuth = (Button) fragmentRoot.findViewById(R.id.btn_get_authcode);
        mBtnMobileClear = (ImageButton) fragmentRoot.findViewById(R.id.btn_phone_clear);
        ((TextView)fragmentRoot.findViewById(R.id.title_text_name)).setText(R.string.title_mobile_login);
        fragmentRoot.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
        mEditMobile.addTextChangedListener(mEditMobileWatcher);
    }

    @Action(value = R.id.btn_get_authcode, name = "获取验证码")
    private void clickGetAuthCode(View view) {
        doGetAuthCode();
    }

    @Action(R.id.btn_phone_clear)
    private void clickClearMobile(View view) {
        mEditMobile.setText("");
    }

    @Action(R.id.login_btn_back)
    private void clickBack(View view) {
        finishFragment();
    }

    TextWatcher mEditMobileWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Both checks test for non-empty text, so the clear button is visible exactly when
        // get-code is enabled. Until the first edit, both keep whatever state the layout gives
        // them.
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                mBtnMobileClear.setVisibility(View.VISIBLE);
            } else {
                mBtnMobileClear.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(s.toString())) {
                mBtnGetAuth.setEnabled(false);
            } else {
                mBtnGetAuth.setEnabled(true);
            }
        }
    };

    private void doGetAuthCode() {
        // Format is checked before connectivity, so an invalid number gets the format toast even
        // when offline.
        boolean isValid = ValidCheck.isMobileNum(mEditMobile.getText().toString());
        if (!isValid) {
            ToastHelper.showToast(getString(R.string.invalid_phone_number));
            return;
        }

        if(!CC.isInternetConnected()){
            ToastHelper.showToast(getString(R.string.network_error_msg));
            return;
        }

        // The number text is read again inside the reply callback, so an edit made while the
        // request is pending changes the number handed to register.
        AccountManager.getInstance().doGetAuthcode(
                "9", "2", mEditMobile.getText().toString(), 0,
                new SNSBaseCallback<JSONObject>() {
                    // Lives on the callback object and stays null unless a non-null reply is
                    // received.
                    private String status;

                    @Override
                    @Callback.Loading(id = R.string.request_progress)
                    public void callback(JSONObject reply) {
                        // Shown on every successful reply, before the status is looked at.
                        ToastHelper.showLongToast(getString(R.string.toast_get_authcode_mobile));
                        if(reply!=null){
                            status = reply.optString("status");
                        }
                        boolean showCheck;
                        // A status of "1" gives showCheck false. Any other value gives true, and so
                        // does a null reply, because status is then never set.
                        if("1".equals(status)){
                            showCheck = false;
                        } else{
                            showCheck = true;
                        }
                        // The success path passes the Boolean result on, and the error path passes
                        // false, so completeTask is reached from both branches of register.
                        CC.getAccount().register(mEditMobile.getText().toString(), showCheck, new Callback<Boolean>() {
                            @Override
                            public void callback(Boolean result) {
                                CC.completeTask(result);
                            }

                            @Override
                            public void error(Throwable e, boolean isCallbackError) {
                                CC.completeTask(false);
                            }
                        });
                    }

                    @Override
                    @ServerException.ExceptionType(value = SNSException.class)
                    public void error(ServerException snsException) {
                        // The superclass handling runs first, then the server's localized message
                        // is shown.
                        super.error(snsException);
                        ToastHelper.showLongToast(snsException.getLocalizedMessage());
                    }

                });


    }


    void hideInputMethod() {
        // Uses the number field's window token, so it applies to the window holding that field. It
        // is called from onPause.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditMobile.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideInputMethod();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addTextChangedListener in init.
        mEditMobile.removeTextChangedListener(mEditMobileWatcher);
    }
}
