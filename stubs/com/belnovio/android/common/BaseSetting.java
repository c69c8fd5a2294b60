// Stand-in for the host app's settings: here they are JVM system properties.
package com.belnovio.android.common;

import android.text.TextUtils;

public class BaseSetting {
    public static String getConfig(String key, String defaultValue) {
        return TextUtils.isEmpty(key) ? defaultValue : System.getProperty(key, defaultValue);
    }

    public static int getConfigInt(String key, int defaultValue) {
        String value = getConfig(key, null);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
