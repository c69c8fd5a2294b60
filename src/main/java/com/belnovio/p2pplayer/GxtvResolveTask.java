package com.belnovio.p2pplayer;

import android.text.TextUtils;

/**
 * Background job started by GxtvResolver.setSource; writes resultUrl before filling the record.
 */
final class GxtvResolveTask implements Runnable {
	final GxtvResolver resolver;
	final String url;
	GxtvResolveTask(GxtvResolver resolver, String url) {
		this.resolver = resolver;
		this.url = url;
	}

	@Override
	public final void run() {
		String str;
		if (TextUtils.isEmpty(url)) {
			resolver.resultUrl = "error://url=null";
		} else {
			// Assumes the resolver's record is non-null here, unlike finishRecord which checks it.
			resolver.record.beginParse = System.currentTimeMillis() / 1000;
			resolver.referer = url.substring(7);
			String htmlStr = HttpUtil.get(resolver.referer, null, true);
			String Video_Fluent = RegexUtil.find(htmlStr, "var Video_Fluent = \"(.*?)\";");
			String WsSecret = RegexUtil.find(htmlStr, "var WsSecret = \"(.*?)\";");
			String WsTime = RegexUtil.find(htmlStr, "var WsTime = \"(.*?)\";");
			// Retry once when the page lacks any of the stream parameters
			if (TextUtils.isEmpty(Video_Fluent) || TextUtils.isEmpty(WsSecret) || TextUtils.isEmpty(WsTime)) {
				htmlStr = HttpUtil.get(resolver.referer, null, true);
				Video_Fluent = RegexUtil.find(htmlStr, "var Video_Fluent = \"(.*?)\";");
				WsSecret = RegexUtil.find(htmlStr, "var WsSecret = \"(.*?)\";");
				WsTime = RegexUtil.find(htmlStr, "var WsTime = \"(.*?)\";");
			}
			if (TextUtils.isEmpty(Video_Fluent) || TextUtils.isEmpty(WsSecret) || TextUtils.isEmpty(WsTime)) {
				str = "error://htmlStr";
			} else {
				str = String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", Video_Fluent, WsSecret, WsTime);
			}
			// The record is filled only after resultUrl is set, so record.parsedUrl gets the final
			// value.
			resolver.resultUrl = str;
		}
		resolver.finishRecord();
	}
}
