package com.belnovio.p2pplayer;

import android.webkit.CookieManager;

import com.belnovio.android.util.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PptvResolver extends BaseParser implements ResponseCallback {

	private volatile String resolvedUrl = null;
	/**
	 * Replaced on every setSource, even for a null url; the task forwards an answer only while it
	 * is still this field, so replies to an older fetch are dropped.
	 */
	PptvFetchTask fetch = null;
	String vid = null;
	private String sourceUrl = null;
	String kk = null;
	private void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = this.resolvedUrl;
			record.parserName = PptvResolver.class.getSimpleName();
		}
	}
	
	private void startResolve(String url) {
		// Start and end times are stored in whole seconds.
		record.beginParse = System.currentTimeMillis() / 1000;
		fetch = new PptvFetchTask(this);
        if (url == null) {
            resolvedUrl = "error://url=null";
            record.parseType = "pptv_url_null";
            finishRecord();
        } else {
            resolvedUrl = null;
            // Cleared so that a key from an earlier source is not reused; if the task finds none,
            // the play URL carries the text null after kk=.
            kk = null;
            sourceUrl = url;
            vid = url.substring(7);
            Utility.runInBackground(fetch);
        }
	}
	
	/**
	 * What follows the last slash, e.g. "a/b/123" gives "123"; null when the input is null, empty or
	 * has no slash.
	 */
	static String getLastPathSegment(String input) {
        String segment = null;
        if (input != null && input.length() > 0) {
            int lastSlash = input.lastIndexOf("/");
            // A trailing slash gives an empty string, e.g. "a/b/" gives "".
            if (lastSlash >= 0) {
                segment = input.substring(lastSlash + 1);
            }
        }
        return segment;
    }

	@Override
	public final boolean isReady() {
		return (resolvedUrl != null);
	}

    @Override
	public final boolean isValidUrl(String url) {
		return (url != null) && (url.startsWith("pptv://"));
	}

	@Override
	public final Map getHttpHeader(String url) {
		return null;
	}

	@Override
	public final String resolveUrl(String url) {
		return resolvedUrl;
	}

	@Override
	public final void release() {

	}

	@Override
	public final void reset() {
		super.reset();
	}

	@Override
	public final synchronized void setSource(String source) {
		super.setSource(source);
		if (resolvedUrl != null) {
			resolvedUrl = null;
		}
		// This method holds the resolver's lock, and the fetch task locks the same object, so its
		// work starts only after this call returns.
		startResolve(source);
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
	}

	@Override
	public void onComplete(int statusCode, Map headers, byte[] response) {
		if (response == null) {
            resolvedUrl = "error://data=null";
			finishRecord();
            return;
        }
		
		String htmlStr = null;
		String playUrl = null;
		// A decoding failure leaves htmlStr null, which skips parsing and falls back to sourceUrl.
		try {
			htmlStr = new String(response, "UTF-8");
			Utility.LogD("Debug", "json = " + htmlStr);
		} catch (Exception e) { }
		
		if (htmlStr != null) {
			Document doc = Utility.getDocument(htmlStr);
	        if ((doc != null) && (Utility.getNode(doc, "root") != null)) {
	            // 获取播放地址
	            int bRet = 1;
	            Node serverHostNode = Utility.getNode(doc, "server_host");
	            Node delayPlayTimeNode = Utility.getNode(doc, "delay_play_time");
	            // bRet stays 1 only when both nodes exist; only server_host's text is used, while
	            // delay_play_time only has to be present.
	            bRet &= (serverHostNode != null) ? 1 : 0;
	            bRet &= (delayPlayTimeNode != null) ? 1 : 0;
	            if (bRet == 1) {
	                playUrl = "http://" + serverHostNode.getTextContent() +
	                		"/live/5/30/" + vid + ".m3u8?type=m3u8.web.pad&playback=0&kk=" + kk +
	                		"&o=v.pptv.com";
	            }
	        }
		}
		
		String cookieString = "";
        if (headers != null && playUrl != null) {
        	// The Set-Cookie values are joined with no separator and stored in Android's
        	// CookieManager under the play URL; nothing is stored when no play URL was built.
        	List<String> setCookie = (List<String>)headers.get("Set-Cookie");
	        if (setCookie != null) {
	            Iterator<String> cookieIt = setCookie.iterator();
	            while (cookieIt.hasNext()) {
	                cookieString += cookieIt.next();
	            }
	            if (cookieString.length() > 0) {
	            	CookieManager.getInstance().setCookie(playUrl, cookieString);
	            }
	        }
		}

        resolvedUrl = playUrl;
        if (resolvedUrl == null) {
        	resolvedUrl = sourceUrl;
        }
        resolvedUrl = (resolvedUrl == null) ? "error://proxy=null" : resolvedUrl;
        finishRecord();
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
		resolvedUrl = "error://httpError";
		finishRecord();
	}
}
