/*
 * Request values for userid and password login via ws/pp/account/login/; it is built with
 * SnsURLBuilder, not AosURLBuilder, and sign names userid and password.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.sdk.http.app.builder.SnsURLBuilder;

/********  登录 */
@URLBuilder.Path(builder = SnsURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/account/login/?", sign = {"userid", "password"})
@SuppressWarnings("unused")
public class LoginParam implements ParamEntity {

    public int mode = 31;

    /**
     * 用户名
     */
    public String userid;
    /**
     * 密码
     */
    public String password;
}
