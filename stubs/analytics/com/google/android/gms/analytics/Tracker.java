/*
 * Local stand-in for the analytics library (com.google.android.gms.analytics), which is not
 * served here. It keeps what it is given and logs it; it sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final int mConfigResId;
    private String mScreenName;
    private Map<String, String> mLastHit;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
        Log.d(GoogleAnalytics.TAG, "screen " + screenName);
    }

    public void send(Map<String, String> params) {
        mLastHit = new HashMap<String, String>(params);
        if (mScreenName != null) {
            mLastHit.put("screen", mScreenName);
        }
        Log.d(GoogleAnalytics.TAG, "hit " + mLastHit);
    }
}
