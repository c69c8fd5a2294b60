/*
 * Keeps one timing record per source and gives the bridge's methods do-nothing defaults: not
 * ready, every url rejected, null resolution, no headers and no ad data. setSource replaces the
 * record and stamps its start time. reset and stop stamp its stop time. getJsonInfo exports the
 * record's fields as JSON. Subclasses fill in the parse fields between those points.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public class BaseParser implements MediaBridge {
    /**
     * Null until the first setSource; every timestamp written into it is Unix time in whole
     * seconds, milliseconds divided by 1000.
     */
    protected ParseRecord record = null;

    private void clearRecord() {
        if (this.record != null) {
            this.record = null;
        }
    }

    private void resetRecord() {
        if (this.record != null) {
            this.record = null;
        }
        this.record = new ParseRecord();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    @Override
    public String resolveUrl(String originUrl) {
        return null;
    }

    @Override
    public void release() {
    }

    /**
     * Only stamps the stop time and keeps the record, so getJsonInfo can still report the finished
     * session.
     */
    @Override
    public void reset() {
        if (this.record != null) {
            this.record.stop = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Throws away any earlier record instead of reusing it, so fields from a previous source never
     * carry over; subclasses call this first and then set beginParse on the new record.
     */
    @Override
    public void setSource(String source) {
        if (this.record != null) {
            this.record = null;
        }
        this.record = new ParseRecord();
        this.record.start = System.currentTimeMillis() / 1000;
    }

    @Override
    public final JSONObject getJsonInfo() {
        // Returns null when no source has been set yet or when a put throws; note that the key
        // "parsedURL" differs in case from the field it reads.
        if (this.record != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("start", this.record.start);
                jsonObject.put("beginParse", this.record.beginParse);
                jsonObject.put("endParse", this.record.endParse);
                jsonObject.put("parsedURL", this.record.parsedUrl);
                jsonObject.put("stop", this.record.stop);
                jsonObject.put("parserName", this.record.parserName);
                jsonObject.put("parseType", this.record.parseType);
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void stop(String url) {
        if (this.record != null) {
            this.record.stop = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    public boolean isLoadAD(String url) {
        return false;
    }

    @Override
    public String getLoadADJson(String url) {
        return null;
    }

    @Override
    public Map getHttpHeader(String url) {
        return null;
    }
}
