/*
 * Empty request entity for ws/pp/account/logout/; it has no fields and its annotation gives no
 * sign list.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/account/logout/")
public class LogoutParam implements ParamEntity {
}
