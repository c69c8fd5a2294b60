package com.belnovio.p2pplayer;

import java.util.Map;

/**
 * Runs off the caller thread, rewrites owner.vid and owner.kk, and ends by firing the async
 * request whose answer it hands to owner.onComplete.
 */
final class PptvFetchTask implements Runnable, ResponseCallback {
    final PptvResolver owner;

    PptvFetchTask(PptvResolver pptvResolver) {
        this.owner = pptvResolver;
    }

    @Override
    public final void run() {
        synchronized (owner) {
            String jsonStr = null;
            boolean isVideo = false;
            try {
            	// An all-digit vid is treated as a video id; anything else, including null, goes the
            	// live path.
            	Integer.parseInt(owner.vid);
                isVideo = true;
            } catch (NumberFormatException e) {
                isVideo = false;
            } catch (Exception e) {
                isVideo = false;
            }
        
            // 视频的第一种网络请求方式
            if (isVideo) {
            	jsonStr = HttpUtil.fetchPage("http://web-play.pptv.com/web-m3u8-" +
            			owner.vid + ".m3u8");
            
                if ((jsonStr != null) && (jsonStr.indexOf("http://") >= 0)) {
                    String matched = RegexUtil.between(jsonStr, "http://", ".m3u8");
                    // The vid becomes the last path segment of the m3u8 link, joined after "live2/".
                    owner.vid = PptvResolver.getLastPathSegment(matched);
                }
                // 统计
                owner.record.parseType = "pptv_vid";
            } else {
                // 统计
                owner.record.parseType = "pptv_live_api";
            }
        
            // 视频的第二种网络请求方式
            jsonStr = HttpUtil.fetchPage("http://m.pptv.com/show/h1G4Np4EdLIVkics.html");
            if ((jsonStr != null) && (jsonStr.indexOf("\"kk\":\"") >= 0)) {
            	owner.kk = RegexUtil.between(jsonStr, "\"kk\":\"", "\"");
            }
        
            // Sent even when the kk or vid lookups failed; onComplete handles the empty cases.
            HttpUtil.sendAsync("http://jump.synacast.com/live2/" + owner.vid, null, this);
        }
    }

    // The answer reaches the owner only while this fetch is its latest one.
    @Override
    public final void onComplete(int statusCode, Map headers, byte[] response) {
        synchronized (owner) {
            if (owner.fetch == this)
                owner.onComplete(statusCode, headers, response);
        }
    }

    @Override
    public final void onError(Exception e) {
        synchronized (owner) {
            if (owner.fetch == this)
                owner.onError(e);
        }
    }
}
