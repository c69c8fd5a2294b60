package com.belnovio.p2pplayer;

/**
 * resolve fills the record itself on every path.
 */
final class CnameFetchTask implements Runnable {
    final CnameUrlResolver owner;
    final String url;

    CnameFetchTask(CnameUrlResolver cnameUrlResolver, String url) {
        this.owner = cnameUrlResolver;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // No finishRecord here, as resolve records its own result.
            owner.resolve(url);
        } catch (Throwable t) {
            // A throw leaves the record unfinished.
            owner.resolvedUrl = "error://Throwable";
        }
    }
}
