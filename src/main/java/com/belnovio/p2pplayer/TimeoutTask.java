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
     * Does not take the lock; it only writes if no probe has published a URL yet.
     */
    public final void run()
    {
        if (TextUtils.isEmpty(owner.resolvedUrl))
        {
            owner.resolvedUrl = "error://M3u8HttpTimeOut";
            owner.resetRecord();
        }
    }
}
