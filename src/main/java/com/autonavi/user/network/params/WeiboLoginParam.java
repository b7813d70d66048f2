package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 新浪登录
 * <p/>
 * url      : ws/pp/provider/login/weibo?
 * result   : 新浪微博登录结果
 * 请求参数
 * 1  mode(int)        :  返回字段 31  默认所有字段
 * 2  token(string)    :  新浪微博令牌
 * <p/>
 * 返回参数
 * -100  绑定失败 token已注册
 * 1  请求字段不全
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/login/weibo?", sign = {"token", "mode"})
public class WeiboLoginParam implements ParamEntity {
    // Both mode and token are in sign, so renaming either field means editing the annotation.
    public int mode = 31;
    /**
     * 新浪微博令牌
     */
    public String token;

}
