// Stand-in for the host app's parser of AOS answers: reads the header ("code" into errorCode, "message" into errorMessage); subclasses read the rest.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public abstract class AbstractAOSResponser {
    /** The answer's code; 1 is success. */
    public int errorCode;
    protected String errorMessage;

    public abstract void parser(byte[] data) throws UnsupportedEncodingException, JSONException;

    /** Text of an error code for the user. */
    public abstract String getErrorDesc(int code);

    public boolean isSuccessRequest() {
        return errorCode == 1;
    }

    /** Reads the header of the answer and returns the whole answer. */
    public JSONObject parseHeader(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            errorCode = json.optInt("code");
            errorMessage = json.optString("message");
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException("the answer is not JSON", e);
        }
    }
}
