/*
 * Parses the reply to a withdrawal request. A code other than 1 is thrown as a ServerException
 * carrying the error message. Otherwise the amount, user name, Alipay account and status are
 * copied into one entity held by the parser. getErrorDesc maps this request's error codes to local
 * message strings.
 */
package com.autonavi.map.wallet.net.response;

import com.autonavi.map.wallet.model.WalletWithdrawEntity;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.AbstractAOSResponser;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

import org.json.JSONObject;

/**
 * 提现请求的结果
 */
public class AosWalletWithdrawParser extends AbstractAOSResponser {

    /**
     * Created with the parser. Its fields are filled only when the reply's code is 1.
     */
    private WalletWithdrawEntity withdraw = new WalletWithdrawEntity();

    @Override
    public void parser(byte[] data) {
        JSONObject jo = super.parseHeader(data);
        // Only error code 1 counts as success; any other code throws before the body is parsed.
        if (errorCode != 1) {
            throw new ServerException(errorCode, errorMessage);
        }
        withdraw.amount = jo.optString("amount");
        withdraw.username = jo.optString("username");
        withdraw.alipay_account = jo.optString("alipay_account");
        // The amount stays a string as sent, while status is read as an int that defaults to 0
        // when missing.
        withdraw.status = jo.optInt("status");
    }

    @Override
    public String getErrorDesc(int errorCode) {
        // Codes are per request: here 5 means expired authorization, while the account parser uses
        // 24 for that. Codes 0, 2, 3 and 4 share the retry-later text, and any unlisted code
        // returns errorMessage unchanged.
        switch (errorCode) {
            case 0:
            case 2:
            case 3:
            case 4:
                this.errorMessage = ResUtil.getString(R.string.pls_retry_later);
                break;
            case 5:
                this.errorMessage = ResUtil.getString(R.string.authorization_expires_desc);
                break;
            case 14:
                this.errorMessage = ResUtil.getString(R.string.wallet_relogin);
                break;
            case 122:
                this.errorMessage = ResUtil.getString(R.string.organizing_taobao_data);
                break;
            case 123:
                this.errorMessage = ResUtil.getString(R.string.alipay_certification);
                break;
            case 144:
                this.errorMessage = ResUtil.getString(R.string.withdraw_reach_limit);
                break;
            default:
                break;
        }
        return this.errorMessage;
    }
}
