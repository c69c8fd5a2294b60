package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.TimerTask;

final class ParseTimeoutTask extends TimerTask
{
    final LiveStreamParser parser;

    ParseTimeoutTask(LiveStreamParser p)
    {
        super();
        parser = p;
    }

    /**
     * Takes the lock, and only writes if no probe has published a URL yet.
     */
    public final void run()
    {
        synchronized (parser)
        {
            if (TextUtils.isEmpty(parser.playUrl))
            {
                parser.playUrl = "error://type=tvlive&M3u8HttpTimeOut";
                parser.finishRecord();
            }
        }
    }
}
