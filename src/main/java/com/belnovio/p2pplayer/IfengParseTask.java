package com.belnovio.p2pplayer;

final class IfengParseTask implements Runnable {
	final IfengPlugin owner;
	final String url;

	IfengParseTask(IfengPlugin plugin, String source) {
		owner = plugin;
		url = source;
	}

	@Override
	public final void run() {
		// Holding the plugin's lock makes setSource, which is synchronized on it, wait until this
		// parse finishes.
		synchronized (owner) {
			try {
				owner.parseChannel(url);
				owner.finishRecord();
			} catch (Throwable e) {
				owner.parsedUrl = "error://Throwable";
			}
		}
	}
}
