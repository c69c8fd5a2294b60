/*
 * Runs the lexiang resolution on a worker thread for a LexiangUrlResolver and writes the result
 * straight into the owner's resolvedUrl and record. It strips the scheme, needs a local IP from
 * RegexUtil, rewrites sora=7 to sora=3, and hands the stream id, IP and server time to
 * FallbackResolver.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.resolver.FallbackResolver;

final class LexiangFetchTask implements Runnable {
	final String url;
	final LexiangUrlResolver owner;
	LexiangFetchTask(LexiangUrlResolver owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	@Override
	public final void run() {
		try
		{
			if(TextUtils.isEmpty(url)) {
				owner.resolvedUrl = "error://url=null";
			} else {
				// strip the "lexiang://" scheme
				String streamId = url.substring(10);
				String ip = RegexUtil.getIp();
				if(TextUtils.isEmpty(ip)) {
					owner.resolvedUrl = "error://ip=null";
				} else {
					streamId = streamId.replace("", "").replace("sora=7", "sora=3");
					long time = NetworkTime.getServerTime();
					owner.resolvedUrl = FallbackResolver.resolve(streamId, "", ip, time);
				}
			}
			// The record is updated only on this normal path; a Throwable sets the error string
			// but leaves the record's end time and result unset.
			if(owner.record != null) {
				owner.record.endParse = System.currentTimeMillis()/1000;
				owner.record.parsedUrl = owner.resolvedUrl;
				owner.record.parseType = "";
				owner.record.parserName = LexiangUrlResolver.class.getSimpleName();
			}
		}
		catch (Throwable t)
		{
			owner.resolvedUrl = "error://Throwable";
		}
	}
}
