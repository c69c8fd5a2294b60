/*
 * Runs one proxy parse off the calling thread, calling parseProxyUrl and then finishRecord; any
 * Throwable leaves an error url, so isReady still turns true.
 */
package com.belnovio.p2pplayer;

final class ProxyParseTask implements Runnable {
    final String url;
    final MoliProxyParser parser;

    ProxyParseTask(MoliProxyParser parser, String url) {
        this.parser = parser;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            this.parser.parseProxyUrl(this.url);
            this.parser.finishRecord();
        } catch (Throwable th) {
            this.parser.parsedUrl = "error://Throwable";
        }
    }
}
