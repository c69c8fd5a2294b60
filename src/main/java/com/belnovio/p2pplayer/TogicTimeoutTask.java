package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class TogicTimeoutTask extends TimerTask
{
    final TogicLiveResolver owner;

    TogicTimeoutTask(TogicLiveResolver r)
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
            if (TextUtils.isEmpty(owner.playUrl))
            {
                owner.playUrl = "error://type=togic&M3u8HttpTimeOut";
                owner.finishRecord();
            }
        }
    }
}
