// STAND-IN for play-services-analytics' Tracker (see GoogleAnalytics.java): sent hits are kept in sentHits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> sentHits = new ArrayList<>();
    private String _screenName;

    public void setScreenName(String screenName) {
        _screenName = screenName;
    }

    /** Keeps the hit, with the screen name under "&cd" as the real tracker sends it. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", _screenName);
        sentHits.add(hit);
    }
}
