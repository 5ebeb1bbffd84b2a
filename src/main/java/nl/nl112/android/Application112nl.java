/*
 * Runs once per process before any activity is created. It keeps a static reference to itself for
 * code that has no Context of its own, plants a debug logging tree, configures the image loader
 * with caching and placeholder images, and starts the maps SDK asking for the latest renderer. It
 * also lazily creates one analytics tracker per process, picked by flavor, and logs which maps
 * renderer the SDK reports.
 */
package nl.nl112.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nl.nl112.android.util.AppSettings;

import timber.log.Timber;

public class Application112nl extends Application implements OnMapsSdkInitializedCallback {

    /**
     * Created on the first getAdMobTracker call and reused after that.
     */
    Tracker _admobTracker = null;
    private static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so code that calls getContext during the init steps below gets a non-null
        // value; the field is null until this runs.
        _context = this;

        initLogging();

        initUniversalImageLoader();

        initMaps();
    }

    private void initMaps() {
        MapsInitializer.initialize(this.getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    private void initLogging() {
        // The guard stops a second tree from being planted, which would duplicate every log line.
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
    }

    public static Context getContext() {
        return _context;
    }

    private void initUniversalImageLoader()
    {
        // Loading and empty-URI cases share one placeholder drawable; failed loads get their own.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.uil_none)
                .showImageOnFail(R.drawable.uil_error)
                .showImageOnLoading(R.drawable.uil_none)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. The Pro flavor gets one
     * tracking id and every other flavor gets the other.
     */
    public synchronized Tracker getAdMobTracker() {
        if (_admobTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            if (AppSettings.getAppFlavor() == AppSettings.AppFlavor.Pro) {
                _admobTracker = analytics.newTracker("YOUR_PRO_TRACKING_ID");
            }
            else {
                _admobTracker = analytics.newTracker("YOUR_FREE_TRACKING_ID");
            }
        }
        return _admobTracker;
    }

    public enum TrackerName {
        APP_TRACKER,
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // The callback reports which renderer the SDK actually chose for this process.
        switch (renderer) {
            case LATEST:
                Timber.d("The latest version of the renderer is used.");
                break;
            case LEGACY:
                Timber.d("The legacy version of the renderer is used.");
                break;
        }
    }
}
