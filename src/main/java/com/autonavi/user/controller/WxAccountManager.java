/*
 * Manages WeChat sign-in and account binding against the app's own server. Each public action
 * stores the caller's callback and an action code in mAction, then sends a WeChat SDK
 * authorization request. setWxAuthResult receives the SDK response, keeps the authorization code
 * in mAuthCode and posts a login or bind request chosen by mAction. Every server reply goes to the
 * shared LoginCallback, which reports to mCallback or, when none is set, to CC.completeTask.
 * Replace actions reuse a cached code instead of authorizing again.
 */
package com.autonavi.user.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.WxBindParam;
import com.autonavi.user.network.params.WxLoginParam;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

/**
 * 微信登录 管理
 */
public class WxAccountManager implements LoginManager {
    /**
     * Action codes stored in mAction; BIND, REPLACE and FORCE_REPLACE map to bind replace_type 0,
     * 1 and 2.
     */
    private final static int ACTION_LOGIN = 0x00;
    private final static int ACTION_BIND = 0x01;
    private final static int ACTION_REPLACE = 0x02;
    private final static int ACTION_FORCE_REPLACE = 0x03;
    /**
     * Set by each public entry point before authorization and read when the response arrives.
     */
    private int mAction = ACTION_LOGIN;
    /**
     * Cleared after each reported result, so a later result with no listener falls back to
     * CC.completeTask.
     */
    private Callback<Boolean> mCallback;

    /**
     * Authorization code from the last successful response; kept so replace actions can resend it
     * without asking WeChat again.
     */
    private String mAuthCode;

    private static WxAccountManager sInstance;

    protected final LoginCallback loginCallback = new LoginCallback();

    private WxAccountManager() {
    }

    /**
     * Synchronized lazy singleton, so every caller shares one mAction, mCallback and mAuthCode.
     */
    public static synchronized WxAccountManager getInstance() {
        if (null == sInstance) {
            sInstance = new WxAccountManager();
        }
        return sInstance;
    }

    @Override
    public void doLogin(Callback<Boolean> callback) {
        this.mCallback = callback;
        mAction = ACTION_LOGIN;
        sendAuthRequest();
    }

    private void sendAuthRequest() {

        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state string is sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_amap_login";
        AMAPWxAPI.getInst().getWxApi().sendReq(req);
    }

    public void setWxAuthResult(SendAuth.Resp resp) {

        // A null response or any non-zero errCode ends the flow here without notifying mCallback,
        // which keeps its listener until the next request.
        if (resp != null) {
            if (resp.errCode == 0) {
                this.mAuthCode = resp.code;

                // Dispatches on the action recorded when the request was sent; bind calls always
                // send type 1.
                if (mAction == ACTION_LOGIN) {
                    doWxLogin(mAuthCode);
                } else if (mAction == ACTION_BIND) {
                    doWxBind(mAuthCode, 1, 0);
                } else if (mAction == ACTION_REPLACE) {
                    doWxBind(mAuthCode, 1, 1);
                } else if (mAction == ACTION_FORCE_REPLACE) {
                    doWxBind(mAuthCode, 1, 2);
                }
            }
        }
    }

    @URLBuilder.Path(url = "https://api.weixin.qq.com/sns/oauth2/access_token")
    public class WxAccessParam implements ParamEntity {

        public String appid;
        public String secret;
        public String grant_type;
        public String code;
        public String ent = "-1";
    }

    private void doWxLogin(String token, String openid) {

        doWxLogin(token, openid, this.loginCallback);
    }

    private Callback.Cancelable doWxLogin(String token, String openid, SNSBaseCallback<EncryptUserInfo> loginCallback) {

        WxLoginParam loginParam = new WxLoginParam();
        loginParam.token = token;
        return CC.post(loginCallback, loginParam);
    }

    private void doWxLogin(String code) {

        doWxLogin(code, this.loginCallback);
    }

    private Callback.Cancelable doWxLogin(String code, SNSBaseCallback<EncryptUserInfo> loginCallback) {

        WxLoginParam loginParam = new WxLoginParam();
        loginParam.code = code;
        return CC.post(loginCallback, loginParam);
    }

    @Override
    public void doGetAccessToken(Callback<String> callback) {
        // Hands back the stored WeChat token from EncryptUserInfoHelper synchronously instead of
        // starting a flow.
        callback.callback(EncryptUserInfoHelper.getInst().getWxToken());
    }


    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        //不需要
    }

    public void onLoginFinish(boolean success) {

        // The callback is cleared after use, so one listener is notified at most once per request.
        if (mCallback != null) {
            mCallback.callback(success);
            mCallback = null;
        } else {
            CC.completeTask(success);
        }
    }

    protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        @Override
        @Callback.Loading
        @URLBuilder.ResultProperty(parser = PersonParser.class, value = "")
        public void callback(EncryptUserInfo result) {

            // Any exception from the listener is caught and printed, so it is not rethrown from
            // this callback.
            try {
                WxAccountManager.this.onLoginFinish(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(ServerException ex) {
            // Codes 142, 10033 and 10029 skip the toast; every failure is still reported.
            if (ex.getCode() != 142
                    && ex.getCode() != 10033
                    && ex.getCode() != 10029) {
                ToastHelper.showToast(ex.getLocalizedMessage());
            }
            WxAccountManager.this.onLoginFailed(ex);
        }
    }

    protected void onLoginFailed(ServerException ex) {
        // With no listener, the task is completed with false, matching the fallback in
        // onLoginFinish.
        if (mCallback != null) {
            mCallback.error(ex, false);
            mCallback = null;
        } else {
            CC.completeTask(false);
        }
    }

    private class AccessCallback implements Callback<JSONObject>, Callback.LoadingCallBack {

        @Override
        public void callback(JSONObject jo) {

            String accessToken = jo.optString("access_token");
            String openid = jo.optString("openid");
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openid)) {
                ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.wechat_request_auth_failed));

            } else {
                if (mAction == ACTION_LOGIN) {
                    doWxLogin(accessToken, openid);
                } else if (mAction == ACTION_BIND) {
                    doWxBind(accessToken, openid, 1, 0);
                } else if (mAction == ACTION_REPLACE) {
                    doWxBind(accessToken, openid, 1, 1);
                } else if (mAction == ACTION_FORCE_REPLACE) {
                    doWxBind(accessToken, openid, 1, 2);
                }
            }
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {
            ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.wechat_request_auth_failed));
        }

        @Override
        public String getLoadingMessage() {
            return Plugin.getPlugin(this).getContext().getString(R.string.wechat_request_auth);
        }
    }

    @Override
    public void doBind(Callback<Boolean> callback) {

        this.mCallback = callback;
        mAction = ACTION_BIND;
        sendAuthRequest();
    }

    @Override
    public void doReplace(Callback<Boolean> callback) {

        this.mCallback = callback;
        mAction = ACTION_REPLACE;

        // With a cached code the bind is posted at once with replace_type 1; otherwise a new
        // authorization runs and setWxAuthResult binds.
        if (!TextUtils.isEmpty(this.mAuthCode)) {
            doWxBind(mAuthCode, 1, 1);
        } else {
            sendAuthRequest();
        }
    }

    @Override
    public void doForceReplace(Callback<Boolean> callback) {

        this.mCallback = callback;
        mAction = ACTION_FORCE_REPLACE;

        // Same as doReplace, but with replace_type 2.
        if (!TextUtils.isEmpty(this.mAuthCode)) {
            doWxBind(mAuthCode, 1, 2);
        } else {
            sendAuthRequest();
        }
    }

    private void doWxBind(String token, String openid, int type, int replace_type) {
        this.doWxBind(token, openid, type, replace_type, this.loginCallback);
    }

    // 绑定微信
    private Callback.Cancelable doWxBind(String token, String openid, int type, int replace_type, SNSBaseCallback<EncryptUserInfo> loginCallback) {

        WxBindParam bindParam = new WxBindParam();
        bindParam.token = token;
        bindParam.type = type;
        bindParam.replace_type = replace_type;
        return CC.post(loginCallback, bindParam);
    }

    private void doWxBind(String code, int type, int replace_type) {
        this.doWxBind(code, type, replace_type, this.loginCallback);
    }

    // 绑定微信
    private Callback.Cancelable doWxBind(String code, int type, int replace_type, SNSBaseCallback<EncryptUserInfo> loginCallback) {

        // Sets code rather than token; type and replace_type are filled the same way as in the
        // token-based overload.
        WxBindParam bindParam = new WxBindParam();
        bindParam.code = code;
        bindParam.type = type;
        bindParam.replace_type = replace_type;
        return CC.post(loginCallback, bindParam);
    }

}
