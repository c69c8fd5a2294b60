package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridge interface for the P2P player engine.
 */
public interface MediaBridge {

    /**
     * Takes the source URL; implementations may need this before isReady reports true.
     */
    void setSource(String source);

    String resolveUrl(String originalUrl);

    boolean isReady();

    void release();

    void reset();

    JSONObject getJsonInfo();

    void stop(String url);

    boolean isLoadAD(String url);

    String getLoadADJson(String url);

    /**
     * Returns a raw Map, so callers must cast its keys and values themselves.
     */
    Map getHttpHeader(String url);

    boolean isValidUrl(String url);
}
