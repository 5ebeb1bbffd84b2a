package nl.nl112.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class FontHelper {

    private final Context _context;
    private final Typeface _typeface;

    /**
     * font is a path inside the app's assets. The typeface is loaded once here and reused for
     * every bitmap this instance draws.
     */
    public FontHelper(Context context, String font)
    {
        this._context = context;
        this._typeface = Typeface.createFromAsset(this._context.getAssets(), font);
    }

    public Typeface getTypeface() {
        return _typeface ;
    }
    /**
     * Resolves HTML character references into characters, e.g. "&amp;" becomes "&".
     */
    public static String getDecodedString(final String fa_symbol) {
        return Html.fromHtml(fa_symbol).toString();
    }

    /**
     * Creates a bitmap drawable.
     * @param context the base context
     * @param activity the activity to access the correct the resolution.
     * @param text text to draw
     * @param alignment alignment
     * @param textSize the text size in SP
     * @param textColor text color string, as parsed by Color.parseColor
     * @param imageSize image size in SP
     * @param startXPoint X point in SP
     * @param startYPoint Y point in SP
     * @param useCache to cache or not.
     * @return the bitmap drawable.
     */
    public Drawable createBitmapDrawable(final Context context, final Activity activity, final String text, final Paint.Align alignment, final int textSize, final String textColor, final Point imageSize, final float startXPoint, final float startYPoint, final boolean useCache) {
        Bitmap bitmap = createBitmap(activity, text,  alignment,  textSize,  textColor,  imageSize,  startXPoint, startYPoint, useCache);
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * Creates a bitmap.
     * @param activity the activity to access the correct the resolution.
     * @param text text to draw.
     * @param alignment alignment
     * @param textSizeSP the text size in SP.
     * @param textColor text color string, as parsed by Color.parseColor
     * @param bitmapSizeInSp image size in SP.
     * @param startXPoint X point in SP.
     * @param startYPoint Y point in SP.
     * @param useCache to cache or not.
     * @return the bitmap.
     */
    public Bitmap createBitmap(final Activity activity, final String text, final Paint.Align alignment, final int textSizeSP, final String textColor, final Point bitmapSizeInSp, final float startXPoint, final float startYPoint, final boolean useCache) {
        // The key must contain every argument that changes the drawn pixels. If one were left out,
        // a cached image drawn for other values would be returned.
        final String key = String.format("%s-%s-%s-%s-%s-%s-%s-%s-%s", getTypeface() != null ? getTypeface() : "default", text , alignment.toString(), textColor, textSizeSP, bitmapSizeInSp.x, bitmapSizeInSp.y, startXPoint, startYPoint);
        // Only the key's hash names the file, and it can be negative, e.g. "-123.wea".
        final String cacheFileName = String.format("%s.wea", key.hashCode());
        Bitmap b;

        // On a cache hit this returns before any display lookup or drawing.
        if (useCache) {
            b = readBitmapFromCache(cacheFileName);
            if (b != null) return b;
        }

        final DeviceDisplay display = new DeviceDisplay(activity);
        final Point bitmapSize = new Point(display.scaledPixels2Pixels(bitmapSizeInSp.x), display.scaledPixels2Pixels(bitmapSizeInSp.y));
        b = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Clears the bitmap to transparent so only the glyph is opaque.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int textSizePx = (int) DeviceDisplay.scaledPixelsToPixels(this._context, textSizeSP);

        TextPaint iconPaint = new TextPaint();
        if (this.getTypeface() != null) iconPaint.setTypeface(this.getTypeface());
        // parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name, and throws
        // IllegalArgumentException for anything else.
        iconPaint.setColor(Color.parseColor(textColor));
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setTextSize(textSizePx);
        // drawText treats y as the text baseline. It treats x as the left, centre or right edge,
        // depending on this alignment.
        iconPaint.setTextAlign(alignment);

        c.drawText(text, display.scaledPixels2Pixels(startXPoint), display.scaledPixels2Pixels(startYPoint),  iconPaint);

        // The cache is written only after drawing. A failed write is just logged, and the drawn
        // bitmap is returned either way.
        if (useCache) {
            writeBitmapToCache(b, cacheFileName);
        }

        return b;
    }

    /**
     * Null means a cache miss: either the file is absent or BitmapFactory could not decode it.
     */
    private Bitmap readBitmapFromCache(final String filename) {
        Bitmap bitmap = null;

        File cacheDir = this._context.getCacheDir();
        File newFile = new File(cacheDir, filename);
        try {
            FileInputStream fis = new FileInputStream(newFile);
            bitmap = BitmapFactory.decodeStream(fis);
            try {
                fis.close();
            } catch (Exception ex) {

            }
        } catch (FileNotFoundException e) {
            Timber.e(e, "readBitmapFromCache()");
            bitmap = null;
        }
        return bitmap;
    }

    private void writeBitmapToCache(final Bitmap bitmap, final String filename) {
        File cacheDir = this._context.getCacheDir();
        File newFile = new File(cacheDir, filename);
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Timber.e(e, "writeBitmapToCache()");
        } catch (IOException ioe) {
            Timber.e(ioe, "writeBitmapToCache()");
        }
    }
}
