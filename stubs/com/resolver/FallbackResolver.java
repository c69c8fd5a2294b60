// Stand-in for the vendor's signing library: the URL with the client address and the time added
// as query parameters.
package com.resolver;

public class FallbackResolver {
    public static String resolve(String url, String key, String ip, long time) {
        return url + (url.contains("?") ? "&" : "?") + "ip=" + ip + "&time=" + time;
    }
}
