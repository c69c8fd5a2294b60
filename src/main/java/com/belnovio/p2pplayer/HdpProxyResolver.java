package com.belnovio.p2pplayer;

import android.text.TextUtils;

import org.json.JSONObject;

public class HdpProxyResolver extends BaseParser {
	/**
	 * Written by the task thread and read by isReady and resolveUrl on the caller's thread, so it
	 * is volatile.
	 */
	volatile String resultUrl = null;
	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}
	@Override
	public final boolean isValidUrl(String sUrl) {
		// Unlike the other resolvers, the prefix must be at the start, which matches the fixed
		// 17-character cut the task makes.
		return !TextUtils.isEmpty(sUrl) && (sUrl.startsWith("moli-proxy-hdp://"));
	}
	@Override
	public final String resolveUrl(String sUrl) {
		return resultUrl;
	}
	// Fills the play record with the resolved url and the parser's identity
	private void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resultUrl;
			record.parseType = "_hdp_proxy";
			record.parserName = HdpProxyResolver.class.getSimpleName();
		}
	}
	@Override
	public final synchronized void setSource(String sSource) {
		super.setSource(sSource);
		resultUrl = null;
		// A source that is rejected is answered at once with an error and starts no thread, so
		// isReady is already true on return.
		if (TextUtils.isEmpty(sSource) || !sSource.startsWith("moli-proxy-hdp://")) {
			resultUrl = "error://url=null";
			return;
		}
		record.beginParse = System.currentTimeMillis() / 1000;
		new Thread(new HdpProxyResolveTask(this, sSource)).start();
	}
	@Override
	public final void stop(String url) {
		super.stop(url);
		// Clearing the result makes isReady false until a new setSource produces one.
		resultUrl = null;
	}
	private void resolve(String url) {
		if (TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
		} else {
			String jsonStr = HttpUtil.get(url, null, false);
			if(TextUtils.isEmpty(jsonStr))
			{
				jsonStr = HttpUtil.get(url, null, false);
				if(TextUtils.isEmpty(jsonStr))
				{
					resultUrl = "error://htmlStr=null";
				}
			}
			try {
				resultUrl = new JSONObject(jsonStr).getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
            resultUrl = TextUtils.isEmpty(resultUrl) ? "error://proxy=null" : resultUrl;
		}
	}
}
