/*
 * Runs one WasuParser parse on its own thread while holding the parser's lock, so the synchronized
 * setSource cannot interleave with parseUrl and finishRecord; any Throwable leaves an error url.
 */
package com.belnovio.p2pplayer;

final class WasuParseTask implements Runnable {
    final String url;
    final WasuParser parser;

    WasuParseTask(WasuParser parser, String url) {
        this.parser = parser;
        this.url = url;
    }

    @Override
    public final void run() {
        synchronized (this.parser) {
            try {
                this.parser.parseUrl(this.url);
                this.parser.finishRecord();
            } catch (Throwable th) {
                this.parser.resultUrl = "error://Throwable";
            }
        }
    }
}
