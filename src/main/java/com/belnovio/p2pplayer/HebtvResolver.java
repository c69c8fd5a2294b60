package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HebtvResolver extends BaseParser {
	String resultUrl = null;
	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}
	@Override
	public final boolean isValidUrl(String sUrl) {
		return !TextUtils.isEmpty(sUrl) && (sUrl.contains("hebtv://http://"));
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
			record.parseType = "_hebtv_web";
			record.parserName = HebtvResolver.class.getSimpleName();
		}
	}
	@Override
	public final void setSource(String sSource) {
		super.setSource(sSource);
		if (resultUrl != null) {
			resultUrl = null;
		}
		// Stamped before the thread starts, so the parse time includes thread startup.
		record.beginParse = System.currentTimeMillis() / 1000;
		new Thread( new HebtvResolveTask(this, sSource) ).start();
	}
	@Override
	public final void stop(String url) {
		super.stop(url);
		resultUrl = null;
	}
	@Override
	public final Map getHttpHeader(String url) {
		// The same fixed headers are returned whatever url is passed.
		HashMap params = new HashMap();
		params.put("User-Agent", "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4");
		params.put("referer", "http://www.hebtv.com/wlzb/index.php");
		params.put("X-Playback-Session-Id", "795C1B49-5467-4EC2-807F-F901F843185D");
		return params;
	}

	// Builds the 2000k m3u8 url from the CDN json of a channel
	static String parseCdnUrl(String jsonStr) {
		// Each branch assigns result, so the method never returns null.
		String result = null;
		String ChannelName = "";
		String CustomerName = "";
		String cdnHost = "";
		JSONObject jsonObject = null;
		if(TextUtils.isEmpty(jsonStr))
		{
			result = "error://jsonStr = null";
		}
		else
		{
			try {
				jsonObject = new JSONObject(jsonStr);
			} catch (Exception e) {
			}
			if(jsonObject == null)
			{
				result = "error://JsonError";
			}
			else
			{
				try {
					ChannelName = jsonObject.getString("channel_name");
					CustomerName = jsonObject.getString("customer_name");
					JSONObject streams = jsonObject.getJSONObject("streams");
					JSONObject s2000k = streams.getJSONObject("2000k");
					JSONArray cdnlist = s2000k.getJSONArray("cdnlist");
					// Only the first CDN host of the 2000k stream is used; an empty list throws
					// and leaves cdnHost empty.
					cdnHost = cdnlist.getString(0);
				} catch (Exception e) {
				}
				if(TextUtils.isEmpty(ChannelName) || TextUtils.isEmpty(CustomerName) || TextUtils.isEmpty(cdnHost))
				{
					result = "error://jsonDataError";
				}
				else
				{
					result = String.format("http://%s/channels/%s/%s/m3u8:2000k",
							cdnHost, CustomerName, ChannelName);
				}
			}
		}
		return result;
	}
}
