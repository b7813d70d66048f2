/*
 * Request values for binding a QQ account via ws/pp/provider/bind/qq; sign names code and token.
 * The fields match those of BindSinaParam and WxBindParam, with type starting at 0 and
 * replace_type at 0 unless a caller sets it.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/provider/bind/qq?", sign = {"code", "token"})
public class QQBindParam implements ParamEntity {

    /**
     * 返回字段
     */
    public int mode = 31;
    /**
     * 如果要在qq个人资料中存头像,头像的地址(字段名assets.wb_avatar)，填写该值
     * 并指明替换类型为0或2
     */
    public String code;
    /**
     * qq令牌
     */
    public String token;
    /**
     * 替换类型。0-初次绑定；1-不替换头像和昵称;2-替换头像,未填将不替换头像;
     */
    public int type = 0;
    /**
     * 覆盖类型
     * 0-覆盖原头像,1-不覆盖原有头像
     * 2-保留原头像
     * 不填则保持原样
     */
    public int replace_type;
}
