/*
 * UnbindParam subtype for ws/pp/provider/unbind/qq with empty sign; UnbindParamFactory returns it
 * for "8".
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/unbind/qq?", sign = {})
public class UnbindQQParam extends UnbindParam {

}
