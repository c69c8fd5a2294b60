package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class QqLiveResolver extends BaseParser {
	String resolvedUrl = null;

	void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resolvedUrl;
			record.parseType = "_qqlive_app";
			record.parserName = QqLiveResolver.class.getSimpleName();
		}
	}
	
	void resolve(String url) {
		// The prefix is 17 characters long, so a length of exactly 17 means an empty id.
		if (TextUtils.isEmpty(url) || !url.startsWith("moli-qqlive://id=") || url.length() == 17) {
			resolvedUrl = "error://id=null";
			return;
		}
		
		String streamId = url.substring(17);
		// guid is a fresh random UUID per call with its hyphens removed, 32 hex characters.
		String api = "http://info.zb.qq.com/?cnlid=" + streamId + "&host=qq.com&cmd=2&qq=0&guid=" + 
				UUID.randomUUID().toString().replaceAll("-", "") + "&txvjsv=2.0&stream=2&debug=&ip=&system=2&sdtfrom=313";
 
    	Map headerMap = new HashMap(2);
		headerMap.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; rk31sdk Build/JDQ39) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
		headerMap.put("Referer", "http://m.v.qq.com/live.html?stream_id=" + streamId);
		String htmlStr = HttpUtil.get(api, headerMap, false);
		if (TextUtils.isEmpty(htmlStr) || (!htmlStr.contains("\"playurl\":\"http://"))) {
			htmlStr = HttpUtil.get(api, headerMap, false);
			if (TextUtils.isEmpty(htmlStr) || (!htmlStr.contains("\"playurl\":\"http://"))) {
				resolvedUrl = "error://htmlStr=null";
				return;
			}
		}
		
		// Invalid JSON or a missing key throws here and is ignored, so resolvedUrl stays null and
		// the proxy marker follows.
		try {
			JSONObject json = new JSONObject(htmlStr);
			resolvedUrl = json.getString("playurl");
		} catch (Exception e) { 
		}
		
		if (TextUtils.isEmpty(resolvedUrl)) {
			resolvedUrl = "error://proxy=null";
		}
	}
	
	@Override
	public final boolean isReady() {
		return (resolvedUrl != null);		
	}

	@Override
	public final boolean isValidUrl(String url) {
		return (!TextUtils.isEmpty(url)) && url.startsWith("moli-qqlive://id=");
	}

	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	
	@Override
	public final void setSource(String source) {
		super.setSource(source);
		resolvedUrl = null;
		if (TextUtils.isEmpty(source)) {
			resolvedUrl = "error://url=null";
		} else {
			record.beginParse = System.currentTimeMillis() / 1000;
			new Thread(new QqLiveTask(this, source)).start();
		}
	}
	
	@Override
	public final void stop(String url) {
		super.stop(url);
		resolvedUrl = null;
	}
}
