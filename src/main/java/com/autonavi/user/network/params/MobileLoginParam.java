/*
 * Request values for logging in with a mobile number and code via ws/pp/account/login/mobile/;
 * sign names mobile and code.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/account/login/mobile/?", sign = {"mobile", "code"})
public class MobileLoginParam implements ParamEntity {

    public int mode = 31;
    public String mobile;
    public String code;

}
