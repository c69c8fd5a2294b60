package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridge interface for the P2P player engine.
 */
public interface MediaBridge {

    /**
     * Takes the source as a magnet string; implementations may need this before isReady reports
     * true.
     */
    void setSource(String magnet);

    String resolveUrl(String originalUrl);

    boolean isReady();

    void release();

    void reset();

    JSONObject getJsonInfo();

    void setToken(String token);

    boolean isAllowed(String requestUrl);

    String lookupValue(String requestUrl);

    /**
     * Returns a raw Map, so callers must cast its keys and values themselves.
     */
    Map parseParams(String hash);

    boolean isValidUrl(String url);
}
