package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovio.relay.MediaProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaProxyServerTest {

    @Before
    public void setUp() {
        SiteServer.reset();
        // The proxy is static: it is started for each test and stopped, with gslbHost cleared,
        // after it.
        assertTrue(MediaProxyServer.start());
    }

    @After
    public void tearDown() {
        MediaProxyServer.stop();
        MediaProxyServer.gslbHost = null;
    }

    private static HttpURLConnection get(String path, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MediaProxyServer.port + path).openConnection();
        if (range != null)
            c.setRequestProperty("Range", range);
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        // For status 400 and up HttpURLConnection throws on getInputStream, so the error stream is
        // read instead.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String viaProxy(String url) {
        // Only ':' and '/' are escaped, as the proxy writes its entries.
        return "http://127.0.0.1:" + MediaProxyServer.port + "/play?ts=true&url="
                + url.replace(":", "%3A").replace("/", "%2F");
    }

    @Test
    public void playRewritesPlaylistEntriesThroughTheProxy() throws Exception {
        // Covers each entry form: absolute http, root-relative, "../", bare name and https.
        SiteServer.page("stream.test/live/a/index.m3u8",
                "#EXTM3U\n#EXTINF:10\nhttp://node1.test/x/1.ts\n#EXTINF:10,\n/root/2.ts\n../up/3.ts\nseg4.ts\nhttps://node1.test/x/5.ts\n");
        SiteServer.page("node1.test/x/1.ts", "TS1");
        HttpURLConnection c = get("/play?ts=true&url=http://stream.test/live/a/index.m3u8", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("application/vnd.apple.mpegurl", c.getContentType());
        // The rewritten playlist uses CRLF line ends, and #EXTINF gains a trailing comma.
        String[] lines = body(c).split("\r\n");
        assertEquals("#EXTINF:10,", lines[1]);
        assertEquals(viaProxy("http://node1.test/x/1.ts"), lines[2]);
        assertEquals(viaProxy("http://stream.test/root/2.ts"), lines[4]);
        // "../up/3.ts" against /live/a/index.m3u8 resolves to /live/up/3.ts.
        assertEquals(viaProxy("http://stream.test/live/up/3.ts"), lines[5]);
        assertEquals(viaProxy("http://stream.test/live/a/seg4.ts"), lines[6]);
        // https entries pass through without the proxy.
        assertEquals("https://node1.test/x/5.ts", lines[7]);
        // an entry played back through the proxy
        assertEquals("TS1", body((HttpURLConnection) new URL(lines[2]).openConnection()));
    }

    @Test
    public void playStreamsMediaWithRange() throws Exception {
        SiteServer.handle("stream.test/v.mp4", ex -> {
            // The upstream echoes the Range it got, so the body proves the proxy forwarded it.
            ex.getResponseHeaders().add("Content-Range", "bytes 2-5/10");
            SiteServer.answer(ex, 206, ex.getRequestHeaders().getFirst("Range"));
        });
        HttpURLConnection c = get("/play?url=http://stream.test/v.mp4", "bytes=2-5");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 2-5/10", c.getHeaderField("Content-Range"));
        // Content-Range is passed on and Accept-Ranges: bytes is set.
        assertEquals("bytes", c.getHeaderField("Accept-Ranges"));
        assertEquals("bytes=2-5", body(c));
    }

    @Test
    public void gslbTriesUntilAnAnswerHoldsLocation() throws Exception {
        // /gslb requests go to this host; the first three answers lack location.
        MediaProxyServer.gslbHost = "node2.test";
        AtomicInteger calls = new AtomicInteger();
        SiteServer.handle("node2.test/gslb", ex -> SiteServer.answer(ex, 200,
                calls.incrementAndGet() < 4 ? "{\"id\":\"s1\"}" : "{\"location\":\"http://cdn/s1\"}"));
        HttpURLConnection c = get("/gslb?stream_id=s1&key=k&tm=1&lstm=9", null);
        assertEquals(200, c.getResponseCode());
        assertEquals("{\"location\":\"http://cdn/s1\"}", body(c));
        List<String> asked = SiteServer.requests.stream().filter(r -> r.startsWith("node2.test/gslb"))
                .collect(Collectors.toList());
        assertEquals(4, asked.size());
        // The first try keeps the query, the third drops key and adds splatid=1013, and the fourth
        // keeps key but drops lstm.
        assertTrue(asked.get(0).endsWith("?stream_id=s1&key=k&tm=1&lstm=9"));
        assertFalse(asked.get(2).contains("key=k"));
        assertTrue(asked.get(2).contains("splatid=1013"));
        assertTrue(asked.get(3).endsWith("?stream_id=s1&key=k&tm=1"));
    }

    @Test
    public void douyuPlaysTheRoomsHlsUrl() throws Exception {
        SiteServer.page("m.douyu.com/html5/live", "{\"data\":{\"hls_url\":\"http://stream.test/d/live\"}}");
        SiteServer.page("stream.test/d/live", "#EXTM3U\n#EXTINF:5\nseg.ts\n");
        HttpURLConnection c = get("/douyu?roomId=7", null);
        assertEquals(200, c.getResponseCode());
        // The room's hls_url is rewritten like /play, with seg.ts resolved against /d/.
        assertEquals("#EXTM3U\r\n#EXTINF:5,\r\n" + viaProxy("http://stream.test/d/seg.ts") + "\r\n", body(c));
        assertTrue(SiteServer.requests.contains("m.douyu.com/html5/live?roomId=7"));
    }

    @Test
    public void otherRequestsGetNotFound() throws Exception {
        // An unknown path, an https target and an upstream with no page all end in 404.
        for (String path : new String[] { "/nothing", "/play?url=https://stream.test/a.ts", "/play?url=http://stream.test/gone.ts" }) {
            HttpURLConnection c = get(path, null);
            assertEquals(path, 404, c.getResponseCode());
            assertTrue(body(c).contains("404 Not Found"));
        }
    }
}
