// Stand-in for the map app's short-URL service (ws/valueadded/shorturl): shortens an http(s) link and keeps it.
package com.autonavi.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class ShortUrlService implements AosServer.Service {
    /** Where the short links point: this machine. */
    private static final String SHORT_BASE = "http://127.0.0.1/s/";
    /** Code of a request without a valid long URL. */
    private static final int CODE_BAD_PARAM = 2;

    /** Short URL to long URL, as given out. */
    public static final Map<String, String> links = new LinkedHashMap<String, String>();

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies) throws JSONException {
        Object url = params.get("url");
        if (url == null || !String.valueOf(url).matches("https?://\\S+")) {
            return new JSONObject().put("code", CODE_BAD_PARAM).put("message", "invalid url: " + url);
        }
        String longUrl = String.valueOf(url);
        // the key is made from the long URL; the same link keeps its key, a clash takes the next one
        CRC32 crc = new CRC32();
        crc.update(longUrl.getBytes(StandardCharsets.UTF_8));
        long key = crc.getValue();
        String shortUrl = SHORT_BASE + Long.toString(key, 36);
        while (links.containsKey(shortUrl) && !links.get(shortUrl).equals(longUrl)) {
            shortUrl = SHORT_BASE + Long.toString(++key, 36);
        }
        links.put(shortUrl, longUrl);
        return new JSONObject().put("code", 1).put("message", "ok").put("url", shortUrl);
    }
}
