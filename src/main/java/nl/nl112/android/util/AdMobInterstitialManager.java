package nl.nl112.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import timber.log.Timber;

/**
 * Shows an interstitial on every showInterval-th call of tryShowInterstitial, but never sooner than
 * minimumTimeOutMs after the previous one. Without an ad unit id nothing is shown.
 */
public class AdMobInterstitialManager {

    private final String _adUnitId;
    private final long _showInterval;
    private final long _minimumTimeOutMs;
    private long _callCount = 0;
    private long _lastShownMs = -1;

    /**
     * The ad is built on the activity passed to tryShowInterstitial, so the context is not kept.
     */
    public AdMobInterstitialManager(Context context, String adUnitId, long showInterval, long minimumTimeOutMs) {
        _adUnitId = adUnitId;
        _showInterval = showInterval;
        _minimumTimeOutMs = minimumTimeOutMs;
    }

    /**
     * Returns true when an interstitial is requested (it shows as soon as it has loaded).
     */
    public boolean tryShowInterstitial(Activity activity) {
        if (_adUnitId == null) {
            return false;
        }
        _callCount++;
        long now = SystemClock.elapsedRealtime();
        if (_callCount < _showInterval || (_lastShownMs >= 0 && now - _lastShownMs < _minimumTimeOutMs)) {
            return false;
        }
        _callCount = 0;
        _lastShownMs = now;

        Timber.d("tryShowInterstitial() - loading");
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(_adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return true;
    }
}
