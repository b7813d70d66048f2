/*
 * Drives the wallet withdraw flow from a host fragment. It checks login, fetches the withdraw
 * account through WalletNetManager, and reports outcomes to the caller through WalletUICallback
 * with a bundle and one of the CALLBACK_* codes. Server errors become either toasts or confirm
 * dialogs built by showInfoDialog, and those dialogs' buttons re-enter the flow: relogin leads to
 * doLogin, and Taobao authorization leads to withDrawToOtherAccount, which fetches a token and
 * calls getAccount again with just_sso set. Every step is asynchronous, so one request can end in
 * a callback, a toast, a dialog, or nothing at all. openWallet stands apart: it loads the balance
 * summary and opens the wallet main fragment, logging in and retrying when the server reports code
 * 14.
 */
package com.autonavi.map.wallet;

import android.text.TextUtils;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment.NodeDialogFragmentOnClickListener;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.fragment.WalletMainFragment;
import com.autonavi.map.wallet.net.response.AosWalletGetAccountParser;
import com.autonavi.map.wallet.net.response.AosWalletParser;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

public class WalletUiController {

	public static final int DIALOG_SYSTEM = 0;

	public static final int DIALOG_CUSTOM = 1;

	/**
	 * Result codes passed to WalletUICallback.callback. LOGIN carries a boolean under
	 * WITHDRAW_ACCOUNT_NOT_LOGIN. ACCOUNT carries the name, account, sso and token keys. TOKEN
	 * carries the token under WITHDRAW_TAOBAO_TOKEN.
	 */
	public static final int CALLBACK_LOGIN_RESULT = 0;

	public static final int CALLBACK_ACCOUNT_RESULT = 1;

	public static final int CALLBACK_TOKEN_RESULT = 2;

	public static final String WITHDRAW_ACCOUNT_NOT_LOGIN = "withdraw_account_not_login";

	public static final String WITHDRAW_TAOBAO_TOKEN = "withdraw_taobao_token";

	public static final String WITHDRAW_ACCOUNT_DONE = "withdraw_account_done";

	// wallet main页面的请求码
	public static final int REQUEST_FROM_WALLET_MAIN = 1;

	/**
	 * Host fragment for every dialog this controller shows; when it is null, showInfoDialog
	 * returns without showing anything, so the dialog-driven branches end silently.
	 */
	public NodeFragment fragment;

	public WalletUiController(NodeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * resultCode is one of the CALLBACK_* constants, and it determines which bundle
	 * keys are set. The returned int is ignored here.
	 */
	public interface WalletUICallback{
		/**
		 * @param resultCode
		 *            :0 为登陆result，1为取得账号信息，2为taobao token
		 */
		public int callback(NodeFragmentBundle data, int resultCode);
	}
	/**
	 * 点击提现
	 *
	 * @param cb
	 */
	public void getReadyForWithdraw(final WalletUICallback cb) {
		// The logged-out prompt has no cancel button (hasCancel is false). Confirming starts
		// login, and its outcome reaches cb as CALLBACK_LOGIN_RESULT rather than continuing on to
		// getAccount.
		if (!CC.getAccount().isLogin()) {
			showInfoDialog(fragment,
					ResUtil.getString(R.string.wallet_alert),
					ResUtil.getString(R.string.wallet_relogin),
					new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
						@Override
						public void onClick(NodeAlertDialogFragment fragment) {
							CC.getAccount().login(new Callback<Boolean>() {
								@Override
								public void callback(Boolean result) {
									onLoginResult(cb, result);
								}

								@Override
								public void error(Throwable ex, boolean isCallbackError) {
									ToastHelper.showLongToast(ResUtil
											.getString(R.string.wallet_login_fail));
									// Login errors reach cb as a false login result after the
									// toast, so the caller gets a result in the error case too.
									onLoginResult(cb, false);
								}
							});
						}
					}, DIALOG_SYSTEM, null, null, false, null);
		} else {
			// When already logged in, the account is fetched with no token and just_sso false, so
			// a certified result carries an empty token.
			getAccount(null, cb, false);
		}
	}
	/**
	 * 处理登陆返回结果
	 *
	 * @param cb
	 * @param result
	 */
	private void onLoginResult(WalletUICallback cb, Boolean result) {
		if (cb != null) {
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			// The value stored under this key is the login outcome: true when login succeeded, and
			// false on failure or error.
			bundle.putBoolean(WITHDRAW_ACCOUNT_NOT_LOGIN, result);
			cb.callback(bundle, CALLBACK_LOGIN_RESULT);
		}

	}

	/**
	 * 执行入口：调用登陆接口 并将结果返回调用此方法的接口
	 *
	 * @param accountType
	 * @param cb
	 */
	public void doLogin(Account.AccountType accountType, final WalletUICallback cb) {
		// Uses the same login-to-callback mapping as getReadyForWithdraw but with an explicit
		// account type. getAccount passes null here on code 14 and Taobao on code 24.
		CC.getAccount().login(accountType, new Callback<Boolean>() {

			@Override
			public void callback(Boolean result) {
				onLoginResult(cb, result);
			}

			@Override
			public void error(Throwable ex, boolean isCallbackError) {
				ToastHelper.showLongToast(ResUtil
						.getString(R.string.wallet_login_fail));
				onLoginResult(cb, false);
			}
		});
	}

	/**
	 * 将钱提到其它账号
	 *
	 * @param cb
	 * @param onlyGetToken
	 *            true只返回taobao token，false返回结果名称，支付宝账号
	 */
	public void withDrawToOtherAccount(final WalletUICallback cb,
			boolean onlyGetToken) {

		CC.Ext.getAccountProvider()
				.getAccount()
				.getAccessToken(Account.AccountType.Taobao,
						new Callback<String>() {

							@Override
							public void callback(String token) {
								// 返回taobao token
								if (TextUtils.isEmpty(token)) {
									ToastHelper.showLongToast(ResUtil
											.getString(R.string.wallet_ali_repuest_fail));
									return;
								}
								// 是否只返回taobao token
								if (onlyGetToken) {
									if (cb != null) {
										NodeFragmentBundle bundle = new NodeFragmentBundle();
										bundle.putString(WITHDRAW_TAOBAO_TOKEN,
												token);
										cb.callback(bundle,
												CALLBACK_TOKEN_RESULT);
									}
								} else {
									// Otherwise the token goes straight into getAccount with
									// just_sso true, so the ACCOUNT result carries this token and
									// sso=true.
									getAccount(token, cb, true);
								}
							}

							@Override
							public void error(Throwable ex,
									boolean isCallbackError) {
								// Only ServerException errors are examined. Code 10003 and any
								// other throwable produce no toast, and cb is not called.
								if (ex != null && ex instanceof ServerException) {
									int errorCode = ((ServerException) ex)
											.getCode();
									if (errorCode != 10003) {
										ToastHelper.showLongToast(ResUtil
												.getString(R.string.wallet_ali_repuest_fail));
									}

								}
							}

						});
	}

	/**
	 * 取得账号信息,对不在此页面处理的事件通过cb返回处理
	 *
	 * @param token
	 * @param cb
	 * @param just_sso
	 */
	public void getAccount(final String token, final WalletUICallback cb, final boolean just_sso) {

		WalletNetManager.getAccount(new AosWalletGetAccountParser(),
				new Callback<AosWalletGetAccountParser>() {

					@Override
					public void error(Throwable ex, boolean isCallbackError) {
						// Errors that are not a ServerException are dropped without feedback or a
						// callback.
						if (ex != null && ex instanceof ServerException) {
							int error_code = ((ServerException) ex).getCode();
							switch (error_code) {
							case 0:
							case 2:
							case 3:
							case 4:
								ToastHelper.showLongToast(ResUtil
										.getString(R.string.wallet_repuest_fail));
								break;
							case 14: // 未登陆错误
								// Confirming runs doLogin with no account type, so the caller then
								// gets CALLBACK_LOGIN_RESULT rather than an account result and
								// must call again to continue.
								showInfoDialog(
										fragment,
										ResUtil.getString(R.string.prompt_msg),
										ResUtil.getString(R.string.wallet_relogin),
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {
												doLogin(null, cb);
											}
										}, DIALOG_SYSTEM, null, null, false,
										null);
								break;
							case 24: // 需要重新授权
								// Unlike the not-logged-in case, this dialog has a cancel button,
								// and confirming re-authorizes the Taobao account specifically.
								showInfoDialog(
										fragment,
										ResUtil.getString(R.string.authorization_expires_title),
										ResUtil.getString(R.string.authorization_expires_desc),
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {
												doLogin(Account.AccountType.Taobao, cb);
											}
										}, DIALOG_SYSTEM, null, null, true,
										null);
								break;
							case 59:
								// 未绑定淘宝提示信息
								showInfoDialog(
										fragment,
										ResUtil.getString(R.string.wallet_taobao_unbind),
										ResUtil.getString(R.string.wallet_taobao_login),
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {
												withDrawToOtherAccount(cb, false);
											}
										}, DIALOG_SYSTEM, ResUtil.getString(R.string.action_authorize),
										null, true, null);
								break;
							default:
								ToastHelper.showLongToast(ResUtil
										.getString(R.string.wallet_repuest_fail));
								break;
							}
						}
					}

					@Override
					public void callback(AosWalletGetAccountParser result) {
						NodeFragmentBundle bundle = new NodeFragmentBundle();
						// Any errorCode other than 1 ends here with no toast and no callback.
						if (result.errorCode == 1) {
							if (result.getAccount().certified) {

								String alipayName = result.getAccount().alipay_name;
								// Only the first character of the Alipay name is replaced by an
								// asterisk, whatever the length; for example, "ABC" becomes "*BC".
								String name = "*"
										+ alipayName.substring(1,
										alipayName.length());
								String account = result.getAccount().alipay_account;
								bundle.putString("name", name);
								bundle.putString("account", account);
								bundle.putBoolean("sso", just_sso);
								// The token is passed on only for the SSO path. The plain path
								// stores an empty string, so the token key is always present in
								// the bundle.
								if (just_sso)
									bundle.putString("token", token);
								else {
									// 这个token跟sso一起用
									bundle.putString("token", "");
								}
								if (cb != null) {
									cb.callback(bundle, CALLBACK_ACCOUNT_RESULT);
								}

							} else {

								// For an uncertified account, the confirm button only closes the
								// dialog. The second button, labelled with alipay_withdraw_others,
								// starts withdrawing to another account through Taobao
								// authorization.
								showInfoDialog(
										fragment,
										ResUtil.getString(R.string.prompt_msg),
										ResUtil.getString(R.string.alipay_certification),
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {

											}
										}, DIALOG_SYSTEM, null, ResUtil
										.getString(R.string.alipay_withdraw_others), true,
										new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
											@Override
											public void onClick(NodeAlertDialogFragment fragment) {
												withDrawToOtherAccount(cb, false);
											}
										});
							}
						}
					}
				}, token);

	}

	/**
	 * 进入钱包fragment
	 */
	public static void openWallet() {
		// 获取钱包信息
		WalletNetManager.getWalletInfo(new AosWalletParser(),
				new Callback<AosWalletParser>() {

					@Override
					public void error(Throwable ex,
									  boolean isCallbackError) {
						// Only server code 14 triggers login; other failures are silent. After a
						// successful login, openWallet runs again from the start, so a repeated 14
						// would prompt another login.
						if ((ex != null)
								&& (ex instanceof ServerException)
								&& (((ServerException) ex).getCode() == 14)) {
							CC.getAccount().login(null,
									new Callback<Boolean>() {

										@Override
										public void callback(Boolean result) {
											if (result)
												openWallet();
										}

										@Override
										public void error(Throwable ex,
												boolean isCallbackError) {
											ToastHelper
													.showLongToast(ResUtil
															.getString(R.string.wallet_login_fail));
										}

									});
						}
					}

					@Override
					public void callback(AosWalletParser result) {
						// A null result is ignored, and an errorCode other than 1 shows the
						// server's own error description.
						if (result != null) {
							if (result.errorCode != 1) {
								ToastHelper.showLongToast(result
										.getErrorDesc());
							} else {
								// Each balance field is copied under an uppercase key for
								// WalletMainFragment to read, passed through unchanged as a
								// string.
								NodeFragmentBundle bundle = new NodeFragmentBundle();
								bundle.putString("AVAILABLE",
										result.getAvailable());
								bundle.putString("CASHOUTING",
										result.getCashouting());
								bundle.putString("CHECKING",
										result.getChecking());
								bundle.putString("FAILURE",
										result.getFailure());
								bundle.putString("FREEZE",
										result.getFreeze());
								bundle.putString("SUCCESS",
										result.getSuccess());
								bundle.putString("TOTAL", result.getTotal());
								bundle.putString("WORDS", result.getWords());
								CC.startFragment(WalletMainFragment.class,
										bundle);
							}
						}
					}

				}, null);
	}

	/**
	 * Builds and shows an alert dialog over the given fragment, wrapping each button so it closes
	 * the dialog before running the caller's listener. Button labels fall back to the confirm and
	 * cancel strings when null or empty.
	 */
	public static void showInfoDialog(final NodeFragment cur_fragment,
			CharSequence title,
			CharSequence content,
			final NodeDialogFragmentOnClickListener confirmListener,
			int type,
			CharSequence confirmBtnText,
			CharSequence cancelBtnText,
			boolean hasCancel,
			final NodeDialogFragmentOnClickListener cancelListener) {

		if (cur_fragment == null)
			return;
		final NodeAlertDialogFragment.Builder dBuilder = new NodeAlertDialogFragment.Builder(cur_fragment.getActivity());
		dBuilder.setTitle(title).setMessage(content);

		// The wrapper finishes the dialog first and then runs confirmListener, which is invoked
		// without a null check, so callers pass a non-null listener.
		final NodeDialogFragmentOnClickListener tempConfirmListener = new NodeDialogFragmentOnClickListener() {
			@Override
			public void onClick(NodeAlertDialogFragment fragment) {
				fragment.finishFragment();
				confirmListener.onClick(fragment);
			}
		};
		if (confirmBtnText != null && confirmBtnText.length() > 0) {
			dBuilder.setPositiveButton(confirmBtnText, tempConfirmListener);
		} else {
			dBuilder.setPositiveButton(ResUtil.getString(R.string.confirm),
					tempConfirmListener);
		}
		// Without hasCancel, the dialog has only the positive button, and cancelBtnText and
		// cancelListener are ignored.
		if (hasCancel) {
			NodeDialogFragmentOnClickListener tempCancelListener;
			if (cancelListener != null) {
				tempCancelListener = new NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment fragment) {
						fragment.finishFragment();
						cancelListener.onClick(fragment);
					}
				};
			} else {
				// With no cancelListener, the negative button just closes the dialog.
				tempCancelListener = new NodeDialogFragmentOnClickListener() {
					@Override
					public void onClick(NodeAlertDialogFragment fragment) {
						fragment.finishFragment();
					}
				};
			}
			if (cancelBtnText != null && cancelBtnText.length() > 0) {
				dBuilder.setNegativeButton(cancelBtnText, tempCancelListener);
			} else {
				dBuilder.setNegativeButton(
						ResUtil.getString(R.string.cancel), tempCancelListener);
			}
		}
		// The built dialog is handed to CC to show; button handling happens later through the
		// wrappers above.
		CC.startAlertDialogFragment(dBuilder);
	}

}
