// Stand-in for the WeChat SDK's factory of API objects; the API object also plays the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Imitates the WeChat SDK's API object without ever reaching WeChat. The real SDK hands each
 * request to the WeChat app, but here sendReq only checks that the WeChat package is installed. It
 * then starts the app's own WXEntryActivity with an answer that always reports success, and
 * handleIntent reads that answer back.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    /**
     * WeChat counts as installed when its package is. A request is answered as a user who accepts
     * would: WeChat starts the app's <package>.wxapi.WXEntryActivity with the answer.
     */
    static class WXApi implements IWXAPI {
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        /** Meta-data of the WeChat app that gives its SDK level. */
        private static final String SDK_LEVEL_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
        private static final String EXTRA_COMMAND = "_wxapi_command_type";
        private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
        private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
        private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
        private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
        private static final int COMMAND_AUTH = 1;
        private static final int COMMAND_SEND_MESSAGE = 2;

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                return info.metaData == null ? 0 : info.metaData.getInt(SDK_LEVEL_KEY, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean openWXApp() {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
            if (launch == null) {
                return false;
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                answer.putExtra(EXTRA_COMMAND, COMMAND_AUTH);
                // A real sign-in code comes from WeChat, but this one is only a hash of app id,
                // scope and state, so the same request always gives the same code.
                answer.putExtra(EXTRA_AUTH_STATE, auth.state);
                // the code stands for the WeChat user of this device signing in to this app
                answer.putExtra(EXTRA_AUTH_CODE, Integer.toHexString((appId + "|" + auth.scope + "|" + auth.state).hashCode()));
            } else {
                answer.putExtra(EXTRA_COMMAND, COMMAND_SEND_MESSAGE);
            }
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            int command = intent.getIntExtra(EXTRA_COMMAND, 0);
            if (command == COMMAND_AUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                resp = auth;
            } else if (command == COMMAND_SEND_MESSAGE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
