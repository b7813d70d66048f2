package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;

/**
 * 解绑支付宝
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/unbind/alipay?", sign = {})
public class UnbindAlipayParam extends UnbindParam {

}
