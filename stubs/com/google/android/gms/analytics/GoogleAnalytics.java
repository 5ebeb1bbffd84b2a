// STAND-IN for play-services-analytics, which is not served here: only the members the app calls.
// Nothing is sent anywhere; each Tracker keeps its hits in Tracker.sentHits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
