/*
 * Request values for binding a Taobao account via ws/pp/provider/bind/taobao; sign names only
 * token, and type starts at 1.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/bind/taobao?", sign = {"token"})
public class TaobaoBindParam implements ParamEntity {

    // Values a caller may assign to update_mode, which starts at 0.
    public static final int UPDATE_MODE_AVATAR = 1;
    public static final int UPDATE_MODE_NICKNAME = 2;

    public int mode = 31;
    public String token;
    public String key = "YOUR_TAOBAO_APP_KEY";
    public int type = 1;

    public int update_mode = 0;

    public int replace_type;

}
