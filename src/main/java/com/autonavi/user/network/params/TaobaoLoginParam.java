/*
 * Request values for Taobao login via ws/pp/provider/login/taobao; sign names token and mode, and
 * key has a preset value that sign does not name.
 */
package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/provider/login/taobao?", sign = {"token", "mode"})
public class TaobaoLoginParam implements ParamEntity {

    public String token;
    public int mode = 31;
    public String key = "YOUR_TAOBAO_APP_KEY";

}
