package com.belnovio.p2pplayer;

final class QiyiResolveTask implements Runnable {
    final QiyiResolver owner;
    final String url;

    QiyiResolveTask(QiyiResolver qiyiResolver, String url) {
        this.owner = qiyiResolver;
        this.url = url;
    }

    @Override
    public final void run() {
        // The lock is held through resolve and its network calls, so these tasks run one at a time
        // per owner.
        synchronized (owner) {
            try {
                owner.resolve(url);
                owner.finishRecord();
            } catch (Throwable t) {
                owner.resolvedUrl = "error://Throwable";
            }
        }
    }
}
