/*
 * Request values for binding an email address via ws/pp/contact/bind/email/; sign names email and
 * code, and replace_type defaults to 0.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/contact/bind/email/?", sign = {"email", "code"})
public class BindEmailParam implements ParamEntity {

    public String email;
    public String code;
    public int replace_type;

}
