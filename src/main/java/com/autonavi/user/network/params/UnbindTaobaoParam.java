/*
 * UnbindParam subtype for ws/pp/provider/unbind/taobao with empty sign; UnbindParamFactory returns
 * it for "4".
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/unbind/taobao?", sign = {})
public class UnbindTaobaoParam extends UnbindParam {

}
