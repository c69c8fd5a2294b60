package com.belnovio.p2pplayer;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as on a device for sleep: it waits, so the delegate's and the parsers' polling
 * loops take the time that they count.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleepClock extends ShadowPausedSystemClock {
    /**
     * Waits for real, so the loops that count time with SystemClock.sleep take that time.
     */
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the caller's loop can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
