/*
 * Runs QqLiveResolver.resolve and finishRecord on its own thread; any Throwable sets an error
 * marker and skips the record.
 */
package com.belnovio.p2pplayer;

final class QqLiveTask implements Runnable {
    final QqLiveResolver owner;
    final String url;

    QqLiveTask(QqLiveResolver qqLiveResolver, String url) {
        this.owner = qqLiveResolver;
        this.url = url;
    }
    
    @Override
	public final void run() {
		try {
			owner.resolve(url);
			owner.finishRecord();
		} catch (Throwable t) {
			owner.resolvedUrl = "error://Throwable";
		}
	}
}
