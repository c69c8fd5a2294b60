package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class SuperNodeProbeTask implements Runnable
{
    final LiveStreamParser parser;
    final String url;
    final Map headers;
    final int timeout;
    SuperNodeProbeTask(LiveStreamParser p, String u, Map m, int t)
    {
        super();
        parser = p;
        url = u;
        headers = m;
        timeout = t;
    }

    public final void run()
    {
        // Ports 443 and 8080 are removed before probing, and the stripped URL is the one
        // published.
        String probeUrl = url.replace(":443", "").replace(":8080", "");
        // The timer check runs outside the lock to skip work once the parse has finished or been
        // reset.
        if (HttpUtil.isReachable(probeUrl, headers, true, timeout) && parser.timeoutTimer != null)
        {
            synchronized (parser)
            {
                // The first reachable probe wins. cancelTimer then stops later probes from
                // publishing.
                if (TextUtils.isEmpty(parser.playUrl))
                {
                    parser.playUrl = probeUrl;
                    parser.finishRecord();
                }
                parser.cancelTimer();
            }
        }
    }
}
