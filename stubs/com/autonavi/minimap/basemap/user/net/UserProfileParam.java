// Stand-in for the host app's request of the user's profile (mode: the bit mask of the parts wanted, see com.autonavi.user.Constants).
package com.autonavi.minimap.basemap.user.net;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/account/profile/get/?")
public class UserProfileParam implements ParamEntity {
    public int mode;
}
