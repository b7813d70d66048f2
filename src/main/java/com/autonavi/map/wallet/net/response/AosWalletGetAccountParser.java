/*
 * Parses the reply that gives the Alipay account used for withdrawal. A code other than 1 is
 * thrown as a ServerException carrying the error message. Otherwise four body fields are copied
 * into the one entity that getAccount returns. getErrorDesc maps known error codes to local
 * message strings.
 */
package com.autonavi.map.wallet.net.response;

import com.autonavi.map.wallet.model.WalletGetAccountEntity;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.AbstractAOSResponser;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

import org.json.JSONObject;

/**
 * 获取提现用的支付宝账号信息
 */
public class AosWalletGetAccountParser extends AbstractAOSResponser {

    /**
     * Created with the parser, so getAccount never returns null. If parser threw, the entity stays
     * as freshly constructed.
     */
    private WalletGetAccountEntity account = new WalletGetAccountEntity();

    @Override
    public void parser(byte[] data) {
        JSONObject jo = super.parseHeader(data);
        // Only error code 1 counts as success; any other code throws before the body is parsed.
        if (errorCode != 1) {
            throw new ServerException(errorCode, errorMessage);
        }
        // The opt readers give "" for a missing string and false for a missing boolean, so a reply
        // without certified reads as not certified.
        account.alipay_name = jo.optString("alipay_name");
        account.alipay_account = jo.optString("alipay_account");
        account.certified = jo.optBoolean("certified");
        account.result = jo.optBoolean("result");
    }

    public WalletGetAccountEntity getAccount() {
        return account;
    }

    @Override
    public String getErrorDesc(int errorCode) {
        // Codes 0, 2, 3 and 4 share one generic failure text. Any code not listed leaves
        // errorMessage as it was and returns it unchanged.
        switch (errorCode) {
            case 0:
            case 2:
            case 3:
            case 4:
                this.errorMessage = ResUtil.getString(R.string.wallet_repuest_fail);
                break;
            case 14:
                this.errorMessage = ResUtil.getString(R.string.wallet_relogin);
                break;
            case 24:
                this.errorMessage = ResUtil.getString(R.string.authorization_expires_desc);
                break;
            case 59:
                this.errorMessage = ResUtil.getString(R.string.exception_wallet_taobao_unbind);
                break;
            default:
                break;
        }
        return this.errorMessage;
    }
}
