/*
 * Static helpers for HTTP GET and POST built on two stacks, Apache DefaultHttpClient and
 * HttpURLConnection, with every call creating its own client or connection. Most helpers pass
 * response bodies through readStream, which buffers the whole body and inflates or gunzips it
 * according to Content-Encoding. Most failures are printed and turned into null, false or an empty
 * string instead of being thrown. Shared static state holds a cached default user agent, the
 * WebView user agent that UserAgentLoader fills in on the UI thread for getUserAgent, and a saved
 * play URL. A CDN path reads domain groups from configuration and rewrites a URL into one variant
 * per domain.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpUtil {
    public static final String USER_AGENT_IPAD = "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1";
    public static final String USER_AGENT_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1";
    public static final String USER_AGENT_APPLE_CORE_MEDIA = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
    public static final String USER_AGENT_DOWNLOADER = "SuperNode Downloader/1.0.46";
    public static final String USER_AGENT_MSIE = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)";
    /**
     * Cached result of getDefaultUserAgent, filled on first use.
     */
    private static String defaultUserAgent = null;
    /**
     * Written by UserAgentLoader on the UI thread and read by getUserAgent; it stays null until
     * that loader has run.
     */
    static String webViewUserAgent = null;
    /**
     * Holds the last URL passed to savePlayUrl.
     */
    static String playUrl = null;


    /**
     * Delegates to fetchCookie with the same null and empty-string results.
     */
    public static String getCookie2(String url) {
        return fetchCookie(url);
    }

    /**
     * Posts body as a UTF-8 string entity, or with no entity when body is empty, and decodes the
     * decompressed response as UTF-8. The status code is not inspected, so an error page's text is
     * returned like any other. Null comes back for an empty URL or any Throwable.
     */
    public static String postText(String urlString, String body) {
        if (!TextUtils.isEmpty(urlString)) {
            byte[] data = null;
            HttpUriRequest request = null;

            try {
                request = new HttpPost(urlString);
                if (!TextUtils.isEmpty(body)) {
                    StringEntity entity = new StringEntity(body, "UTF-8");
                    ((HttpPost) request).setEntity(entity);
                }

                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                data = readStream(response.getEntity().getContent(), response.getEntity().getContentEncoding() != null ? response.getEntity().getContentEncoding().getValue() : null);
                if (data != null) {
                    return new String(data, "UTF-8");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Sends a single GET without following redirects and returns that response's Location header.
     * The result is null when the URL is empty, there is no Location, or an IOException occurs.
     */
    public static String getRedirectUrl(String url, HashMap<String, String> extraHeaders) {
        String realUrl = null;
        HttpURLConnection con = null;
        try {
            if (TextUtils.isEmpty(url))
                return realUrl;

            URL tmpUrl = new URL(url);
            con = (HttpURLConnection) tmpUrl.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(false);

            // HttpURLConnection only accepts request properties before connect, so the headers
            // must be applied at this point.
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    con.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            con.connect();
            realUrl = con.getHeaderField("Location");
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return realUrl;
    }

    /**
     * Extra headers are applied before connect. The body is decoded with the platform default
     * charset, unlike the Apache-based helpers, which use UTF-8. Null comes back for an empty URL
     * or any exception.
     */
    public static String fetchString(String urlString, Map extraHeaders) {
        if (TextUtils.isEmpty(urlString))
            return null;
        String result = null;

        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    con.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            con.connect();
            InputStream is = null;
            // An error status makes getInputStream throw, so is stays null. readStream then
            // returns null and the String constructor throws, which the outer catch turns into a
            // null result.
            try {
                is = con.getInputStream();
            } catch (IOException exception) {
                exception.printStackTrace();
                is = null;
            }

            byte[] bodyb = HttpUtil.readStream(is, con.getContentEncoding());
            result = new String(bodyb);

        } catch (Exception exception) {
            result = null;
            return result;
        } finally {
            // Disconnect runs on every path, including the early return in the catch block.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * timeout is in milliseconds, is narrowed to int, and is used both as the connect timeout and
     * as the longest wait for incoming data; for example, 5000 gives each phase up to five
     * seconds. No default User-Agent or Connection header is added here.
     */
    public static String getStringWithTimeout(String url, Map<String, String> extraHeaders, long timeout) {
        String result = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                HttpGet httpUriRequest = new HttpGet(url);
                if (extraHeaders != null && extraHeaders.size() > 0) {
                    Set<Entry<String, String>> ss = extraHeaders.entrySet();
                    for (Entry<String, String> e : ss) {
                        httpUriRequest.addHeader(e.getKey(), e.getValue());
                    }
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setIntParameter("http.connection.timeout", (int) timeout);
                httpClient.getParams().setIntParameter("http.socket.timeout", (int) timeout);
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                // The body is decompressed according to Content-Encoding and decoded as UTF-8
                // whatever charset the server declares. The status code is not checked.
                byte[] byteResult = readStream(httpResponse.getEntity().getContent(), httpResponse.getEntity().getContentEncoding() != null ? httpResponse.getEntity().getContentEncoding().getValue() : null);
                if (byteResult != null)
                    result = new String(byteResult, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;

    }

    /**
     * Defaults are added unless noDefaultUserAgent is true. The key check is
     * case-sensitive: a caller key "user-agent" does not suppress the default User-Agent.
     */
    public static String get(String url, Map<String, String> extraHeaders, boolean noDefaultUserAgent) {
        // Null for an empty URL or any exception; otherwise the decompressed body as UTF-8,
        // whatever the status code.
        String result = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                HttpGet httpUriRequest = new HttpGet(url);
                if (extraHeaders != null && extraHeaders.size() > 0) {
                    Set<Entry<String, String>> ss = extraHeaders.entrySet();
                    for (Entry<String, String> e : ss) {
                        httpUriRequest.addHeader(e.getKey(), e.getValue());
                    }
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Caller headers are added first, so these defaults only fill in what the caller
                // left out. Connection: close asks the server to end the connection after this
                // response.
                if (noDefaultUserAgent == false && (extraHeaders == null || !extraHeaders.containsKey("User-Agent")))
                    httpUriRequest.addHeader("User-Agent", getDefaultUserAgent());
                if (noDefaultUserAgent == false && (extraHeaders == null || !extraHeaders.containsKey("Connection")))
                    httpUriRequest.addHeader("Connection", "close");
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                byte[] byteResult = readStream(httpResponse.getEntity().getContent(), httpResponse.getEntity().getContentEncoding() != null ? httpResponse.getEntity().getContentEncoding().getValue() : null);
                if (byteResult != null)
                    result = new String(byteResult, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;

    }

    /**
     * Returns at once, starting a new thread on every call, and the callback later runs on that
     * thread rather than the caller's. An empty URL returns without any callback.
     */
    public static void sendAsync(String url, Map extraHeaders, ResponseCallback responseCallback) {
        if (TextUtils.isEmpty(url))
            return;
        HttpGet request = new HttpGet(url);
        if (extraHeaders != null && extraHeaders.size() > 0) {
            Set<Entry<String, String>> ss = extraHeaders.entrySet();
            for (Entry<String, String> e : ss) {
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        Thread thread = new Thread(new AsyncRequest(request, responseCallback));
        thread.start();
    }

    /**
     * Expands url into one variant per domain in the group by replacing every "/domain/" segment.
     * It needs a group of at least two domains and a URL whose Utility.getDomain value is in the
     * group and also appears as a path segment; otherwise it returns null. Example: with matched
     * domain a.com and group [a.com, b.com], the result holds two URLs, one unchanged and one with
     * /b.com/ in place of /a.com/.
     */
    private static ArrayList getCdnUrl(String url, ArrayList domains) {
        ArrayList<String> urls = null;
        if (domains == null || domains.size() < 2)
            return urls;
        String domain = Utility.getDomain(url);
        if (!Utility.stringIsEmpty(domain) && domains.contains(domain) && url.contains("/" + domain + "/")) {
            urls = new ArrayList<String>();
            Iterator<String> iterator = domains.iterator();

            while (iterator.hasNext()) {
                String temp = iterator.next();
                urls.add(url.replace("/" + domain + "/", "/" + temp + "/"));
            }
        }
        return urls;
    }

    /**
     * True when a TCP connection to the local host on port succeeds, meaning something is
     * listening there; any failure gives false.
     */
    private static boolean isPortOpen(int port) {
        boolean isOpen = false;
        try {
            Socket server = new Socket(InetAddress.getLocalHost(), port);
            server.close();
            isOpen = true;
        } catch (Throwable t) {

        }
        return isOpen;
    }

    /**
     * Returns true only when the first read of the response body contains the HLS playlist tag
     * #EXTM3U or the text FLV. timeout, in milliseconds, bounds both connecting and waiting for
     * data, and any exception gives false.
     */
    public static boolean isReachable(String url, Map extraHeaders, boolean noDefaultUserAgent, int timeout) {
        boolean isStream = false;
        if (TextUtils.isEmpty(url))
            return isStream;

        try {
            HttpGet request = new HttpGet(url);
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    request.addHeader(e.getKey(), e.getValue());
                }
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setIntParameter("http.connection.timeout", timeout);
            httpClient.getParams().setIntParameter("http.socket.timeout", timeout);
            if (noDefaultUserAgent == false && (extraHeaders == null || !extraHeaders.containsKey("User-Agent")))
                request.addHeader("User-Agent", getDefaultUserAgent());
            if (noDefaultUserAgent == false && (extraHeaders == null || !extraHeaders.containsKey("Connection")))
                request.addHeader("Connection", "close");
            HttpResponse response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            // Only one read of up to 1024 bytes is made, and the bytes are not decompressed, so a
            // marker arriving later or inside a compressed body is not seen. The request is
            // aborted afterwards so the rest of the stream is not downloaded.
            byte[] data = new byte[1024];
            is.read(data);
            request.abort();
            is.close();
            String content = new String(data);
            if (TextUtils.isEmpty(content))
                return isStream;

            if (content.contains("#EXTM3U") || content.contains("FLV")) {
                isStream = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStream;

    }

    /**
     * Reads the stream to its end into memory, then picks a decoder from the Content-Encoding
     * value. Any value containing deflate is inflated; otherwise any value containing gzip is
     * gunzipped; otherwise the bytes are returned as read. A null stream gives null. Both streams
     * are closed even when reading throws, and that IOException then reaches the caller.
     */
    public static byte[] readStream(InputStream inputStream, String encoding) throws IOException {
        byte[] result = null;
        if (inputStream != null) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length;
                while ((length = inputStream.read(data)) != -1) {
                    os.write(data, 0, length);
                }
                // deflate is tested first, so a value naming both encodings is inflated.
                if (encoding != null && encoding.toLowerCase().contains("deflate")) {
                    byte[] buffer = os.toByteArray();
                    result = inflate(buffer, buffer.length);
                } else if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    byte[] buffer = os.toByteArray();
                    result = gunzip(buffer, buffer.length);
                } else {
                    result = os.toByteArray();
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception closeError) {
                        ;
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception closeError) {
                        ;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Overload that decodes the whole array.
     */
    private static byte[] inflate(byte[] compressedData) {
        return inflate(compressedData, compressedData.length);
    }

    /**
     * Inflates the first count bytes as a zlib stream. If decoding fails or yields nothing, the
     * input array itself is returned, so callers get raw bytes instead of null.
     */
    private static byte[] inflate(byte[] compressedData, int count) {
        byte[] output = null;
        InflaterInputStream inf = null;
        ByteArrayOutputStream os = null;
        try {
            inf = new InflaterInputStream(new ByteArrayInputStream(compressedData, 0, count));
            byte[] buf = new byte[1024];
            os = new ByteArrayOutputStream();
            while (true) {
                int got = inf.read(buf);
                if (got == -1)
                    break;
                os.write(buf, 0, got);
            }
            output = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (inf != null) {
                    inf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (output == null || output.length <= 0) {
            output = compressedData;
        }
        return output;
    }

    /**
     * Overload that decodes the whole array.
     */
    private static byte[] gunzip(byte[] compressedData) {
        return gunzip(compressedData, compressedData.length);
    }

    /**
     * Same contract as inflate but for gzip framing: a decode failure or empty output returns the
     * input array unchanged.
     */
    private static byte[] gunzip(byte[] compressedData, int count) {
        byte[] output = null;
        GZIPInputStream inf = null;
        ByteArrayOutputStream os = null;
        try {
            inf = new GZIPInputStream(new ByteArrayInputStream(compressedData, 0, count));
            byte[] buf = new byte[1024];
            os = new ByteArrayOutputStream();
            while (true) {
                int got = inf.read(buf);
                if (got == -1)
                    break;
                os.write(buf, 0, got);
            }
            output = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (inf != null) {
                    inf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (output == null || output.length <= 0)
            output = compressedData;
        return output;
    }

    /**
     * Each call made while webViewUserAgent is still empty posts another UserAgentLoader, so
     * several early calls can queue several loads. Once one of them has stored a value, calls
     * return it directly.
     */
    public static String getUserAgent() {
        String wua;
        if (TextUtils.isEmpty(webViewUserAgent)) {
            // loads the WebView user agent on the UI thread; a fixed one is used meanwhile
            Utility.runInUIThread(new UserAgentLoader());
            wua = "Mozilla/5.0 (Linux; Android 4.4.2; MiBOX2 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";
        } else {
            wua = webViewUserAgent;
        }
        return wua;

    }

    /**
     * Stores url in the shared playUrl field as given, null included.
     */
    public static void savePlayUrl(String url) {
        playUrl = url;
    }

    /**
     * Plain fetchString with no extra headers; fetchText below does the same.
     */
    public static String fetchPage(String url) {
        return fetchString(url, null);
    }

    /**
     * Requests api without following redirects, so the Set-Cookie headers of the first response
     * are seen. Each one is copied into the WebView CookieManager under the api URL, and the
     * method returns the manager's cookie string for api. That string can include cookies stored
     * earlier, and a header the manager rejects is skipped. Null comes back on an empty api or a
     * request failure.
     */
    public static String syncCookies(String api, HashMap<String, String> extraHeaders) {
        String cookie = null;
        if (TextUtils.isEmpty(api))
            return cookie;
        try {
            HttpUriRequest httpUriRequest = new HttpGet(api);
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    httpUriRequest.addHeader(e.getKey(), e.getValue());
                }
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpResponse resp = httpClient.execute(httpUriRequest);
            // Only headers are used after this point, and the response object already holds them;
            // the body is never read.
            httpClient.getConnectionManager().shutdown();
            Header headerSetCookie[] = resp.getHeaders("Set-Cookie");
            CookieManager webkitCM = CookieManager.getInstance();
            for (Header h : headerSetCookie) {
                try {
                    webkitCM.setCookie(api, h.getValue());
                } catch (Exception e) {

                }

            }
            cookie = webkitCM.getCookie(api);

        } catch (Exception e) {
            e.printStackTrace();
            cookie = null;
        }

        return cookie;
    }

    public static String fetchText(String url) {
        return fetchString(url, null);
    }

    /**
     * Sends a GET without following redirects and returns the first Location header. When there is
     * none, getFirstHeader gives null and the dereference throws. The catch then returns null, as
     * happens for an empty URL or any request failure.
     */
    public static String getRedirectLocation(String urlString, HashMap<String, String> extraHeaders) {
        String redirectLocation = null;
        if (TextUtils.isEmpty(urlString))
            return redirectLocation;
        try {
            HttpUriRequest httpUriRequest = new HttpGet(urlString);
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    httpUriRequest.addHeader(e.getKey(), e.getValue());
                }
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpResponse resp = httpClient.execute(httpUriRequest);
            httpClient.getConnectionManager().shutdown();
            Header headerLocation = resp.getFirstHeader("Location");
            redirectLocation = headerLocation.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            redirectLocation = null;
        }

        return redirectLocation;

    }

    /**
     * Uses the http.agent system property, falling back to a fixed string when the property is
     * unset. The value is cached after the first call because it is then non-empty; a property set
     * to an empty string is read again on each call.
     */
    private static String getDefaultUserAgent() {
        if (TextUtils.isEmpty(defaultUserAgent)) {
            defaultUserAgent = System.getProperty("http.agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
        }
        return defaultUserAgent;
    }

    /**
     * POST counterpart of getRedirectLocation, sent with no body and with the same null rules.
     */
    private static String postRedirectLocation(String urlString, HashMap<String, String> extraHeaders) {
        String redirectLocation = null;
        if (TextUtils.isEmpty(urlString))
            return redirectLocation;
        try {
            HttpUriRequest httpUriRequest = new HttpPost(urlString);
            if (extraHeaders != null && extraHeaders.size() > 0) {
                Set<Entry<String, String>> ss = extraHeaders.entrySet();
                for (Entry<String, String> e : ss) {
                    httpUriRequest.addHeader(e.getKey(), e.getValue());
                }
            }
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpResponse resp = httpClient.execute(httpUriRequest);
            httpClient.getConnectionManager().shutdown();
            Header headerLocation = resp.getFirstHeader("Location");
            redirectLocation = headerLocation.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            redirectLocation = null;
        }

        return redirectLocation;

    }

    /**
     * Follows redirects and gives up after two seconds to connect or two seconds waiting for data.
     * It returns true only for a final 2xx status; any Throwable leaves code at 0, which yields
     * false.
     */
    public static boolean isUrlReachable(String url) {
        HttpURLConnection conn = null;
        int code = 0;
        try {
            URL tmpUrl = new URL(url);
            conn = (HttpURLConnection) tmpUrl.openConnection();
            conn.setUseCaches(false);
            conn.setReadTimeout(2000);
            conn.setConnectTimeout(2000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            code = conn.getResponseCode();
        } catch (Throwable e) {
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return code >= 200 && code < 300;
    }

    // config "cdndomain": groups separated by ';', domains within a group by ','
    private static ArrayList loadCdnDomains() {
        // Example: "a.com, b.com; ; c.com" yields [[a.com, b.com], [c.com]]. Blank groups are
        // skipped, but a group made only of commas is still added as an empty list. An unset
        // config gives an empty list, never null.
        ArrayList domainUrls = new ArrayList();
        ArrayList<String> domains = null;
        String cdnDomain = BaseSetting.getConfig("cdndomain", "");
        if (!Utility.stringIsEmpty(cdnDomain)) {

            String[] domainArray = cdnDomain.split(";");
            for (String d : domainArray) {
                d = d.trim();
                if (Utility.stringIsEmpty(d))
                    continue;
                domains = new ArrayList<String>();
                String[] hs = d.split(",");

                for (String h : hs) {
                    h = h.trim();
                    if (Utility.stringIsEmpty(h))
                        continue;
                    domains.add(h);
                }
                domainUrls.add(domains);
            }
        }
        return domainUrls;
    }

    /**
     * An empty URL gives null, while a failure gives "". The value is the Set-Cookie header's
     * first pair: for example, "a=1; path=/" becomes "a=1;" after the split and trim.
     */
    private static String fetchCookie(String urlString) {
        if (TextUtils.isEmpty(urlString))
            return null;
        String cookie = "";
        if (TextUtils.isEmpty(urlString))
            return "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            String value = conn.getHeaderField("Set-Cookie");
            if (TextUtils.isEmpty(value))
                value = "";
            else {
                // A limit of 2 splits at the first semicolon only, so values[0] is the name=value
                // pair and the attributes are dropped.
                String[] values = value.split(";", 2);
                value = values[0];
                value = value + "; ";
            }
            if (!TextUtils.isEmpty(value))
                cookie = value.trim();

        } catch (Exception e) {
            cookie = "";
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {

                }

            }

        }
        return cookie;
    }

    /**
     * Tries each configured domain group in order and returns the first non-null expansion from
     * getCdnUrl, reloading the config on every call. Null comes back when url is empty or no group
     * matches.
     */
    private static ArrayList findCdnUrl(String url) {
        ArrayList urls = null;
        if (Utility.stringIsEmpty(url))
            return urls;
        ArrayList domainUrls = loadCdnDomains();
        Iterator iterator = domainUrls.iterator();
        while (iterator.hasNext()) {
            ArrayList ds = (ArrayList) iterator.next();
            urls = getCdnUrl(url, ds);
            if (urls != null)
                return urls;
        }
        return null;
    }
}
