/*
 * Drives Sina Weibo sign-in through the Weibo SDK's single sign-on flow, then signs in, binds or
 * hands out a token against the app's own server. Each public do* method records the requested
 * action in type and the caller's callback, then starts doSdkLogin. The SDK result reaches
 * onComplete, either directly or through authorizeCallBack, and onComplete dispatches on type to
 * login, bind or getAccessToken. Those methods post a request through CC.post and store the
 * DES-encrypted Weibo token in EncryptUserInfoHelper. The token and Oauth2AccessToken from the
 * last authorization are kept, so replace requests can skip a second sign-on.
 */
package com.autonavi.user.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.aos.serverkey;
import com.autonavi.share.weibo.AccessTokenKeeper;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.BindSinaParam;
import com.autonavi.user.network.params.WeiboLoginParam;
import com.autonavi.user.util.DES;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboDialogException;
import com.sina.weibo.sdk.exception.WeiboException;

import java.security.InvalidKeyException;

import org.xidea.el.json.JSONEncoder;

public class WeiBoLoginManager implements LoginManager, WeiboAuthListener {

    /**
     * Action chosen by the public entry point and read in onComplete once authorization returns;
     * every new request overwrites it, so only the latest one is dispatched.
     */
    private enum Type {
        Login, Bind, GetAccessToken, BindForceReplace, BindReplace,;
    }

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    /**
     * Receives the outcome of login, bind and replace requests; all of them share it, so a new
     * request replaces the previous listener.
     */
    private Callback<Boolean> mCallback;
    /**
     * Receives the JSON-encoded access token, and only for GetAccessToken requests.
     */
    private Callback<String> mGetAccessCallback;
    private Type type;
    /**
     * Raw Weibo access token from the last completed authorization; doReplace and doForceReplace
     * reuse it together with mAccessToken.
     */
    private String token;
    public static final String KEY_SAVE_STATE = "save_state";
    public static final String KEY_SINA_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * authorizeCallBack only handles results that carry this request code and ignores any other
     * code.
     */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    /**
     * Shared server callback for plain login requests; bind requests use their own anonymous
     * callback instead.
     */
    protected final LoginCallback loginCallback = new LoginCallback();

    protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        @Callback.Loading
        @URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
        @Override
        public void callback(EncryptUserInfo info) {

            // The decoded user info is not used here; success is only reported as true.
            onLoginFinish(true);
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(ServerException ex) {

            // Error code 36 skips the toast, but the failure is still forwarded below for every
            // code.
            if (ex.getCode() != 36) {
                ToastHelper.showToast(ex.getLocalizedMessage());
            }
            onLoginFailed(ex);
        }
    }

    /**
     * With no registered callback, the result goes to CC.completeTask instead, so a login started
     * without a listener still completes its task.
     */
    protected void onLoginFinish(boolean success) {

        if (mCallback != null) {
            mCallback.callback(success);
        } else {
            CC.completeTask(success);
        }
    }

    protected void onLoginFailed(ServerException ex) {

        // Unlike onLoginFinish there is no fallback, so a failure with no registered callback is
        // only shown by the toast in LoginCallback.
        if (mCallback != null) {
            mCallback.error(ex, false);
        }
    }

    // 新浪微博登陆
    private Callback.Cancelable doWeiboLogin(String token, LoginCallback loginCallback) {

        WeiboLoginParam loginParam = new WeiboLoginParam();
        loginParam.token = token;
        return CC.post(loginCallback, loginParam);
    }

    /**
     * 登录
     *
     * @param token     新浪Token
     * @param expiresIn 新浪登录过期时间
     */
    private void doSinaWeiboLogin(String token, String uId, String expiresIn) {

        // 登录
        doWeiboLogin(token, this.loginCallback);

    }

    // 绑定新浪微博
    private Callback.Cancelable doBindSina(String token, String expiresIn, int type, int replace_type, SNSBaseCallback<EncryptUserInfo> loginCallback) {

        // Callers in this class always pass type 1; replace_type selects the mode: 0 for bind, 1
        // for replace, 2 for force replace.
        BindSinaParam param = new BindSinaParam();
        param.token = token;
        param.type = type;
        param.replace_type = replace_type;
        return CC.post(loginCallback, param);
    }

    @Override
    public void doLogin(Callback<Boolean> callback) {
        try {
            // type and mCallback must be set before the SDK flow starts, because onComplete reads
            // them when authorization returns; an exception while starting the flow is only logged
            // and the callback is not notified.
            type = Type.Login;
            mCallback = callback;
            doSdkLogin(this);
        } catch (Exception e) {
            DebugLog.warn(e);
        }
    }

    @Override
    public void doGetAccessToken(Callback<String> callback) {
        try {
            type = Type.GetAccessToken;
            // mCallback is left as it was; only mGetAccessCallback receives the result of this
            // flow.
            mGetAccessCallback = callback;
            doSdkLogin(this);
        } catch (Exception e) {
            DebugLog.warn(e);
        }
    }


    @Override
    public void doBind(Callback<Boolean> callback) {
        try {
            type = Type.Bind;
            mCallback = callback;
            doSdkLogin(this);
        } catch (Exception e) {
            DebugLog.warn(e);
        }
    }

    @Override
    public void doReplace(Callback<Boolean> callback) {
        try {
            type = Type.BindReplace;
            mCallback = callback;
            // Reuses the token from an earlier authorization when both parts are present, so no
            // second sign-on is needed; otherwise it authorizes again and onComplete binds with
            // replace_type 1.
            if (TextUtils.isEmpty(token) || mAccessToken == null) {
                doSdkLogin(this);
            } else {
                bind(token, mAccessToken, 1, 1);
            }
        } catch (Exception e) {
            DebugLog.warn(e);
        }
    }

    @Override
    public void doForceReplace(Callback<Boolean> callback) {
        try {
            type = Type.BindForceReplace;
            mCallback = callback;
            // Same as doReplace, but with replace_type 2.
            if (TextUtils.isEmpty(token) || mAccessToken == null) {
                doSdkLogin(this);
            } else {
                bind(token, mAccessToken, 1, 2);
            }
        } catch (Exception e) {
            DebugLog.warn(e);
        }
    }


    /**
     * Built in onComplete from the SDK bundle; stays null until the first authorization completes.
     */
    private Oauth2AccessToken mAccessToken;

    @Override
    public void onComplete(Bundle values) {

        // Both token and mAccessToken are updated before the validity check, so they hold the
        // latest bundle whether or not it is dispatched.
        token = values.getString(KEY_ACCESS_TOKEN);
        String uId = values.getString(KEY_SINA_UID);
        mAccessToken = new Oauth2AccessToken();
        mAccessToken.setToken(values.getString(KEY_ACCESS_TOKEN));
        mAccessToken.setExpiresIn(values.getString(KEY_EXPIRES_IN));
        mAccessToken.setRefreshToken(values.getString(KEY_REFRESH_TOKEN));

        // An invalid session ends the flow here without calling any callback.
        if (mAccessToken.isSessionValid()) {
            try {
                // Dispatches on the action recorded at request time; bind always sends type 1, and
                // replace_type is 0, 1 or 2 for Bind, BindReplace and BindForceReplace.
                if (type == Type.Login) {
                    login(token, uId, mAccessToken);
                } else if (type == Type.Bind) {
                    bind(token, mAccessToken, 1, 0);
                } else if (type == Type.GetAccessToken) {
                    getAccessToken(token, mAccessToken);
                } else if (type == Type.BindReplace) {
                    bind(token, mAccessToken, 1, 1);
                } else if (type == Type.BindForceReplace) {
                    bind(token, mAccessToken, 1, 2);
                }
            } catch (Exception e) {
                DebugLog.warn(e);
            }

        }
    }

    private void getAccessToken(final String token, Oauth2AccessToken accessToken) {
        try {
            // The listener receives the JSON form of the whole token object; if it throws, the
            // catch blocks skip the rest, so the encrypted token below is not stored.
            String json = JSONEncoder.encode(accessToken);
            if (mGetAccessCallback != null) {
                mGetAccessCallback.callback(json);
            }
            // The DES key comes from serverkey.getSsoKey(); EncryptUserInfoHelper keeps the
            // ciphertext, not the raw token.
            DES des = DES.getInstance(serverkey.getSsoKey());
            String cipher = des.encrypt(token);
            EncryptUserInfoHelper.getInst().setSinaAccessToken(cipher);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bind(final String token, Oauth2AccessToken accessToken,
                      int type, int replace_type) throws InvalidKeyException, Exception {
        // The request is only posted here; the encrypted token is stored right after, before the
        // server answers, so it is saved even if the bind later fails.
        this.doBindSina(token, accessToken.getExpiresTime() + "", type, replace_type, new SNSBaseCallback<EncryptUserInfo>() {
            @Callback.Loading
            @URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
            @Override
            public void callback(EncryptUserInfo info) {
                // Success shows the bind_ok string from the plugin's resources and reports true;
                // unlike LoginCallback there is no CC.completeTask fallback when mCallback is
                // null.
                ToastHelper.showToast(CC.Ext.getPlugin(this).getContext().getString(R.string.bind_ok));
                if (mCallback != null) {
                    mCallback.callback(true);
                }
            }

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                // The base handler runs first, then codes 36, 10015 and 10029 skip the toast;
                // mCallback is told of every failure.
                super.error(ex);

                if (ex.getCode() != 36 && ex.getCode() != 10015 && ex.getCode() != 10029) {
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }
                if (mCallback != null) {
                    mCallback.error(ex, false);
                }
            }
        });
        DES des = DES.getInstance(serverkey.getSsoKey());
        String cipher = des.encrypt(token);
        EncryptUserInfoHelper.getInst().setSinaAccessToken(cipher);
    }

    private void login(final String token, String uId, Oauth2AccessToken accessToken) throws InvalidKeyException, Exception {
        // The DES instance is obtained before the request is posted, so an exception there stops
        // the login before any request goes out.
        DES des = DES.getInstance(serverkey.getSsoKey());
        doSinaWeiboLogin(token, uId, accessToken.getExpiresTime() + "");
        String cipher = des.encrypt(token);
        EncryptUserInfoHelper.getInst().setSinaAccessToken(cipher);
        // The SDK token is saved through AccessTokenKeeper only when encryption produced a
        // non-empty cipher.
        if (!"".equals(cipher)) {
            AccessTokenKeeper.keepAccessToken(CC.getApplication().getApplicationContext(), accessToken);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {

        // Errors are only shown as a long toast; mCallback is not notified.
        ToastHelper.showLongToast("Auth exception : " + e.getMessage());
    }

    /**
     * Cancelling does nothing, so a pending mCallback receives neither a result nor an error.
     */
    @Override
    public void onCancel() {
    }

    /**
     * 发起新浪微博 SSO 授权
     */
    public void doSdkLogin(WeiboAuthListener listener) {
        // A new AuthInfo and SsoHandler are created on each call, bound to the activity currently
        // on top and using the app key from serverkey.getSinaCustomKey().
        Activity activity = CC.getTopActivity();
        mAuthInfo = new AuthInfo(activity, serverkey.getSinaCustomKey(), "http://passport.example/sina/callback.php", "");
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        // The SDK reports back through listener, or through authorizeCallBack when the result
        // arrives as an activity result.
        mSsoHandler.authorize(listener);
    }

    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

        // On RESULT_OK, data is read without a null check, so callers must pass the result Intent.
        if (requestCode == REQUEST_CODE_SSO_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                String error = data.getStringExtra("error");
                if (error == null) {
                    error = data.getStringExtra("error_type");
                }

                if (error != null) {
                    if (error.equals("access_denied")
                            || error.equals("OAuthAccessDeniedException")) {

                        DebugLog.error("authorizeCallBack Login canceled by user.");
                        onCancel();
                    } else {
                        // The message joins error and description with a colon; for example, error
                        // invalid_request and description bad scope give invalid_request:bad
                        // scope.
                        String message = error;
                        String description = data.getStringExtra("error_description");
                        if (description != null) {
                            message = message + ":" + description;
                        }

                        DebugLog.error("authorizeCallBackLogin failed: " + message);
                        WeiboDialogException exception = new WeiboDialogException(message, resultCode, description);
                        onWeiboException(exception);
                    }

                } else {
                    Bundle extras = data.getExtras();
                    // The token is parsed and checked here only to decide whether to go on;
                    // onComplete rebuilds its own token from the same extras.
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(extras);
                    if (accessToken != null && accessToken.isSessionValid()) {
                        DebugLog.info("Login Success! ");
                        onComplete(extras);
                    } else {
                        DebugLog.error("Failed to receive access token by SSO");
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel with data is treated as an SDK error built from error, error_code
                // (default -1) and failing_url; a cancel without data is a plain user cancel.
                if (data != null) {
                    DebugLog.error("Login failed: " + data.getStringExtra("error"));

                    WeiboDialogException exception = new WeiboDialogException(
                            data.getStringExtra("error"),
                            data.getIntExtra("error_code", -1),
                            data.getStringExtra("failing_url"));
                    onWeiboException(exception);

                } else {
                    DebugLog.warn("Login canceled by user.");
                    onCancel();
                }
            }
        }
    }
}
