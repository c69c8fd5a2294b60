package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LetvStreamResolver extends BaseParser {
	/**
	 * Static: shared by all instances, so a reset or result on one instance is visible through
	 * every other.
	 */
	static String resolvedUrl = null;
	public boolean useAsync = true;
	Timer timeoutTimer = null;	
	public LetvStreamResolver() {
 
	}
	/**
	 * Cancels and purges the pending timeout and clears the field so a second call is a no-op;
	 * setSource and stop call it under the instance lock.
	 */
	final void cancelTimer() {
		if(this.timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}	
	}
	/**
	 * Schedules a TimeoutTask at timeout plus 500 ms, e.g. 3000 gives 3500 ms, then starts one
	 * PlaylistFetchTask thread per non-empty candidate, each given the same probe headers and
	 * timeout.
	 */
	private void startParallelRequests(long timeout, List urls) {//异步解析
		Map probeHeaders = new HashMap(2);
		probeHeaders.put("User-Agent", "SuperNode Downloader/1.0.5");
		probeHeaders.put("Connection", "close");
		synchronized (this) {
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimeoutTask(this), timeout + 500);
		}
		for(Object obj : urls) {
			String url = (String) obj;
			if(!TextUtils.isEmpty(url)) {
				new Thread(new PlaylistFetchTask(this, url, probeHeaders, timeout)).start();
			}
		}
	}
	void finishRecord() {
		if(this.record != null) {
			this.record.parseType = "letv_proxy";
			this.record.endParse = System.currentTimeMillis()/1000;
			this.record.parsedUrl = resolvedUrl;
			record.parserName = LetvStreamResolver.class.getSimpleName();
		}
	}
	void resolve(String url) {
		if(TextUtils.isEmpty(url)) {
			resolvedUrl = "error://url=null";
		} else {
			int start = url.indexOf("stream_id=");
			if(start < 0) {
				// no stream_id parameter: take everything after "letv://"
				start = 7;
			} else {
				start += 10;
			}
			int end = url.indexOf("&", start);
			if(end < 0) {
				end = url.length();
			}
			String streamId = null;
			if(start > 0 && end > 0) {
				streamId = url.substring(start, end);
			}
			if(TextUtils.isEmpty(streamId)) {
				resolvedUrl = "error://_stream_id=null";
			} else {
				long time = NetworkTime.getServerTime();
				String key = MD5Util.getMD5String(String.format("", streamId, time, ""));
				List urls = M3u8UrlResolver.resolveLocations(String.format(LiveStreamParser.GSLB_URL,
						streamId, time, key));
				// A missing list or a single entry triggers one retry with the time 300 seconds
				// ahead; the retry replaces the first list only if it has at least one entry, so a
				// one-entry first list survives an empty retry.
				if(urls == null || urls.size() <= 1) {
					// retry with a time shifted by 300 seconds
					long retryTime = NetworkTime.getServerTime() + 300;
					String retryKey = MD5Util.getMD5String(String.format("", streamId, retryTime, ""));
					List retryUrls = M3u8UrlResolver.resolveLocations(String.format(LiveStreamParser.GSLB_URL,
							streamId, retryTime, retryKey));
					if(retryUrls != null && retryUrls.size() > 0) {
						urls = retryUrls;
					}
				}
				// Parallel probing needs both more than one candidate and a positive
				// config_p2pparse_httptimeout; with the default 0, the first candidate is taken
				// directly.
				int timeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
				if(urls != null && urls.size() > 0) {
					if(urls.size() != 1 && timeout > 0) {
						startParallelRequests(timeout, urls);
					} else {
						resolvedUrl = (String) urls.get(0);
					}
				} else {
					resolvedUrl = "error://proxy=null";
				}
			}
		}
	}
	@Override
	public final boolean isReady()
	{
		return resolvedUrl != null;
	}
	@Override
	public final boolean isValidUrl(String url)
	{
		return url != null && url.startsWith("letv://");
	}
	@Override
	public final String resolveUrl(String url)
	{
		// Ignores its argument and returns the shared static result.
		return this.resolvedUrl;
	}
	@Override
	public final void reset()
	{
		super.reset();
	}
	@Override
	public final void setSource(String url)
	{	
		super.setSource(url);
		if (resolvedUrl != null)
			resolvedUrl = null;
		synchronized (this) {
			cancelTimer();
		}
		// When useAsync is false, nothing starts here, and isReady stays false after the reset
		// above.
		if (useAsync)
			new Thread(new UrlLoadTask(this, url)).start();
	}
	@Override
	public final void stop(String url)
	{
		super.stop(url);
		synchronized (this) {
			cancelTimer();
		}
	}
	/**
	 * Returns the same User-Agent used for probing, in a fresh map on each call, whatever the url.
	 */
	@Override
	public final Map getHttpHeader(String url) {
		HashMap params = new HashMap();
		params.put("User-Agent", "SuperNode Downloader/1.0.5");
		return params;
	}
}
