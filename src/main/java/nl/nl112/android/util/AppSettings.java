/*
 * Central static configuration for the app: logging and storage limits, ad timings, ad unit ids,
 * category colors and news channel ids, plus helpers that depend on the build flavor. The flavor
 * from getAppFlavor drives doShowAds and each ad-id getter. The two interstitial managers are
 * built from those getters when the class is initialized. getDetailUrl turns a pager message into
 * a detail link and picks the link form by message id.
 */
package nl.nl112.android.util;

import android.net.Uri;

import nl.nl112.android.Application112nl;
import nl.nl112.android.R;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;

import timber.log.Timber;

public class AppSettings {

    public static final String LOG_TAG = "112";
    public static final String PRO_PACKAGENAME = "nl.nl112.android.pro";
    public static final int MAX_MESSAGES_TO_STORE = 50;
    public static final boolean DO_DEBUGGING = false;

    // tracing
    public static final String ADMOB_ANALYTICS_FREE_TRACKING_ID = "UA-00000000-1";
    public static final String ADMOB_ANALYTICS_PRO_TRACKING_ID = "UA-00000000-2";

    // ADMOB settings
    //----------------------
    public static final boolean ADMOB_BANNER_IN_NEWS_AND_MESSAGE_LIST = true;

    public static final long PRO_PROMO_INTERVAL_DAYS = 14L;
    public static final long FIRST_PRO_PROMO_INTERVAL_DAYS = 4L;

    /**
     * These managers are created during class initialization. The first call to any method or
     * non-constant field of AppSettings therefore also runs Application112nl.getContext() and the
     * interstitial id getters. With the flavor fixed to Pro, those getters pass null as the ad
     * unit id.
     */
    public static final AdMobInterstitialManager adMobInterstitialManagerPagerMessage = new AdMobInterstitialManager(Application112nl.getContext(), AppSettings.GetAdMobInterstitialIdPagerMessages(), AppSettings.INTERSTITIAL_SHOW_INTERVAL, AppSettings.INTERSTITIAL_MINIMUM_TIME_OUT_MS);
    public static final AdMobInterstitialManager adMobInterstitialManagerNews = new AdMobInterstitialManager(Application112nl.getContext(), AppSettings.GetAdMobInterStitialIdNewsMessage(), AppSettings.INTERSTITIAL_SHOW_INTERVAL, AppSettings.INTERSTITIAL_MINIMUM_TIME_OUT_MS);

    public static final long COLLAPSIBLE_AD_SHOW_INTERVAL = 7L;
    public static final long COLLAPSIBLE_AD_MINIMUM_TIME_OUT_MS = 0L;
    public static final AdMobCollapsibleAdManager adMobCollapsibleAdManager = new AdMobCollapsibleAdManager(AppSettings.COLLAPSIBLE_AD_SHOW_INTERVAL, AppSettings.COLLAPSIBLE_AD_MINIMUM_TIME_OUT_MS);
    /**
     * These are declared below their use in the manager fields. Because they are compile-time
     * constants, their values are inlined, so the managers receive 10 and 60000 rather than zero
     * defaults.
     */
    public static final long INTERSTITIAL_SHOW_INTERVAL = 10L;
    public static final long INTERSTITIAL_MINIMUM_TIME_OUT_MS = 60000L;
    //------------------------------
    // alle Ad-id's

    // test
    // The "unit ID" uniquely identifies this ad unit.
    private static final String ADMOB_TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_TEST_ADAPTIVE_BANNER = "ca-app-pub-3940256099942544/9214589741";
    private static final String ADMOB_TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_TEST_INTERSTITIAL_VIDEO = "ca-app-pub-3940256099942544/8691691433";
    private static final String ADMOB_TEST_NATIVE_ADVANCED = "ca-app-pub-3940256099942544/2247696110";
    public static final int COLOR_POL = 0xAA0000FF;
    public static final int COLOR_LLI = 0xFFFFFF00;
    public static final int COLOR_BRA = 0xAAFF0000;
    public static final int COLOR_AMB = 0xAAFFFF00;
    public static final int COLOR_OTHER = 0xAACCCCCC;

    public static final String CHANNEL_ID_POLITIE_NIEUWS = "540da8661807b7fc513c9869";
    public static final String CHANNEL_ID_POLITIE_OPSPORINGEN = "540da9561807b7b3513c9869";
    public static final String CHANNEL_ID_POLITIE_VERMISSINGEN = "540da8831807b7b1523c9869";

    public static final String CHANNEL_ID_112HM = "540da8501807b7b5513c9869";


    /**
     * Flavor of the build, compared with == in the getters below; only FreePush and NewsOnlyFree
     * map to ad unit ids.
     */
    public enum AppFlavor {
        FreePush,
        Pro,
        NewsOnlyFree,
        Unknown,
    }

    /**
     * Ads are shown for every flavor except Pro, and the decision is logged on each call.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean doShowAds() {
        boolean showAds = true;

        if (getAppFlavor() == AppFlavor.Pro) {
            showAds = false;
        }

        if (showAds) {
            Timber.d("doShowAds() - yes");
        } else {
            Timber.d("doShowAds() - no");
        }
        return showAds;
    }

    public static String getApplicationName() {
        return Application112nl.getContext().getString(R.string.app_full_name);
    }

    /**
     * Returns the Pro package name whatever the current flavor is.
     */
    public static String getPackageName() {
        return  PRO_PACKAGENAME;
    }

    /**
     * Returns the FreePush or NewsOnlyFree banner id, and null for Pro and Unknown; the native and
     * interstitial getters below follow the same pattern.
     */
    public static final String GetAdMobBannerId2018() {
        String value = null;
        if (getAppFlavor() == AppFlavor.FreePush) {
           value = "ca-app-pub-0000000000000000/0000000001";
        }else if (getAppFlavor() == AppFlavor.NewsOnlyFree) {
            value = "ca-app-pub-0000000000000000/0000000002";
        }

        return value;
    }

    public static final String getAdMobNativeAdId()
    {
        String id = null;
        if (getAppFlavor() == AppFlavor.FreePush)
        {
            id = "ca-app-pub-0000000000000000/0000000003";
        }
        else if (getAppFlavor() == AppFlavor.NewsOnlyFree)
        {
            id = "ca-app-pub-0000000000000000/0000000004";
        }

        return id;
    }

    public static final String GetAdMobInterstitialIdPagerMessages() {
        String value = null;
        if (getAppFlavor() == AppFlavor.FreePush) {
            value = "ca-app-pub-0000000000000000/0000000005";
        }else if (getAppFlavor() == AppFlavor.NewsOnlyFree) {
            value = "ca-app-pub-0000000000000000/0000000006";
        }

        return value;
    }

    public static final String GetAdMobInterStitialIdNewsMessage() {
        String value = null;
        if (getAppFlavor() == AppFlavor.FreePush) {
            value = "ca-app-pub-0000000000000000/0000000007";
        }else if (getAppFlavor() == AppFlavor.NewsOnlyFree) {
            value = "ca-app-pub-0000000000000000/0000000008";
        }

        return value;
    }

    /**
     * Builds the detail link for a message; getPmeId() is inserted through %s, and region and
     * street are Uri-encoded before going into the path.
     */
    public static String getDetailUrl(final PagerMessageViewModel viewModel)
    {
        String url;
        // Ids from 10000000 up use the path form with region and street, where a null region
        // becomes "y" and a null street becomes "z". For example, id 12345678 gets the path form,
        // while id 9999999 gets the query-string form that carries only the id.
        if (viewModel.getPmeId() >= 10000000)
        {
            url = String.format("https://app.alerts-portal.example/Detail/%s/nederland/%s/%s",
                    viewModel.getPmeId(),
                    viewModel.getRegion() == null ? "y" : Uri.encode(viewModel.getRegion()),
                    viewModel.getStraat() == null ? "z" : Uri.encode(viewModel.getStraat()));
        }
        else
        {
            url = String.format("https://www.alerts-portal.example/alerts/details.aspx?pme=%s", viewModel.getPmeId());
        }

        return url;
    }


    /**
     * Gets the AppFlavor for this application.
     */
    public static AppFlavor getAppFlavor() {
        // Fixed to Pro, so doShowAds returns false and every ad-id getter returns null.
        return AppFlavor.Pro;
    }
}
