/*
 * ImageView that fills the width it is offered and sets its height from the drawable's aspect
 * ratio, rounding up; with no drawable it measures as a plain ImageView.
 */
package nl.nl112.android.util.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import timber.log.Timber;

/**
 * Zet de hoogte bij images die in de breedte zijn opgericht op de correcte hoogte zonder schermvullend te zijn.
 */
public class DynamicImageView
        extends ImageView
{
    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Timber.d("onMeasure");

        Drawable drawable = getDrawable();

        if (drawable != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with a 400 x 300 drawable gives ceil(1080 * 300 / 400) =
            // 810.
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            Timber.d("onMeasure - %s,%s", width, height);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
