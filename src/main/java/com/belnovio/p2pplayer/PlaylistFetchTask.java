package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.Map;

final class PlaylistFetchTask implements Runnable
{
    final LetvStreamResolver owner;
    final String url;
    final Map headers;
    final long timeout;
    PlaylistFetchTask(LetvStreamResolver r, String u, Map m, long t)
    {
        super();
        owner = r;
        url = u;
        headers = m;
        timeout = t;
    }

    public final void run()
    {
        String probeUrl = url.replace(":443", "").replace(":8080", "");
        // Publishes only while timeoutTimer is non-null.
        if (HttpUtil.isReachable(probeUrl, headers, true, (int) timeout) && owner.timeoutTimer != null)
        {
            synchronized (owner)
            {
                // The first reachable probe wins; cancelTimer stops the later ones.
                if (TextUtils.isEmpty(owner.resolvedUrl))
                {
                    owner.resolvedUrl = probeUrl;
                    owner.finishRecord();
                }
                owner.cancelTimer();
            }
        }
    }
}
