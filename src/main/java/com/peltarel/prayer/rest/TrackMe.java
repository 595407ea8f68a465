/*
 * Sends one analytics event with a category, an action and a label through the APP tracker that
 * AppController prepares at start-up.
 */
package com.peltarel.prayer.rest;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends one event hit to the APP tracker of AnalyticsTrackers.
 */
public class TrackMe {

    private Context context;

    public TrackMe(Context context) {
        this.context = context;
    }

    public void sendData(String category, String action, String label) {
        // AnalyticsTrackers must already be initialized; AppController.onCreate does this, and the
        // application is created before any screen runs.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
