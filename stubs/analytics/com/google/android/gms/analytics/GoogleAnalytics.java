/*
 * Local stand-in for the analytics library (com.google.android.gms.analytics), which is not
 * served here. It keeps what it is given and logs it; it sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "Analytics";

    private static GoogleAnalytics sInstance;

    private int mDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        mDispatchPeriod = dispatchPeriodInSeconds;
        Log.d(TAG, "dispatch period " + dispatchPeriodInSeconds + " s");
    }

    public Tracker newTracker(int configResId) {
        Log.d(TAG, "new tracker from resource " + configResId);
        return new Tracker(configResId);
    }
}
