package com.belnovio.p2pplayer;

final class UtvGoResolveTask implements Runnable {
    final UtvGoParser owner;
    final String url;

    UtvGoResolveTask(UtvGoParser utvGoParser, String url) {
        this.owner = utvGoParser;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            owner.resolve(url);
            owner.finishRecord();
        } catch (Throwable t) {
            // finishRecord is skipped, so a throw leaves the record unfinished.
            owner.resultUrl = "error://Throwable";
        }
    }
}
