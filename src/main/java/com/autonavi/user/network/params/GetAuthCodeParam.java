package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * code_type and target_type are Strings, so codes such as 1 or 2 are passed as text.
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/verifycode/get?", sign = {"code_type", "target_type", "target_value"})
public class GetAuthCodeParam implements ParamEntity {

    public int mode = 1;//  返回字段
    public String code_type;// 验证码类型 1-注册 2-登录 3-激活 4-绑定 5-回退 8-修改　
    public String target_type;// 接收方式 2-手机 3-邮箱
    public String target_value;// 联系方式
    public int skip_new = 0;
}
