/*
 * Request values for resetting a password via ws/pp/account/password/reset/; sign names code and
 * target_value but not password.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/account/password/reset/?",
        sign = {"code", "target_value"})
public class ResetPswParam implements ParamEntity {

    public String code; //验证码
    public String target_value; //手机或邮箱
    public String password; // 新密码

}
