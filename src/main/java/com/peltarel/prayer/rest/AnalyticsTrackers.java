/*
 * Keeps one process-wide AnalyticsTrackers and, inside it, one lazily built Google Analytics
 * tracker per Target. initialize must run once before getInstance, which otherwise throws; get
 * then creates a tracker on first use and returns the cached one on later calls.
 */
package com.peltarel.prayer.rest;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.peltarel.prayer.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public static enum Target {
        APP
    }

    private static String TAG="Analytic";
    /**
     * Read and written only inside the two synchronized static methods, so both use the class
     * lock.
     */
    private static AnalyticsTrackers sInstance;

    // Returns the new instance, or null when already initialized.
    public static synchronized AnalyticsTrackers initialize(Context context) {
        if (sInstance == null) {
            Log.d(TAG,"initialize");
            sInstance = new AnalyticsTrackers(context);
            return sInstance;
        }else {
            Log.d(TAG,"already initialize");
            return null;
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    /**
     * Don't instantiate directly - use {@link #getInstance()} instead.
     */
    private AnalyticsTrackers(Context context) {
        // Holds the application context, so the long-lived singleton keeps no reference to the
        // Activity or Service passed in.
        mContext = context.getApplicationContext();
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    // Tracker settings come from the app_tracker XML resource, and advertising id
                    // collection is switched on for this tracker.
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    tracker.enableAdvertisingIdCollection(true);
                    break;
                default:
                    // Reached only if Target gains a value with no case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            mTrackers.put(target, tracker);
        }

        return mTrackers.get(target);
    }


}
