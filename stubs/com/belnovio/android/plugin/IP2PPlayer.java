// Stand-in for the host app's plug-in interface: the methods that it calls on the P2P player.
package com.belnovio.android.plugin;

import java.util.Map;

import org.json.JSONObject;

public interface IP2PPlayer {
    void init();

    void destroy();

    Map getHttpHeader(String url);

    String getLoadADJson(String url);

    JSONObject getLog(String url);

    String getP2PUrl(String url);

    int getVersion();

    boolean isLoadAD(String url);

    boolean isP2PPlaySource(Object object);

    boolean isP2PUrl(String url);

    boolean isP2PUrlReady(String url);

    Object startChannel(Object object);

    void startChannel(String url);

    void stopChannel(Object object);

    void stopChannel(String url);
}
