package com.belnovio.p2pplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.SystemClock;
import android.text.TextUtils;

import com.letv.pp.service.CdeService;
import com.letv.pp.service.LeService;
import com.letv.pp.service.LetvServerAIDL;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.belnovio.relay.MediaProxyServer;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LiveStreamParser extends BaseParser
{
    String playUrl = null;

    @Override public final boolean isValidUrl(String url)
    {
        return !TextUtils.isEmpty(url) && (url.startsWith("moli-tvlive://http://gslb.live.video123456.com/") || url.startsWith("moli-tvlive://http://live.gslb.letv.com/") || url.startsWith("moli-tvlive://http://live.g3proxy.lecloud.com/"));
    }

    @Override public final String resolveUrl(String ignored)
    {
        return playUrl;
    }

    @Override public final boolean isReady()
    {
        return !TextUtils.isEmpty(playUrl);
    }

    /**
     * Clears the previous result and cancels any pending timeout before starting a new parse
     * thread. Invalid input gets an error result at once, with no thread started.
     */
    @Override public final void setSource(String url)
    {
        super.setSource(url);
        playUrl = null;
        synchronized (this)
        {
            cancelTimer();
        }
        // Same three prefixes as isValidUrl; keep the two lists in sync.
        if (TextUtils.isEmpty(url) || !(url.startsWith("moli-tvlive://http://gslb.live.video123456.com/") || url.startsWith("moli-tvlive://http://live.gslb.letv.com/") || url.startsWith("moli-tvlive://http://live.g3proxy.lecloud.com/")))
        {
            playUrl = "error://type=tvlive&url=null";
            return;
        }
        record.beginParse = System.currentTimeMillis() / 1000;
        new Thread(new LiveParseTask(this, url)).start();
    }

    /**
     * Stops playback on the shared service and drops the current result and timer. Any failure
     * from the service is ignored.
     */
    @Override public final void stop(String url)
    {
        super.stop(url);
        playUrl = null;
        if (liveService != null)
        {
            try
            {
                liveService.stopPlay();
            }
            catch (Throwable e)
            {}
        }
        synchronized (this)
        {
            cancelTimer();
        }
    }

    /**
     * Static, so one binding is shared by every parser instance. Set and cleared only by
     * LiveServiceConnection.
     */
    static LetvServerAIDL liveService = null;
    ServiceConnection serviceConnection = new LiveServiceConnection(this);

    /**
     * Unbinds and stops the live service. Exceptions are swallowed, for example when the service
     * was never bound.
     */
    @Override public final void reset()
    {
        super.reset();
        try
        {
            Context ctx = Utility.getContext();
            ctx.unbindService(serviceConnection);
            Intent intent = new Intent("com.jalronor.android.action.LIVESERVICE");
            intent.setPackage(ctx.getPackageName());
            ctx.stopService(intent);
        }
        catch (Throwable e)
        {}
    }

    /**
     * On failure this leaves playUrl null, so LiveParseTask falls back to resolveViaGslb. Only an
     * empty url produces an error result here.
     */
    void resolveViaLiveService(String url)
    {
        String result;
        if (TextUtils.isEmpty(url))
        {
            playUrl = "error://type=tvlive&url=null";
            return;
        }
        Context ctx = Utility.getContext();
        if (ctx == null)
        {
            return;
        }
        // When the config flag is false, resolution goes through LeService and the local proxy
        // instead of the bound service.
        if (!BaseSetting.getConfigBoolean("config_p2pparse_Liveserviceparse", true))
        {
            String local;
            if (CdeService.initLink < 0)
            {
                LeService.mContext = Utility.getContext();
                if (LeService.mContext == null)
                {
                    return;
                }
                LeService.getInstance().start();
                // Gives LeService 3 seconds to start before initLink is checked again.
                SystemClock.sleep(3000);
            }
            if (CdeService.initLink < 0)
            {
                Utility.getMessageHandler().sendEmptyMessage(10001);
            }
            else
            {
                if (!MediaProxyServer.start())
                {
                    return;
                }
                if (CdeService.initLink >= 0)
                {
                    try
                    {
                        // A malformed url leaves the previous gslbHost in place.
                        MediaProxyServer.gslbHost = new URL(url).getHost();
                    }
                    catch (Exception e)
                    {}
                    // The play URL is routed through the local proxy on the loopback address.
                    local = LeService.getTvlivePlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
                    if (!TextUtils.isEmpty(local))
                    {
                        playUrl = local;
                    }
                }
                return;
            }
            if (MediaProxyServer.start())
            {
                if (CdeService.initLink >= 0)
                {
                    try
                    {
                        MediaProxyServer.gslbHost = new URL(url).getHost();
                    }
                    catch (Exception e)
                    {}
                    local = LeService.getTvlivePlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
                    if (!TextUtils.isEmpty(local))
                    {
                        playUrl = local;
                    }
                }
            }
            return;
        }
        if (liveService == null)
        {
            Intent intent = new Intent("com.jalronor.android.action.LIVESERVICE");
            intent.setPackage(ctx.getPackageName());
            ctx.startService(intent);
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!MediaProxyServer.start())
        {
            return;
        }
        // wait up to 5 seconds for the service binding
        for (int i = 50; liveService == null;)
        {
            SystemClock.sleep(100);
            if (--i <= 0)
            {
                break;
            }
        }
        if (liveService == null)
        {
            return;
        }
        try
        {
            MediaProxyServer.gslbHost = new URL(url).getHost();
        }
        catch (Exception e)
        {}
        try
        {
            // A remote failure becomes null, which leaves playUrl unset for the GSLB fallback.
            result = liveService.getPlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
        }
        catch (Exception e)
        {
            result = null;
        }
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        // The URL is saved before being published, so readers of playUrl never see a URL that has
        // not been saved.
        HttpUtil.savePlayUrl(result);
        playUrl = result;
    }

    /**
     * Same steps as the bound-service branch of resolveViaLiveService, taking the context as a
     * parameter.
     */
    private void resolveViaBoundService(String url, Context ctx)
    {
        if (liveService == null)
        {
            Intent intent = new Intent("com.jalronor.android.action.LIVESERVICE");
            intent.setPackage(ctx.getPackageName());
            ctx.startService(intent);
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!MediaProxyServer.start())
        {
            return;
        }
        // wait up to 5 seconds for the service binding
        for (int i = 50; liveService == null;)
        {
            SystemClock.sleep(100);
            if (--i <= 0)
            {
                break;
            }
        }
        if (liveService == null)
        {
            return;
        }
        String result;
        try
        {
            MediaProxyServer.gslbHost = new URL(url).getHost();
        }
        catch (Exception e)
        {}
        try
        {
            result = liveService.getPlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
        }
        catch (Exception e)
        {
            result = null;
        }
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        HttpUtil.savePlayUrl(result);
        playUrl = result;
    }

    static final String SIGN_KEY = "YOUR_GSLB_SIGN_KEY";
    static final String GSLB_URL = "http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s";
    static final String BACKUP_GSLB_URL = "http://live.g3proxy.lecloud.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s";

    /**
     * Probes all candidates in parallel; the first reachable one wins in SuperNodeProbeTask. The
     * timer fires 500 ms after the probe timeout so the probes can finish first.
     */
    private void probeUrls(int timeout, List urls)
    {
        Map params = new HashMap(2);
        params.put("User-Agent", "SuperNode Downloader/1.0.19");
        params.put("Connection", "close");
        synchronized (this)
        {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new ParseTimeoutTask(this), timeout + 500);
        }
        for (Iterator it = urls.iterator(); it.hasNext();)
        {
            String nodeUrl = (String)it.next();
            if (!TextUtils.isEmpty(nodeUrl))
            {
                new Thread(new SuperNodeProbeTask(this, nodeUrl, params, timeout)).start();
            }
        }
    }

    /**
     * Signs a GSLB request from the stream_id in url. Example: "...?stream_id=abc&tm=1" gives
     * streamId "abc".
     */
    void resolveViaGslb(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            playUrl = "error://type=tvlive&&url=null";
            return;
        }
        String streamId = null;
        int index = url.indexOf("stream_id=");
        // Needs an "&" after the value, so a stream_id that is the last parameter yields null and
        // an error result.
        if (index > 0)
        {
            int start = index + 10;
            index = url.indexOf("&", start);
            if (index > 0){
                streamId = url.substring(start, index);
            }
        }
        if (TextUtils.isEmpty(streamId))
        {
            playUrl = "error://type=tvlive&stream_id=null";
            return;
        }
        List urls;
        long tm = NetworkTime.getServerTime();
        // The sign is the MD5 of "streamId,tm,SIGN_KEY", for example "abc,1000,<SIGN_KEY>".
        String key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, tm, SIGN_KEY));
        url = String.format(GSLB_URL, streamId, tm, key);
        urls = M3u8UrlResolver.resolveLocations(url);
        // retry on the backup host with a time stamp 5 minutes ahead
        if (urls == null || urls.size() <= 1)
        {
            // The same tm+300 value goes into both the sign and the URL, so the two must stay
            // identical.
            tm = NetworkTime.getServerTime();
            key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, tm + 300, SIGN_KEY));
            url = String.format(BACKUP_GSLB_URL, streamId, tm + 300, key);
            List backupUrls = M3u8UrlResolver.resolveLocations(url);
            if (backupUrls != null && backupUrls.size() > 0)
                urls = backupUrls;
        }
        // A timeout of 0 or less turns probing off, and the first candidate is used directly.
        int timeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
        if (urls != null && urls.size() > 0)
        {
            // Probing runs only when there are several candidates; with one candidate it is taken
            // directly.
            if (urls.size() != 1 && timeout > 0)
            {
                Map params = new HashMap(2);
                params.put("User-Agent", "SuperNode Downloader/1.0.19");
                params.put("Connection", "close");
                synchronized (this)
                {
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new ParseTimeoutTask(this), timeout + 500);
                }
                for (Iterator it = urls.iterator(); it.hasNext();)
                {
                    String nodeUrl = (String)it.next();
                    if (!TextUtils.isEmpty(nodeUrl))
                    {
                        new Thread(new SuperNodeProbeTask(this, nodeUrl, params, timeout)).start();
                    }
                }
            }
            else
            {
                playUrl = (String)urls.get(0);
            }
            return;
        }
        playUrl = "error://type=tvlive&proxy=null";
    }

    /**
     * If initLink is already non-negative it goes straight to the proxy. Otherwise it starts
     * LeService and re-checks after 3 seconds.
     */
    private void resolveViaLeService(String url)
    {
        if (CdeService.initLink >= 0)
        {
            if (MediaProxyServer.start())
            {
                if (CdeService.initLink >= 0)
                {
                    try
                    {
                        MediaProxyServer.gslbHost = new URL(url).getHost();
                    }
                    catch (Exception e)
                    {}
                    url = LeService.getTvlivePlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
                    if (!TextUtils.isEmpty(url))
                    {
                        playUrl = url;
                    }
                }
            }
            return;
        }
        LeService.mContext = Utility.getContext();
        if (LeService.mContext == null)
        {
            return;
        }
        LeService.getInstance().start();
        SystemClock.sleep(3000);
        if (CdeService.initLink < 0)
        {
            Utility.getMessageHandler().sendEmptyMessage(10001);
        }
        else
        {
            if (!MediaProxyServer.start())
            {
                return;
            }
            if (CdeService.initLink >= 0)
            {
                try
                {
                    MediaProxyServer.gslbHost = new URL(url).getHost();
                }
                catch (Exception e)
                {}
                url = LeService.getTvlivePlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
                if (!TextUtils.isEmpty(url))
                {
                    playUrl = url;
                }
            }
            return;
        }
        if (MediaProxyServer.start())
        {
            if (CdeService.initLink >= 0)
            {
                try
                {
                    MediaProxyServer.gslbHost = new URL(url).getHost();
                }
                catch (Exception e)
                {}
                url = LeService.getTvlivePlayUrl(url, "127.0.0.1:" + MediaProxyServer.port);
                if (!TextUtils.isEmpty(url))
                {
                    playUrl = url;
                }
            }
        }
    }

    Timer timeoutTimer = null;

    /**
     * Fills the record from the current playUrl. endParse is in seconds.
     */
    void finishRecord()
    {
        if (record != null)
        {
            record.endParse = System.currentTimeMillis() / 1000;
            record.parsedUrl = playUrl;
            record.parseType = "tvlive_app";
            record.parserName = LiveStreamParser.class.getSimpleName();
        }
    }

    /**
     * Callers hold the parser lock. Nulling timeoutTimer also stops later probes from publishing,
     * because SuperNodeProbeTask checks it first.
     */
    final void cancelTimer()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }
}
