package com.belnovio.p2pplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.letv.pp.service.LetvServerAIDL;

/**
 * Publishes the bound service into the static LiveStreamParser.liveService, which resolve loops
 * poll.
 */
final class LiveServiceConnection implements ServiceConnection
{
    final LiveStreamParser parser;
    LiveServiceConnection(LiveStreamParser p)
    {
        super();
        parser = p;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        try
        {
            LiveStreamParser.liveService = LetvServerAIDL.Stub.asInterface(service);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Clearing it makes the next resolve start and bind the service again.
        LiveStreamParser.liveService = null;
    }
}
