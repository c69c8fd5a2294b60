package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MgtvUrlResolver extends BaseParser implements ResponseCallback {
	private String resolvedUrl = null;
	public MgtvUrlResolver() {
	}
	private void finishRecord() {
		if(record != null) {
			record.parseType = "";
			record.endParse = System.currentTimeMillis()/1000;
			record.parsedUrl = resolvedUrl;
			record.parserName = MgtvUrlResolver.class.getSimpleName();
		}
	}
	/**
	 * Downloads the channel list, whose mac parameter carries the current time in ms, and after
	 * turning \/ into / requires it to contain the key prefix; one retry is made before failing
	 * with htmlStr=null. The result is the prefix followed by the text RegexUtil.find captures.
	 */
	private void resolveMangguoKey(String url) {
		// strip the "mangguo://" scheme
		String keyStr = url.substring(10);
		String reqUrl = String.format("http://mobile.api.hunantv.com/channel/getDetail?userId=&osVersion=4.4.4&device=M353&appVersion=4.4.2&ticket=&channel=mgtv&mac=i86%d&osType=android&channelId=1011&type=live", System.currentTimeMillis());
		String content = HttpUtil.get(reqUrl, null, true);
		if(TextUtils.isEmpty(content) || !content.replace("\\/", "/").contains(keyStr)) {
			// retry once
			content = HttpUtil.get(reqUrl, null, true);
			if(TextUtils.isEmpty(content) || !content.replace("\\/", "/").contains(keyStr)) {
				resolvedUrl = "error://htmlStr=null";
				return;
			}
		}
		String key = RegexUtil.find(content.replace("\\/", "/"), keyStr + "");
		if(TextUtils.isEmpty(key))
		{
			resolvedUrl = "error://keyStr=null";
		}
		else
		{
			resolvedUrl = keyStr + key;
		}
	}
	/**
	 * When the url, possibly rebuilt as an ApplyPlayVideo request from the text after its first
	 * nine characters, starts with the hifuntv interface prefix, it is sent asynchronously, and
	 * resolvedUrl stays null until onComplete or onError sets it.
	 */
	private void dispatchUrl(String urlStr) {
		if(urlStr.startsWith("")) {
			resolvedUrl = urlStr;
		}
		else {
			if(urlStr.startsWith("")) {
				urlStr = urlStr.substring(9);
				urlStr = String.format("http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?Tag=26&BussId=1000000&VideoId=%s&VideoType=1&MediaAssetsId=channel&CategoryId=1000&VideoIndex=0&Version=3.0.11.1.2.MG00_Release", urlStr);
			}
			if(urlStr.startsWith("http://interface.hifuntv.com/mgtv/")) {
				HttpUtil.sendAsync(urlStr, null, this);
			}
		}
	}
	@Override
	public final Map getHttpHeader(String url) {
		Map header = null;
		if(!TextUtils.isEmpty(url)) {
			if(url.startsWith("")) {
				header = new HashMap(2);
				header.put("x-flash-version", "");
				header.put("Referer", "http://live.hunantv.com/live/player/imgotvlive_new.swf");
			}
			else if(url.startsWith("mangguo://http://")) {
				header = new HashMap();
				header.put("User-Agent", "ArcSoft Player 1.0");
			}
		}
		return header;
	}
	@Override
	public final boolean isReady() {
		return resolvedUrl != null;
	}
	@Override
	public final boolean isValidUrl(String url) {
		if (url != null && (url.startsWith("")
				|| url.startsWith("http://interface.hifuntv.com/mgtv/")
				|| url.startsWith("")
				|| url.startsWith("mangguo://http://")))
			return true;
		else
			return false;
	}
	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}
	@Override
	public final void reset() {
		super.reset();
		resolvedUrl = null;
	}
	@Override
	public final void setSource(String url) {
		super.setSource(url);
		// An empty url fails at once without stamping the begin time or calling finishRecord.
		if (TextUtils.isEmpty(url))
			resolvedUrl = "error://url=null";
		else {
			record.beginParse = System.currentTimeMillis()/1000;
			if(resolvedUrl != null) 
				resolvedUrl = null;
			
			if (url.startsWith("mangguo://http://")) {
				resolveMangguoKey(url);
			}
			else {
				dispatchUrl(url);
			}
			finishRecord();
		}
	}
	@Override
	public final void stop(String url) {
		super.stop(url);
		this.resolvedUrl = null;
	}
	/**
	 * Decodes the body as UTF-8 and takes the url attribute of the media node; a decoding failure
	 * leaves text null and ends in proxy=null.
	 */
	public void onComplete(int code, Map headers, byte[] content) {
		if(content == null) {
			resolvedUrl = "error://data=null";
			finishRecord();
			return; 
		}
		String text = null;			
		try {
			text = new String(content, "UTF-8");
			Utility.LogD("Debug", "json = " + text);
		} catch (Exception e) {
		}
		Document doc = null;
		Node root = null;
		String url = null;
		if(text != null && (doc = Utility.getDocument(text)) != null && (root = Utility.getNode(doc, "media")) != null) {
			url = Utility.getAttribute(root, "url");	
		}
		// All Set-Cookie values are joined with no separator and stored against the parsed media
		// url, only when a url was found.
		if(headers != null && url != null) {
			List<String> cookies = (List<String>) headers.get("Set-Cookie");
			if(cookies != null) {
				String value = "";
				for(String s : cookies) {
					value += s;
				}
				if(value.length() > 0) {
					CookieManager.getInstance().setCookie(url, value);
				}
			}
		}
		if(url != null){
			resolvedUrl = url;				
		}
		// Falls back to proxy=null when nothing was parsed and no earlier result exists.
		resolvedUrl = resolvedUrl == null ? "error://proxy=null" : resolvedUrl;
		finishRecord();
	}
	public void onError(Exception e) {
		e.printStackTrace();
		// Any transport failure becomes httpError and is recorded.
		resolvedUrl = "error://httpError";
		finishRecord();
	}
}
