// Stand-in for the Letv CDE engine (native, not served by any registry): start() links it once a
// context is set; a live play URL is asked of the local proxy's /gslb.
package com.letv.pp.service;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class LeService {
    public static Context mContext = null;
    private static final LeService instance = new LeService();

    public static LeService getInstance() {
        return instance;
    }

    public void start() {
        if (mContext != null) {
            CdeService.initLink = 0;
        }
    }

    public static String getTvlivePlayUrl(String url, String proxy) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL("http://" + proxy + "/gslb?" + Uri.parse(url).getEncodedQuery()).openConnection();
            try (InputStream is = con.getInputStream()) {
                String location = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).optString("location");
                return location.isEmpty() ? null : location;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
