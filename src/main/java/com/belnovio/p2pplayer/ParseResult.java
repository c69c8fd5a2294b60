package com.belnovio.p2pplayer;

/**
 * CopyrightChecker's cached channel status.
 */
final class ParseResult {
    final boolean result;
    /**
     * All fields are final; a changed status needs a new instance.
     */
    final long timestamp;
    final String message;

    ParseResult(boolean result, long timestamp, String message) {
        this.result = result;
        this.timestamp = timestamp;
        this.message = message;
    }
}
