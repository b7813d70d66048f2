package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 绑定新浪微博请求参数
 * url      : ws/pp/provider/bind/weibo?
 * result   : 绑定结果
 * 请求参数
 * 1  mode(int)        :  返回字段 31  默认所有字段
 * 2  code(string)     :  如果要在微博个人资料中存头像,头像的地址(字段名assets.wb_avatar)，填写该值。并指明替换类型为0或2
 * 3  token(string)    :  新浪微博令牌
 * 4  type (int)       :  替换类型。0-初次绑定；1-不替换头像和昵称;2-替换头像,未填将不替换头像;
 * 5  replace_type(int):  覆盖类型 0-覆盖原头像,1-不覆盖原有头像, 2-保留原头像
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/provider/bind/weibo?", sign = {"code", "token"})
public class BindSinaParam implements ParamEntity {

    public int mode = 31;
    public String code;
    public String token;
    // The default 0 means first binding. Use 0 or 2 when code carries an avatar address.
    public int type = 0;
    // Left unset it is 0, which overwrites the existing avatar.
    public int replace_type;
}
