package nl.nl112.android.util;

/**
 * Holds the show interval and minimum time-out of the collapsible banner.
 */
public class AdMobCollapsibleAdManager {

    private final long _showInterval;
    private final long _minimumTimeOutMs;

    public AdMobCollapsibleAdManager(long showInterval, long minimumTimeOutMs) {
        _showInterval = showInterval;
        _minimumTimeOutMs = minimumTimeOutMs;
    }
}
