/*
 * Stand-in for Google Analytics' Tracker: it logs each hit under the tag "Analytics" with the
 * tracker's configuration resource, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final int configResId;
    private boolean advertisingIdCollection;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "tracker 0x" + Integer.toHexString(configResId)
                + (advertisingIdCollection ? " (ad id)" : "") + " hit " + hit);
    }
}
