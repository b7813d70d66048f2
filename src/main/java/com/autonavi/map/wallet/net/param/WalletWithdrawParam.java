/*
 * Describes a wallet cash-out request whose annotation signs its two fields, type and top_token,
 * and whose token starts empty until a caller assigns one.
 */
package com.autonavi.map.wallet.net.param;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.app.builder.SnsURLBuilder;

@URLBuilder.Path(builder = SnsURLBuilder.class, url = "ws/wallet/cashout/request/?", host = "aos_sns_url", sign = {"type", "top_token"})
public class WalletWithdrawParam implements ParamEntity {
    public String type = "1";
    public String top_token = "";

}
