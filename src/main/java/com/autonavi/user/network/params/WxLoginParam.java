package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * The return gender codes below run 0 to 2, while ModifyUserInfoParam sends 1 to 3 for secret,
 * male and female. Values cannot be copied across unchanged.
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/provider/login/weixin?", sign = {"code", "mode"})
public class WxLoginParam implements ParamEntity {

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
    // This is signed together with mode.
    public String code;
    // Not in sign; only code and mode are listed.
    public String token; // 微信令牌
}
