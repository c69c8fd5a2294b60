package com.belnovio.p2pplayer;

import android.text.TextUtils;

final class HenanTvResolveTask implements Runnable {
	final String url;
	final HenanTvResolver resolver;
	HenanTvResolveTask(HenanTvResolver resolver, String url){
		this.resolver = resolver;
		this.url = url;
	}
	@Override
	public final void run() {
		String newUrl = null;
		if(TextUtils.isEmpty(url))
		{
			newUrl = "error://url=null";
			resolver.resultUrl = newUrl;
			resolver.finishRecord();
			return;
		}
		// Strip the "HENantv://" prefix and append a timestamp
		newUrl = String.format("%s?%s", url.substring(10),
				String.valueOf(System.currentTimeMillis()));
		resolver.resultUrl = newUrl;
		resolver.finishRecord();
	}
}
