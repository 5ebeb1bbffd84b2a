/*
 * Converts scaled pixels to whole pixels. An instance caches the activity's scaledDensity once,
 * while the static method reads it from the context on every call.
 */
package nl.nl112.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * Converts scaled pixels (sp) to pixels with the display's scaled density.
 */
public class DeviceDisplay {
    private final float _scaledDensity;

    public DeviceDisplay(Activity activity) {
        _scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
    }

    public int scaledPixels2Pixels(float sp) {
        // For example, 14 sp at a scaled density of 2.625 is 36.75, which Math.round turns into
        // 37.
        return Math.round(sp * _scaledDensity);
    }

    public static int scaledPixelsToPixels(Context context, int sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
