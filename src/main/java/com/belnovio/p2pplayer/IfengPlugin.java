package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IfengPlugin extends BaseParser {
	/**
	 * Volatile because the worker thread writes it while other threads poll isReady and
	 * resolveUrl.
	 */
	volatile String parsedUrl = null;

	void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = parsedUrl;
			record.parseType = "_ifeng_m3u8";
			record.parserName = IfengPlugin.class.getSimpleName();
		}

	}

	void parseChannel(String url) {
		if (TextUtils.isEmpty(url)) {
			parsedUrl = "error://url=null";
			return;
		}
		record.beginParse = System.currentTimeMillis() / 1000;
		// nodeId is the text between nodeId= and the next '?', useType the text between useType=
		// and the next ','; a source lacking either ends with an error marker.
		String nodeId = RegexUtil.find(url, "nodeId=(.*?)\\?");
		String useType = RegexUtil.find(url, "useType=(.*?),");
		String liveUrl = null;
		String liveUrlApi = null;
		String urlContent = null;
		if (!TextUtils.isEmpty(nodeId) && !TextUtils.isEmpty(useType)) {
			String contId = findContentId("http://vcsp.ifeng.com/vcsp/appData/liveInfo.do?nodeId=" + nodeId + "&day=0");
			if (contId.startsWith("error://")) {
				parsedUrl = contId;
			} else {
				liveUrlApi = "http://vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do?useType=" + useType + "&uc=100&mt=1&kbp=0&nodeId=" + nodeId
						+ "&contId=" + contId + "&isPlayBack=0";
				Map<String, String> headerMap = new HashMap(1);
				headerMap.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
				urlContent = HttpUtil.get(liveUrlApi, headerMap, true);
				if (!TextUtils.isEmpty(urlContent)) {
					try {
						liveUrl = new JSONObject(urlContent).getString("liveUrl");
					} catch (Exception e) {

					}
				}
				// One retry of the same request if the first reply was empty or had no liveUrl; an
				// empty result after both tries becomes an error marker.
				if (TextUtils.isEmpty(liveUrl)) {
					urlContent = HttpUtil.get(liveUrlApi, headerMap, true);
					if (!TextUtils.isEmpty(urlContent)) {
						try {
							liveUrl = new JSONObject(urlContent).getString("liveUrl");
						} catch (Exception e) {
						}
					}
				}
				parsedUrl = TextUtils.isEmpty(liveUrl) ? "error://proxy=null" : liveUrl;
			}
		} else {
			parsedUrl = "error://nodeId&useType=null";
		}
	}

	static String findContentId(String url) {
		if (TextUtils.isEmpty(url)) {
			return "error://channelContentUrl=null";
		}
		Map<String, String> headerMap = new HashMap(1);
		headerMap.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
		String result = HttpUtil.get(url, headerMap, true);
		if (TextUtils.isEmpty(result)) {
			result = HttpUtil.get(url, headerMap, true);
			if (TextUtils.isEmpty(result)) {
				return "error://htmlStr=null";
			}
		}
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONObject(result).getJSONArray("schedule");
		} catch (Exception e) {
		}
		if (jsonArray == null || jsonArray.length() == 0) {
			return "error://schedule=null";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// getServerTime is scaled by 1000 to compare in milliseconds with the parsed times, which
		// are read in the device's default time zone.
		long currentTimeInMillis = NetworkTime.getServerTime() * 1000;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long startTimeInMillis = simpleDateFormat.parse(jsonObject.getString("startTime")).getTime();
				long endTimeInMillis = simpleDateFormat.parse(jsonObject.getString("endTime")).getTime();
				// Slots are half-open: for 20:00:00 to 21:00:00, a time of exactly 21:00:00 misses
				// it and matches the next slot. Entries that fail to parse are skipped.
				if (currentTimeInMillis >= startTimeInMillis && currentTimeInMillis < endTimeInMillis) {
					return jsonObject.getString("contId");
				}
			} catch (Exception e) {
			}
		}
		return "error://contId=null";
	}

	@Override
	public final boolean isReady() {
		return parsedUrl != null;
	}

	@Override
	public final boolean isValidUrl(String url) {
		// Matches the scheme anywhere in the string, not only as a prefix.
		return !TextUtils.isEmpty(url) && url.contains("ifeng://");
	}

	@Override
	public final String resolveUrl(String url) {
		return parsedUrl;
	}

	@Override
	public final synchronized void setSource(String source) {
		super.setSource(source);
		if (parsedUrl != null) {
			parsedUrl = null;
		}
		new Thread(new IfengParseTask(this, source)).start();
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		parsedUrl = null;
	}

	@Override
	public final Map getHttpHeader(String url) {
		Map<String, String> hashMap = new HashMap(1);
		hashMap.put("User-Agent", "Lavf/55.19.104");
		return hashMap;
	}
}
