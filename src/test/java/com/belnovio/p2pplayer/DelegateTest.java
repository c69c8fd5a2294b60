package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.relay.MediaProxyServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegateTest {
    private static final String LIB = "dla.cdn.example/download/lib/";
    private static final String[] LIBS = {"201608300/9f6a1500647d731dd8e882b5b3e60a1d/libcde.zip",
            "201608120/43e6603d82d2312f94665ff6055f0120/libvst.so",
            "201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip"};
    private static final String INFO = "vcsp.ifeng.com/vcsp/appData/liveInfo.do";
    private P2PPlayerDelegate delegate;

    @Before
    public void setUp() {
        // Clears registered pages and recorded requests, so tests do not share them.
        SiteServer.reset();
        delegate = new P2PPlayerDelegate();
    }

    @After
    public void tearDown() {
        delegate.destroy();
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void initDownloadsTheLibrariesAndDestroyStops() throws Exception {
        for (String lib : LIBS) {
            SiteServer.page(LIB + lib, "body of " + lib);
        }
        delegate.init();
        assertSame(delegate, P2PPlayerDelegate.getInstance());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (String lib : LIBS) {
            // Expected in the files folder under the last path segment.
            File file = new File(dir, lib.substring(lib.lastIndexOf('/') + 1));
            // Downloads run in the background; this polls up to 100 times 50 ms, 5 seconds.
            for (int i = 0; i < 100 && !("body of " + lib).equals(read(file)); i++) {
                Thread.sleep(50);
            }
            assertEquals("body of " + lib, read(file));
        }
        delegate.destroy();
        assertNull(P2PPlayerDelegate.getInstance());
    }

    @Test
    public void moliproxyChannelPlaysThroughTheLocalProxy() {
        HostExample.Channel channel = new HostExample.Channel("moliproxy://url=http://stream.test/a.m3u8", null);
        assertSame(channel, delegate.startChannel(channel));
        // The url= value goes into the play address without encoding.
        String play = "http://127.0.0.1:" + MediaProxyServer.port + "/play?url=http://stream.test/a.m3u8";
        assertEquals(play, channel.url);
        assertEquals(Map.of("log", play), channel.extras);
        delegate.destroy();
        // destroy stops the proxy and resets its port to -1.
        assertEquals(-1, MediaProxyServer.port);
    }

    @Test
    public void liveChannelWithStatusOneIsBlocked() {
        SiteServer.handle("api.tv.example/live/ChannelStatus.aspx", ex -> {
            String q = ex.getRequestURI().getQuery();
            // The channel name ends the query. Status 1 blocks the channel; status 0 lets it play.
            SiteServer.answer(ex, 200, q.endsWith("=dt-msg") ? "{\"status\":1,\"msg\":\"off air\"}"
                    : q.endsWith("=dt-quiet") ? "{\"status\":1,\"msg\":\"\"}" : "{\"status\":0}");
        });
        String source = "moliproxy://url=http://stream.test/live.m3u8";
        // With an empty msg, the fixed message shown here is used instead.
        String[][] cases = {{"dt-msg", "off air"}, {"dt-quiet", "由于版权原因该频道暂时下线，稍后将自动恢复！"}};
        for (String[] c : cases) {
            HostExample.Channel channel = new HostExample.Channel(source, c[0]);
            delegate.startChannel(channel);
            assertEquals("error://MoliCopyright", channel.url);
            assertEquals(Map.of("errorMessage", c[1]), channel.extras);
        }
        HostExample.Channel open = new HostExample.Channel(source, "dt-open");
        delegate.startChannel(open);
        assertEquals("http://127.0.0.1:" + MediaProxyServer.port + "/play?url=http://stream.test/live.m3u8", open.url);
    }

    private static void ifengPages(long now) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SiteServer.page("api.letv.com/time", "{\"stime\":" + now + "}");
        // The schedule runs one hour either side of now, so c42 is current. now is in seconds,
        // hence times 1000.
        SiteServer.page(INFO, "{\"schedule\":[{\"startTime\":\"" + fmt.format(now * 1000 - 3600000)
                + "\",\"endTime\":\"" + fmt.format(now * 1000 + 3600000) + "\",\"contId\":\"c42\"}]}");
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do", "{\"liveUrl\":\"http://stream.test/ifeng.m3u8\"}");
    }

    @Test
    public void delegateByUrl() throws Exception {
        // A fixed server time keeps the schedule in step with the time page.
        ifengPages(1500000000L);
        String src = "ifeng://nodeId=7?useType=hls,";
        assertTrue(delegate.isP2PUrl(src));
        assertFalse(delegate.isP2PUrlReady(src));
        delegate.startChannel(src);
        for (int i = 0; i < 100 && !delegate.isP2PUrlReady(src); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://stream.test/ifeng.m3u8", delegate.getP2PUrl(src));
        assertEquals(Map.of("User-Agent", "Lavf/55.19.104"), delegate.getHttpHeader(src));
        // Pins the fields and order of the query that is sent.
        assertTrue(SiteServer.requests.contains("vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do"
                + "?useType=hls&uc=100&mt=1&kbp=0&nodeId=7&contId=c42&isPlayBack=0"));
        delegate.stopChannel(src);
        // After stop, the source is neither ready nor has a url.
        assertFalse(delegate.isP2PUrlReady(src));
        assertNull(delegate.getP2PUrl(src));
        assertFalse(delegate.isP2PUrl(null));
    }

    @Test
    public void unclaimedSourceKeepsItsUrl() throws Exception {
        // MgtvUrlResolver's hidden "" prefix takes a plain address and gives it back as it is.
        String plain = "http://stream.test/plain.m3u8";
        HostExample.Channel channel = new HostExample.Channel(plain, null);
        delegate.startChannel(channel);
        assertEquals(plain, channel.url);
        assertEquals(plain, channel.extras.get("log"));
        JSONObject headers = new JSONObject(channel.extras.get("httpHeader"));
        assertEquals("http://live.hunantv.com/live/player/imgotvlive_new.swf", headers.getString("Referer"));
        // The header is present with an empty value.
        assertEquals("", headers.getString("x-flash-version"));
        // Only a channel with no original address is taken by no parser: its url becomes that.
        HostExample.Channel none = new HostExample.Channel(null, null);
        none.url = "http://stream.test/other.m3u8";
        delegate.startChannel(none);
        assertNull(none.url);
        assertTrue(none.extras.isEmpty());
    }

    @Test
    public void parserThatNeverGetsReadyTimesOut() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        SiteServer.handle(INFO, ex -> {
            try {
                // Holds the answer back, so the parser never gets ready.
                release.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            SiteServer.answer(ex, 404, "");
        });
        try {
            HostExample.Channel channel = new HostExample.Channel("ifeng://nodeId=8?useType=hls,", null);
            long start = System.currentTimeMillis();
            delegate.startChannel(channel);
            assertEquals("error://ParserTimeOut", channel.url);
            // startChannel blocks until the parser times out, at least 29 seconds here.
            assertTrue(System.currentTimeMillis() - start >= 29000);
            // A timed-out channel gets no extras.
            assertTrue(channel.extras.isEmpty());
        } finally {
            // Lets the held handler answer, so its thread ends after the test.
            release.countDown();
        }
    }

    @Test
    public void noParserLoadsAds() {
        // With no parser claiming an ad, both calls give the empty answer.
        assertFalse(delegate.isLoadAD("http://stream.test/ad.mp4"));
        assertNull(delegate.getLoadADJson("http://stream.test/ad.mp4"));
    }
}
