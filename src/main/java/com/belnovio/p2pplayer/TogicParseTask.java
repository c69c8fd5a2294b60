package com.belnovio.p2pplayer;

final class TogicParseTask implements Runnable {
    final TogicLiveResolver owner;
    final String url;

    TogicParseTask(TogicLiveResolver togicLiveResolver, String url) {
        this.owner = togicLiveResolver;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            owner.resolve(url);
            owner.finishRecord();
        } catch (Throwable t) {
            // The error carries type=togic. finishRecord is skipped, so the record stays
            // unfinished.
            owner.playUrl = "error://type=togic&Throwable";
        }
    }
}
