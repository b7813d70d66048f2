/*
 * Request values for changing the password via ws/pp/account/password/update; sign names both
 * oldpassword and newpassword, the only two fields.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 * 修改密码
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/account/password/update?", sign = {"oldpassword", "newpassword"})
public class ModifyPasswordParam implements ParamEntity {

    public String oldpassword;//旧密码
    public String newpassword;//新密码
}
