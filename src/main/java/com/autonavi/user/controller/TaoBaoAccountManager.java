/*
 * Handles Taobao sign-in and account binding by getting a Taobao token from the Alibaba SDK and
 * posting it to the server as a login or a bind. A static init gate runs the SDK's asyncInit one
 * at a time and passes its result to every queued callback, and the static WebView helpers hand
 * WebViews and activity results to that SDK. Each instance operation stores its caller's callback,
 * then doSdkLogin starts the "plugin.user.TaoBaoLogin" task and branches on the operation string
 * to post a login or a bind. Bind errors 10017 and 10029 open dialogs that retry through doReplace
 * or doForceReplace, which reuse the static mToken and the last update mode. With no stored
 * callback, results go to CC.completeTask instead.
 */
package com.autonavi.user.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.WebViewService;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.TaobaoBindParam;
import com.autonavi.user.network.params.TaobaoLoginParam;
import com.autonavi.user.page.LoginBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: TaoBaoAccountManager
 * @Description: 淘宝帐号授权、绑定管理器
 */
public class TaoBaoAccountManager implements LoginManager {

    /**
     * 淘宝SDK初始化状态
     */
    public static enum TaoBaoSDKInitState {
        INIT_STATE_WORKING, INIT_STATE_FAILED, INIT_STATE_SUCCESS;
    }

    /**
     * FAILED also means "never started", so the first taobaoAsyncInit call begins init. A failed
     * init resets to FAILED, so the next call retries.
     */
    private static TaoBaoSDKInitState sTaoBaoInitState = TaoBaoSDKInitState.INIT_STATE_FAILED;
    public static TaoBaoSDKInitState getTaoBaoInitState() {
		return sTaoBaoInitState;
	}

    /**
     * Does nothing when the webview is null or the SDK returns no WebViewService; otherwise binds
     * it with a null second argument.
     */
    public static void taobaoBindWebview(final WebView webview) {
        final WebViewService webViewService = AlibabaSDK
                .getService(WebViewService.class);

        if (webview != null && webViewService != null) {
            webViewService.bindWebView(webview, null);
        }
    }
    
    /**
     * Same guard as taobaoBindWebview: a null webview or a missing WebViewService skips the
     * release.
     */
    public static void taobaoReleaseWebView(WebView webview){
        final WebViewService webViewService = AlibabaSDK
                .getService(WebViewService.class);
        if (webview != null && webViewService != null) {
            webViewService.releaseWebView(webview);
        }
    }

    /**
     * Passes the activity result and the WebView straight to the SDK's CallbackContext; the codes
     * are not inspected here.
     */
    public static void taobaoOnActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
        CallbackContext.onActivityResult(requestCode, resultCode, data, webView);
    }
    
    /**
     * The callbacks of the calls made until the running init ends; each hears its result.
     */
    private static final ArrayList<Callback<Boolean>> sInitCallbacks = new ArrayList<Callback<Boolean>>();

    /**
     * Trace: call A while FAILED queues A, sets WORKING and starts asyncInit; call B during
     * WORKING is only queued; onSuccess then calls A and B with true and empties the queue; call C
     * afterwards gets true at once. A null callback is never queued but can still start init.
     */
    public static void taobaoAsyncInit(final Callback<Boolean> callback) {
		// Init starts only from FAILED. A call made while WORKING hears the result of the running
		// init, and one after SUCCESS is answered at once.
		if (getTaoBaoInitState() == TaoBaoSDKInitState.INIT_STATE_SUCCESS) {
			if (null != callback) {
				callback.callback(true);
			}
			return;
		}
		if (null != callback) {
			sInitCallbacks.add(callback);
		}
		if (getTaoBaoInitState() == TaoBaoSDKInitState.INIT_STATE_FAILED) {
			sTaoBaoInitState = TaoBaoSDKInitState.INIT_STATE_WORKING;
			AlibabaSDK.asyncInit(PluginManager.getApplication(),
					new InitResultCallback() {
						@Override
						public void onSuccess() {
							sTaoBaoInitState = TaoBaoSDKInitState.INIT_STATE_SUCCESS;
							// The queue is copied and cleared before anyone is called, so a
							// callback that calls taobaoAsyncInit again lands in the fresh queue
							// rather than in the list being looped over.
							ArrayList<Callback<Boolean>> waiting = new ArrayList<Callback<Boolean>>(sInitCallbacks);
							sInitCallbacks.clear();
							for (Callback<Boolean> each : waiting) {
								each.callback(true);
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							Logs.e("asyncInit", "onFailure code:" + code + ",message:" + msg);
							sTaoBaoInitState = TaoBaoSDKInitState.INIT_STATE_FAILED;
							// On failure each waiting callback gets a ServerException built from
							// the SDK's code and message, with callbackExecuted false; since the
							// state is back to FAILED, a callback that retries starts a new init.
							ArrayList<Callback<Boolean>> waiting = new ArrayList<Callback<Boolean>>(sInitCallbacks);
							sInitCallbacks.clear();
							for (Callback<Boolean> each : waiting) {
								each.error(
										new ServerException(code, msg), false);
							}
						}
					});
		}
    }
    

    /**
     * One slot shared by login and every bind or replace operation; each do* call overwrites it,
     * so only the latest caller hears the result.
     */
    private Callback<Boolean> mCallback;

    /**
     * Set only by doGetAccessToken and never cleared, so once set it also catches any token result
     * whose operation string matches no other branch in doSdkLogin.
     */
    private Callback<String> mGetAccessTokenCallback;
    
    /**
     * Remembers the update mode of the latest bind so a replace retried with the held token keeps
     * it; for example, after an avatar-sync bind fails with 10017, the dialog's replace also syncs
     * the avatar.
     */
    private int mLastUpdateMode;

    public static final String OP_DO_LOGIN = "doLogin";
    public static final String OP_DO_BIND = "doBind";
    public static final String OP_DO_BIND_WITH_SYNC_HEAD = "doBindWithSyncHead";
    public static final String OP_DO_BIND_WITH_SYNC_NICK = "doBindWithSyncNick";
    public static final String OP_DO_REPLACE = "doReplace";
    public static final String OP_DO_FORCE_REPLACE = "doForceReplace";
    public static final String OP_DO_GET_ACCESS_TOKEN = "doGetAccessToken";

    /**
     * Static, so all instances share it. Each SDK login result overwrites it, even with an empty
     * value, and only a successful bind sets it back to null; after a failed bind it stays set so
     * dialog retries skip the SDK login.
     */
    private static String mToken = null;

    @Override
    public void doLogin(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkLogin(OP_DO_LOGIN);
    }

    @Override
    public void doBind(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkLogin(OP_DO_BIND);
    }
    
    public void doBindWithSyncHead(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkLogin(OP_DO_BIND_WITH_SYNC_HEAD);
    }
    
    public void doBindWithSyncNick(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkLogin(OP_DO_BIND_WITH_SYNC_NICK);
    }

    @Override
    public void doReplace(Callback<Boolean> callback) {
        mCallback = callback;
        // With a held token the replace goes straight to the server as replace_type 1 with the
        // remembered update mode. Otherwise a new SDK login runs and the bind that follows uses
        // update mode 0.
        if (!TextUtils.isEmpty(mToken)) {
            doBindTaobao(mToken, 1, 1, mLastUpdateMode);
        } else {
            doSdkLogin(OP_DO_REPLACE);
        }
    }

    @Override
    public void doForceReplace(Callback<Boolean> callback) {
        mCallback = callback;
        // Same as doReplace but with replace_type 2, the forced replace.
        if (!TextUtils.isEmpty(mToken)) {
            doBindTaobao(mToken, 1, 2, mLastUpdateMode);
        } else {
            doSdkLogin(OP_DO_FORCE_REPLACE);
        }
    }

    @Override
    public void doGetAccessToken(Callback<String> callback) {
        // Token requests leave mCallback untouched, so a pending login or bind callback is not
        // replaced.
        mGetAccessTokenCallback = callback;
        doSdkLogin(OP_DO_GET_ACCESS_TOKEN);
    }

    /**
     * Every operation funnels through here: the task result carries either a "token" or a "code"
     * and "message" pair, and operationType decides what happens next.
     */
    public void doSdkLogin(final String operationType) {

        final Intent intent = new Intent("plugin.user.TaoBaoLogin");
        // Restricts the intent to this plugin's own package so the login task is resolved within
        // it.
        intent.setPackage(PluginManager.getPackageName(this));

        CC.startTask(intent, new Callback<HashMap<String, Object>>() {
            @Override
            public void callback(HashMap<String, Object> taoBaoResponse) {
                // Stored before the empty check, so a failed login also clears any token held from
                // earlier and a later doReplace falls back to a fresh SDK login.
                mToken = (String) taoBaoResponse.get("token");
                if (TextUtils.isEmpty(mToken)) {
                    String alibcErrorCode = (String) taoBaoResponse.get("code");
                    String alibcErrorMessage = (String) taoBaoResponse.get("message");
                    // 首次授权失败，走这个方法
                    doLoginError(operationType, new ServerException(Integer.valueOf(alibcErrorCode), alibcErrorMessage), false);
                } else {
                    // token获取成功走客户自己的业务逻辑

                    if (operationType.equals(OP_DO_LOGIN)) {
                        doLoginTaoBao(mToken);
                    } else if (operationType.equals(OP_DO_BIND)) {
                        // Plain bind goes through the three-argument overload, which passes update
                        // mode 0 and so also resets mLastUpdateMode to 0.
                        doBindTaobao(mToken, 1, 0);
                    } else if (operationType.equals(OP_DO_BIND_WITH_SYNC_HEAD)) {
                        doBindTaobao(mToken, 1, 0, TaobaoBindParam.UPDATE_MODE_AVATAR);
                    } else if (operationType.equals(OP_DO_BIND_WITH_SYNC_NICK)) {
                        doBindTaobao(mToken, 1, 0, TaobaoBindParam.UPDATE_MODE_NICKNAME);
                    } else if (operationType.equals(OP_DO_REPLACE)) {
                        doBindTaobao(mToken, 1, 1);
                    } else if (operationType.equals(OP_DO_FORCE_REPLACE)) {
                        doBindTaobao(mToken, 1, 2);
                    } else if (mGetAccessTokenCallback != null) {
                        mGetAccessTokenCallback.callback(mToken);
                    } else {
                        // 其他情况认为是失败
                        CC.completeTask(false); // 任务失败
                    }

                }

            }

            @Override
            public void error(Throwable ex,
                              boolean callbackExecuted) {
                doLoginError(operationType, ex, callbackExecuted);
            }
        });
    }

    /**
     * Token-request errors go to mGetAccessTokenCallback and all other operations to mCallback; if
     * the chosen callback is null the CC task is completed as false.
     */
    private void doLoginError(String operationType, Throwable ex, boolean callbackExecuted) {
        if (operationType.equals(OP_DO_GET_ACCESS_TOKEN)) {
            if (null != mGetAccessTokenCallback) {
                mGetAccessTokenCallback.error(ex, callbackExecuted);
            } else {
                CC.completeTask(false); // 任务失败
            }
        } else{
            if (null != mCallback) {
                mCallback.error(ex, callbackExecuted);
            } else {
                CC.completeTask(false); // 任务失败
            }
        }
    }

    /**
     * Update mode 0 means no profile sync; the four-argument method then leaves param.update_mode
     * unset.
     */
    private void doBindTaobao(String token, int type, int replace_type){
    	doBindTaobao(token, type, replace_type, 0);
    }
    
    /**
     * 绑定淘宝
     * 
     * @param token           淘宝user token信息
     * @param type            登录类型
     * @param replace_type    绑定替换（0：不替换，1：替换，2：强制替换）
     * @param update_mode     同步方式（0：表示不同步，1：同步头像，2：同步昵称）
     * 
     */
	private void doBindTaobao(String token, int type, int replace_type,
			int update_mode) {
        // Recorded before the request is sent so a 10017 or 10029 dialog can repeat the bind with
        // the same mode.
        mLastUpdateMode = update_mode;
        LoginBaseFragment.Log(String
                .format("TaoBaoAccountManager doBindTaobao. token: %s, type:%s, replace_type: %s, update_mode: %s",
                        token, type, replace_type, update_mode));
        TaobaoBindParam param = new TaobaoBindParam();
        param.token = token;
        param.type = type;
        param.replace_type = replace_type;
        // Only positive modes, 1 for avatar or 2 for nickname, are written, so mode 0 leaves the
        // param's own default in place.
        if(update_mode > 0){
        	param.update_mode = update_mode;
        }
        CC.post(new SNSBaseCallback<EncryptUserInfo>() {
            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                // The base SNSBaseCallback error handling runs first, before this method's own
                // dialogs or toast.
                super.error(ex);
                final Context context = Plugin.getPlugin(this).getContext();

                // Codes 30 and 58 show neither a dialog nor a toast, but the caller is still told
                // of the error below.
                if (ex.getCode() == 30 || ex.getCode() == 58) {
                    // 这两种错误码不提示
                } else if (ex.getCode() == 10017) {
                    // For 10017 the user can choose the bind action, which runs doReplace with the
                    // same callback, replace_type 1 and the held token.
                    final NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(
                            CC.getTopActivity());
                    builder.setMessage(context.getString(R.string.dialog_message_binding_exists));
                    builder.setTitle(context.getString(R.string.failue));
                    builder.setPositiveButton(context.getString(R.string.action_bind),
                            new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

                                @Override
                                public void onClick(NodeAlertDialogFragment fragment) {
                                    // mCallback is read when the button is clicked, so this retry
                                    // reports to whichever callback is stored at that moment.
                                    doReplace(mCallback);
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.cancel),
                            new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

                                @Override
                                public void onClick(NodeAlertDialogFragment fragment) {
                                    fragment.finishFragment();
                                }
                            });
                    CC.startAlertDialogFragment(builder);
                } else if (ex.getCode() == 10029) {
                    // For 10029 the bind action runs doForceReplace, replace_type 2, again with
                    // the held token if it is still set.
                    final NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(
                            CC.getTopActivity());
                    builder.setMessage(context.getString(R.string.dialog_message_only_one_binding));
                    builder.setTitle(context.getString(R.string.action_bind));
                    builder.setPositiveButton(context.getString(R.string.action_bind),
                            new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

                                @Override
                                public void onClick(NodeAlertDialogFragment fragment) {
                                    doForceReplace(mCallback);
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.cancel),
                            new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

                                @Override
                                public void onClick(NodeAlertDialogFragment fragment) {
                                    fragment.finishFragment();
                                }
                            });
                    CC.startAlertDialogFragment(builder);
                } else {
                    // Any other code shows the exception's localized message as a toast.
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }

                // This runs even when a dialog was just shown, so the caller gets the error before
                // the user picks. With no callback the task is completed as false, as doLoginError
                // does.
                if (null != mCallback) {
                    mCallback.error(ex, false);
                } else {
                    CC.completeTask(false); // 任务失败
                }
            }

            @Override
            @Callback.Loading
            @URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
            public void callback(EncryptUserInfo result) {

                // Logs the fields of the server result; the next log shows the values held by
                // EncryptUserInfoHelper at the time this callback runs.
                LoginBaseFragment.Log(String
                        .format("doBindTaobao callback. result. uid: %s, nick: %s, tabaoname: %s, qqname: %s, sinaname: %s, wxname: %s, avatar: %s, largeUrl: %s, samllUrl: %s, midiUrl: %s",
                                result.getUid(), result.getNick(),
                                result.getTaobaoname(), result.getAlipayname(),
                                result.getQqname(), result.getSinaname(),
                                result.getWxname(), result.getAvatar(),
                                result.getLargeiconurl(),
                                result.getSmalliconurl(),
                                result.getMidiconurl()));

                LoginBaseFragment.Log(String
                        .format("doBindTaobao callback. EncryptUserInfoHelper. uid: %s, nick: %s, tabaoname: %s, qqname: %s, sinaname: %s, wxname: %s, avatar:%s, largeUrl: %s, samllUrl: %s, midiUrl: %s",
                                EncryptUserInfoHelper.getInst().getUid(),
                                EncryptUserInfoHelper.getInst().getNick(),
                                EncryptUserInfoHelper.getInst().getTaobaoNick(),
                                EncryptUserInfoHelper.getInst().getAlipayNick(),
                                EncryptUserInfoHelper.getInst().getQQNick(),
                                EncryptUserInfoHelper.getInst()
                                        .getSinaNickname(),
                                EncryptUserInfoHelper.getInst().getWxNick(),
                                EncryptUserInfoHelper.getInst().getAvatar(),
                                EncryptUserInfoHelper.getInst()
                                        .getLargeiconurl(),
                                EncryptUserInfoHelper.getInst()
                                        .getSmalliconurl(),
                                EncryptUserInfoHelper.getInst().getMidiconurl()));

                // The text comes from the plugin context of this manager, reached through CC.Ext
                // rather than Plugin.getPlugin as in error.
                ToastHelper.showToast(CC.Ext.getPlugin(TaoBaoAccountManager.this).getContext()
                        .getString(R.string.bind_ok));
                if (null != mCallback) {
                    mCallback.callback(true);
                } else {
                    CC.completeTask(true); // 任务完成
                }
                // Cleared only on success, so the next replace or force replace must log in
                // through the SDK again.
                mToken = null;
            }
        }, param);
	}

    /**
     * Does nothing; in this class, activity results reach the SDK through the static
     * taobaoOnActivityResult.
     */
    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts the token to the login endpoint; the shared loginCallback turns the server's answer
     * into onLoginFinish or onLoginFailed.
     */
    public void doLoginTaoBao(String token) {
        LoginBaseFragment.Log(String.format(
                "TaoBaoAccountManager doLoginTaoBao. token: %s", token));
        TaobaoLoginParam param = new TaobaoLoginParam();
        param.token = token;
        CC.post(loginCallback, param);
    }

    /**
     * One instance per manager, reused for every login post.
     */
    protected final LoginCallback loginCallback = new LoginCallback();

    protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(ServerException ex) {
            // Every login error shows a toast first, then reports through onLoginFailed.
            ToastHelper.showToast(ex.getLocalizedMessage());
            onLoginFailed(ex);
        }

        @Override
        @Callback.Loading
        @URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
        public void callback(EncryptUserInfo result) {
            // Any exception thrown by onLoginFinish, including one from the caller's callback, is
            // caught and dropped here, so it does not reach the network callback.
            try {
                onLoginFinish(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called with true on a successful login; with no mCallback the CC task is completed with the
     * same value.
     */
    protected void onLoginFinish(boolean login) {
        if (mCallback != null) {
            mCallback.callback(login);
        } else {
            CC.completeTask(login); // 任务完成
        }
    }

    /**
     * With no mCallback, a failed login completes the CC task as failed, as onLoginFinish does.
     */
    protected void onLoginFailed(ServerException ex) {
        if (mCallback != null) {
            mCallback.error(ex, false);
        } else {
            CC.completeTask(false); // 任务失败
        }
    }

}
