package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.resolver.FallbackResolver;

public class LexiangUrlResolver extends BaseParser {
	/**
	 * Package-private so LexiangFetchTask in the same package can set it from its thread.
	 */
	String resolvedUrl = null;
	@Override
	public final boolean isReady() {
		return resolvedUrl != null;
	}
	@Override
	public final boolean isValidUrl(String url) {
		return !TextUtils.isEmpty(url) && url.contains("lexiang://http://");
	}
	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	@Override
	public final void setSource(String url) {
		super.setSource(url);
		resolvedUrl = null;
		record.beginParse = System.currentTimeMillis() / 1000;
		new Thread(new LexiangFetchTask(this, url)).start();
	}
	@Override
	public final void stop(String url)
	{
		super.stop(url);
		// Clearing the result makes isReady false until the next setSource produces a value.
		resolvedUrl = null;
	}
	private void resolve(String url) {
		if(TextUtils.isEmpty(url)) {
			resolvedUrl = "error://url=null";
		} else {
			// strip the "lexiang://" scheme
			String streamId = url.substring(10);
			String ip = RegexUtil.getIp();
			if(TextUtils.isEmpty(ip)) {
				resolvedUrl = "error://ip=null";
			} else {
				streamId = streamId.replace("", "").replace("sora=7", "sora=3");
				long time = NetworkTime.getServerTime();
				resolvedUrl = FallbackResolver.resolve(streamId, "", ip, time);
			}
		}
	}
	private void finishRecord() {
		if(record != null) {
			record.endParse = System.currentTimeMillis()/1000;
			record.parsedUrl = resolvedUrl;
			record.parseType = "";
			record.parserName = LexiangUrlResolver.class.getSimpleName();
		}

	}
}
