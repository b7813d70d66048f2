/*
 * Holds the type and top_token request values, empty by default, for the get-alipay-info endpoint,
 * whose URL SnsURLBuilder builds from the annotation.
 */
package com.autonavi.map.wallet.net.param;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.app.builder.SnsURLBuilder;

@URLBuilder.Path(builder = SnsURLBuilder.class, host = "aos_sns_url", sign = {}, url = "ws/auth/get-alipay-info/?")
public class WalletGetAccountParam implements ParamEntity {
    public String type = "";
    public String top_token = "";


}
