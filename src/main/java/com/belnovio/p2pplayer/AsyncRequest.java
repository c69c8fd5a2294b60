/*
 * Runs one prepared HTTP GET away from the caller's thread and reports the outcome through a
 * ResponseCallback. HttpUtil.sendAsync builds the request and starts a thread on this Runnable.
 * run executes the request with a fresh client and reads the whole body. It then calls onComplete
 * or onError on that worker thread. A null callback means the result is simply dropped.
 */
package com.belnovio.p2pplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class AsyncRequest implements Runnable {
    final HttpGet request;
    final ResponseCallback callback;

    AsyncRequest(HttpGet request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Status 200 is the only success. Any other code, or any exception (including one thrown by
     * onComplete itself), ends in onError.
     */
    @Override
    public final void run() {

        HashMap<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);
            // The body is fully read and decompressed by HttpUtil.readStream before the connection
            // manager is shut down, because shutting it down first would close the connection
            // still backing the entity stream.
            byte[] content = HttpUtil.readStream(httpResponse.getEntity().getContent(), httpResponse.getEntity().getContentEncoding() != null ? httpResponse.getEntity().getContentEncoding().getValue() : null);
            client.getConnectionManager().shutdown();
            int code = httpResponse.getStatusLine().getStatusCode();
            // For a non-200 response the body already read is discarded and no headers are passed
            // on.
            if (code == HttpStatus.SC_OK) {
                Header[] headers = httpResponse.getAllHeaders();
                if (headers != null) {
                    for (Header h : headers) {
                        // Headers are grouped by their exact name in arrival order, so two
                        // Set-Cookie headers become one key with a two-element list.
                        if (responseHeaders.containsKey(h.getName()))
                            responseHeaders.get(h.getName()).add(h.getValue());
                        else {
                            List<String> values = new ArrayList<String>();
                            values.add(h.getValue());
                            responseHeaders.put(h.getName(), values);
                        }
                    }
                }
                if (callback != null) {
                    callback.onComplete(code, responseHeaders, content);
                }
            } else {
                if (callback != null)
                    callback.onError(new HttpException("httpcode not is 200"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onError(e);
        }
    }
}
