/*
 * LoginManager for Taobao accounts. doLogin, doGetAccessToken and doBind open TaobaoAuthFragment
 * as a task, and doReplace and doForceReplace reuse the bind flow. doTaoBaoLogin and doBindTaobao
 * send a top token to the server through CC.get and end the running task with
 * CC.completeTask(true) on success. Both first record the token in a static field, which
 * doGetAccessToken returns after its auth task finishes.
 */
package com.autonavi.user.controller;

import android.content.Intent;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.msgbox.MessageBoxManager;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.network.params.TaobaoBindParam;
import com.autonavi.user.network.params.TaobaoLoginParam;
import com.autonavi.user.page.TaobaoAuthFragment;

public class TaoBaoLoginManager implements LoginManager {

    /**
     * Shared by all instances and holds the last token passed to doTaoBaoLogin or doBindTaobao. It
     * is null until one of them runs.
     */
    private static String token;

    @Override
    public void doLogin(final Callback<Boolean> callback) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The "login" flag separates this flow from doGetAccessToken, which passes an empty
        // bundle.
        bundle.putBoolean("login", true);
        CC.startTask(TaobaoAuthFragment.class, bundle, callback);
    }

    @Override
    public void doGetAccessToken(final Callback<String> callback) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        CC.startTask(TaobaoAuthFragment.class, bundle, new Callback<Boolean>() {

            @Override
            public void callback(Boolean value) {
                if (callback != null) {
                    callback.callback(token);
                }
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                if (callback != null) {
                    callback.error(ex, isCallbackError);
                }
            }

        });
    }

    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void doBind(Callback<Boolean> callback) {
        CC.startTask(TaobaoAuthFragment.class, callback);
    }

    @Override
    public void doReplace(Callback<Boolean> callback) {
        doBind(callback);
    }

    @Override
    public void doForceReplace(Callback<Boolean> callback) {
        doBind(callback);
    }
    public void doTaoBaoLogin(String topToken) {
        TaobaoLoginParam param = new TaobaoLoginParam();
        param.token = topToken;
        // Stored before the request, so doGetAccessToken sees it even if the login later fails.
        token = topToken;
        CC.get(loginCallback, param);
    }

    public void doBindTaobao(String topToken) {
        TaobaoBindParam param = new TaobaoBindParam();
        param.token = topToken;
        token = topToken;
        CC.get(new SNSBaseCallback<EncryptUserInfo>() {
            @Callback.Loading
            @URLBuilder.ResultProperty(parser = PersonParser.class, value = "profile")
            @Override
            public void callback(EncryptUserInfo result) {
                ToastHelper.showToast(CC.Ext.getPlugin(TaoBaoLoginManager.this).getContext().getString(R.string.bind_ok));
                CC.completeTask(true);
            }

            @ServerException.ExceptionType(value = SNSException.class)
            @Override
            public void error(ServerException ex) {
                super.error(ex);
                // Error code 30 gets only the base class handling; every other code also shows its
                // message.
                if (ex.getCode() != 30) {
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }
            }
        },param);

    }

    /**
     * One shared callback instance serves every doTaoBaoLogin request.
     */
    protected final LoginCallback loginCallback = new LoginCallback();

    protected class LoginCallback extends SNSBaseCallback<EncryptUserInfo> {
        @Callback.Loading
        @URLBuilder.ResultProperty(parser = PersonParser.class, value = "profile")
        @Override
        public void callback(EncryptUserInfo result) {
            // Listeners are notified before the result is checked, so they hear of a failed (null)
            // login too.
            PersonInfoManager.getInstance().notifyAccountInfoChange();
            if (result != null) {
                ToastHelper.showToast("登录成功");
                // Marks the "taobaoLogin" message box entry as read only after a successful login.
                MessageBoxManager.INSTANCE.setRead(new String[]{"taobaoLogin"});
                CC.completeTask(true);
            } else {
                ToastHelper.showToast("登录失败");
            }
        }

        @ServerException.ExceptionType(value = SNSException.class)
        @Override
        public void error(ServerException ex) {
            // Only shows the error; the auth task is not completed here.
            ToastHelper.showToast(ex.getLocalizedMessage());
        }
    }


}
