/*
 * Describes the wallet amount request, which carries no fields, so path, host and an empty signing
 * list all come from the annotation.
 */
package com.autonavi.map.wallet.net.param;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.app.builder.SnsURLBuilder;

@URLBuilder.Path(builder = SnsURLBuilder.class, url = "ws/wallet/amount/?", host = "aos_sns_url", sign = {})
public class WalletInfoParam implements ParamEntity {
}
