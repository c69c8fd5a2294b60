/*
 * Resolves a channel's live URL by scraping a page in a ProxyFetchTask thread started from
 * setSource, with resolvedUrl serving as the readiness flag. finishRecord writes proxy=null into
 * the record when no result exists, without changing the field. As a ResponseCallback, onComplete
 * only copies Set-Cookie headers into the WebView CookieManager for the already resolved URL and
 * leaves the result alone, while onError replaces it with httpError.
 */
package com.belnovio.p2pplayer;

import android.webkit.CookieManager;


import java.util.List;
import java.util.Map;

public class ProxyCookieResolver extends BaseParser implements ResponseCallback {
	/**
	 * Package-private so ProxyFetchTask can write the result from its thread.
	 */
	String resolvedUrl = null;
	public ProxyCookieResolver() {
	}
	@Override
	public final boolean isReady() {
		return resolvedUrl != null;
	}
	@Override
	public final void release() {
	}
	final void finishRecord() {
		if(record != null) {
			record.parseType = "";
			record.endParse = System.currentTimeMillis()/1000;
			record.parsedUrl = resolvedUrl == null ? "error://proxy=null" : resolvedUrl;
			record.parserName = ProxyCookieResolver.class.getSimpleName();
		}
	}
	/**
	 * Starts one ProxyFetchTask on its own thread, the same way setSource does.
	 */
	private void startFetch(String url) {
		new Thread(new ProxyFetchTask(this, url)).start();
	}
	@Override
	public final Map getHttpHeader(String url) {
		return null;
	}
	/**
	 * Cookies are joined with no separator; nothing is stored while resolvedUrl is null, because
	 * that URL is the cookie key.
	 */
	public void onComplete(int code, Map headers, byte[] content) {
		if(headers != null && resolvedUrl != null) {
			List<String> cookies = (List<String>) headers.get("Set-Cookie");
			if(cookies != null) {
				String value = "";
				for(String s : cookies) {
					value += s;
				}
				if(value.length() > 0) {
					CookieManager.getInstance().setCookie(resolvedUrl, value);
				}
			}
		}
	}
	public void onError(Exception e) {
		e.printStackTrace();
		resolvedUrl = "error://httpError";
		finishRecord();
	}
	@Override
	public final boolean isValidUrl(String url) {
		return url != null && url.contains("");
	}
	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	@Override
	public final void reset() {
		super.reset();
		resolvedUrl = null;
	}
	@Override
	public final void setSource(String url) {
		super.setSource(url);
		if(resolvedUrl != null) 
			resolvedUrl = null;
		// Unlike the other resolvers here, the begin time is stamped by the task when it runs, not
		// in setSource.
		new Thread(new ProxyFetchTask(this, url)).start();		
	}
	@Override
	public final void stop(String url)
	{
		super.stop(url);
		this.resolvedUrl = null;
	}
	
}
