package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.util.Utility;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The three steps of the record's parseType: keep-alive ("time"), the channel's address from the
 * channel list ("m3uurl"), then the address signed by drm.php ("localm3u").
 */
final class AhtvStreamTask implements Runnable {
	final AhtvPlugin owner;
	final String url;

	AhtvStreamTask(AhtvPlugin plugin, String source) {
		owner = plugin;
		url = source;
	}

	@Override
	public final void run() {
		try {
			owner.parsedUrl = parse(url.substring(7));
			// Runs only when parse returns, error strings included; a throw leaves the record
			// unfinished.
			owner.finishRecord();
		} catch (Throwable e) {
			owner.parsedUrl = "error://Throwable";
		}
	}

	private String parse(String id) throws Exception {
		if (TextUtils.isEmpty(id)) {
			return "error://id=null";
		}
		// The keep-alive answer is ignored; only the request is made.
		HttpUtil.get(owner.keepAliveUrl + id, null, false);
		String xml = HttpUtil.get(owner.channelXmlUrl, null, false);
		if (TextUtils.isEmpty(xml)) {
			// One retry on an empty answer, then no more.
			xml = HttpUtil.get(owner.channelXmlUrl, null, false);
		}
		String m3uUrl = null;
		Document doc = TextUtils.isEmpty(xml) ? null : Utility.getDocument(xml);
		if (doc != null) {
			NodeList channels = doc.getElementsByTagName("channel");
			// Stops at the first channel whose id matches.
			for (int i = 0; i < channels.getLength() && m3uUrl == null; i++) {
				Element channel = (Element) channels.item(i);
				if (id.equals(channel.getAttribute("id"))) {
					m3uUrl = channel.getAttribute("url");
				}
			}
		}
		if (TextUtils.isEmpty(m3uUrl)) {
			return "error://m3uurl=null";
		}
		String api = owner.drmUrl + "url=" + URLEncoder.encode(m3uUrl, "UTF-8");
		String signed = HttpUtil.get(api, null, true);
		if (TextUtils.isEmpty(signed) || !signed.trim().startsWith("http://")) {
			signed = HttpUtil.get(api, null, true);
			if (TextUtils.isEmpty(signed) || !signed.trim().startsWith("http://")) {
				return "error://localm3u=null";
			}
		}
		return signed.trim();
	}
}
