/*
 * Runs a change-password page with an old-password field and a new-password field, each with its
 * own clear button and show/hide eye toggle. Text watchers on both fields keep the clear buttons
 * visible only while a field has text, and enable the complete button only when neither field is
 * empty. On submit, doChangePsw checks locally that the two values differ and that the new one
 * matches the format rule, then sends both through AccountManager.doModifyPassword. Success, or a
 * server error with code 14, returns a PersonInfoFragment.OperationResultType ordinal to the
 * caller and closes the page. The find-password link opens GetAuthCodeForPswFragment, and when
 * that page returns, its result is passed to this page's caller and this page closes.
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
import android.widget.ImageView;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Action.PageInject(value = R.layout.password_change_fragment, name = "修改密码页")
public class PasswordChangeFragment extends NodeFragment implements LocationMode.LocationNone {
	/**
	 * Request code that doFindPassword uses and onFragmentResult matches on; 1<<28 is 268435456.
	 */
	private static final int REQUEST_CODE_GET_AUTH = 1<<28;

	private EditText mEditOldPsw, mEditNewPsw;
	private ImageView mEditNewPwdEye;
	private ImageView mEditOldPwdEye;
	private ImageButton mImgOldClear, mImgNewClear;
	private Button mCompleteBtn;
	/**
	 * True while the new-password field shows plain text; clickNewShowPassword flips it first,
	 * then picks the transformation and eye icon from the new value, so starting at false makes
	 * the first tap show the text.
	 */
	private boolean mNewShowPassword = false;
	/**
	 * Same rule as mNewShowPassword, for the old password field.
	 */
	private boolean mOldShowPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.password_change_fragment, container, false);
        // init must run before the view is returned, because the watchers, click handlers and
        // onDestroy all dereference the fields it assigns.
        init(contentView);
        return contentView;
    }
	private void init(View contentView){
		mEditOldPsw = (EditText) contentView.findViewById(R.id.old_psw);
		mEditNewPsw = (EditText) contentView.findViewById(R.id.new_psw);
		mEditNewPwdEye = (ImageView) contentView.findViewById(R.id.new_pwd_eye);
		mEditOldPwdEye = (ImageView) contentView.findViewById(R.id.old_pwd_eye);
		mImgOldClear = (ImageButton) contentView.findViewById(R.id.old_psw_clear);
		mImgNewClear = (ImageButton) contentView.findViewById(R.id.new_psw_clear);

		contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		((TextView) contentView.findViewById(R.id.title_text_name)).setText(getResources().getString(R.string.sns_set_newpsw));
		mCompleteBtn = (Button) contentView.findViewById(R.id.complete);
		// Starts disabled; checkEdit, run from both watchers, is the only code here that enables
		// it again.
		mCompleteBtn.setEnabled(false);
		mEditNewPsw.addTextChangedListener(mEditNewPswWatcher);
		// Both watchers are registered here and removed in onDestroy.
		mEditOldPsw.addTextChangedListener(mEditOldPswWatcher);
	}

	@Action(value = R.id.title_btn_left, name = "返回")
	public void clickBack(View view){
        hideInputMethod();
		// The keyboard is hidden before finishing so it doesn't stay over the previous page.
		finishFragment();
	}

	@Action(value = R.id.complete, name = "确定")
	public void clickSure(View view){
		doChangePsw();
	}

	@Action(R.id.old_psw_clear)
	public void clickOldPswClear(View view){
		mEditOldPsw.setText("");
	}

    @Action(value = R.id.find_psw, name = "找回密码")
	private void doFindPassword(View view) {
        hideInputMethod();
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putInt("type", GetAuthCodeForPswFragment.GetAuthCodeIntent.TYPE_MOBILE); // 2表示找回密码
        // The result arrives in onFragmentResult under REQUEST_CODE_GET_AUTH.
        startFragmentForResult(GetAuthCodeForPswFragment.class, bundle, REQUEST_CODE_GET_AUTH);
	}

	@Override
	public void onFragmentResult(Class<? extends NodeFragment> requestFragment, int requestCode, ResultType resultType,
			NodeFragmentBundle resultData) {
		// The child's resultType isn't checked: any result with this code is passed on as OK with
		// the child's data, and this page closes too.
		if (requestCode == REQUEST_CODE_GET_AUTH) {
			setResult(ResultType.OK, resultData);
			finishFragment();
		}
	}

	@Action(R.id.new_pwd_eye)
	private void clickNewShowPassword(View view) {
		mNewShowPassword = !mNewShowPassword;
		if (mNewShowPassword) {
			// HideReturnsTransformationMethod shows the characters unmasked;
			// PasswordTransformationMethod in the else branch masks them again.
			mEditNewPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mEditNewPwdEye.setImageResource(R.drawable.user_pwd_display);
		}else {
			mEditNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mEditNewPwdEye.setImageResource(R.drawable.user_pwd_hide);
		}
		mEditNewPsw.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = mEditNewPsw.getText();
        // Selection.setSelection needs a Spannable, so the cursor is moved only when getText
        // returns one.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable)charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
	}
	@Action(R.id.old_pwd_eye)
	private void clickOldShowPassword(View view) {
		// Mirrors clickNewShowPassword for the old field, with its own flag and eye icon so the
		// two toggles are independent.
		mOldShowPassword = !mOldShowPassword;
		if (mOldShowPassword) {
			mEditOldPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mEditOldPwdEye.setImageResource(R.drawable.user_pwd_display);
		}else {
			mEditOldPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mEditOldPwdEye.setImageResource(R.drawable.user_pwd_hide);
		}
		mEditOldPsw.postInvalidate();
		// 切换后将EditText光标置于末尾
        CharSequence charSequence = mEditOldPsw.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable)charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
	}
	@Action(R.id.new_psw_clear)
	public void clickNewPswClear(View view){
		mEditNewPsw.setText("");
	}

	TextWatcher mEditNewPswWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()>0){
				// INVISIBLE rather than GONE keeps the button's space, so the field's width
				// doesn't change as text comes and goes.
				mImgNewClear.setVisibility(View.VISIBLE);
			}else{
				mImgNewClear.setVisibility(View.INVISIBLE);
			}
			// checkEdit reads both fields, so typing in either one updates the button from the
			// state of both.
			checkEdit();
		}
	};

	TextWatcher mEditOldPswWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()>0){
				mImgOldClear.setVisibility(View.VISIBLE);
			}else{
				mImgOldClear.setVisibility(View.INVISIBLE);
			}
			checkEdit();
		}
	};
	private void checkEdit(){
		// Example: old "abc" with new "" gives disabled; once the new field has any character, the
		// button is enabled.
		if(isEditEmpty()){
			mCompleteBtn.setEnabled(false);
		}else{
			mCompleteBtn.setEnabled(true);
		}
	}

	private boolean isEditEmpty(){
		// Whitespace counts as content: a single space makes a field non-empty here, and the
		// format check runs only on submit.
		return TextUtils.isEmpty(mEditOldPsw.getText().toString()) ||
				TextUtils.isEmpty(mEditNewPsw.getText().toString());
	}

	private void doChangePsw(){
        hideInputMethod();
		// Exact, case-sensitive comparison; "Abc" and "abc" differ and pass this step.
		if(mEditNewPsw.getEditableText().toString().equals(mEditOldPsw.getEditableText().toString())){
			ToastHelper.showToast(getString(R.string.err_same_pwd));
			return;
		}
		// Format is checked only after the same-password check, so identical values show
		// err_same_pwd even if they are also badly formatted.
		if(!checkPassword(mEditNewPsw.getEditableText().toString())){
			ToastHelper.showToast(getContext().getString(R.string.sns_psw_format_error));
			return;
		}

		// Both values are read from the fields at the moment of submit; the button isn't disabled
		// while the request is in flight.
		AccountManager.getInstance().doModifyPassword(mEditOldPsw.getEditableText().toString(), mEditNewPsw.getEditableText().toString(),
				new SNSBaseCallback<JSONObject>() {
					@Override
					@Callback.Loading(id = R.string.sns_progressing)
					public void callback(JSONObject ret) {
						ToastHelper.showLongToast(getString(R.string.modify_success));
						NodeFragmentBundle resultBundle = new NodeFragmentBundle();
						// The result is stored under the enum's class name as an ordinal, so the
						// receiver must map it back by ordinal.
						resultBundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_SUCCESS.ordinal());
						setResult(ResultType.OK, resultBundle);
						finishFragment();
					}

					@Override
					@ServerException.ExceptionType(SNSException.class)
					public void error(ServerException e) {
						super.error(e);
						LoginBaseFragment.Log(String.format("doChangePsw. error. code: %s.", e.getCode()));
						ToastHelper.showLongToast(e.getLocalizedMessage());

						// Only code 14 closes the page, returning OP_LOGOUT; any other error
						// leaves the page open with both fields intact for a retry.
						if(e.getCode() == 14){
							NodeFragmentBundle resultBundle = new NodeFragmentBundle();
							resultBundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
							setResult(ResultType.OK, resultBundle);

							finishFragment();
						}
					}
				});
	}
    private boolean checkPassword(String password){
        // Accepts 3 to 16 characters, none in the range U+4E00 to U+9FA5; "abc" passes, "ab" and
        // any 17-character string fail, and digits, symbols and spaces are allowed.
        String password_match = "^[^\\u4e00-\\u9fa5]{3,16}$";
        Pattern pattern = Pattern.compile(password_match);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    void hideInputMethod() {
        // The keyboard is hidden only when some view has focus; the token comes from the
        // old-password field's window, which is the same window as the rest of the page.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // 隐藏键盘
            imm.hideSoftInputFromWindow(mEditOldPsw.getWindowToken(), 0);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the watchers here stops later text changes from reaching checkEdit on a
		// destroyed page.
		mEditNewPsw.removeTextChangedListener(mEditNewPswWatcher);
		mEditOldPsw.removeTextChangedListener(mEditOldPswWatcher);
	}
}
