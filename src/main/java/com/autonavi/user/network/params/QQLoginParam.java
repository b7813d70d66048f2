/*
 * Request values for QQ login via ws/pp/provider/login/qq; sign names token and mode, so code,
 * though a field here, is left out of sign.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/provider/login/qq?", sign = {"token", "mode"})
public class QQLoginParam implements ParamEntity {

    /**
     * code 返回参数
     * 1    请求字段不全
     * -100  绑定失败 token已注册
     */

    /**
     * 返回字段
     */
    public int mode = 31;
    /**
     * 返回的第三方code
     */
    public String code;
    /**
     * qq令牌
     */
    public String token;
}
