package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MountainParser extends BaseParser
{
    @Override public final String resolveUrl(String url)
    {
        url = TextUtils.isEmpty(url) ? "error://url=null" : url.lastIndexOf("?") > 0 ? url.substring("mountain://".length(), url.lastIndexOf("?")) : url.substring("mountain://".length());
        if (record != null)
        {
            record.endParse = System.currentTimeMillis() / 1000;
            record.parsedUrl = url;
            record.parseType = "_ucatv_web";
            record.parserName = MountainParser.class.getSimpleName();
        }
        return url;
    }

    @Override public final Map getHttpHeader(String url)
    {
        Map result = new HashMap(1);
        result.put("User-Agent", "stagefright/1.2 (Linux;Android 4.4.4)");
        return result;
    }

    @Override public final boolean isValidUrl(String url)
    {
        // Accepts the marker anywhere in the string, but resolveUrl assumes it is at the start.
        return !TextUtils.isEmpty(url) && url.contains("mountain://http://");
    }

    /**
     * Resolution is synchronous inside resolveUrl, so there is nothing to wait for.
     */
    @Override public final boolean isReady() {
        return true;
    }
}
