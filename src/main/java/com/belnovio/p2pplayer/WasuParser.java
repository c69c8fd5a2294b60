package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.relay.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WasuParser extends BaseParser {
    /**
     * Maps header names to base64-decoded values; null until a source with parameters is parsed,
     * and cleared again by setSource and stop.
     */
    HashMap headers = null;
    /**
     * Volatile because the parse thread writes it while isReady polls it; null means the parse is
     * pending.
     */
    volatile String resultUrl = null;
    String site = null;
    String sourceUrl = null;
    String type = null;

    void finishRecord() {
        if (this.record != null) {
            this.record.endParse = System.currentTimeMillis() / 1000;
            this.record.parsedUrl = this.resultUrl;
            this.record.parseType = "_moli_app";
            this.record.parserName = WasuParser.class.getSimpleName();
        }
    }

    // Reads the moli:// parameters, then requests the source url and keeps the url it ends at
    void parseUrl(String url) {
        if (url.contains("&") && url.contains("=")) {
            this.headers = new HashMap();
            String[] params = url.substring("moli://".length(), url.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("=")) {
                    // A value with an inner "=" splits into more than two parts and the pair is
                    // skipped; trailing "=" padding is dropped by split before the length check.
                    String[] kv = params[i].split("=");
                    if (kv != null && kv.length == 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                        if (kv[0].equals("t")) {
                            this.type = kv[1];
                        } else if (kv[0].equals("site")) {
                            this.site = kv[1];
                        } else if (kv[0].equals("u")) {
                            this.sourceUrl = UrlUtils.base64Decode(kv[1]);
                        } else {
                            // Every key other than t, site and u becomes a request header with its
                            // value base64-decoded.
                            this.headers.put(kv[0], UrlUtils.base64Decode(kv[1]));
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(this.sourceUrl)) {
            this.resultUrl = "error://url=null";
        } else {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(this.sourceUrl).openConnection();
                connection.setUseCaches(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (this.headers != null && this.headers.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                        connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                }
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    this.resultUrl = connection.getURL().toString();
                }
            } catch (Throwable th) {
                this.resultUrl = "error://Throwable";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Replaces a missing result with an error url, so isReady turns true once parseUrl
            // returns normally.
            this.resultUrl = TextUtils.isEmpty(this.resultUrl) ? "error://url=null" : this.resultUrl;
        }
    }

    private void parseSourceParams(String url) {
        int i = 0;
        if (url.contains("&") && url.contains("=")) {
            this.headers = new HashMap();
            String[] params2 = url.substring("moli://".length(), url.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
            int iPCount = params2.length;
            while (i < iPCount) {
                String prm = params2[i];
                if (prm.contains("=")) {
                    String[] kv = prm.split("=");
                    if (kv != null && kv.length == 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                        if (kv[0].equals("t")) {
                            this.type = kv[1];
                        } else if (kv[0].equals("site")) {
                            this.site = kv[1];
                        } else if (kv[0].equals("u")) {
                            this.sourceUrl = UrlUtils.base64Decode(kv[1]);
                        } else {
                            this.headers.put(kv[0], UrlUtils.base64Decode(kv[1]));
                        }
                    }
                }
                i++;
            }
        }
    }

    private static boolean isWasu(String url) {
        return url.contains("site=wasu.cn");
    }

    @Override
    public final boolean isReady() {
        return this.resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("moli://t=vod") && WasuParser.isWasu(url);
    }

    @Override
    public final Map getHttpHeader(String url) {
        // Returns the map the parse built, or null before parsing and after stop.
        return this.headers;
    }

    @Override
    public final synchronized void setSource(String source) {
        super.setSource(source);
        this.headers = null;
        this.site = null;
        this.type = null;
        this.resultUrl = null;
        this.sourceUrl = null;
        // Marks a missing or non-moli source as failed at once, but the parse thread still starts
        // afterwards and writes its own result over this one.
        if (TextUtils.isEmpty(source) || !source.startsWith("moli://")) {
            this.resultUrl = "error://url=null";
        }
        this.record.beginParse = System.currentTimeMillis() / 1000;
        // The task waits for this parser's lock until setSource returns, so parsing starts only
        // after every field is cleared.
        new Thread(new WasuParseTask(this, source)).start();
    }

    @Override
    public final void stop(String url) {
        super.stop(url);
        // Clears all parse state, so isReady reports false until the next setSource.
        this.headers = null;
        this.site = null;
        this.type = null;
        this.resultUrl = null;
        this.sourceUrl = null;
    }

    @Override
    public final String resolveUrl(String originUrl) {
        return this.resultUrl;
    }
}
