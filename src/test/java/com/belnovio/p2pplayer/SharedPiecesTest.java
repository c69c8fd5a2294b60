package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {
    @Before
    public void setUp() {
        // Routes and the request log are shared by all tests, so each test starts with none.
        SiteServer.reset();
    }

    @Test
    public void logOfAParserCarriesItsResult() throws Exception {
        // Driven directly: in the delegate's list MgtvUrlResolver, whose prefixes are "", takes
        // every source that no parser before it takes, moli-qqlive:// included.
        SiteServer.page("info.zb.qq.com/", "{\"playurl\":\"http://stream.test/qq.m3u8\"}");
        QqLiveResolver parser = new QqLiveResolver();
        parser.setSource("moli-qqlive://id=2000");
        // isReady turns true a moment before the task fills the record: wait for the record.
        for (int i = 0; i < 100 && !parser.getJsonInfo().has("parserName"); i++) {
            Thread.sleep(50);
        }
        JSONObject log = parser.getJsonInfo();
        assertEquals("http://stream.test/qq.m3u8", log.getString("parsedURL"));
        assertEquals("_qqlive_app", log.getString("parseType"));
        assertEquals("QqLiveResolver", log.getString("parserName"));
    }

    @Test
    public void copyrightStatusIsAskedOncePerMinuteForAChannel() {
        // Server time in seconds for each ask of api.letv.com/time. Asks after the third keep
        // 1060.
        long[] times = {1000, 1059, 1060};
        AtomicInteger asks = new AtomicInteger();
        SiteServer.handle("api.letv.com/time", ex -> SiteServer.answer(ex, 200,
                "{\"stime\":" + times[Math.min(asks.getAndIncrement(), 2)] + "}"));
        SiteServer.page("api.tv.example/live/ChannelStatus.aspx", "{\"status\":1,\"msg\":\"off air\"}");
        P2PPlayerDelegate delegate = new P2PPlayerDelegate();
        // Status asks so far: the start at 1059 s comes 59 s after the first and asks nothing new,
        // and the start at 1060 s asks again.
        int[] statusAsks = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            HostExample.Channel channel = new HostExample.Channel("moli-qqlive://id=2001", "cid-copyright");
            delegate.startChannel(channel);
            assertEquals("error://MoliCopyright", channel.url);
            assertEquals("off air", channel.extras.get("errorMessage"));
            assertEquals(statusAsks[i], SiteServer.requests.stream()
                    .filter(r -> r.startsWith("api.tv.example/live/ChannelStatus.aspx?channel=cid-copyright")).count());
        }
    }

    @Test
    public void httpHelpersSendTextReadCookiesAndSniffLiveStreams() throws Exception {
        SiteServer.handle("stream.test/echo", ex -> SiteServer.answer(ex, 200,
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Non-ASCII text has to come back unchanged, so the body must go out as UTF-8.
        assertEquals("频道 a=1", HttpUtil.postText("http://stream.test/echo", "频道 a=1"));

        SiteServer.handle("stream.test/cookie", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            SiteServer.answer(ex, 200, "ok");
        });
        // Only name=value is kept, with a trailing ";". The Path attribute is dropped.
        assertEquals("sid=abc;", HttpUtil.getCookie2("http://stream.test/cookie"));

        // a live stream never ends: one read decides, and the rest is not drained
        SiteServer.handle("stream.test/live.flv", ex -> {
            // A length of 0 makes the body chunked with no end, as on a live stream.
            ex.sendResponseHeaders(200, 0);
            OutputStream os = ex.getResponseBody();
            os.write("FLV".getBytes(StandardCharsets.US_ASCII));
            while (true) {
                os.flush();
                // Sends 1 KB every 10 ms, forever.
                LockSupport.parkNanos(10_000_000L);
                os.write(new byte[1024]);
            }
        });
        FutureTask<Boolean> sniff = new FutureTask<>(() -> HttpUtil.isReachable("http://stream.test/live.flv", null, true, 3000));
        Thread sniffer = new Thread(sniff);
        // The handler never ends, so a sniff that keeps reading would hang. As a daemon thread it
        // cannot keep the JVM alive.
        sniffer.setDaemon(true);
        sniffer.start();
        // The 10 s limit makes a hang fail the test instead of stalling it.
        assertTrue(sniff.get(10, TimeUnit.SECONDS));
    }
}
