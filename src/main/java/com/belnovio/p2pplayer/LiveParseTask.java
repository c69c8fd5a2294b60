package com.belnovio.p2pplayer;

import android.text.TextUtils;

final class LiveParseTask implements Runnable
{
    final LiveStreamParser parser;
    final String url;
    LiveParseTask(LiveStreamParser p, String u)
    {
        super();
        parser = p;
        url = u;
    }

    public final void run()
    {
        try
        {
            String gslbUrl = url.substring(14);
            parser.resolveViaLiveService(gslbUrl);
            // GSLB runs only when the service path left no result.
            if (TextUtils.isEmpty(parser.playUrl))
            {
                parser.resolveViaGslb(gslbUrl);
            }
            parser.finishRecord();
        }
        catch (Throwable e)
        {
            // Any throwable ends the parse with an error result instead of leaving playUrl null.
            parser.playUrl = "error://type=tvlive&Throwable";
        }
    }
}
