/*
 * Request values for checking a reset-password code via ws/auth/check-resetpassword-code/; sign
 * names relater and code.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 校验信息
 * <p/>
 * url           : ws/auth/check-resetpassword-code/?
 * 请求参数：
 * 1  mode(int)
 * 2  relater(string)     邮箱或手机号
 * 3  code(string)        验证码
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/auth/check-resetpassword-code/?",
        sign = {"relater", "code"})
public class VerifyCodeParam implements ParamEntity {

    // Starts at 1, whereas the login and bind entities default mode to 31.
    public int mode = 1;
    public String relater;
    public String code;

}
