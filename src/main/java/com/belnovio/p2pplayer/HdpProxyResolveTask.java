package com.belnovio.p2pplayer;

import android.text.TextUtils;

import org.json.JSONObject;

final class HdpProxyResolveTask implements Runnable {
	final HdpProxyResolver resolver;
	final String url;
	HdpProxyResolveTask(HdpProxyResolver resolver, String ourl) {
		this.resolver = resolver;
		url = ourl;
	}
	
	@Override
	public final void run() {
		// setSource is synchronized on the same object, so this task only starts once setSource
		// has returned, and a later setSource waits for this task to finish.
		synchronized (resolver) {
			try {
				// Strip the "moli-proxy-hdp://" prefix
				String url1 = url.substring(17);
				if (TextUtils.isEmpty(url1)) {
					resolver.resultUrl = "error://url=null";
				} else {
					String jsonStr = HttpUtil.get(url1, null, false);
					// Retry the fetch once when the first response is empty.
					if(TextUtils.isEmpty(jsonStr))
					{
						jsonStr = HttpUtil.get(url1, null, false);
						if(TextUtils.isEmpty(jsonStr))
						{
							resolver.resultUrl = "error://htmlStr=null";
						}
					}
					try {
						resolver.resultUrl = new JSONObject(jsonStr).getString("url");
					} catch (Exception e) {
						e.printStackTrace();
					}
					resolver.resultUrl = TextUtils.isEmpty(resolver.resultUrl) ? "error://proxy=null" : resolver.resultUrl;
				}
			
				if (resolver.record != null) {
					resolver.record.endParse = System.currentTimeMillis() / 1000;
					resolver.record.parsedUrl = resolver.resultUrl;
					resolver.record.parseType = "_hdp_proxy";
					resolver.record.parserName = HdpProxyResolver.class.getSimpleName();
				}
			} catch (Throwable throwable) {
				resolver.resultUrl = "error://Throwable";
			}
		}
	}
}
