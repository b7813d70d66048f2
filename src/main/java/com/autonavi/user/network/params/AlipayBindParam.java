/*
 * Request values for binding an Alipay account via ws/pp/provider/bind/alipay/; sign names only
 * code.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/bind/alipay/?", sign = {"code"})
public class AlipayBindParam implements ParamEntity {

    // Values a caller may put in update_mode, which otherwise stays 0.
    public static final int UPDATE_MODE_AVATAR = 1;
    public static final int UPDATE_MODE_NICKNAME = 2;

    public int mode = 31;
    public String code;
    public int type;
    public int replace_type;

    public int update_mode;

}
