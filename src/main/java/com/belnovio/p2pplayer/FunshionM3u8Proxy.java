package com.belnovio.p2pplayer;

/**
 * Declares nothing of its own; all behaviour comes from BaseParser.
 */
public class FunshionM3u8Proxy extends BaseParser {
}
