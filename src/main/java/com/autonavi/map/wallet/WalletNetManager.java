/*
 * Starts the wallet's network requests through CC.get and hands back a Cancelable for each. Four
 * methods build a request param and wrap the caller's parser and listener in a
 * WalletRequestCallback. That wrapper carries a loading message read from the plugin's string
 * resources, parses the returned bytes and routes success or failure. getBillStatementList
 * differs: it passes the caller's JSON callback straight through and only logs the request fields.
 */
package com.autonavi.map.wallet;

import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.Logs;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.wallet.net.param.WalletGetAccountParam;
import com.autonavi.map.wallet.net.param.WalletInfoParam;
import com.autonavi.map.wallet.net.param.WalletTradeListParam;
import com.autonavi.map.wallet.net.param.WalletWithdrawParam;
import com.autonavi.map.wallet.net.response.AosWalletGetAccountParser;
import com.autonavi.map.wallet.net.response.AosWalletParser;
import com.autonavi.map.wallet.net.response.AosWalletTradeListParser;
import com.autonavi.map.wallet.net.response.AosWalletWithdrawParser;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;
import com.autonavi.user.network.params.BillStatementListRequestParam;

import org.json.JSONObject;

public class WalletNetManager {
    public static Callback.Cancelable getWalletInfo(AosWalletParser responser, Callback<AosWalletParser> listener, NodeFragment page) {
        WalletInfoParam param = new WalletInfoParam();
        // prepare() fills this same parser instance and passes it to the listener, so two requests
        // sharing one parser write into the same object.
        WalletRequestCallback<AosWalletParser> requestCallback = new WalletRequestCallback<>(responser, listener);
        requestCallback.setLoadingMessage(Plugin.getPlugin(WalletNetManager.class).getContext().getString(R.string.wallet_search_info));
        // Only this request binds a page; the wrapper exposes it through getPage(), and the other
        // requests leave it null.
        requestCallback.setBindpage(page);
        return CC.get(requestCallback, param);
    }

    public static Callback.Cancelable getTradeList(AosWalletTradeListParser responser, Callback<AosWalletTradeListParser> listener, int page) {
        WalletTradeListParam param = new WalletTradeListParam();
        // page is passed unchanged as pagenum; no range check happens here.
        param.pagenum = page;
        WalletRequestCallback<AosWalletTradeListParser> requestCallback = new WalletRequestCallback<>(responser, listener);
        requestCallback.setLoadingMessage(Plugin.getPlugin(WalletNetManager.class).getContext().getString(R.string.wallet_search_deal));
        return CC.get(requestCallback, param);
    }

    public static Callback.Cancelable withDraw(AosWalletWithdrawParser responser, Callback<AosWalletWithdrawParser> listener, String token) {
        WalletWithdrawParam param = new WalletWithdrawParam();
        // A null or empty token leaves type and top_token at whatever the param class sets by
        // default; only a non-empty token switches to type "2".
        if (!TextUtils.isEmpty(token)) {
            param.type = "2";
            param.top_token = token;
        }
        WalletRequestCallback<AosWalletWithdrawParser> requestCallback = new WalletRequestCallback<>(responser, listener);
        requestCallback.setLoadingMessage(Plugin.getPlugin(WalletNetManager.class).getContext().getString(R.string.wallet_withdraw_request));
        return CC.get(requestCallback, param);
    }

    public static Callback.Cancelable getAccount(AosWalletGetAccountParser responser, Callback<AosWalletGetAccountParser> listener, String token) {
        WalletGetAccountParam param = new WalletGetAccountParam();
        // Unlike withDraw, this tests only for null: an empty string still selects type "1" and is
        // sent as top_token.
        if (token == null) {
            param.type = "0";
        } else {
            param.type = "1";
            param.top_token = token;
        }
        WalletRequestCallback<AosWalletGetAccountParser> requestCallback = new WalletRequestCallback<>(responser, listener);
        requestCallback.setLoadingMessage(Plugin.getPlugin(WalletNetManager.class).getContext().getString(R.string.wallet_get_user_info));
        return CC.get(requestCallback, param);
    }

    /**
     * No WalletRequestCallback is used here, so there is no loading message, parsing or error
     * toast; the raw JSONObject result and any error go directly to callback.
     */
    public static Callback.Cancelable getBillStatementList(Callback<JSONObject> callback, int page, int status, String sourceID, String sourceMD5) {
        BillStatementListRequestParam request = new BillStatementListRequestParam(page, status, sourceID, sourceMD5);
        // Builds one debug line per argument under the WalletBillFragment tag; a null sourceID or
        // sourceMD5 prints as null.
        String msg = "Sending request:";
        msg = msg + "\npage: " + page;
        msg = msg + "\nstatus: " + status;
        msg = msg + "\nsourceID: " + sourceID;
        msg = msg + "\nsourceMD5: " + sourceMD5;
        Logs.d("WalletBillFragment", msg);
        return CC.get(callback, request);
    }
}
