package com.belnovio.p2pplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkTime {

    /**
     * Returns seconds, not milliseconds. If the request fails, the body is not JSON, or "stime" is
     * missing or not positive, the local clock in seconds is returned instead.
     */
    public static long getServerTime() {
        long t = -1;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Connection", "close");
        // Local seconds, sent as the timestamp parameter and kept as the fallback.
        long at = System.currentTimeMillis() / 1000;
        String url = String.format("http://api.letv.com/time?timestamp=%s", at);
        // With the flag false, a default User-Agent is added. Connection is already set here, so
        // no second one is added.
        String response = HttpUtil.get(url, headers, false);
        if (response != null && response.length() > 0) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-numeric "stime" throws JSONException and falls back to the
                // local clock.
                t = json.getLong("stime");
            } catch (JSONException e) {
                e.printStackTrace();
                t = -1;
            }
        }
        if (t <= 0)
            t = at;
        return t;
    }

    /**
     * The server time now, in the given SimpleDateFormat pattern and the default time zone.
     */
    public static String formatNow(String pattern) {
        // Times 1000 because getServerTime gives seconds; 1500000000 becomes 1500000000000 ms.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(getServerTime() * 1000));
    }
}
