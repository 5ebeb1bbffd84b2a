/*
 * Hands out one shared FontHelper over the bundled LCD-dot font, built on the application context.
 * Because getInstance is synchronized, concurrent first calls build only one helper.
 */
package nl.nl112.android.util;

import android.content.Context;

/**
 * One FontHelper per process over the LCD-dot font in the assets.
 */
public class FontHelperLCDDot extends FontHelper {
    public static final String FONT = "fonts/lcd_dot.ttf";

    private static FontHelperLCDDot _instance;
    private static Context _instanceContext;

    private FontHelperLCDDot(Context context) {
        super(context, FONT);
    }

    public static synchronized FontHelperLCDDot getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built whenever the application context differs from the cached one, so
        // the helper is never kept bound to an earlier context.
        if (_instance == null || _instanceContext != appContext) {
            _instance = new FontHelperLCDDot(appContext);
            _instanceContext = appContext;
        }
        return _instance;
    }
}
