/*
 * Resolves a source URL that carries a cname parameter and a Base64-encoded stream address into a
 * playable URL. setSource clears the previous result, stamps the record's begin time and starts a
 * CnameFetchTask on a new thread, while isReady polls resolvedUrl. Every exit of resolve, success
 * or error, sets resolvedUrl and then calls finishRecord, so the record's end time and result
 * always match the field.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.util.Base64;

import com.belnovio.android.common.BaseSetting;

public class CnameUrlResolver extends BaseParser {
	String resolvedUrl = null;
	@Override
	public final boolean isReady() {
		return resolvedUrl != null;
	}
	/**
	 * Copies the current result into record with the end time in whole seconds; does nothing when
	 * record is null.
	 */
	final void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = resolvedUrl;
			record.parseType = "";
			record.parserName = CnameUrlResolver.class.getSimpleName();
		}
	}
	@Override
	public final boolean isValidUrl(String url) {
		return !TextUtils.isEmpty(url) && url.contains("");		
	}
	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	@Override
	public final void setSource(String url) {
		super.setSource(url);
		if(resolvedUrl != null)
			resolvedUrl = null;
		record.beginParse = System.currentTimeMillis() / 1000;
		new Thread(new CnameFetchTask(this, url)).start();
	}
	@Override
	public final void stop(String url)
	{
		super.stop(url);
		this.resolvedUrl = null;
	}
	void resolve(final String url) {
		if(TextUtils.isEmpty(url)) {
			resolvedUrl = "error://url=null";
			finishRecord(); 
			return;
		}
		String cname = RegexUtil.find(url, "cname=(.*?)&");
		int index = url.indexOf("url=");
		// index <= 0 also rejects a url that begins with url=, because the cname parameter must
		// come before it.
		if(TextUtils.isEmpty(cname) || index <= 0) {
			resolvedUrl = "error://parameterError";
			finishRecord(); 
			return;
		}
		// Skips the four characters of url= so everything to the end of the string is the Base64
		// payload, e.g. ...&url=aGk= yields aGk=.
		index += 4;
		String base64Url = url.substring(index);
		String m3u8Url = new String(Base64.decode(base64Url, Base64.DEFAULT));
		String keyApiUrl = String.format("%s?cname=%s", BaseSetting.getConfig("", "http://" + (P2PPlayerDelegate.isCIBN() ? "" : "co.streamhost.example") + ""), cname);
		String key = HttpUtil.get(keyApiUrl, null, true);
		// A null or empty reply, or the text fail, counts as failure; the request is retried once
		// before giving up with getKeyError.
		if(TextUtils.isEmpty(key) || "fail".equals(key.trim())) {
			key = HttpUtil.get(keyApiUrl, null, true);
			if(TextUtils.isEmpty(key) || "fail".equals(key.trim())) {
				resolvedUrl = "error://getKeyError";
				finishRecord(); 
				return;
			}
		}
		resolvedUrl = String.format("", m3u8Url, key);
		finishRecord(); 	
	}	
}
