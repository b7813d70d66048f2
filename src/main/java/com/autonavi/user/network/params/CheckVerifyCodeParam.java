/*
 * Request values for checking a code via ws/pp/verifycode/check/, carrying mobile, email,
 * code_type, apply and the code itself; sign names only code.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 校验验证码是否正确
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/verifycode/check/?", sign = "code")
public class CheckVerifyCodeParam implements ParamEntity{

    public String mobile;
    public String email;
    public int code_type;       //该值必须与验证码get请求中的code_type字段值一致 (如：注册-1，登录-2)
    public int apply = 0;       //是否标记验证码被使用 (当作最高权限验证时使用=0; 当作一般验证时使用=1)
    public String code;         //验证码
}
