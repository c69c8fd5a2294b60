// Stand-in for the host app's event bus: an event is only logged.
package com.belnovio.android.util;

public class ObserverManager {
    private static final ObserverManager instance = new ObserverManager();

    public static ObserverManager getInstance() {
        return instance;
    }

    public void notify(String event, Object sender, Object data) {
        Utility.LogD("ObserverManager", event + ": " + data);
    }
}
