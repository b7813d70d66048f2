/*
 * Runs login and binding through an authorization dialog. doLogin, doBind, doReplace and
 * doForceReplace send the code the dialog returns as jsessionid in a login or bind request, and
 * doGetAccessToken hands it straight to its caller. Login and bind share mCallback, so a new call
 * replaces the callback of one still pending. After a successful login, loginFinish may open the
 * mobile-binding page before reporting. The result then goes to mCallback, or completes the
 * current CC task when no callback is set.
 */
package com.autonavi.user.controller;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.text.TextUtils;

import com.autonavi.common.Account.AccountType;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.Callback.Cancelable;
import com.autonavi.common.Callback.Loading;
import com.autonavi.common.URLBuilder.ResultProperty;
import com.autonavi.common.utils.CommonUtils;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.sdk.http.app.ServerException.ExceptionType;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.WolehuoBindParam;
import com.autonavi.user.network.params.WolehuoLoginParam;
import com.autonavi.user.page.BindFragment;
import com.autonavi.user.page.dialog.WoLeHuoAuthDialog;
import com.autonavi.user.page.dialog.WoLeHuoAuthDialog.WoLeHuoAuthorizeListener;
import com.autonavi.user.util.UserSharePreference;
import com.autonavi.user.util.UserSharePreference.SharePreferenceName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoLeHuoLoginManager implements LoginManager {
    /**
     * The single instance in loginCallback handles every login response, and its annotations ask
     * for the profile field to be parsed with PersonParser.
     */
    protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {

        @Override
        @Loading
        @ResultProperty(parser = PersonParser.class, value = "profile")
        public void callback(EncryptUserInfo result) {
            // loginFinish ignores the code and message arguments, so only the true value matters
            // here.
            loginFinish(true, 1, "登录成功");
        }

        @Override
        @ExceptionType(SNSException.class)
        public void error(final ServerException ex) {
            // The server message is shown, then the error goes to mCallback, or with none set the
            // CC task is completed as failed, as onLoginFinish does.
            ToastHelper.showToast(ex.getLocalizedMessage());
            onLoginFailed(ex);
        }
    }

    protected final LoginCallback loginCallback = new LoginCallback();
    public static final String TOAST_WOLEHUO_AUTH_ERROR = "获取授权失败，请稍后重试";

    private Callback<Boolean> mCallback;
    /**
     * The dialog is shown on the top activity, and its dismiss listener is empty. Results
     * therefore reach the caller only through listener.onFinish.
     */
    private void doSdkLogin(final WoLeHuoAuthorizeListener listener) {
        final WoLeHuoAuthDialog wolehuoAuthDialog = new WoLeHuoAuthDialog(CC.getTopActivity(), listener);
        wolehuoAuthDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        wolehuoAuthDialog.show();
    }

    /**
     * This is the success path. With no caller callback, the outcome completes the current CC task
     * instead.
     */
    private void onLoginFinish(boolean result) {
        if (mCallback != null){
            mCallback.callback(result);
        }else {
            CC.completeTask(result);
        }
    }

    @Override
    public void doLogin(final Callback<Boolean> callback) {
        // The callback is stored before the dialog opens so that LoginCallback and loginFinish can
        // reach it when the response arrives.
        mCallback = callback;
        doSdkLogin(new WoLeHuoAuthorizeListener() {
            @Override
            public void onFinish(String code) {
                // A null or empty code only shows a toast, and the login request below is still
                // sent with that code.
                if (null == code || TextUtils.isEmpty(code)) {
                    ToastHelper.showLongToast(TOAST_WOLEHUO_AUTH_ERROR);
                }
                doWoLehuoLogin(code);
            }
        });
    }

    @Override
    public void doGetAccessToken(final Callback<String> callback) {
        doSdkLogin(new WoLeHuoAuthorizeListener() {
            @Override
            public void onFinish(String code) {
                if (null == code || TextUtils.isEmpty(code)) {
                    ToastHelper.showLongToast(TOAST_WOLEHUO_AUTH_ERROR);
                }
                // The caller receives the code even when it is null or empty, after the toast.
                callback.callback(code);
            }
        });
    }

    /**
     * The dialog returns its code through the listener, so activity results need no handling here.
     */
    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void doBind(Callback<Boolean> callback) {
        mCallback = callback;
        doSdkLogin(new WoLeHuoAuthorizeListener() {
            @Override
            public void onFinish(String code) {
                // Unlike login, binding sends the code without checking it for null or empty.
                doBindWolehuo(code);
            }
        });
    }

    @Override
    public void doReplace(Callback<Boolean> callback) {
        // Replacing and force-replacing both run the same bind flow as doBind.
        doBind(callback);
    }

    @Override
    public void doForceReplace(Callback<Boolean> callback) {
        doBind(callback);
    }

    /**
     * This builds the login parameters and issues the request through CC.get. The caller below
     * discards the returned Cancelable.
     */
    private Cancelable doWoLeHuoLogin(final String jsessionid, final SNSBaseCallback<EncryptUserInfo> callback) {
        WolehuoLoginParam param = new WolehuoLoginParam();
        param.jsessionid = jsessionid;
        return CC.get(callback, param);
    }

    private void doWoLehuoLogin(String code) {
        doWoLeHuoLogin(code, loginCallback);
    }

    private Cancelable doBindWoLeHuo(final String jsessionid, final SNSBaseCallback<EncryptUserInfo> callback) {
        WolehuoBindParam param = new WolehuoBindParam();
        param.jsessionid = jsessionid;
        return CC.get(callback, param);
    }

    private void doBindWolehuo(String code) {
        doBindWoLeHuo(code, new SNSBaseCallback<EncryptUserInfo>() {

            @Override
            @Loading
            @ResultProperty(parser = PersonParser.class, value = "profile")
            public void callback(final EncryptUserInfo result) {
                ToastHelper.showToast(CC.Ext.getPlugin(WoLeHuoLoginManager.this).getContext().getString(R.string.bind_ok));
                // Unlike onLoginFinish, there is no CC.completeTask fallback, so a bind with no
                // callback only shows the toast.
                if (mCallback != null) {
                    mCallback.callback(true);
                }
            }

            @Override
            @ExceptionType(SNSException.class)
            public void error(final ServerException ex) {
                super.error(ex);
                // Errors with code 30 skip the toast, but mCallback still receives the error.
                if (ex.getCode()!=30) {
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }
                if (mCallback != null) {
                    mCallback.error(ex, false);
                }
            }
        });
    }

    /**
     * With a callback set, the error is passed on without a retry flag. Otherwise the current CC
     * task completes as failed.
     */
    protected void onLoginFailed(ServerException ex) {
        if (mCallback != null){
            mCallback.error(ex, false);
        }else {
            CC.completeTask(false);
        }
    }

    /**
     * Account info is refreshed first so that the uid and bound mobile read next are current. Only
     * a successful login with a uid but no bound mobile can lead to the binding page.
     */
    private void loginFinish(boolean result, int errorcode, String errorMessage) {
        EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
        String bindingMobile = EncryptUserInfoHelper.getInst().getBindingmobile();
        String uid = EncryptUserInfoHelper.getInst().getUid();
        if(result && !TextUtils.isEmpty(uid) && TextUtils.isEmpty(bindingMobile)) {
            UserSharePreference userSharedPreference = new UserSharePreference(SharePreferenceName.user);
            // The stored value is a JSON array of objects, each holding a uid and the versionCode
            // at which binding was skipped.
            String json = userSharedPreference.getStringValue(UserSharePreference.SharePreferenceKeyEnum.uid_skip_bind_mobile, null);
            if(TextUtils.isEmpty(json))
                startBindFragment(result);
            else{
                try{
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i =0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        String uidValue = jsonObject.optString("uid");
                        int versionCode = jsonObject.optInt("versionCode");
                        // For example, an entry with versionCode 120 skips binding while the app
                        // version is 120, but at version 121 the binding page opens again.
                        if(uidValue.equals(uid) && versionCode >= CommonUtils.getAppVersionCode()){
                            onLoginFinish(result);
                            return;
                        }
                    }
                }catch(JSONException e){
                    // Unparseable JSON falls through to the binding page below.
                    e.printStackTrace();
                }
                // This is reached when no entry matched the uid at the current version, or when
                // parsing failed.
                startBindFragment(result);
            }
        }
        else{
            // Failed logins and users who already have a mobile bound finish directly, without the
            // binding page.
            onLoginFinish(result);
        }
    }

    /**
     * Whether the bind page reports success or error, the login finishes with the original login
     * result.
     */
    private void startBindFragment(final boolean result) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The page opens for the MOBILE type with an empty mobile number, and is_recommend_bind
        // carries the login result.
        bundle.putObject("type", AccountType.MOBILE);
        bundle.putBoolean("is_recommend_bind", result);
        bundle.putString("mobile", "");
        CC.startTask(BindFragment.class, bundle, new Callback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                onLoginFinish(result);
            }
            @Override
            public void error(Throwable throwable, boolean isCallbackError) {
                onLoginFinish(result);
            }
        });
    }
}
