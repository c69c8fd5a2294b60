package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class TogicM3u8Task implements Runnable
{
    final TogicLiveResolver owner;
    final String url;
    final Map headers;
    final int timeout;
    TogicM3u8Task(TogicLiveResolver r, String u, Map m, int t)
    {
        super();
        owner = r;
        url = u;
        headers = m;
        timeout = t;
    }

    public final void run()
    {
        // ":443" and ":8080" are removed anywhere in the url; the stripped form is both probed and
        // published.
        String probeUrl = url.replace(":443", "").replace(":8080", "");
        // Publishes only while timer is non-null, so a probe that ends late changes nothing.
        if (HttpUtil.isReachable(probeUrl, headers, true, timeout) && owner.timer != null)
        {
            synchronized (owner)
            {
                // The first reachable probe wins; cancelTimer stops the later ones.
                if (TextUtils.isEmpty(owner.playUrl))
                {
                    owner.playUrl = probeUrl;
                    owner.finishRecord();
                }
                owner.cancelTimer();
            }
        }
    }
}
