package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;

/**
 * 解除绑定微博
 */

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/unbind/weibo?", sign = {})
public class UnbindWeiboParam extends UnbindParam {

}
