package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * The return gender codes listed below are 0 secret, 1 male, 2 female. ModifyUserInfoParam uses 1,
 * 2, 3 for the same values, so they cannot be copied across unchanged.
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/provider/bind/weixin?", sign = {"code"})
public class WxBindParam implements ParamEntity {

    /**
     * DATALIB返回字段：参考附录 field_id    type    说明
     * id              string              帐号
     * nickname        string，15          姓名，字母数字、中文15个
     * assets.avatar   string              头像
     * gender          int 0,1,2           性别保密0,男1,女2
     * birthday        date                生日
     * mobile          int、string         手机号当type：2-绑定时或者mobile_clean:1
     * 时为*号打帽模式
     * email           string              邮箱邮箱当type：3－绑定时，
     * 或者email_clean：1时为*号打帽模式
     * weibo           int、string         weibo当type：1-绑定时或者weibo_clean:1
     * 时为*号打帽模式
     * weixin          int、string         weixin当type：10-绑定时或者weixin_clean:1
     * 时为*号打帽模式
     * qq              int、string         qq当type：8-绑定时或者qq_clean:1
     * 时为*号打帽模式
     * alipay          int、string         alipay当type：9-绑定时或者alipay_clean:1
     * 时为*号打帽模式
     * register_lbs  	  json                ＞需要FLAG:register_lbs(adcode、city)
     */

    public int mode = 31; // 返回字段
    // This is the only signed field. token is not in sign, unlike BindSinaParam and QQBindParam,
    // which sign token.
    public String code;
    public String token; // 微信令牌
    public int type = 0;// 替换类型。0-初次绑定；1-不替换头像和昵称;2-替换头像,未填将不替换头像;
    // Left at 0 it overwrites the existing avatar; 1 or 2 keeps it.
    public int replace_type;// 覆盖类型 0-覆盖原头像,1-不覆盖原有头像, 2-保留原头像
}
