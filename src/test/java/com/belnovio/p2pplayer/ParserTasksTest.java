package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserTasksTest {
    @Before
    public void setUp() {
        SiteServer.reset();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the timeout some tests set is cleared.
        System.clearProperty("config_p2pparse_httptimeout");
    }

    /** As the delegate drives a parser: setSource, wait for isReady, then resolveUrl. */
    static String resolve(MediaBridge parser, String source) throws InterruptedException {
        parser.setSource(source);
        // Waits up to 200 × 50 ms = 10 s; the source names the failing case.
        for (int i = 0; i < 200 && !parser.isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(source, parser.isReady());
        return parser.resolveUrl(source);
    }

    /** A source whose page answers a second late, then another: the later source's result stands. */
    static void assertLaterSourceStands(MediaBridge parser, String slowRoute, String slowSource, String source,
            String expected) throws Exception {
        SiteServer.handle(slowRoute, ex -> {
            // The slow page answers after 1 s, while the later source is set 200 ms in.
            LockSupport.parkNanos(1_000_000_000L);
            SiteServer.answer(ex, 200, "{\"url\":\"http://node3.test/slow.m3u8?t=1\"}");
        });
        parser.setSource(slowSource);
        Thread.sleep(200);
        assertEquals(expected, resolve(parser, source));
        // 1.5 s outlasts the slow answer, which must not replace the later result.
        Thread.sleep(1500);
        assertEquals(expected, parser.resolveUrl(source));
    }

    static String gslb(String... nodes) {
        // Gives {"nodelist":[{"location":"…"},…]}, one entry per node.
        return Arrays.stream(nodes).map(n -> "{\"location\":\"" + n + "\"}")
                .collect(Collectors.joining(",", "{\"nodelist\":[", "]}"));
    }

    static boolean asked(String prefix) {
        // Requests are recorded as host and path without a scheme, so prefixes start at the host.
        return SiteServer.requests.stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void qiyiTakesBothSourceForms() throws Exception {
        SiteServer.page("f.live.video.qiyi.com/live/cctv5.flv", "{\"l\":\"http://node1.test/live/cctv5?key=k55&v=1\"}");
        SiteServer.page("cache.video.qiyi.com/liven/ch7",
                "{\"data\":[{\"url\":\"http:\\/\\/node2.test\\/ch7.f4v\"},{\"url\":\"http:\\/\\/node2.test\\/ch7.m3u8?t=1\"}]}");
        QiyiResolver qiyi = new QiyiResolver();
        String src = "http://m3u8.live.video.qiyi.com/tslive/cctv5/index.m3u8";
        // From the flv API's l: host node1.test on port 55336, the tslive path ending in
        // cctv5.m3u8, and only key kept; v=1 is dropped.
        assertEquals("http://node1.test:55336/tslive/cctv5/cctv5.m3u8?key=k55", resolve(qiyi, src));
        assertNull(qiyi.getHttpHeader(src));
        // The first .m3u8 entry is taken, passing over the f4v.
        assertEquals("http://node2.test/ch7.m3u8?t=1", resolve(qiyi, "iqiyi://ch7"));
        assertLaterSourceStands(qiyi, "cache.video.qiyi.com/liven/slow", "iqiyi://slow", "iqiyi://ch7", "http://node2.test/ch7.m3u8?t=1");
    }

    @Test
    public void utvGoSignsTheAddressAndKeepsTheReferer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        SiteServer.page("api.letv.com/time", "{\"stime\":1500000000}");
        // The header part becomes a request header of its own: "Referer: …" gives Referer.
        String src = "moli-utvgo://url=" + URLEncoder.encode("http://stream.test/utv/live.m3u8", "UTF-8")
                + "&header=" + URLEncoder.encode("Referer: http://www.utvgo.example/live", "UTF-8");
        UtvGoParser utv = new UtvGoParser();
        String url = resolve(utv, src);
        // user: the device id and the server time, digits turned to letters, then 10 random letters.
        assertTrue(url, url.matches("http://stream\\.test/utv/live\\.m3u8\\?id=utvgo&uid=[0-9a-f]{32}"
                + "&user=aibh[a-j]{14}[a-y]{10}&uuid=[0-9a-f]{32}"));
        assertEquals("http://www.utvgo.example/live", utv.getHttpHeader(src).get("Referer"));
    }

    @Test
    public void cnameAsksTheKeyOfTheChannelName() throws Exception {
        SiteServer.page("co.streamhost.example/", "k-123");
        String src = "cname://play?cname=news&url="
                + Base64.encodeToString("http://stream.test/news.m3u8".getBytes("UTF-8"), Base64.NO_WRAP);
        // The format that joins address and key is hidden (""), so the result is what it gives.
        assertEquals(String.format("", "http://stream.test/news.m3u8", "k-123"), resolve(new CnameUrlResolver(), src));
        assertTrue(asked("co.streamhost.example/?cname=news"));
        // A "fail" body from the key service gives getKeyError.
        SiteServer.page("co.streamhost.example/", "fail");
        assertEquals("error://getKeyError", resolve(new CnameUrlResolver(), src));
    }

    @Test
    public void togicProbesTheGslbNodesAndTakesDopoolsCachedAddress() throws Exception {
        System.setProperty("config_p2pparse_httptimeout", "2000");
        // node1 has no page and node2 answers a playlist, so node2 wins, without :8080.
        SiteServer.page("live.gslb.letv.com/gslb", gslb("http://node1.test/cctv1.m3u8", "http://node2.test:8080/cctv1.m3u8"));
        SiteServer.page("node2.test/cctv1.m3u8", "#EXTM3U\n");
        TogicLiveResolver togic = new TogicLiveResolver();
        String src = "http://live.togic.com/live/letv_ipad/cctv1/index";
        assertEquals("http://node2.test/cctv1.m3u8", resolve(togic, src));
        // The stream id comes from the path segment after letv_ipad.
        assertTrue(asked("live.gslb.letv.com/gslb?stream_id=cctv1&"));
        assertEquals("SuperNode Downloader/1.0.19", togic.getHttpHeader(src).get("User-Agent"));

        // The trailing newline of the cache answer is dropped.
        SiteServer.page("live.togic.com/proxy/cache/get", "http://stream.test/dopool/ch9.m3u8\n");
        assertEquals("http://stream.test/dopool/ch9.m3u8", resolve(togic, "http://live.togic.com/live/dopool/ch9"));
        assertTrue(asked("live.togic.com/proxy/cache/get?key=ch9&"));

        // letv_ipad11: the proxy's address drops its header suffix and takes the GSLB answer's node
        SiteServer.page("live.togic.com/proxy/cache/get", "http://stream.test/ch11.m3u8?stream_id=cctv5&k=1&header=Referer");
        assertEquals("http://node1.test/ch11.m3u8?stream_id=cctv5&k=1", resolve(togic, "http://live.togic.com/live/letv_ipad11/cctv5/index"));
    }

    @Test
    public void letvProbesTheGslbNodes() throws Exception {
        System.setProperty("config_p2pparse_httptimeout", "2000");
        SiteServer.page("api.letv.com/time", "{\"stime\":1500000000}");
        SiteServer.page("live.gslb.letv.com/gslb", gslb("http://node1.test/l.m3u8", "http://node3.test/l.m3u8"));
        SiteServer.page("node3.test/l.m3u8", "#EXTM3U\n");
        LetvStreamResolver letv = new LetvStreamResolver();
        String src = "letv://stream_id=cctv2&x=1";
        assertEquals("http://node3.test/l.m3u8", resolve(letv, src));
        assertTrue(asked("live.gslb.letv.com/gslb?stream_id=cctv2&"));
        // This parser sends a different downloader version from togic's 1.0.19.
        assertEquals("SuperNode Downloader/1.0.5", letv.getHttpHeader(src).get("User-Agent"));
    }

    @Test
    public void ahtvSignsTheAddressOfTheChannel() throws Exception {
        // keep_alive is asked first, then the id is looked up in the channel list and its url
        // signed by drm.php.
        SiteServer.page("www.ahtv.cn/m2o/player/keep_alive.php", "ok");
        SiteServer.page("www.ahtv.cn/m2o/player/channel_xml.php", "<channels>"
                + "<channel id=\"11\" url=\"http://stream.test/ah/11.m3u8\"/>"
                + "<channel id=\"12\" url=\"http://stream.test/ah/12.m3u8\"/></channels>");
        SiteServer.page("www.ahtv.cn/m2o/player/drm.php", "http://stream.test/ah/12.m3u8?sign=s1\n");
        AhtvPlugin ahtv = new AhtvPlugin();
        assertEquals("http://stream.test/ah/12.m3u8?sign=s1", resolve(ahtv, "ahtv://12"));
        assertTrue(asked("www.ahtv.cn/m2o/player/keep_alive.php?time=0&extend=&id=12"));
        assertTrue(asked("www.ahtv.cn/m2o/player/drm.php?url=http%3A%2F%2Fstream.test%2Fah%2F12.m3u8"));
        // An id missing from the list gives m3uurl=null.
        assertEquals("error://m3uurl=null", resolve(ahtv, "ahtv://99"));
    }

    @Test
    public void liveUrlTakesTheFirstStreamLinkOfThePage() throws Exception {
        // The m3u8 comes first in the page, so it is taken over the later flv link.
        SiteServer.page("stream.test/gansu.html",
                "<video src=\"http://node1.test/gs/live.m3u8?t=1\"></video><a href=\"http://node2.test/gs.flv\">");
        SiteServer.page("live.bilibili.com/42", "{\"durl\":[{\"url\":\"http:\\/\\/node2.test\\/b\\/42.flv?k=2\"}]}");
        SiteServer.page("stream.test/none.html", "<p>off air</p>");
        LiveUrlResolver live = new LiveUrlResolver();
        assertEquals("http://node1.test/gs/live.m3u8?t=1", resolve(live, "moli2-gansutv-v1://http://stream.test/gansu.html"));
        // A bilibili room page gives the first durl entry.
        assertEquals("http://node2.test/b/42.flv?k=2", resolve(live, "http://live.bilibili.com/42"));
        // A page with no stream link gives proxyUrl=null.
        assertEquals("error://proxyUrl=null", resolve(live, "moli2-regex-v1://http://stream.test/none.html"));
    }

    @Test
    public void noReachableNodeGivesTheTimeoutMarker() throws Exception {
        // 300 ms bounds each probe; no node answers a playlist, so the timeout marker comes out.
        System.setProperty("config_p2pparse_httptimeout", "300");
        SiteServer.page("live.gslb.letv.com/gslb", gslb("http://node1.test/t.m3u8", "http://node2.test/t.m3u8"));
        assertEquals("error://type=togic&M3u8HttpTimeOut",
                resolve(new TogicLiveResolver(), "http://live.togic.com/live/letv_ipad/cctv3/x"));
    }
}
