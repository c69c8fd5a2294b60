package com.belnovio.p2pplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.letv.pp.service.LeService;
import com.letv.pp.service.LetvServerAIDL;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part, and no more: it loads the plug-in, registers the live service and plays one
 * source. Run: mvn -q test -Dtest=HostExample -Dsource=URL [-Dcid=ID]; host settings come in as
 * other -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** The host's channel object, which the plug-in reads and writes by reflection. */
    public static class Channel {
        /**
         * The plug-in finds these members by reflection, so their names, types and public access
         * must stay as they are.
         */
        public String url;
        public String originalUrl;
        public final Map<String, String> context = new HashMap<>();
        public final Map<String, String> extras = new LinkedHashMap<>();

        public Channel(String source, String cid) {
            url = source;
            // Both start as the source; startChannel may replace url, while originalUrl keeps what
            // was asked for.
            originalUrl = source;
            // Without a cid the context stays empty and getContextValue gives null for every name.
            if (cid != null) {
                context.put("st", "live");
                context.put("cid", cid);
            }
        }

        public Object getContextValue(String name) {
            return context.get(name);
        }

        public void putExtraInfo(String name, String value) {
            extras.put(name, value);
        }
    }

    /** The host's live service: its binder hands a play URL on to the CDE engine. */
    static void registerLiveService() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage ties the action to this app; the shadow answers a bind for this very intent
        // with the stub below.
        Intent intent = new Intent("com.jalronor.android.action.LIVESERVICE").setPackage(app.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, "LiveService"), new LetvServerAIDL.Stub() {
                    @Override
                    public String getPlayUrl(String url, String proxy) {
                        return LeService.getTvlivePlayUrl(url, proxy);
                    }

                    @Override
                    public void stopPlay() {
                    }
                });
    }

    @Test
    public void play() {
        String source = System.getProperty("source");
        P2PPlayerDelegate delegate = new P2PPlayerDelegate();
        delegate.init();
        // Registered before startChannel, so the plug-in's bind finds the stub.
        registerLiveService();
        Channel channel = new Channel(source, System.getProperty("cid"));
        System.out.println("isP2PPlaySource: " + delegate.isP2PPlaySource(channel));
        delegate.startChannel(channel);
        System.out.println("url: " + channel.url);
        System.out.println("extras: " + channel.extras);
        // Header and log are looked up by the source, not by channel.url, which startChannel may
        // have rewritten.
        System.out.println("httpHeader: " + delegate.getHttpHeader(source));
        System.out.println("log: " + delegate.getLog(source));
        delegate.stopChannel(channel);
        delegate.destroy();
    }
}
