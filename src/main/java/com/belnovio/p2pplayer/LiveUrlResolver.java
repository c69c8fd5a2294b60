package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Site pages that carry their stream link in plain sight; UrlDispatchTask picks the handler by
 * the source's scheme.
 */
public class LiveUrlResolver extends BaseParser {
	String playUrl = null;

	/**
	 * Lazy up to the first .m3u8 or .flv, then the rest up to whitespace, a quote or an angle
	 * bracket. A link inside an HTML attribute ends at its closing quote. https links are not
	 * matched.
	 */
	private static final Pattern STREAM_LINK = Pattern.compile("http://[^\\s\"'<>]+?\\.(?:m3u8|flv)[^\\s\"'<>]*");

	@Override
	public final boolean isReady() {
		return playUrl != null;
	}

	// Same prefixes as UrlDispatchTask; keep the two lists in sync.
	@Override
	public final boolean isValidUrl(String url) {
		// One entry matches anywhere in the url, not only as a prefix.
		return !TextUtils.isEmpty(url) && (url.startsWith("moli2-gansutv-v1://") || url.startsWith("moli2-guangdongtv-v1://")
				|| url.startsWith("moli2-guangdongtv-v2://") || url.startsWith("cditv://http://") || url.startsWith("moli2-sohutv-v1://")
				|| url.startsWith("moli2-chongqingtv-v1://") || url.startsWith("moli2-fujiantv-v1://") || url.startsWith("moli2-regex-v1://")
				|| url.startsWith("moli2-jinantv-v1://") || url.startsWith("http://vku.youku.com/live/play") || url.startsWith("http://live.bilibili.com/")
				|| url.contains(".panda.tv") || url.startsWith("moli2-kankanews-v1://") || url.startsWith("moli-aniu://")
				|| url.startsWith("cztv://") || url.startsWith("http://m.wasu.cn"));
	}

	@Override
	public final String resolveUrl(String url) {
		// The argument is ignored; this is null until the background task finds a link.
		return playUrl;
	}

	@Override
	public final void setSource(String source) {
		super.setSource(source);
		// Cleared before the thread starts, so isReady cannot report the previous source's link.
		playUrl = null;
		// Whole seconds, the same unit finishRecord uses for endParse.
		record.beginParse = System.currentTimeMillis() / 1000;
		new Thread(new UrlDispatchTask(this, source)).start();
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		playUrl = null;
	}

	final void finishRecord() {
		if (record != null) {
			record.endParse = System.currentTimeMillis() / 1000;
			record.parsedUrl = playUrl;
			record.parseType = "_live_page";
			record.parserName = LiveUrlResolver.class.getSimpleName();
		}
	}

	/**
	 * Takes the first stream link on the page; JSON's escaped slashes are undone first. Leaves
	 * playUrl null when the page has none.
	 */
	final void commonResolver(String pageUrl) {
		String html = HttpUtil.get(pageUrl, null, false);
		if (TextUtils.isEmpty(html)) {
			html = HttpUtil.get(pageUrl, null, false);
		}
		if (TextUtils.isEmpty(html)) {
			return;
		}
		Matcher m = STREAM_LINK.matcher(html.replace("\\/", "/"));
		if (m.find()) {
			playUrl = m.group();
		}
	}

	// The page address is what follows the scheme; sources that are pages themselves pass as
	// they are.
	private static String page(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String rest = url.replaceFirst("^[\\w.+-]+://", "");
		return (rest.startsWith("http://") || rest.startsWith("https://")) ? rest : "http://" + rest;
	}

	final void ganSuTVUrl(String url) { commonResolver(page(url)); }
	final void guangDongTVUrl(String url) { commonResolver(page(url)); }
	final void guangDongTVUrl2(String url) { commonResolver(page(url)); }
	final void cdiTVUrl(String url) { commonResolver(page(url)); }
	final void sohuTVUrl(String url) { commonResolver(page(url)); }
	final void chongQingTVUrl(String url) { commonResolver(page(url)); }
	final void fuJianTVUrl(String url) { commonResolver(page(url)); }
	final void jiNanTVUrl(String url) { commonResolver(page(url)); }
	final void youkuLive(String url) { commonResolver(page(url)); }
	final void bilibiliLive(String url) { commonResolver(page(url)); }
	final void panda(String url) { commonResolver(page(url)); }
	final void kankanews(String url) { commonResolver(page(url)); }
	final void aniuLive(String url) { commonResolver(page(url)); }
	final void cztLive(String url) { commonResolver(page(url)); }
	final void wasu(String url) { commonResolver(page(url)); }
}
