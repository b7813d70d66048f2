/*
 * Holds the request fields for removing an account binding, sent to "ws/auth/remove-bind?" through
 * AosURLBuilder on the "aos_sns_url" host.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 解绑
 */
@URLBuilder.Path(url = "ws/auth/remove-bind?",
        builder = AosURLBuilder.class,
        host = "aos_sns_url")
public class UnbindParam implements ParamEntity {

    /** 解绑类型 */
    public String flag;

    public String check;
}
