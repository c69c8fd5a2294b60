package com.belnovio.p2pplayer;

/**
 * One parse as BaseParser.getJsonInfo reports it.
 */
class ParseRecord {
    /**
     * beginParse and endParse hold whole seconds, from currentTimeMillis / 1000.
     */
    long start;
    long beginParse;
    long endParse;
    long stop;
    String parsedUrl;
    String parserName;
    String parseType;
}
