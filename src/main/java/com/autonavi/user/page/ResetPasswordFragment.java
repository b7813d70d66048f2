/*
 * Lets the user enter a new password and submit it together with the relater value and auth code
 * taken from the page arguments. onCreateView reads those two arguments before init wires up the
 * views. mEditPasswordWatcher keeps the complete button enabled and the clear button visible only
 * while the field holds text. Tapping complete hides the keyboard, checks the format with
 * ValidCheck and calls AccountManager.resetPassword. The callback reports OP_SUCCESS, or OP_LOGOUT
 * for server code 14, through setResult before finishing, and onDestroy detaches the watcher that
 * init attached.
 */
package com.autonavi.user.page;

import android.content.Context;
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
import android.widget.TextView;

import com.autonavi.common.Action;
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
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

/**
 * 找回密码
 */
@Action.PageInject(name = "找回密码", value = R.layout.reset_password_fragment)
public class ResetPasswordFragment extends NodeFragment implements
        LocationMode.LocationNone {
	/**
	 * Argument keys read in onCreateView; their values are passed unchanged to
	 * AccountManager.resetPassword along with the typed password.
	 */
	public static final String RELATER_BUNDLE_STRING = "relater";
	public static final String AUTH_CODE_BUNDLE_STRING = "auth_code";
	private EditText mEditPassword;
	private Button mBtnComplete;
	private ImageButton mBtnShowPassword; // 显示密码按钮
	private ImageButton mBtnClearPassword; // 清除密码按钮
	private String mTargetValue;
	private String mAuthCode;
	/**
	 * Starts false to match the masked field; each tap on show_psw flips it and then picks both
	 * the transformation method and the icon from the new value.
	 */
	private boolean mShowPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Read here, before init, so both values are set by the time the user can tap complete.
		mTargetValue = getNodeFragmentArguments().getString(RELATER_BUNDLE_STRING);
		mAuthCode = getNodeFragmentArguments().getString(AUTH_CODE_BUNDLE_STRING);
		View contentView = inflater.inflate(R.layout.reset_password_fragment, container, false);
		init(contentView);
		return contentView;
	}

	private void init(View contentView) {
        mEditPassword = (EditText) contentView.findViewById(R.id.newPassword);
        mBtnShowPassword = (ImageButton) contentView.findViewById(R.id.show_psw);
        mBtnClearPassword = (ImageButton) contentView.findViewById(R.id.clear_psw);
        mBtnComplete = (Button) contentView.findViewById(R.id.complete);
        ((TextView) contentView.findViewById(R.id.title_text_name)).setText(R.string.set_new_password);
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);

		mEditPassword.addTextChangedListener(mEditPasswordWatcher);
		// Starts disabled because the field is empty; after this only the watcher changes it.
		mBtnComplete.setEnabled(false);
	}

    @Action(name = "返回", value = R.id.title_btn_left)
    private void clickBack(View view) {
        // Hides the soft keyboard first so it is not left open after this page closes.
        hideInputMethod();
        finishFragment();
    }

    @Action(name = "确定", value = R.id.complete)
    private void clickComplete(View view) {
        doResetPassword();
    }

    @Action(R.id.show_psw)
    private void clickShowPassword(View view) {
        mShowPassword = !mShowPassword;
        if (mShowPassword) {
            mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mBtnShowPassword.setImageResource(R.drawable.user_pwd_display);
        } else {
            mEditPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mBtnShowPassword.setImageResource(R.drawable.user_pwd_hide);
        }
        mEditPassword.postInvalidate();
        // Changing the transformation method can move the cursor, so it is put back after the last
        // character; for a 6-character password the selection becomes 6.
        Editable text = mEditPassword.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Action(R.id.clear_psw)
    private void clickClearPsw(View view) {
        // Clearing the text fires the watcher, which disables complete and hides this clear button
        // again.
        mEditPassword.setText("");
    }

	private void doResetPassword() {
		// The keyboard is hidden before validation, so it closes whether or not the format check
		// passes.
		String password = mEditPassword.getEditableText().toString();
        hideInputMethod();
		// Only a password accepted by ValidCheck.checkPassword is sent; otherwise a format error
		// toast is shown and no request is made.
		if (ValidCheck.checkPassword(password)) {
			AccountManager.getInstance().resetPassword(mTargetValue, mAuthCode, password, new SNSBaseCallback<JSONObject>() {
                @Override
                @Callback.Loading(id = R.string.network_requesting)
                public void callback(JSONObject jsonObject) {
                    ToastHelper.showLongToast(getString(R.string.modify_success));
                    // The result bundle stores the OperationResultType ordinal under that enum's
                    // class name, which is how the caller receives OP_SUCCESS.
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(),
                            PersonInfoFragment.OperationResultType.OP_SUCCESS.ordinal());
                    setResult(ResultType.OK, bundle);
                    finishFragment();
                }

                @Override
                @ServerException.ExceptionType(SNSException.class)
                public void error(ServerException ex) {
                    super.error(ex);
                    ToastHelper.showLongToast(ex.getLocalizedMessage());
                    // Server code 14 closes the page with OP_LOGOUT under the same key; any other
                    // error only shows the toast and keeps the page open for another attempt.
                    if (ex != null && ex.getCode() == 14) {
                        NodeFragmentBundle bundle = new NodeFragmentBundle();
                        bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(),
                                PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
                        setResult(ResultType.OK, bundle);
                        finishFragment();
                    }
                }
            });
		} else {
			ToastHelper.showToast(getString(R.string.sns_psw_format_error));
		}
	}

	TextWatcher mEditPasswordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text disables submission and hides the clear button; typing any character
			// enables and shows both again.
			if (!TextUtils.isEmpty(s)) {
				mBtnComplete.setEnabled(true);
				mBtnClearPassword.setVisibility(View.VISIBLE);
			} else {
				mBtnComplete.setEnabled(false);
				mBtnClearPassword.setVisibility(View.GONE);
			}
		}
	};
	void hideInputMethod(){
		// Hides the keyboard only when the activity has a focused view; the window token is taken
		// from the password field.
		if(getActivity().getCurrentFocus()!= null){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the watcher that init added to the field.
		mEditPassword.removeTextChangedListener(mEditPasswordWatcher);
	}
}
