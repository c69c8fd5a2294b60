package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.MD5Util;
import com.belnovio.relay.MediaProxyServer;
import com.letv.pp.service.CdeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Drives LiveStreamParser through the host's live service, through LeService, and through its own
 * GSLB requests.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamParserTest {
    static final String SRC = "moli-tvlive://http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&splatid=1006";
    /**
     * The query the parser builds itself; tm and the signed key follow it.
     */
    static final String GSLB_QUERY = "/gslb?stream_id=cctv1&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos"
            + "&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=";

    @Before
    public void setUp() {
        SiteServer.reset();
        SiteServer.page("api.letv.com/time", "{\"stime\":1500000000}");
        // liveService and initLink are static, so they are reset both before and after each test.
        LiveStreamParser.liveService = null;
        CdeService.initLink = -1;
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM and must not leak into the next test.
        System.clearProperty("config_p2pparse_Liveserviceparse");
        System.clearProperty("config_p2pparse_httptimeout");
        LiveStreamParser.liveService = null;
        CdeService.initLink = -1;
        MediaProxyServer.stop();
        MediaProxyServer.gslbHost = null;
    }

    /** As the delegate drives it: setSource, wait for isReady and the filled record, resolveUrl. */
    static String parse(LiveStreamParser parser, String source) throws InterruptedException {
        parser.setSource(source);
        // Waits up to 300 × 50 ms = 15 s; both conditions are awaited so the record can be read
        // right after.
        for (int i = 0; i < 300 && !(parser.isReady() && parser.getJsonInfo().has("parsedURL")); i++) {
            Thread.sleep(50);
        }
        return parser.resolveUrl(source);
    }

    static void assertLog(JSONObject log, String url) throws Exception {
        assertEquals(url, log.getString("parsedURL"));
        assertEquals("LiveStreamParser", log.getString("parserName"));
        assertEquals("tvlive_app", log.getString("parseType"));
    }

    static JSONObject log(P2PPlayerDelegate delegate) throws InterruptedException {
        // The log may still be null just after startChannel; this waits up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && delegate.getLog(SRC) == null; i++) {
            Thread.sleep(50);
        }
        return delegate.getLog(SRC);
    }

    @Test
    public void hostServiceAsksTheGslbHostThroughTheLocalProxy() throws Exception {
        HostExample.registerLiveService();
        String play = "http://stream.test/cctv1.m3u8";
        SiteServer.page("live.gslb.letv.com/gslb", "{\"stream_id\":\"cctv1\",\"location\":\"" + play + "\"}");
        P2PPlayerDelegate delegate = new P2PPlayerDelegate();
        HostExample.Channel channel = new HostExample.Channel(SRC, null);
        delegate.startChannel(channel);
        assertEquals(play, channel.url);
        // The rewritten address is also left in the channel's extras under "log".
        assertEquals("{log=" + play + "}", channel.extras.toString());
        assertNotNull(LiveStreamParser.liveService);
        assertEquals(play, HttpUtil.playUrl);
        // Through the service the GSLB host sees the source's own query, unsigned and unchanged.
        assertTrue(SiteServer.requests.contains("live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&splatid=1006"));
        JSONObject log = log(delegate);
        assertLog(log, play);
        assertEquals("success", log.getString("result"));
    }

    @Test
    public void leServiceAndTheLocalProxyWhenServiceParseIsOff() throws Exception {
        System.setProperty("config_p2pparse_Liveserviceparse", "false");
        String play = "http://stream.test/le.m3u8";
        SiteServer.page("live.gslb.letv.com/gslb", "{\"stream_id\":\"cctv1\",\"location\":\"" + play + "\"}");
        P2PPlayerDelegate delegate = new P2PPlayerDelegate();
        delegate.startChannel(SRC);
        // The String form of startChannel gives no address at once, so isP2PUrlReady is polled for
        // up to 10 s.
        for (int i = 0; i < 200 && !delegate.isP2PUrlReady(SRC); i++) {
            Thread.sleep(50);
        }
        assertEquals(play, delegate.getP2PUrl(SRC));
        assertEquals(0, CdeService.initLink);
        // the host's live service was neither started nor bound
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertLog(log(delegate), play);
    }

    @Test
    public void withoutServiceTheGslbNodesAreTakenOrProbed() throws Exception {
        System.setProperty("config_p2pparse_httptimeout", "2000");
        // The first host gives nothing; the backup host, signed 5 minutes ahead, gives one node,
        // which is taken at once, unprobed, port and all.
        String one = "http://node1.test:8080/one.m3u8";
        SiteServer.page("live.g3proxy.lecloud.com/gslb", "{\"location\":\"" + one + "\"}");
        LiveStreamParser parser = new LiveStreamParser();
        assertEquals(one, parse(parser, SRC));
        assertLog(parser.getJsonInfo(), one);
        // key is the MD5 of "stream_id,tm,sign key"; the first host gets the server time
        // 1500000000, the backup host 1500000300.
        assertTrue(SiteServer.requests.contains("live.gslb.letv.com" + GSLB_QUERY + "1500000000&key="
                + MD5Util.getMD5String("cctv1,1500000000,YOUR_GSLB_SIGN_KEY")));
        assertTrue(SiteServer.requests.contains("live.g3proxy.lecloud.com" + GSLB_QUERY + "1500000300&key="
                + MD5Util.getMD5String("cctv1,1500000300,YOUR_GSLB_SIGN_KEY")));
        // A lone node is never probed.
        assertFalse(ParserTasksTest.asked("node1.test"));
        // A single node from the first host stands when the backup host gives nothing.
        SiteServer.page("live.gslb.letv.com/gslb", "{\"location\":\"" + one + "\"}");
        SiteServer.page("live.g3proxy.lecloud.com/gslb", 404, "");
        assertEquals(one, parse(parser, SRC));

        // Several nodes are probed; the one that answers the prober a playlist wins, without :8080.
        SiteServer.reset();
        // After the reset the backup host has no page; with several nodes it must not be asked at
        // all.
        SiteServer.page("live.gslb.letv.com/gslb", ParserTasksTest.gslb("http://node1.test/a.m3u8",
                "http://node2.test:8080/live/b.m3u8", "http://node3.test/c.m3u8"));
        // Only the prober's User-Agent gets a playlist, so a plain request would not count.
        SiteServer.handle("node2.test/live/b.m3u8", ex -> SiteServer.answer(ex, 200,
                "SuperNode Downloader/1.0.19".equals(ex.getRequestHeaders().getFirst("User-Agent")) ? "#EXTM3U\n" : ""));
        // A body that is not a playlist loses, even with status 200.
        SiteServer.page("node3.test/c.m3u8", "<html>off air</html>");
        assertEquals("http://node2.test/live/b.m3u8", parse(parser, SRC));
        assertLog(parser.getJsonInfo(), "http://node2.test/live/b.m3u8");
        assertFalse(ParserTasksTest.asked("live.g3proxy.lecloud.com"));
    }

    @Test
    public void mistakesGiveTheirMarkers() throws Exception {
        // The service finds nothing either way, so the GSLB fallback gives the marker.
        HostExample.registerLiveService();
        LiveStreamParser parser = new LiveStreamParser();
        // With stream_id after tag=live the id is not found, so the parser counts on the order of
        // the query.
        assertEquals("error://type=tvlive&stream_id=null",
                parse(parser, "moli-tvlive://http://live.gslb.letv.com/gslb?tag=live&stream_id=cctv1"));
        // No GSLB page is set, so the fallback ends with proxy=null.
        assertEquals("error://type=tvlive&proxy=null", parse(parser, SRC));
    }
}
