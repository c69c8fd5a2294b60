package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the stream locations out of a GSLB answer.
 */
final class M3u8UrlResolver {

    /**
     * The location of each nodelist entry, else the top location; null when there is none or the
     * request fails.
     */
    static List resolveLocations(String gslbUrl) {
        List<String> urls = new ArrayList<String>();
        try {
            // A failed request or a body that is not JSON throws here, and the catch turns it into
            // null.
            JSONObject json = new JSONObject(HttpUtil.get(gslbUrl, null, false));
            JSONArray nodes = json.optJSONArray("nodelist");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                String location = nodes.getJSONObject(i).optString("location");
                if (!TextUtils.isEmpty(location))
                    urls.add(location);
            }
            // The top-level location is used only when no nodelist entry gave one.
            if (urls.isEmpty() && !TextUtils.isEmpty(json.optString("location")))
                urls.add(json.optString("location"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get null, never an empty list.
        return urls.isEmpty() ? null : urls;
    }
}
