/*
 * Request values for Alipay login via ws/pp/provider/login/alipay/; sign names code and mode,
 * while auto defaults to 1.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/login/alipay/?", sign = {"code", "mode"})
public class AlipayLoginParam implements ParamEntity {

    public String code;
    public int mode = 31;
    public int auto = 1;

}
