/*
 * Request values for binding a mobile number via ws/pp/contact/bind/mobile/; sign names mobile and
 * code, leaving replace_type out.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/contact/bind/mobile/?", sign = {"mobile", "code"})
public class BindMobileParam implements ParamEntity {

    public String mobile;
    public String code;
    public int replace_type;
}
