/*
 * Provides an account-and-password login screen built on LoginBaseFragment. onCreateView inflates
 * the layout and runs init, which binds every view, attaches the text watchers and decides from
 * the inherited last-login fields whether to prefill the username and show the last-login panel;
 * the @Action handlers and watchers all assume init has already run. The two watchers keep the
 * clear buttons and the login button in step with the fields, and the username watcher also
 * re-evaluates the panel through updateLastLoginPanel. Login checks input and passes it to the
 * inherited doGaodeLogin, while forgot-password opens an auth-code page whose result can reset
 * both fields.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;
import com.autonavi.user.util.ValidCheck;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录
 */
@Action.PageInject(value = R.layout.user_psw_login_fragment, name = "账号-账号密码登录")
public class UserPswLoginFragment extends LoginBaseFragment implements LocationMode.LocationNone {
    /**
     * Request code passed to startFragmentForResult in doFindPassword and matched again in
     * onFragmentResult.
     */
    private static final int FIND_PASSWORD_RESULT = 1;
    private TextView mTitleView;
    private View mBackBtn;
    private TextView mOtherLogin;
    private TextView mRightBtn;
    private Button mBtnLogin;
    private EditText mEditUsername;
    private EditText mEditPassword;
    private ImageButton mBtnClearUsername;
    private ImageButton mBtnClearPassword;
    private ImageButton mBtnShowPassword;
    /**
     * False means the password is masked; only clickShowPassword flips it.
     */
    private boolean mShowPassword = false;
    private View mLastLoginPanel;
    private ImageView mLastLoginHeadView;
    private TextView mLastLoginNickView;
    /**
     * Set only in init; while false, updateLastLoginPanel does nothing, so a hidden panel is never
     * updated.
     */
    private boolean mLastLoginPanelShowed = false;
    /**
     * Created with the fragment so the same callback is reused by every setHead call that loads
     * the remote avatar.
     */
    private HeadCallback mHeadCallback = new HeadCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.user_psw_login_fragment, container, false);
        init(contentView);
        return contentView;
    }

    /**
     * Static and holding only a weak reference, so a pending avatar load does not keep a closed
     * fragment reachable.
     */
    static class HeadCallback implements Callback<Drawable> {
        private WeakReference<UserPswLoginFragment> weakFragment;

        public HeadCallback(UserPswLoginFragment fragment) {
            this.weakFragment = new WeakReference<UserPswLoginFragment>(fragment);
        }

        /**
         * Reverts to the default head when the image arrives after the user has changed the
         * username. Example: the last user is "abc" and the user has typed "ab", so the drawable
         * is dropped and setHead(true) runs.
         */
        @Override
        public void callback(Drawable drawable) {
            if (weakFragment != null && weakFragment.get() != null) {
                String inputUserName = null;
                if (null != weakFragment.get().mEditUsername && null != weakFragment.get().mEditUsername.getText()) {
                    inputUserName = weakFragment.get().mEditUsername.getText().toString();
                }
                if (TextUtils.isEmpty(inputUserName) || !inputUserName.equals(
                        weakFragment.get().mLastLoginUserName)) {// 如果和初始状态下不一致，则恢复默认头像
                    weakFragment.get().setHead(true);
                }
            }
        }

        @Override
        public void error(Throwable throwable, boolean isCallbackError) {
        }
    }

    /**
     * Shows the nickname and remote head only while the typed name equals the inherited
     * mLastLoginUserName. Example: "abc" against "abc" shows both, while "" or "abd" hides the
     * nickname and falls back to the default head. INVISIBLE rather than GONE keeps the panel's
     * layout from shifting.
     */
    void updateLastLoginPanel() {
        if (mLastLoginPanelShowed) {
            String inputUserName = null;
            if (null != this.mEditUsername && null != mEditUsername.getText()) {
                inputUserName = mEditUsername.getText().toString();
            }
            if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(mLastLoginUserName)) {
                mLastLoginNickView.setVisibility(View.VISIBLE);
                setHead(false);
            } else {
                mLastLoginNickView.setVisibility(View.INVISIBLE);
                setHead(true);
            }
        }
    }

    private void init(View contentView) {
        mTitleView = (TextView) contentView.findViewById(R.id.title_text_name);
        mBackBtn = contentView.findViewById(R.id.title_btn_left);
        mRightBtn = (TextView) contentView.findViewById(R.id.title_txt_submit);
        mTitleView.setText(ResUtil.getString(R.string.account_login));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(ResUtil.getString(R.string.sso_register));
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegister();
            }
        });

        mBtnLogin = (Button) contentView.findViewById(R.id.phonelogin);
        mBtnClearUsername = (ImageButton) contentView.findViewById(R.id.account_clear);
        mBtnClearPassword = (ImageButton) contentView.findViewById(R.id.psw_clear);
        mBtnShowPassword = (ImageButton) contentView.findViewById(R.id.psw_show);
        mEditUsername = (EditText) contentView.findViewById(R.id.accout);
        mEditPassword = (EditText) contentView.findViewById(R.id.psw);

        mEditUsername.addTextChangedListener(this.mEditUsernameWatcher);
        mEditPassword.addTextChangedListener(this.mEditPasswordWatcher);

        mEditUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LogManager.actionLogV2("P00160", "B001");
                }
            }
        });
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LogManager.actionLogV2("P00160", "B002");
                }
            }
        });

        mLastLoginPanel = contentView.findViewById(R.id.last_login_info_panel);
        mLastLoginHeadView = (ImageView) contentView.findViewById(R.id.last_login_head);
        mLastLoginNickView = (TextView) contentView.findViewById(R.id.last_login_nick);
        // Starts from the default image so the head view is never left empty when the panel is not
        // used.
        setHead(true);

        // The panel is used only for a last login of the account-password kind that has both a
        // username and a nickname; otherwise it is removed.
        if (isForUserPswLogin(mLastLoginType) && !TextUtils.isEmpty(mLastLoginUserName)
                && !TextUtils.isEmpty(mLastLoginNick)) {
            // This fires the username watcher, but mLastLoginPanelShowed is still false here, so
            // updateLastLoginPanel skips; that is why setHead(false) is called explicitly below.
            mEditUsername.setText(mLastLoginUserName);
            mLastLoginNickView.setText(mLastLoginNick);
            setHead(false);
            mLastLoginPanelShowed = true;
        } else {
            mLastLoginPanel.setVisibility(View.GONE);
            mLastLoginPanelShowed = false;
        }

        mOtherLogin = (TextView) contentView.findViewById(R.id.other_login);
        mOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOtherLogin();
            }
        });
    }

    /**
     * forceDefault or a missing icon URL gives the bundled no-photo drawable; otherwise the URL
     * and mHeadCallback are passed to CC.bind.
     */
    private void setHead(boolean forceDefault) {
        if (forceDefault || TextUtils.isEmpty(mLastLoginIconUrl)) {
            mLastLoginHeadView.setImageDrawable(ResUtil.getDrawable(R.drawable.id_idle_bar_login_nophoto));
        } else {
            CC.bind(mLastLoginHeadView, mLastLoginIconUrl, null, 0,
                    mHeadCallback);
        }
    }

    private void clickRegister() {
        hideInputMethod();
        this.doRegister();
    }

    private void clickBack() {
        this.hideInputMethod();
        this.goBack();
    }

    private void clickOtherLogin() {
        this.goToOtherLogin();
    }

    /**
     * The button is enabled only when both fields are non-empty. Until a watcher first fires, it
     * keeps whatever state the layout gives it.
     */
    private void loginBtnDisplay() {
        if (mEditUsername.getText().toString().equals("") || mEditPassword.getText().toString().equals("")) {
            mBtnLogin.setEnabled(false);
        } else {
            mBtnLogin.setEnabled(true);
        }
    }

    TextWatcher mEditUsernameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit, including programmatic setText from the clear buttons and
        // onFragmentResult, so those paths also refresh the buttons and the panel.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                mBtnClearUsername.setVisibility(View.GONE);
            } else {
                mBtnClearUsername.setVisibility(View.VISIBLE);
            }
            loginBtnDisplay();
            updateLastLoginPanel();
        }

    };
    TextWatcher mEditPasswordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Unlike the username watcher, this does not touch the last-login panel, which depends on
        // the username alone.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                mBtnClearPassword.setVisibility(View.GONE);
            } else {
                mBtnClearPassword.setVisibility(View.VISIBLE);
            }
            loginBtnDisplay();
        }
    };

    @Action(R.id.account_clear)
    private void clickClearName(View v) {
        // Clearing goes through the watcher, which hides this clear button, disables login and
        // resets the panel.
        mEditUsername.setText("");
    }

    @Action(R.id.psw_clear)
    private void clickClearPsw(View v) {
        mEditPassword.setText("");
    }

    /**
     * Each tap toggles between plain and masked text and swaps the eye icon to match.
     */
    @Action(R.id.psw_show)
    private void clickShowPassword(View v) {
        mShowPassword = !mShowPassword;
        actionLogShowPassword(mShowPassword);
        if (mShowPassword) {
            mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mBtnShowPassword.setImageResource(R.drawable.user_pwd_display);
        } else {
            mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mBtnShowPassword.setImageResource(R.drawable.user_pwd_hide);
        }
        // The cursor is moved to the end afterwards so that typing continues after the existing
        // text once the transformation has changed.
        mEditPassword.postInvalidate();

        CharSequence text = mEditPassword.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;

            Selection.setSelection(spanText, text.length());
        }

    }

    /**
     * Records the new visibility with type 0 when the password is shown and 1 when it is hidden.
     * If building the JSON throws, the event is not sent.
     */
    private void actionLogShowPassword(boolean shown) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", shown ? 0 : 1);
            LogManager.actionLogV2("P00160", "B003", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard first, then rejects an empty username or a password that fails
     * ValidCheck.checkPassword with one shared format toast. The login event is logged only for
     * input that passes.
     */
    @Action(value = R.id.phonelogin, name = "登录")
    private void doLogin(View v) {
        this.hideInputMethod();
        String username = mEditUsername.getEditableText().toString();
        String password = mEditPassword.getEditableText().toString();
        if (TextUtils.isEmpty(username) || !ValidCheck.checkPassword(password)) {
            ToastHelper.showToast(this.getString(R.string.sns_psw_format_error));
            return;
        }
        LogManager.actionLogV2("P00160", "B004");
        this.doGaodeLogin(username, password);
    }

    /**
     * Opens the auth-code page in its mobile mode; the outcome returns through onFragmentResult
     * under FIND_PASSWORD_RESULT.
     */
    @Action(value = R.id.forget_psw, name = "找回密码")
    private void doFindPassword(View v) {
        LogManager.actionLogV2("P00160", "B005");
        NodeFragmentBundle data = new NodeFragmentBundle();
        data.putInt("type", GetAuthCodeForPswFragment.GetAuthCodeIntent.TYPE_MOBILE);
        startFragmentForResult(GetAuthCodeForPswFragment.class, data, FIND_PASSWORD_RESULT);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> targetFragment, int requestCode, ResultType resultType,
                                 NodeFragmentBundle data) {
        super.onFragmentResult(targetFragment, requestCode, resultType, data);
        if (data != null) {
            // The result int is keyed by the enum's class name and defaults to the OP_CANCEL
            // ordinal, so a bundle without the key counts as cancelled. Only OP_SUCCESS clears the
            // fields.
            if (requestCode == FIND_PASSWORD_RESULT) {
                int finishedOperation = data.getInt(PersonInfoFragment.OperationResultType.class.getName(),
                        PersonInfoFragment.OperationResultType.OP_CANCEL.ordinal());
                if (finishedOperation == PersonInfoFragment.OperationResultType.OP_SUCCESS.ordinal()) {
                    //重置密码 成功 登录界面 重置
                    this.mEditUsername.setText("");
                    this.mEditPassword.setText("");
                }
            }
        }
    }

    /**
     * clickBack hides the keyboard and navigates back itself, then TYPE_IGNORE is returned to the
     * container.
     */
    @Override
    public ON_BACK_TYPE onBackPressed() {
        this.clickBack();
        return ON_BACK_TYPE.TYPE_IGNORE;
    }

    /**
     * Acts only when the activity has a focused view. The username field's window token is used
     * even when the password field has focus, since both fields are in the same window.
     */
    void hideInputMethod() {
        if (null != getActivity().getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.mEditUsername.getWindowToken(), 0);
        }
    }

    /**
     * Detaches the watchers registered in init so that neither field keeps a reference back to
     * this fragment's callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mEditUsername.removeTextChangedListener(this.mEditUsernameWatcher);
        mEditPassword.removeTextChangedListener(this.mEditPasswordWatcher);
    }
}
