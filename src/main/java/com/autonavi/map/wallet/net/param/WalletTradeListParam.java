/*
 * Describes a paged request for the wallet trade log, whose two public fields hold the page number
 * and page size.
 */
package com.autonavi.map.wallet.net.param;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.app.builder.SnsURLBuilder;

@URLBuilder.Path(builder = SnsURLBuilder.class, url = "ws/wallet/tradelog/list/?", host = "aos_sns_url", sign = {})
public class WalletTradeListParam implements ParamEntity {
    // With no changes, this asks for page 1 with 20 entries per page.
    public int pagenum = 1;
    public int pagesize = 20;
}
