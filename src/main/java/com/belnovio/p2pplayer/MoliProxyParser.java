package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.relay.MediaProxyServer;

public class MoliProxyParser extends BaseParser {
    /**
     * Volatile because the parse thread writes it while callers read it; null means the parse is
     * still running.
     */
    volatile String parsedUrl = null;

    void finishRecord() {
        if (this.record != null) {
            this.record.endParse = System.currentTimeMillis() / 1000;
            this.record.parsedUrl = this.parsedUrl;
            this.record.parseType = "_moliServer";
            this.record.parserName = MoliProxyParser.class.getSimpleName();
        }
    }

    // Maps a moliproxy:// url to the local proxy server
    void parseProxyUrl(String url) {
        if (MediaProxyServer.start()) {
            if (url.startsWith("moliproxy://")) {
                this.parsedUrl = String.format("http://127.0.0.1:%d/play?%s", MediaProxyServer.port, url.substring("moliproxy://".length()));
            } else {
                this.parsedUrl = "error://proxy=null";
            }
            return;
        }
        this.parsedUrl = "error://ServerStartError";
    }

    @Override
    public final boolean isReady() {
        return this.parsedUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("moliproxy://");
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void setSource(String source) {
        super.setSource(source);
        // Cleared before the thread starts, so isReady cannot report the previous source's result.
        this.parsedUrl = null;
        this.record.beginParse = System.currentTimeMillis() / 1000;
        new Thread(new ProxyParseTask(this, source)).start();
    }

    @Override
    public final void stop(String url) {
        super.stop(url);
    }

    @Override
    public final String resolveUrl(String originUrl) {
        return this.parsedUrl;
    }
}
