package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
    final LetvStreamResolver owner;

    TimeoutTask(LetvStreamResolver r)
    {
        super();
        owner = r;
    }

    /**
     * Takes the lock, and only writes if no probe has published a URL yet.
     */
    public final void run()
    {
        synchronized (owner)
        {
            // A probe that published first wins. Otherwise the parse is marked timed out and the
            // record finished.
            if (TextUtils.isEmpty(owner.resolvedUrl))
            {
                owner.resolvedUrl = "error://M3u8HttpTimeOut";
                owner.finishRecord();
            }
        }
    }
}
