package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QiyiResolver extends BaseParser {
	volatile String resolvedUrl = null;

	void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resolvedUrl;
			record.parseType = "_qiyi_m3u8";
			record.parserName = QiyiResolver.class.getSimpleName();
		}
	}
	
	void resolve(String url) {
		// An empty url gets its marker before beginParse is stamped.
		if (TextUtils.isEmpty(url)) {
			resolvedUrl = "error://url=null";
		} else {
			record.beginParse = System.currentTimeMillis() / 1000;
			if (url.startsWith("http://m3u8.live.video.qiyi.com")) {
				// The stream id is the path segment after "/tslive/", e.g. a path containing
				// "/tslive/abc/" gives "abc".
				String streamId = RegexUtil.find(url, "/tslive/(.*?)/");
				if (TextUtils.isEmpty(streamId)) {
					resolvedUrl = "error://streamId=null";
					return;
				}
				String api = String.format("http://f.live.video.qiyi.com/live/%s.flv", streamId);
				
				String json = null;
		    	String host = null;
		    	String key = null;
		    	Map headerMap = new HashMap(2);
				headerMap.put("User-Agent", HttpUtil.USER_AGENT_MSIE);
				headerMap.put("Connection", "close");
				json = HttpUtil.get(api, headerMap, false);
				host = RegexUtil.find(json, "\"l\":\"http://(.*?)/");
				key = RegexUtil.find(json, "key=(.*?)&");
				// Only a missing host triggers the single retry; a missing key is accepted and the
				// query string is left off.
				if (TextUtils.isEmpty(host)) {
					json = HttpUtil.get(api, headerMap, false);
					host = RegexUtil.find(json, "\"l\":\"http://(.*?)/");
					key = RegexUtil.find(json, "key=(.*?)&");
					if (TextUtils.isEmpty(host)) {
						resolvedUrl = "error://host=null";
						return;
					}
				}
				
				if (TextUtils.isEmpty(key)) {
					resolvedUrl = String.format("http://%s:55336/tslive/%s/%s.m3u8", host, streamId, streamId);
				} else {
					resolvedUrl = String.format("http://%s:55336/tslive/%s/%s.m3u8?key=%s", host, streamId, streamId, key);
				}
			} else if (url.startsWith("iqiyi://")) {
				String channelId = url.substring(8);
				if (TextUtils.isEmpty(channelId)) {
					resolvedUrl = "error://id=null";
					return;
				}
				String api = String.format("http://cache.video.qiyi.com/liven/%s", channelId);
		    	HashMap headerMap = new HashMap();
		        headerMap.put("User-Agent", "QY-Player-Android/2.0.94");
		        headerMap.put("Accept", "*/*");
		        headerMap.put("Accept-Encoding", "gzip, deflate");
		        headerMap.put("qyid", "YOUR_QYID");
		        headerMap.put("qypid", "YOUR_QYPID");
		        headerMap.put("qyplatform", "1-6");
		        headerMap.put("vpc", "YOUR_VPC_KEY");
		        headerMap.put("vps", "pc20150403161459");
		        
		        List resultList = null;
		        String htmlStr = HttpUtil.get(api, headerMap, false);
				resultList = RegexUtil.matchAll(htmlStr, "\"url\":\"(.*?)\"");
				// A reply with no "url" field is fetched once more before giving up.
				if (resultList == null || resultList.size() <= 0) {
					htmlStr = HttpUtil.get(api, headerMap, false);
					resultList = RegexUtil.matchAll(htmlStr, "\"url\":\"(.*?)\"");
					if (resultList == null || resultList.size() <= 0) {
						resolvedUrl = "error://json=null";
						return;
					}
				}
				
				for (Object object : resultList) {
					String obj = (String) object;
					if (TextUtils.isEmpty(obj)) {
						continue;
					}
					
					// Every entry containing ".m3u8?" overwrites the result, so the last such
					// entry wins; removing backslashes turns escaped "\/" into "/".
					if (obj.contains(".m3u8?")) {
						resolvedUrl = obj.replace("\\", "");
					}
				}
			}
			// A url matching neither prefix, or a list with no m3u8 entry, ends here as the proxy
			// marker.
			resolvedUrl = (TextUtils.isEmpty(resolvedUrl)) ? "error://proxy=null" : resolvedUrl;
		}
	}
	
	@Override
	public final boolean isReady() {
		return (resolvedUrl != null);		
	}

	@Override
	public final boolean isValidUrl(String url) {
		return (!TextUtils.isEmpty(url)) && (url.startsWith("http://m3u8.live.video.qiyi.com") || url.startsWith("iqiyi://"));
	}

	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	
	@Override
	public final synchronized void setSource(String source) {
		super.setSource(source);
		if (resolvedUrl != null) {
			resolvedUrl = null;
		}
		// A new thread per call; this call waits for an older one still running, so that it
		// cannot overwrite the new result.
		new Thread(new QiyiResolveTask(this, source)).start();
	}
	
	@Override
	public final void stop(String url) {
		super.stop(url);
		resolvedUrl = null;
	}
}
