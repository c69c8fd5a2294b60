/*
 * Wraps three native calls behind a lazily created shared instance; the constructor passes the
 * current time in seconds to native setTime and prints, then swallows, any error.
 */
package com.brivelia.so.parser;

public class Vst {

    /**
     * Static, so every instance's getPackageName returns this one value; it is null until
     * assigned.
     */
    public static String PackageName = null;
    private boolean isSo = false;

    private static Vst Instance = null;

    public static Vst get() {
        if (Instance == null) Instance = new Vst();
        return Instance;
    }

    public Vst() {
        try {
            // Milliseconds divided by 1000 give whole seconds, so 5999 ms becomes 5.
            setTime((int) (System.currentTimeMillis() / 1000));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return PackageName;
    }

    public native int start(String s);

    public native int setTime(int i);

    public native String getKey(String s);

}
