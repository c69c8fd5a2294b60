/*
 * Decides whether a live channel is blocked and, if it is, rewrites the playback object to an
 * error url with a message. The object is reached only through reflection: getContextValue for
 * "st" and "cid", the public fields url and originalUrl, and putExtraInfo. Each helper swallows
 * any Throwable and returns false or null. isCopyrightBlocked checks liveness, reads the channel
 * id, reuses a recent entry from a static per-channel cache stamped with server time, and
 * otherwise queries a status endpoint and caches the outcome.
 */
package com.belnovio.p2pplayer;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CopyrightChecker {
    // Channel status results keyed by channel id
    private static Map<String, ParseResult> cache = new HashMap<>();

    private static boolean isEnabled() {
        return true;
    }

    /**
     * A channel counts as live only when getContextValue("st") returns exactly the String "live";
     * a missing method, a thrown error or any other value gives false.
     */
    public static boolean isLiveChannel(Object obj) {
        boolean bIsLive = false;
        Object urlRecord = obj;
        if (urlRecord != null) {
            try {
                Object st = urlRecord.getClass().getMethod("getContextValue", new Class[]{String.class}).invoke(urlRecord, new Object[]{"st"});
                if (st != null && (st instanceof String) && TextUtils.equals("live", (String) st)) {
                    bIsLive = true;
                }
            } catch (Throwable th) {
                bIsLive = false;
            }
        }
        return bIsLive;
    }

    /**
     * Writes through a public field named url on the object's class; returns false if the field is
     * absent, not accessible or cannot take a String.
     */
    public static boolean setUrl(Object obj, String url) {
        boolean ret = false;
        if (obj != null) {
            try {
                obj.getClass().getField("url").set(obj, url);
                ret = true;
            } catch (Throwable th) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean putExtra(Object obj, String name, String value) {
        boolean ret = false;
        // Null objects and empty names or values skip the reflective call entirely and report
        // false.
        if (obj != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            try {
                obj.getClass().getMethod("putExtraInfo", new Class[]{String.class, String.class}).invoke(obj, new Object[]{name, value});
                ret = true;
            } catch (Throwable th) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean isCopyrightBlocked(Object obj) {
        boolean bBlocked = false;
        // Objects that are not live, including null, are never blocked and never cause a network
        // request.
        boolean isLive = isLiveChannel(obj);
        try {
            if (isLive) {
                Object cid = obj.getClass().getMethod("getContextValue", new Class[]{String.class}).invoke(obj, new Object[]{"cid"});
                if (cid != null && (cid instanceof String)) {
                    String cachekey = (String) cid;
                    ParseResult result = (ParseResult) cache.get(cachekey);
                    // Both the stored stamp and the current one come from
                    // NetworkTime.getServerTime(), so the age is measured on one clock; for
                    // example, an entry stored at 1000 is reused at 1059 and refetched at 1060.
                    long ts = NetworkTime.getServerTime();
                    // A cached status is reused for less than 60 seconds
                    if (result != null && ts - result.timestamp < 60) {
                        // A cached block applies the error url and its stored message again,
                        // because each call may be handed a fresh object.
                        if (result.result) {
                            setUrl(obj, "error://MoliCopyright");
                            putExtra(obj, "errorMessage", result.message);
                        }
                        bBlocked = result.result;
                    } else {
                        String url = "http://api.tv.example/live/ChannelStatus.aspx?channel=" + cachekey;
                        // Any network or JSON failure jumps to the outer catch, which reports the
                        // channel as not blocked and leaves the cache unchanged.
                        JSONObject json = new JSONObject(HttpUtil.get(url, null, false));
                        String msg;
                        // Only a status of exactly 1 blocks; a missing status defaults to -1 and
                        // counts as open.
                        if (json.optInt("status", -1) == 1) {
                            msg = json.optString("msg");
                            if (TextUtils.isEmpty(msg)) {
                                // Falls back to a fixed percent-encoded default message when the
                                // response carries none.
                                msg = Uri.decode("%E7%94%B1%E4%BA%8E%E7%89%88%E6%9D%83%E5%8E%9F%E5%9B%A0%E8%AF%A5%E9%A2%91%E9%81%93%E6%9A%82%E6%97%B6%E4%B8%8B%E7%BA%BF%EF%BC%8C%E7%A8%8D%E5%90%8E%E5%B0%86%E8%87%AA%E5%8A%A8%E6%81%A2%E5%A4%8D%EF%BC%81");
                            }
                            setUrl(obj, "error://MoliCopyright");
                            putExtra(obj, "errorMessage", msg);
                            bBlocked = true;
                        } else {
                            bBlocked = false;
                            msg = null;
                        }
                        try {
                            // Both outcomes are cached, so a channel found open is also not
                            // queried again within the window.
                            cache.put(cachekey, new ParseResult(bBlocked, ts, msg));
                        } catch (Throwable th) {
                        }
                    }
                }
            } else {
                bBlocked = false;
            }
        } catch (Throwable th2) {
            bBlocked = false;
        }
        return bBlocked;
    }

    /**
     * Returns null for a null object, or when the public originalUrl field cannot be read as a
     * String.
     */
    public static String getOriginalUrl(Object obj) {
        String oriUrl = null;
        try {
            if (obj != null) {
                oriUrl = (String) obj.getClass().getField("originalUrl").get(obj);
            }
        } catch (Throwable th) {
        }
        return oriUrl;
    }
}
