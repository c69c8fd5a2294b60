package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GxtvResolver extends BaseParser {
	String resultUrl = null;
	String referer = null;
	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}
	@Override
	public final boolean isValidUrl(String sUrl) {
		// Any string that contains the marker anywhere is accepted, not only one that starts with
		// it.
		return !TextUtils.isEmpty(sUrl) && sUrl.contains("gxtv://http://");
	}
	@Override
	public final String resolveUrl(String sUrl) {
		// The argument is ignored; the value is whatever the last task stored, or null while it is
		// still running.
		return resultUrl;
	}
	// Fills the play record with the resolved url and the parser's identity
	final void finishRecord() {
		// Without an attached record, only resultUrl carries the outcome.
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resultUrl;
			record.parseType = "_gxtv_m3u8";
			record.parserName = GxtvResolver.class.getSimpleName();
		}
	}
	@Override
	public final void setSource(String sSource) {
		// Both fields are cleared before the task starts so isReady() and getHttpHeader() do not
		// report the previous source.
		super.setSource(sSource);
		referer = null;
		resultUrl = null;
		new Thread(new GxtvResolveTask(this, sSource)).start();
	}
	@Override
	public final void stop(String url) {
		super.stop(url);
		resultUrl = null;
	}

	private void resolve(String url) {
		String result = null;
		if (TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
			finishRecord();
			return;
		}
		record.beginParse = System.currentTimeMillis() / 1000;
		referer = url.substring(7);
		String htmlStr = HttpUtil.get(referer, null, true);
		String Video_Fluent = RegexUtil.find(htmlStr, "var Video_Fluent = \"(.*?)\";");
		String WsSecret = RegexUtil.find(htmlStr, "var WsSecret = \"(.*?)\";");
		String WsTime = RegexUtil.find(htmlStr, "var WsTime = \"(.*?)\";");
		// Retry once when the page lacks any of the stream parameters
		if (TextUtils.isEmpty(Video_Fluent) || TextUtils.isEmpty(WsSecret) || TextUtils.isEmpty(WsTime)) {
			htmlStr = HttpUtil.get(referer, null, true);
			Video_Fluent = RegexUtil.find(htmlStr, "var Video_Fluent = \"(.*?)\";");
			WsSecret = RegexUtil.find(htmlStr, "var WsSecret = \"(.*?)\";");
			WsTime = RegexUtil.find(htmlStr, "var WsTime = \"(.*?)\";");
		}
		if (TextUtils.isEmpty(Video_Fluent) || TextUtils.isEmpty(WsSecret) || TextUtils.isEmpty(WsTime)) {
			result = "error://htmlStr";
		} else {
			result = String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", Video_Fluent, WsSecret, WsTime);
		}
		resultUrl = result;
		finishRecord();
	}
	@Override
	public final Map getHttpHeader(String url) {
		Map<String, String> params = new HashMap<String, String>(1);
		// Until the task has set referer, an empty map is returned.
		if (!TextUtils.isEmpty(referer)) {
			params.put("Referer", referer);
		}
		return params;
	}
}
