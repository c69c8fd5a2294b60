/*
 * Receives an AsyncRequest's result: status, grouped headers and body, or its failure.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

public interface ResponseCallback {
    public void onError(Exception exception);

    public void onComplete(int statusCode, Map headerFields, byte[] body);

}
