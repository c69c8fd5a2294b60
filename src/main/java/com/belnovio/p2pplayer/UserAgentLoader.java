/*
 * Reads the default user agent of a newly created WebView into HttpUtil.webViewUserAgent, then
 * destroys the view; getUserAgent posts this loader to the UI thread. Any failure or empty value
 * stores a fixed string instead, so the field always ends non-empty.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.webkit.WebView;

import com.belnovio.android.util.Utility;

final class UserAgentLoader implements Runnable {
    @Override
    public void run() {
        try {
            WebView view = new WebView(Utility.getCurrentContext());
            HttpUtil.webViewUserAgent = view.getSettings().getUserAgentString();
            view.destroy();
        } catch (Throwable t) {
            ;
        }
        if (TextUtils.isEmpty(HttpUtil.webViewUserAgent))
            HttpUtil.webViewUserAgent = "Mozilla/5.0 (Linux; Android 4.4.2; MiBOX2 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36";
    }
}
