package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HenanTvResolver extends BaseParser {
	String resultUrl = null;
	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}
	@Override
	public final boolean isValidUrl(String sUrl) {
		// Accepts any string that contains the marker, although the task always cuts a fixed 10
		// characters from the start.
		return !TextUtils.isEmpty(sUrl) && sUrl.contains("HENantv://http://");
	}
	@Override
	public final String resolveUrl(String sUrl) {
		return resultUrl;
	}
	// Fills the play record with the resolved url and the parser's identity
	final void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resultUrl;
			record.parseType = "_henantv_web";
			record.parserName = HenanTvResolver.class.getSimpleName();
		}
	}
	@Override
	public final void setSource(String sSource) {
		super.setSource(sSource);
		if (resultUrl != null) {
			resultUrl = null;
		}
		// Unlike HebtvResolver, this does not stamp beginParse before starting the task.
		new Thread( new HenanTvResolveTask(this, sSource) ).start();
	}
	@Override
	public final void stop(String url) {
		super.stop(url);
		resultUrl = null;
	}
	@Override
	public final Map getHttpHeader(String sUrl) {
		// The headers are fixed and sent with every playback request, whatever url is passed.
		HashMap params = new HashMap( 2 );
		params.put("Referer", "http://www.hntv.tv/live.shtml");
		params.put("X-Requested-With", "ShockwaveFlash/17.0.0.134");
		return params;
	}
}
