/*
 * Lets the user change their nickname: the current nick comes from the page arguments and is shown
 * in an edit field. An input filter keeps a remaining-characters counter, and a length filter caps
 * input at MAX_NUM. A watcher enables the confirm button only for non-empty text that differs from
 * the original. Confirm validates the text and sends it through AccountManager.modifyUserInfo. A
 * successful save, or a successful bind-and-sync from either account button, finishes the page
 * with an OP_SUCCESS result. Server error code 14 finishes it with OP_LOGOUT instead.
 */
package com.autonavi.user.page;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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

import com.autonavi.common.Account;
import com.autonavi.common.Action;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.AccountProvider;
import com.autonavi.user.controller.AlipayAccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.controller.TaoBaoAccountManager;
import com.autonavi.user.data.UserInfoBuilder;
import com.autonavi.user.network.ModifyUserInfoCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.util.ResUtil;
import com.autonavi.user.util.ValidCheck;

import org.json.JSONObject;

@Action.PageInject(value=R.layout.nick_name_fragment, name="设置昵称")
public class NicknameFragment extends NodeFragment implements LocationMode.LocationNone {
	private EditText content;
	private TextView title;
	private TextView numTxt;
	private Button mBtnSure;
	/**
	 * Original nick from the "nick" argument; may be null. The watcher compares against it so an
	 * unchanged nick cannot be submitted.
	 */
	private String inNick = null;
	private String nickname;
	private ImageButton nick_clear_all;
    private View mBtnSyncAlipay;
    private View mBtnSyncTaobao;

	/**
	 * Used as the LengthFilter cap and as the starting point of the counter arithmetic.
	 */
	private static final int MAX_NUM = 32;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so it is set before init calls content.setText.
		inNick = getNodeFragmentArguments().getString("nick");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.nick_name_fragment, container, false);
		init(rootView);
		return rootView;
	}

	private void init(View fragmentRoot) {
		fragmentRoot.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		title = ((TextView) fragmentRoot.findViewById(R.id.title_text_name));
		numTxt = ((TextView) fragmentRoot.findViewById(R.id.textNum));
		// Only a starting value: setText(inNick) below passes through the filter, which rewrites
		// the counter.
		numTxt.setText(""+ MAX_NUM);
		((TextView) fragmentRoot.findViewById(R.id.ruleText)).setText(R.string.nick_msg);

		content = (EditText) fragmentRoot.findViewById(R.id.edit_text);
		// Filters run in array order, so inputFilter sees the text before LengthFilter trims it.
		// Over-long input therefore makes the counter show 0 rather than a trimmed count.
		content.setFilters(new InputFilter[] { inputFilter, new InputFilter.LengthFilter(MAX_NUM) });

		// Runs before the watcher is attached, so the watcher does not fire for the initial text.
		// That is why the clear button and confirm state are set by hand below.
		content.setText(inNick);

		title.setText(R.string.modify_nick);

		nick_clear_all = (ImageButton) fragmentRoot.findViewById(R.id.nick_clear_all);

		mBtnSure = (Button) fragmentRoot.findViewById(R.id.sure);
		// Starts disabled; only the watcher can enable it.
		mBtnSure.setEnabled(false);

		if (!TextUtils.isEmpty(inNick)) {
			nick_clear_all.setVisibility(View.VISIBLE);
		} else {
			nick_clear_all.setVisibility(View.INVISIBLE);
		}

		content.requestFocus();
		content.addTextChangedListener(mContentWatcher);

        mBtnSyncTaobao = fragmentRoot.findViewById(R.id.sync_taobao);
        // The sync button is shown only when this account type is not yet bound.
        boolean isTaobaoBinded = AccountProvider.isBind(Account.AccountType.Taobao);
        mBtnSyncTaobao.setVisibility(isTaobaoBinded ? View.GONE : View.VISIBLE);
        mBtnSyncTaobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaoBaoAccountManager taoBaoAccountManager = new TaoBaoAccountManager();
                taoBaoAccountManager.doBindWithSyncNick(new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        // Success leaves through the same path as a manual save. Any false result
                        // or error only shows a toast, and the page stays open.
                        if(success){
                            onFinishWithSuccessModify();
                        } else {
                            ToastHelper.showToast(ResUtil.getString(R.string.sync_taobao_fail));
                        }
                    }

                    @Override
                    public void error(Throwable e, boolean isCallbackError) {
                        ToastHelper.showToast(ResUtil.getString(R.string.sync_taobao_fail));
                    }
                });
            }
        });

        mBtnSyncAlipay = fragmentRoot.findViewById(R.id.sync_alipay);
        boolean isBindAlipay = AccountProvider.isBind(Account.AccountType.Alipay);
        mBtnSyncAlipay.setVisibility(isBindAlipay ? View.GONE : View.VISIBLE);
        mBtnSyncAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlipayAccountManager alipayAccountManager = new AlipayAccountManager(getActivity());
                alipayAccountManager.doBindWithSyncNick(new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean success) {
                        if(success){
                            onFinishWithSuccessModify();
                        } else {
                            ToastHelper.showToast(ResUtil.getString(R.string.sync_alipay_fail));
                        }
                    }

                    @Override
                    public void error(Throwable e, boolean isCallbackError) {
                        ToastHelper.showToast(ResUtil.getString(R.string.sync_alipay_fail));
                    }
                });
            }
        });
	}

	TextWatcher mContentWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Example with inNick "abc": editing back to "abc" disables confirm, "abcd" enables it,
		// and clearing the field disables it and hides the clear button.
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				nick_clear_all.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(inNick) && s.toString().equals(inNick)) {
					mBtnSure.setEnabled(false);
				} else {
					mBtnSure.setEnabled(true);
				}
			}else{
				nick_clear_all.setVisibility(View.INVISIBLE);
				mBtnSure.setEnabled(false);
			}
		}
	};

	InputFilter inputFilter = new InputFilter() {
		// Scratch values rewritten on every filter call; nothing reads them between calls.
		int add = 0; // 新增加的字数
		int sub = 0; // 被替换的字数
		int total = 0; // 联想输入后文字总数
		int leave = 0; // 目标字符串中剩余的字数

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Empty destination, such as the initial setText: a 5-character nick gives leave 5 and
			// a counter of 27. A 40-character paste gives 0.
			if (dest.length() == 0) {
				leave = source.length();
				if (leave > MAX_NUM) {
					numTxt.setText("0");
				} else {
					numTxt.setText("" + (MAX_NUM - leave));
				}
			} else {
				// Insert case: the replaced span is taken off, so with 30 characters present, adding 5
				// gives a total of 35, which is above 32, and the counter shows 0.
				if (source.length() > 0) {
					add = end - start;
					total = dest.length() - (dend - dstart) + add;
					if (total > MAX_NUM) {
						numTxt.setText("0");
					} else {
						numTxt.setText("" + (MAX_NUM - total));
					}
				} else { // 输入删除时
					// Delete case: with 10 characters present and 2 removed, the counter shows (32
					// - 10) + 2 = 24.
					sub = dend - dstart;
					leave = dest.length();
					numTxt.setText("" + ((MAX_NUM - leave) + sub));
				}
			}
			// Returning null keeps the source as typed, so all trimming is left to the
			// LengthFilter.
			return null;
		}
	};

	@Action(value = R.id.sure, name = "确定")
	private void clickEditNick(View view) {
		// Stored in the field so that modifyNick and its success callback use the same text.
		// Checks run in order: empty, whitespace-only, then ValidCheck.checkNickName. Only text
		// passing all three is submitted.
		nickname = content.getEditableText().toString();
		if (TextUtils.isEmpty(nickname)) {
			ToastHelper.showToast(getContext().getResources().getString(R.string.nick_null));
		} else {
			if (nickname.trim().length() == 0) {
				ToastHelper.showToast(getString(R.string.nick_blank_toast_show));
				return;
			} else {
				if (!ValidCheck.checkNickName(nickname)) {
					ToastHelper.showToast(getContext().getResources().getString(R.string.nick_format_error));
					return;
				} else {
					modifyNick();
				}
			}
		}
	}

	void hideInputMethod() {
		// Hides the keyboard only when the activity has a focused view, and uses the edit field's
		// token.
		View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		}
	}

	@Action(value = R.id.login_btn_back, name = "修改昵称返回")
	private void clickBack(View view) {
		hideInputMethod();
		finishFragment();
	}

	@Action(R.id.nick_clear_all)
	private void clickClearNick(View view) {
		content.setText("");
	}

	/**
	 * 修改昵称
	 *
	 */
	private void modifyNick() {
		// The builder carries only the nickname.
		AccountManager.getInstance().modifyUserInfo(new UserInfoBuilder().nickname(nickname), new ModifyUserInfoCallback(){
			@Override
			@ServerException.ExceptionType(value = SNSException.class)
			public void error(ServerException snsException) {
				ToastHelper.showLongToast(snsException.getLocalizedMessage());

				// Code 14 shows the toast, then returns OK with OP_LOGOUT and closes the page. Any
				// other code only shows the toast.
				if (snsException.getCode() == 14) {// 重新登录
					NodeFragmentBundle bundle = new NodeFragmentBundle();
					bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(), PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
					setResult(ResultType.OK, bundle);
					finishFragment();
				}
			}

			@Override
			@Callback.Loading(id=R.string.request_progress)
			public void onCallback(JSONObject response) {
				ToastHelper.showLongToast(getString(R.string.sso_nick_succ));
				// The cached nick is updated before the page finishes, so the log in
				// onFinishWithSuccessModify reads the new value.
				EncryptUserInfoHelper.getInst().setNick(nickname);
				onFinishWithSuccessModify();
			}
		});
	}

    private void onFinishWithSuccessModify(){
		LoginBaseFragment.Log(String.format("NickNameFragment onFinishWithSuccessModify. nick: %s",
				EncryptUserInfoHelper.getInst().getNick()));
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The result is stored as the enum's ordinal under the enum class name, so the receiver
        // must map the int back through that ordinal.
        bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(),PersonInfoFragment.OperationResultType.OP_SUCCESS.ordinal());
        setResult(ResultType.OK,bundle);
        finishFragment();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addTextChangedListener in init.
		content.removeTextChangedListener(mContentWatcher);
	}
}
