/*
 * Carries mode and jsessionid for the bind request whose path and host key are in the annotation,
 * which also names jsessionid as the signed field.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", sign = "jsessionid", url = "ws/auth/bind-wolehuo?")
public class WolehuoBindParam implements ParamEntity {

    public int mode = 1;

    public String jsessionid;
}
