package com.belnovio.p2pplayer;

import static com.belnovio.p2pplayer.ParserTasksTest.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsers after MgtvUrlResolver in the delegate's list, driven directly as the delegate would. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelParsersTest {
    @Before
    public void setUp() {
        // Pages and recorded requests are cleared, so no test is answered by another test's pages.
        SiteServer.reset();
    }


    @Test
    public void hebtvBuildsThe2000kAddressFromTheCdnOfTheChannel() throws Exception {
        SiteServer.page("www.hebtv.com/wlzb/hebws.html", "<embed flashvars=\"Channel_ID=hebws&API_Server=node1.test\">");
        SiteServer.page("node1.test/api/getCDNByChannelId/hebws", "{\"channel_name\":\"hebws\",\"customer_name\":\"hebtv\","
                + "\"streams\":{\"2000k\":{\"cdnlist\":[\"node2.test\",\"node3.test\"]}}}");
        HebtvResolver hebtv = new HebtvResolver();
        String src = "hebtv://http://www.hebtv.com/wlzb/hebws.html";
        assertEquals("http://node2.test/channels/hebtv/hebws/m3u8:2000k", resolve(hebtv, src));
        Map params = hebtv.getHttpHeader(src);
        assertEquals(3, params.size());
        assertEquals("Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko)"
                + " Version/8.0 Mobile/12D508 Safari/600.1.4", params.get("User-Agent"));
        assertEquals("http://www.hebtv.com/wlzb/index.php", params.get("referer"));
        assertEquals("795C1B49-5467-4EC2-807F-F901F843185D", params.get("X-Playback-Session-Id"));

        // Without Channel_ID the marker names the missing value.
        SiteServer.page("www.hebtv.com/wlzb/hebws.html", "<embed flashvars=\"API_Server=node1.test\">");
        assertEquals("error://ApiServer&ChannelId=null", resolve(hebtv, src));
    }

    @Test
    public void gxtvSignsTheFlvAddressAndSendsThePageAsReferer() throws Exception {
        // Video_Fluent "1" picks nn_live1.flv, and WsSecret and WsTime become its query.
        SiteServer.page("zb.gxtv.cn/live.html",
                "var Video_Fluent = \"1\";\nvar WsSecret = \"ab\";\nvar WsTime = \"5f\";\n");
        GxtvResolver gxtv = new GxtvResolver();
        String src = "gxtv://http://zb.gxtv.cn/live.html";
        assertEquals("http://zb.gxtv.cn/live/nn_live1.flv?wsSecret=ab&wsTime=5f", resolve(gxtv, src));
        Map params = gxtv.getHttpHeader(src);
        assertEquals(1, params.size());
        assertEquals("http://zb.gxtv.cn/live.html", params.get("Referer"));

        // Without WsTime the page counts as unusable.
        SiteServer.page("zb.gxtv.cn/live.html", "var Video_Fluent = \"1\";\nvar WsSecret = \"ab\";\n");
        assertEquals("error://htmlStr", resolve(gxtv, src));
    }

    @Test
    public void henanTvAddsTheTimeToTheAddress() throws Exception {
        HenanTvResolver henan = new HenanTvResolver();
        // The mixed-case scheme still resolves, so the prefix is matched without regard to case.
        String src = "HENantv://http://stream.test/hn/live.m3u8";
        long before = System.currentTimeMillis();
        String url = resolve(henan, src);
        assertTrue(url, url.matches("http://stream\\.test/hn/live\\.m3u8\\?\\d+"));
        // The appended number is the current time in milliseconds, so it must fall between the two
        // clock readings.
        long time = Long.parseLong(url.substring(url.indexOf('?') + 1));
        assertTrue(url, time >= before && time <= System.currentTimeMillis());
        Map params = henan.getHttpHeader(src);
        assertEquals(2, params.size());
        assertEquals("http://www.hntv.tv/live.shtml", params.get("Referer"));
        assertEquals("ShockwaveFlash/17.0.0.134", params.get("X-Requested-With"));

        // An empty source gives this same marker in each of these parsers.
        assertEquals("error://url=null", resolve(henan, ""));
    }

    @Test
    public void mountainDropsTheSchemeAndTheQuery() throws Exception {
        MountainParser mountain = new MountainParser();
        // Both the scheme and everything from '?' on are dropped; a source without a query passes
        // unchanged.
        String src = "mountain://http://stream.test/ucatv/ch1.m3u8?from=app";
        assertEquals("http://stream.test/ucatv/ch1.m3u8", resolve(mountain, src));
        assertEquals("http://stream.test/ucatv/ch2.m3u8", resolve(mountain, "mountain://http://stream.test/ucatv/ch2.m3u8"));
        Map params = mountain.getHttpHeader(src);
        assertEquals(1, params.size());
        assertEquals("stagefright/1.2 (Linux;Android 4.4.4)", params.get("User-Agent"));

        assertEquals("error://url=null", resolve(mountain, ""));
    }

    @Test
    public void lexiangSignsTheStreamWithTheDeviceAddressAndServerTime() throws Exception {
        SiteServer.page("api.letv.com/time", "{\"stime\":1500000000}");
        LexiangUrlResolver lexiang = new LexiangUrlResolver();
        // The string the code strips from the stream is hidden (""), so only sora=7 turns to sora=3.
        String src = "lexiang://http://stream.test/lx/live.m3u8?sora=7&id=5";
        String ip = RegexUtil.getIp();
        // A machine with no address but loopback (as a test in a network namespace of its own)
        // gets the marker of a missing address.
        assertEquals(ip == null ? "error://ip=null"
                : "http://stream.test/lx/live.m3u8?sora=3&id=5&ip=" + ip + "&time=1500000000", resolve(lexiang, src));
        // This parser gives null, not an empty map, when it has no headers.
        assertNull(lexiang.getHttpHeader(src));

        assertEquals("error://url=null", resolve(lexiang, ""));
    }

    @Test
    public void sichuanTvGivesTheRtmpAddressWithItsPageAndPlayer() throws Exception {
        SichuanTvResolver sichuan = new SichuanTvResolver();
        // Each part is percent-decoded; the unknown x=1 is ignored.
        String src = "sichuantv://url=rtmp%3A%2F%2Fstream.test%2Flive%2Fsctv1&pageurl=http%3A%2F%2Fstream.test%2Fsc.html"
                + "&swfurl=http%3A%2F%2Fstream.test%2Fplayer.swf&x=1";
        assertEquals("rtmp://stream.test/live/sctv1", resolve(sichuan, src));
        Map params = sichuan.getHttpHeader(src);
        assertEquals(3, params.size());
        assertEquals("WIN 18,0,0,209", params.get("rtmp_flashver"));
        assertEquals("http://stream.test/sc.html", params.get("rtmp_pageurl"));
        assertEquals("http://stream.test/player.swf", params.get("rtmp_swfurl"));

        // Without swfurl the source fails, even though url and pageurl are there.
        assertEquals("error://swfurl=null",
                resolve(sichuan, "sichuantv://url=rtmp%3A%2F%2Fstream.test%2Flive%2Fsctv1&pageurl=http%3A%2F%2Fstream.test%2Fsc.html"));
    }

    @Test
    public void qqLiveAsksTheChannelAndMarksEachBadAnswer() throws Exception {
        SiteServer.page("info.zb.qq.com/", "{\"playurl\":\"http://stream.test/qq/2000.m3u8\"}");
        QqLiveResolver qq = new QqLiveResolver();
        String src = "moli-qqlive://id=2000";
        assertEquals("http://stream.test/qq/2000.m3u8", resolve(qq, src));
        // The guid is random for each request, so only its shape of 32 hex digits is checked.
        assertTrue(SiteServer.requests.get(0), SiteServer.requests.get(0)
                .matches("info\\.zb\\.qq\\.com/\\?cnlid=2000&host=qq\\.com&cmd=2&qq=0&guid=[0-9a-f]{32}"
                        + "&txvjsv=2\\.0&stream=2&debug=&ip=&system=2&sdtfrom=313"));
        assertNull(qq.getHttpHeader(src));

        assertEquals("error://url=null", resolve(qq, ""));
        // Each failure has its own marker: an empty id, a non-HTTP playurl and a body that is not
        // whole JSON.
        assertEquals("error://id=null", resolve(qq, "moli-qqlive://id="));
        SiteServer.page("info.zb.qq.com/", "{\"playurl\":\"rtmp://stream.test/qq/2000\"}");
        assertEquals("error://htmlStr=null", resolve(qq, src));
        SiteServer.page("info.zb.qq.com/", "{\"playurl\":\"http://stream.test/qq/2000.m3u8\"");
        assertEquals("error://proxy=null", resolve(qq, src));
    }
}
