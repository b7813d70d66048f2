// Stand-in for the host app's common requests: the gold (points) a user earns for a share.
package com.autonavi.map.manger;

import android.content.Context;

import com.autonavi.common.CC;
import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;
import com.autonavi.user.network.SNSBaseCallback;

import org.json.JSONObject;

public class CommonRequestManager {

    public CommonRequestManager(Context context) {
    }

    /** Credits the signed-in user for a share made at time (Unix seconds) from the page fromId. */
    public void doAddGold(String time, String fromId, SNSBaseCallback<JSONObject> callback) {
        AddGoldParam param = new AddGoldParam();
        param.time = time;
        param.fromid = fromId;
        CC.post(callback, param);
    }

    @URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/pp/gold/add?", sign = {"time", "fromid"})
    public static class AddGoldParam implements ParamEntity {
        public String time;
        public String fromid;
    }
}
