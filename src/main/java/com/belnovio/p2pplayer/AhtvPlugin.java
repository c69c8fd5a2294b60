package com.belnovio.p2pplayer;

public class AhtvPlugin extends BaseParser {
	String parsedUrl = null;
	String keepAliveUrl = "http://www.ahtv.cn/m2o/player/keep_alive.php?time=0&extend=&id=";
	String channelXmlUrl = "http://www.ahtv.cn/m2o/player/channel_xml.php?extend=&first=1";
	String drmUrl = "http://www.ahtv.cn/m2o/player/drm.php?";

	final void finishRecord() {
		if (record != null) {
			record.parseType = "time_m3uurl_localm3u";
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = parsedUrl;
			record.parserName = AhtvPlugin.class.getSimpleName();
		}
	}

	private void startParse(String sid) {
		record.beginParse = System.currentTimeMillis() / 1000;
		if (sid == null) {
			parsedUrl = "error://url=null";
			finishRecord();
			return;
		}
		// Cleared before the task starts, so isReady stays false until a new result is written.
		parsedUrl = null;
		new Thread(new AhtvStreamTask(this, sid)).start();

	}

	@Override
	public final boolean isReady() {
		return parsedUrl != null;
	}

	@Override
	public final boolean isValidUrl(String url) {
		return (url != null && url.startsWith("ahtv://"));
	}

	@Override
	public final String resolveUrl(String url) {
		return parsedUrl;
	}

	@Override
	public final void release() {

	}

	@Override
	public final void reset() {
		super.reset();
		parsedUrl = null;

	}

	@Override
	public final void setSource(String source) {
		super.setSource(source);
		if (parsedUrl != null) {
			parsedUrl = null;
		}
		startParse(source);
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		parsedUrl = null;
	}

}
