package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SichuanTvResolver extends BaseParser {
	private String pageUrl = null;
	private String swfUrl = null;

	private void reportStats(String url) {
		//统计
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
            record.parsedUrl = url;
            record.parseType = "_sctv_rtmp";
            record.parserName = SichuanTvResolver.class.getSimpleName();
        }
	}

	@Override
	public final boolean isReady() {
		return true;
	}

	@Override
	public final boolean isValidUrl(String url) {
		return (!TextUtils.isEmpty(url)) && url.startsWith("sichuantv://url=");
	}

	@Override
	public final String resolveUrl(String url) {
		String realUrl = null;
		// Cleared first so that a failed parse leaves no values from an earlier source for
		// getHttpHeader.
		pageUrl = null;
		swfUrl = null;
		record.beginParse = System.currentTimeMillis() / 1000;
		
		try {
			// 提取sichuantv://url=段里面的内容
			if (!TextUtils.isEmpty(url)
					&& url.startsWith("sichuantv://url=")) {
				String content = url.substring(16);
				int index = content.indexOf('&');
				if (index > 0) {
					content = content.substring(0, index);
				}
				realUrl = RegexUtil.decode(content);
			}
			if (TextUtils.isEmpty(realUrl)) {
				realUrl = "error://url=null";
				reportStats(realUrl);
				return realUrl;
			}
			
			int index = url.indexOf("&pageurl=");
			if (index > 0) {
				// Nine is the length of "&pageurl=". The search covers the whole url, so the first
				// occurrence counts, and the value is cut at the next '&'.
				pageUrl = url.substring(index + 9);
				int end = pageUrl.indexOf('&');
				if (end > 0) {
					pageUrl = pageUrl.substring(0, end);
				}
				pageUrl = RegexUtil.decode(pageUrl);
			}
			if (TextUtils.isEmpty(pageUrl)) {
				realUrl = "error://pageurl=null";
				reportStats(realUrl);
				return realUrl;
			}
			
			index = url.indexOf("&swfurl=");
			if (index > 0) {
				// Eight is the length of "&swfurl="; the value is cut and decoded in the same way
				// as pageurl.
				swfUrl = url.substring(index + 8);
				int end = swfUrl.indexOf('&');
				if (end > 0) {
					swfUrl = swfUrl.substring(0, end);
				}
				swfUrl = RegexUtil.decode(swfUrl);
			}
			if (TextUtils.isEmpty(swfUrl)) {
				realUrl = "error://swfurl=null";
				reportStats(realUrl);
				return realUrl;
			}
		} catch(Throwable t) {
			realUrl = "error://Throwable";
			reportStats(realUrl);
			return realUrl;
		}
		
		reportStats(realUrl);
		return realUrl;
	}

	@Override
	public final Map getHttpHeader(String url) {
		HashMap params = new HashMap();
		// The flash version is always sent, while the page and swf entries appear only after
		// resolveUrl has filled them.
		params.put("rtmp_flashver", "WIN 18,0,0,209");
		if (!TextUtils.isEmpty(pageUrl)) {
			params.put("rtmp_pageurl", pageUrl);
		}
		if (!TextUtils.isEmpty(swfUrl)) {
			params.put("rtmp_swfurl", swfUrl);
		}
        return params;
    }
}
