package com.belnovio.p2pplayer;

import static com.belnovio.p2pplayer.ParserTasksTest.asked;
import static com.belnovio.p2pplayer.ParserTasksTest.assertLaterSourceStands;
import static com.belnovio.p2pplayer.ParserTasksTest.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MoliProxy, Ifeng, Pptv, Mgtv, ProxyCookie, Wasu and Hdp parsers, driven as the delegate drives them. */
@RunWith(RobolectricTestRunner.class)
public class SiteAndProxyParsersTest {
    @Before
    public void setUp() {
        SiteServer.reset();
    }



    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void moliProxyTakesOnlyItsOwnScheme() throws Exception {
        assertEquals("error://proxy=null", resolve(new MoliProxyParser(), "http://stream.test/a.m3u8"));
    }

    /**
     * Times are in seconds, and Date takes milliseconds. The same format f must be used for the
     * schedule and the check.
     */
    static String programme(SimpleDateFormat f, long from, long to, String contId) {
        return "{\"startTime\":\"" + f.format(new Date(from * 1000)) + "\",\"endTime\":\""
                + f.format(new Date(to * 1000)) + "\",\"contId\":\"" + contId + "\"}";
    }

    @Test
    public void ifengPlaysTheProgrammeThatRunsNow() throws Exception {
        // Three programmes: one ended an hour ago, one runs from an hour ago to an hour ahead
        // (c2), and one starts in an hour. Only c2 runs now.
        long now = 1500000000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SiteServer.page("api.letv.com/time", "{\"stime\":" + now + "}");
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveInfo.do", "{\"schedule\":[" + programme(f, now - 7200, now - 3600, "c1")
                + "," + programme(f, now - 3600, now + 3600, "c2") + "," + programme(f, now + 3600, now + 7200, "c3") + "]}");
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do", "{\"liveUrl\":\"http://node1.test/ifeng/7.m3u8\"}");
        IfengPlugin ifeng = new IfengPlugin();
        String src = "ifeng://nodeId=7?useType=phone,";
        assertEquals("http://node1.test/ifeng/7.m3u8", resolve(ifeng, src));
        assertTrue(asked("vcsp.ifeng.com/vcsp/appData/liveInfo.do?nodeId=7&day=0"));
        // The contId of the running programme, c2, goes into the stream request.
        assertTrue(asked("vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do?useType=phone&uc=100&mt=1&kbp=0&nodeId=7&contId=c2&isPlayBack=0"));
        Map params = ifeng.getHttpHeader(src);
        assertEquals(1, params.size());
        assertEquals("Lavf/55.19.104", params.get("User-Agent"));
    }

    @Test
    public void ifengMistakesGiveTheirMarkers() throws Exception {
        long now = 1500000000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SiteServer.page("api.letv.com/time", "{\"stime\":" + now + "}");
        IfengPlugin ifeng = new IfengPlugin();
        // A source without "?useType=" fails before anything is asked.
        assertEquals("error://nodeId&useType=null", resolve(ifeng, "ifeng://nodeId=7"));
        // The liveInfo page has no route yet, so it answers 404.
        assertEquals("error://htmlStr=null", resolve(ifeng, "ifeng://nodeId=7?useType=phone,"));
        // The only programme starts 60 s from now, so none runs.
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveInfo.do", "{\"schedule\":[" + programme(f, now + 60, now + 3600, "c3") + "]}");
        assertEquals("error://contId=null", resolve(ifeng, "ifeng://nodeId=7?useType=phone,"));
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveInfo.do", "{\"schedule\":[" + programme(f, now - 60, now + 60, "c2") + "]}");
        // A stream reply without liveUrl.
        SiteServer.page("vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do", "{}");
        assertEquals("error://proxy=null", resolve(ifeng, "ifeng://nodeId=7?useType=phone,"));
    }

    @Test
    public void pptvBuildsTheAddressFromTheServerHostOfTheVideoOrLiveName() throws Exception {
        SiteServer.page("web-play.pptv.com/web-m3u8-300123.m3u8", "#EXTM3U\nhttp://node1.test/live/ab12.m3u8?k=1\n");
        SiteServer.page("m.pptv.com/show/h1G4Np4EdLIVkics.html", "var c = {\"kk\":\"kk77\",\"id\":1};");
        String xml = "<root><server_host>node2.test</server_host><delay_play_time>30</delay_play_time></root>";
        SiteServer.page("jump.synacast.com/live2/ab12", xml);
        PptvResolver pptv = new PptvResolver();
        // node2.test and 30 come from server_host and delay_play_time, ab12 from the line of the
        // m3u8, and kk77 from the show page.
        String url = "http://node2.test/live/5/30/ab12.m3u8?type=m3u8.web.pad&playback=0&kk=kk77&o=v.pptv.com";
        assertEquals(url, resolve(pptv, "pptv://300123"));
        assertNull(pptv.getHttpHeader("pptv://300123"));

        // A live name asks no video page; without the kk page the key stays "null".
        SiteServer.reset();
        SiteServer.page("jump.synacast.com/live2/cctv5", xml.replace("node2", "node3"));
        assertEquals("http://node3.test/live/5/30/cctv5.m3u8?type=m3u8.web.pad&playback=0&kk=null&o=v.pptv.com",
                resolve(pptv, "pptv://cctv5"));
        assertFalse(asked("web-play.pptv.com"));
        assertLaterSourceStands(pptv, "jump.synacast.com/live2/slow", "pptv://slow", "pptv://cctv5",
                "http://node3.test/live/5/30/cctv5.m3u8?type=m3u8.web.pad&playback=0&kk=null&o=v.pptv.com");
    }

    @Test
    public void pptvMistakesGiveTheirMarkers() throws Exception {
        PptvResolver pptv = new PptvResolver();
        assertEquals("error://url=null", resolve(pptv, null));
        // With no route the jump reply is a 404.
        assertEquals("error://httpError", resolve(pptv, "pptv://cctv6"));
        // A reply without server_host leaves the source as it is.
        SiteServer.page("jump.synacast.com/live2/cctv6", "<root><delay_play_time>30</delay_play_time></root>");
        assertEquals("pptv://cctv6", resolve(pptv, "pptv://cctv6"));
    }

    @Test
    public void mgtvWithItsHiddenPrefixesPassesEveryUrlOn() throws Exception {
        MgtvUrlResolver mgtv = new MgtvUrlResolver();
        // Its prefix "" matches any non-null source.
        assertTrue(mgtv.isValidUrl("http://stream.test/any.m3u8"));
        assertFalse(mgtv.isValidUrl(null));
        String api = "http://interface.hifuntv.com/mgtv/BasicIndex/ApplyPlayVideo?VideoId=9";
        // A plain URL comes back unchanged, and nothing is asked.
        assertEquals(api, resolve(mgtv, api));
        assertTrue(SiteServer.requests.isEmpty());
        assertEquals("error://url=null", resolve(mgtv, ""));
        // Every non-empty source gets the headers of the first ("") prefix, mangguo:// too.
        Map params = mgtv.getHttpHeader("mangguo://http://stream.test/mg/live");
        assertEquals(2, params.size());
        assertEquals("", params.get("x-flash-version"));
        assertEquals("http://live.hunantv.com/live/player/imgotvlive_new.swf", params.get("Referer"));

        assertEquals("error://htmlStr=null", resolve(mgtv, "mangguo://http://stream.test/mg/live"));
        // The detail page is asked twice before the source gives up.
        assertEquals(2, SiteServer.requests.stream().filter(r -> r.startsWith("mobile.api.hunantv.com/channel/getDetail?")).count());
        // With the key found, the hidden pattern has no group to read.
        SiteServer.page("mobile.api.hunantv.com/channel/getDetail", "{\"url\":\"http:\\/\\/stream.test\\/mg\\/live?k=1\"}");
        // The exception comes out of setSource itself, not out of an error marker.
        assertThrows(IndexOutOfBoundsException.class, () -> mgtv.setSource("mangguo://http://stream.test/mg/live"));
    }

    @Test
    public void proxyCookieWithItsHiddenPageAsksNothing() throws Exception {
        ProxyCookieResolver proxy = new ProxyCookieResolver();
        assertTrue(proxy.isValidUrl("http://stream.test/ch?cid=5"));
        assertEquals("error://null", resolve(proxy, "http://stream.test/ch?cid=5"));
        assertTrue(SiteServer.requests.isEmpty());
        assertNull(proxy.getHttpHeader("http://stream.test/ch?cid=5"));
        assertEquals("error://url=null", resolve(proxy, null));
    }

    @Test
    public void wasuFollowsTheSourceToItsEndAndKeepsTheHeaders() throws Exception {
        SiteServer.handle("stream.test/wasu/play", ex -> {
            // A 302 to the playlist. The parser has to follow it to reach the final address.
            ex.getResponseHeaders().set("Location", "http://node1.test/wasu/v.m3u8");
            SiteServer.answer(ex, 302, "");
        });
        SiteServer.page("node1.test/wasu/v.m3u8", "#EXTM3U\n");
        String tail = "&ua=" + b64("WasuPlayer/2.0") + "&rf=" + b64("http://m.wasu.cn/");
        String src = "moli://t=vod&site=wasu.cn&u=" + b64("http://stream.test/wasu/play") + tail;
        WasuParser wasu = new WasuParser();
        assertTrue(wasu.isValidUrl(src));
        assertEquals("http://node1.test/wasu/v.m3u8", resolve(wasu, src));
        // The headers come from the Base64 ua and rf fields of the source.
        Map params = wasu.getHttpHeader(src);
        assertEquals(2, params.size());
        assertEquals("WasuPlayer/2.0", params.get("User-Agent"));
        assertEquals("http://m.wasu.cn/", params.get("Referer"));

        // Without u= there is no address to follow.
        assertEquals("error://url=null", resolve(wasu, "moli://t=vod&site=wasu.cn" + tail));
        assertLaterSourceStands(wasu, "stream.test/wasu/slow", "moli://t=vod&site=wasu.cn&u=" + b64("http://stream.test/wasu/slow") + tail,
                src, "http://node1.test/wasu/v.m3u8");
    }

    @Test
    public void hdpTakesTheUrlOfTheJson() throws Exception {
        SiteServer.page("stream.test/hdp.json", "{\"url\":\"http://node1.test/hdp/1.m3u8\"}");
        // Valid JSON with no "url" field.
        SiteServer.page("stream.test/bad.json", "{\"u\":1}");
        HdpProxyResolver hdp = new HdpProxyResolver();
        assertEquals("http://node1.test/hdp/1.m3u8", resolve(hdp, "moli-proxy-hdp://http://stream.test/hdp.json"));
        assertNull(hdp.getHttpHeader("moli-proxy-hdp://http://stream.test/hdp.json"));

        // The prefix alone gives no address.
        assertEquals("error://url=null", resolve(hdp, "moli-proxy-hdp://"));
        assertEquals("error://url=null", resolve(hdp, "http://stream.test/hdp.json"));
        // none.json has no route and answers 404.
        assertEquals("error://htmlStr=null", resolve(hdp, "moli-proxy-hdp://http://stream.test/none.json"));
        assertEquals("error://proxy=null", resolve(hdp, "moli-proxy-hdp://http://stream.test/bad.json"));
    }
}
