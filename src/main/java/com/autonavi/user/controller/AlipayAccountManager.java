/*
 * Runs Alipay login and Alipay account binding. Each public entry method stores the caller's
 * callback and reaches doSdkAuth, which gets an auth code from the Alipay SDK on a background
 * thread and returns it to the main thread in onAuthResult. onAuthResult then posts either a login
 * or a bind request. Outcomes go to the stored callback, or to CC.completeTask when no callback is
 * set. Bind errors 10017 and 10029 open a dialog whose bind button calls doReplace or
 * doForceReplace, which reuse the static kept code and update mode instead of authorising again.
 */
package com.autonavi.user.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.AlipayBindParam;
import com.autonavi.user.network.params.AlipayLoginParam;

import java.util.Map;

/**
 * @ClassName: AlipayAccountManager
 * @Description: 支付宝帐号授权、绑定管理器. The Alipay SDK authorises the user and gives an auth code,
 * which is then sent to the server to log in or to bind (type 1, replace_type 0/1/2, update_mode
 * 0 none / 1 head / 2 nick).
 */
public class AlipayAccountManager {

    // Placeholder, like the app key of the Taobao params.
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * AuthTask is built on this activity for every authorisation this instance makes.
     */
    private final Activity mActivity;

    /**
     * This belongs to the latest entry call and is overwritten by each one. When it is null, the
     * outcome is reported through CC.completeTask instead.
     */
    private Callback<Boolean> mCallback;

    /**
     * Static like TaoBaoAccountManager's token: kept after a failed bind, so doReplace and
     * doForceReplace rebind without a new authorisation. A successful bind clears it.
     */
    private static String mCode = null;
    /**
     * Static like mCode, so a replace started from any instance rebinds with the update mode of
     * the last bind request.
     */
    private static int mLastUpdateMode;

    public AlipayAccountManager(Activity activity) {
        mActivity = activity;
    }

    public void doLogin(Callback<Boolean> callback) {
        mCallback = callback;
        // A login sends neither a replace type nor an update mode, so both are 0.
        doSdkAuth(true, 0, 0);
    }

    public void doBind(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkAuth(false, 0, 0);
    }

    public void doBindWithSyncHead(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkAuth(false, 0, AlipayBindParam.UPDATE_MODE_AVATAR);
    }

    public void doBindWithSyncNick(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkAuth(false, 0, AlipayBindParam.UPDATE_MODE_NICKNAME);
    }

    public void doReplace(Callback<Boolean> callback) {
        mCallback = callback;
        // With a kept code, this rebinds at once with replace_type 1 and the last update mode.
        // Without one, it authorises again, and the update mode falls back to 0.
        if (!TextUtils.isEmpty(mCode)) {
            doBindAlipay(mCode, 1, mLastUpdateMode);
        } else {
            doSdkAuth(false, 1, 0);
        }
    }

    public void doForceReplace(Callback<Boolean> callback) {
        mCallback = callback;
        if (!TextUtils.isEmpty(mCode)) {
            doBindAlipay(mCode, 2, mLastUpdateMode);
        } else {
            // Same as doReplace, but with replace_type 2. Without a kept code, the update mode is
            // 0 here as well.
            doSdkAuth(false, 2, 0);
        }
    }

    /**
     * Asks the Alipay SDK for an auth code. The SDK blocks while the user authorises, so it runs off
     * the main thread; the answer is handled back on the main thread.
     */
    private void doSdkAuth(final boolean login, final int replaceType, final int updateMode) {
        // target_id is the current time in milliseconds, so requests made in different
        // milliseconds carry different ids.
        final String authInfo = "apiname=com.alipay.account.auth&app_id=" + APP_ID
                + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice"
                + "&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie"
                + "&target_id=" + System.currentTimeMillis();
        // The handler is bound to the main looper, so onAuthResult runs on the main thread
        // whatever thread AsyncTask uses.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // authV2 blocks until the SDK answers, which is why it runs inside
                // AsyncTask.execute.
                final Map<String, String> result = new AuthTask(mActivity).authV2(authInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuthResult(result, login, replaceType, updateMode);
                    }
                });
            }
        });
    }

    /**
     * Status 9000 with an auth_code in "result" is an authorisation; anything else goes to the
     * caller as a ServerException(status, memo), or completes the task as failed.
     */
    private void onAuthResult(Map<String, String> result, boolean login, int replaceType, int updateMode) {
        // Example: resultStatus "9000" with result "success=true&auth_code=abc&user_id=1" gives
        // the code "abc". Status "6001" leaves the code null and goes to the error branch.
        String status = result.get("resultStatus");
        String code = null;
        if ("9000".equals(status)) {
            // The result string is split on '&', and if several auth_code pairs appear, the last
            // one wins.
            for (String pair : result.get("result").split("&")) {
                if (pair.startsWith("auth_code=")) {
                    code = pair.substring("auth_code=".length());
                }
            }
        }
        // This is also reached when the status is 9000 but no auth_code pair exists or its value
        // is empty.
        if (TextUtils.isEmpty(code)) {
            if (null != mCallback) {
                mCallback.error(new ServerException(Integer.parseInt(status), result.get("memo")), false);
            } else {
                CC.completeTask(false); // 任务失败
            }
            return;
        }
        // The code is kept for both login and bind. Only a successful bind clears it, so a later
        // doReplace can reuse it without a new authorisation.
        mCode = code;
        if (login) {
            doLoginAlipay(code);
        } else {
            doBindAlipay(code, replaceType, updateMode);
        }
    }

    private void doLoginAlipay(String code) {
        AlipayLoginParam param = new AlipayLoginParam();
        param.code = code;
        CC.post(loginCallback, param);
    }

    /**
     * 绑定支付宝
     *
     * @param code         支付宝授权码
     * @param replace_type 绑定替换（0：不替换，1：替换，2：强制替换）
     * @param update_mode  同步方式（0：表示不同步，1：同步头像，2：同步昵称）
     */
    private void doBindAlipay(String code, int replace_type, int update_mode) {
        // Recorded before the request, so a replace chosen from the 10017 or 10029 dialog keeps it.
        mLastUpdateMode = update_mode;
        // The update mode and replace type come from the caller. The type is always 1 here.
        AlipayBindParam param = new AlipayBindParam();
        param.code = code;
        param.type = 1;
        param.replace_type = replace_type;
        param.update_mode = update_mode;
        CC.post(new SNSBaseCallback<EncryptUserInfo>() {
            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                // The base handling runs before the code-specific dialog or toast.
                super.error(ex);
                Context context = Plugin.getPlugin(this).getContext();
                // As for Taobao: 30 and 58 show nothing, 10017 offers a replace, 10029 a forced
                // replace, both with the kept code.
                if (ex.getCode() == 30 || ex.getCode() == 58) {
                    // 这两种错误码不提示
                } else if (ex.getCode() == 10017) {
                    askReplace(context.getString(R.string.failue),
                            context.getString(R.string.dialog_message_binding_exists), false);
                } else if (ex.getCode() == 10029) {
                    askReplace(context.getString(R.string.action_bind),
                            context.getString(R.string.dialog_message_only_one_binding), true);
                } else {
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }
                // The caller is told of the failure even while a replace dialog is open. Choosing
                // bind there posts a new request with the same callback, so that callback can
                // later be called again with true.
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
                ToastHelper.showToast(Plugin.getPlugin(this).getContext().getString(R.string.bind_ok));
                // Clearing the code makes the next doReplace or doForceReplace authorise afresh
                // instead of reusing a code already spent.
                mCode = null;
                if (null != mCallback) {
                    mCallback.callback(true);
                } else {
                    CC.completeTask(true); // 任务完成
                }
            }
        }, param);
    }

    /**
     * A force value of true leads to doForceReplace (replace_type 2), and false leads to doReplace
     * (replace_type 1). The negative button only closes the dialog, because the caller has already
     * been told of the error.
     */
    private void askReplace(String title, String message, final boolean force) {
        Context context = Plugin.getPlugin(this).getContext();
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(CC.getTopActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.action_bind),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        // mCallback is read when the button is clicked, so an entry call made
                        // after the dialog opened changes who is told.
                        if (force) {
                            doForceReplace(mCallback);
                        } else {
                            doReplace(mCallback);
                        }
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
    }

    /**
     * This single instance serves every login of this manager. It reports to whatever mCallback
     * holds when the answer arrives.
     */
    private final LoginCallback loginCallback = new LoginCallback();

    private class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(ServerException ex) {
            super.error(ex);
            // Unlike the bind path, every login error is shown as a toast, including codes 30 and
            // 58.
            ToastHelper.showToast(ex.getLocalizedMessage());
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
            if (null != mCallback) {
                mCallback.callback(true);
            } else {
                CC.completeTask(true); // 任务完成
            }
        }
    }
}
