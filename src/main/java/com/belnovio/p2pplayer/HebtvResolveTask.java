package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;

final class HebtvResolveTask implements Runnable {
	final String url;
	final HebtvResolver resolver;
	HebtvResolveTask(HebtvResolver resolver, String source) {
		this.resolver = resolver;
		url = source;
	}
	@Override
	public final void run() {
		String newUrl = null;
		if(TextUtils.isEmpty(url))
		{
			newUrl = "error://url=null";
			resolver.resultUrl = newUrl;
			resolver.finishRecord();
			return;
		}
		String pageUrl = url.substring(8);
		HashMap<String, String> headers = new HashMap<String, String>();
    	headers.put("User-Agent", "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4");
    	String htmlStr = HttpUtil.get(pageUrl, headers, true);
        // "Channel_ID=12&x" yields "12"; API_Server is read up to the next double quote.
        String ChannelId = RegexUtil.find(htmlStr, "Channel_ID=(.*?)&");
        String ApiServer = RegexUtil.find(htmlStr, "API_Server=(.*?)\"");
        if(TextUtils.isEmpty(ChannelId) || TextUtils.isEmpty(ApiServer))
        {
        	htmlStr = HttpUtil.get(pageUrl, headers, true);

            ChannelId = RegexUtil.find(htmlStr, "Channel_ID=(.*?)&");
            ApiServer = RegexUtil.find(htmlStr, "API_Server=(.*?)\"");
            if(TextUtils.isEmpty(ChannelId) || TextUtils.isEmpty(ApiServer))
            {
            	newUrl = "error://ApiServer&ChannelId=null";
            	resolver.resultUrl = newUrl;
                resolver.finishRecord();
                return;
            }
        }
        String jsonUrl = String.format("http://%s/api/getCDNByChannelId/%s", ApiServer, ChannelId);
        newUrl = HebtvResolver.parseCdnUrl(HttpUtil.get(jsonUrl, headers, true));
        if(TextUtils.isEmpty(newUrl) || newUrl.startsWith("error://"))
        {
        	// The retry's result always replaces the first one, so a second failure reports
        	// parseCdnUrl's own error text.
        	String retryUrl = HebtvResolver.parseCdnUrl(HttpUtil.get(jsonUrl, headers, true));
            if(TextUtils.isEmpty(retryUrl))
	        {
                newUrl = "error://M3U8Url=null";
	        }
            else
	        {
		        newUrl = retryUrl;
	        }
        }

        resolver.resultUrl = newUrl;
        resolver.finishRecord();
	}
}
