package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UtvGoParser extends BaseParser
{
    String resultUrl = null;

    @Override public final boolean isValidUrl(String url)
    {
        return !TextUtils.isEmpty(url) && url.startsWith("moli-utvgo://url=");
    }

    @Override public final String resolveUrl(String ignored)
    {
        return resultUrl;
    }

    @Override public final boolean isReady() {
        return resultUrl != null;
    }

    /**
     * Clears the previous result and referer, then resolves on a new thread.
     */
    @Override public final void setSource(String url)
    {
        super.setSource(url);
        resultUrl = null;
        referer = null;
        if (TextUtils.isEmpty(url))
        {
            resultUrl = "error://url=null";
            return;
        }
        record.beginParse = System.currentTimeMillis() / 1000;
        new Thread(new UtvGoResolveTask(this, url)).start();
    }

    @Override public final void stop(String url)
    {
        super.stop(url);
        resultUrl = null;
        referer = null;
    }

    @Override public final Map getHttpHeader(String ignored)
    {
        Map result = new HashMap(3);
        result.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.125 Safari/537.36");
        if (!TextUtils.isEmpty(referer))
        {
            result.put("Referer", referer);
        }
        result.put("X-Requested-With", "ShockwaveFlash/18.0.0.209");
        return result;
    }

    String referer = null;

    void resolve(String url)
    {
        String header;
        String uuid;
        if (TextUtils.isEmpty(url) || !url.startsWith("moli-utvgo://url=") || !url.contains("&header="))
        {
            resultUrl = "error://url=null";
            return;
        }
        // The first "&header=" marks the split: the url is taken before it and the header after
        // it.
        int index = url.indexOf("&header=");
        header = url.substring(index + "&header=".length());
        url = url.substring("moli-utvgo://url=".length(), index);
        url = RegexUtil.decode(url);
        header = RegexUtil.decode(header);
        uuid = RegexUtil.getDeviceId();
        String date = NetworkTime.formatNow("yyyyMMddHHmmss");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(header) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(date))
        {
            resultUrl = "error://url=null";
            return;
        }
        index = header.indexOf("Referer:");
        if (index >= 0)
        {
            // Takes everything after "Referer:", trimmed, including any text that follows in the
            // header.
            referer = header.substring(index + "Referer:".length()).trim();
        }
        String cn = MD5Util.getMD5String(uuid + "YOUR_UTVGO_SALT");
        Random r = new Random();
        char[] chars = (uuid + date).toCharArray();
        // The array is 10 characters longer than uuid plus date, to hold the random tail.
        char[] scrambled = new char[chars.length + 10];
        // scramble: dots become random letters, digits map to letters, then pad with 10 random letters
        for (int i = 0; i < chars.length; i++){
            char a = chars[i];
            if ('.' == a){
                // A dot becomes a random character from 'k' to 'y' (107 plus 0 to 14).
                a = (char)(107 + r.nextInt(15));
            } else if ('0' <= a && a <= '9'){
                a = (char)(57 - (a - 'a'));
            }
            scrambled[i] = a;
        }
        for (int i = chars.length; i < scrambled.length; i++){
            // The padding characters range from 'a' to 'y' (97 plus 0 to 24).
            scrambled[i] = (char)(97 + r.nextInt(25));
        }
        // A fresh random uuid is made on every resolve, with the dashes removed.
        uuid = UUID.randomUUID().toString().replaceAll("-", "");
        resultUrl = String.format("%s?id=utvgo&uid=%s&user=%s&uuid=%s", url, cn, new String(scrambled), uuid);
    }

    void finishRecord()
    {
        if (record != null)
        {
            record.endParse = System.currentTimeMillis() / 1000;
            record.parsedUrl = resultUrl;
            record.parseType = "_utvgo_web";
            record.parserName = UtvGoParser.class.getSimpleName();
        }
    }
}
