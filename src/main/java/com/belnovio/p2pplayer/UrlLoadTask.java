package com.belnovio.p2pplayer;

final class UrlLoadTask implements Runnable {
    final LetvStreamResolver owner;
    final String url;

    UrlLoadTask(LetvStreamResolver letvStreamResolver, String url) {
        this.owner = letvStreamResolver;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            owner.resolve(url);
            owner.finishRecord();
        } catch (Throwable t) {
            // finishRecord is skipped, so a throw leaves the record unfinished.
            owner.resolvedUrl = "error://Throwable";
        }
    }
}
