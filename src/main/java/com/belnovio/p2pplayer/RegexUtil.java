package com.belnovio.p2pplayer;

import android.net.Uri;
import android.provider.Settings;

import com.belnovio.android.util.Utility;
import com.belnovio.relay.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text matching and device helpers for the parsers.
 */
final class RegexUtil {

    /**
     * Group 1 of the first match; null for null content or no match.
     */
    static String find(String content, String regex) {
        return content == null ? null : UrlUtils.firstRegexGroup(content, regex);
    }

    /**
     * Group 1 of every match, in order.
     */
    static List<String> matchAll(String content, String regex) {
        List<String> list = new ArrayList<String>();
        if (content != null) {
            // Compiled on every call. The regex needs a capturing group, or group(1) throws
            // IndexOutOfBoundsException.
            Matcher m = Pattern.compile(regex).matcher(content);
            while (m.find())
                list.add(m.group(1));
        }
        // Never null; empty for null content or no match.
        return list;
    }

    /**
     * The text between the first begin and the next end after it; null when either is missing.
     */
    static String between(String content, String begin, String end) {
        if (content == null)
            return null;
        int s = content.indexOf(begin);
        if (s < 0)
            return null;
        // The end is searched only after begin, so between("a[b]c[d]", "[", "]") gives "b".
        s += begin.length();
        int e = content.indexOf(end, s);
        return e < 0 ? null : content.substring(s, e);
    }

    static String decode(String s) {
        try {
            // "+" becomes a space. A malformed % escape throws, and null is returned.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves url into the app's files folder under its last path segment. A file already there is
     * kept unless force.
     */
    static void download(String url, boolean force) throws Exception {
        // Only the last path segment names the file, so two urls ending in the same name share one
        // file.
        File file = new File(Utility.getContext().getFilesDir(), Uri.parse(url).getLastPathSegment());
        if (file.exists() && !force)
            return;
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream is = con.getInputStream(); FileOutputStream os = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1)
                os.write(buf, 0, n);
        } catch (Exception e) {
            // The partial file is removed, so a later call without force does not keep it as
            // complete.
            file.delete();
            throw e;
        } finally {
            con.disconnect();
        }
    }

    /**
     * This device's first non-loopback IPv4 address, or null.
     */
    static String getIp() {
        try {
            // The first match in the system's listing order wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                        return addr.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getDeviceId() {
        // Settings.Secure.ANDROID_ID, read through the app context.
        return Settings.Secure.getString(Utility.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
