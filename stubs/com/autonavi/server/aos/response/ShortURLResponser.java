// Stand-in for the host app's answer of the short-URL service: {"code", "message", "url"}.
package com.autonavi.server.aos.response;

import org.json.JSONObject;

public class ShortURLResponser extends AbstractAOSResponser {

    /** Why no short URL was given; null when one was. */
    public String mErrorMsg;
    public String value_url;

    @Override
    public void parser(byte[] data) {
        JSONObject jo = parseHeader(data);
        if (isSuccessRequest()) {
            value_url = jo.optString("url");
        } else {
            mErrorMsg = getErrorDesc(errorCode);
        }
    }

    @Override
    public String getErrorDesc(int code) {
        return errorMessage;
    }
}
