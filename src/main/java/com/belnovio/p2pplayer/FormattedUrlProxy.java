package com.belnovio.p2pplayer;

/**
 * Declares nothing of its own; all behaviour comes from BaseParser.
 */
public class FormattedUrlProxy extends BaseParser {
}
