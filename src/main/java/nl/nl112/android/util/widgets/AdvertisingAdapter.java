/*
 * Wraps another BaseAdapter and inserts AdMob banner rows into its list: the first at row
 * _admobIndexFirst, then one after every _admobInterval items, up to _maxAdmobBanners. Every call
 * translates between this adapter's row numbers, which count banners, and the delegate's
 * positions, which do not. Banner rows get their own AdView and view type, and cannot be selected.
 */
package nl.nl112.android.util.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import timber.log.Timber;

public class AdvertisingAdapter extends BaseAdapter {
    private static final boolean ENABLE_LOGGING = false;
    private final Context _context;
    private final String _admobUnitId;
    private final int _admobInterval;
    private final int _admobIndexFirst;
    private final int _maxAdmobBanners;
    private final BaseAdapter _delegate;

    /**
     * Registers an observer on the delegate, so a notifyDataSetChanged or notifyDataSetInvalidated
     * there is repeated on this adapter and its count is recomputed.
     */
    public AdvertisingAdapter(final String adMobUnitId, final int adMobIndexFirst, final int adMobInterval, final int maxAdmobBanners, final Context context, final BaseAdapter adapter) {
        _context = context;
        _delegate = adapter;
        _admobUnitId = adMobUnitId;
        _admobInterval = adMobInterval;
        _admobIndexFirst = adMobIndexFirst;
        _maxAdmobBanners = maxAdmobBanners;

        _delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                AdvertisingAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                AdvertisingAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // The count is the delegate count plus the banners it leaves room for. For example, first
        // 2, interval 2 and max 3 with 10 items gives 10 + 3 = 13 rows, with banners at rows 2, 5
        // and 8.
        return calcOffsetPositionForThis(_delegate.getCount());
    }

    private int calcOffsetPositionForThis(final int pos) {
        return pos + calcBannersShownForDelegatePosition(pos);
    }

    private int calcPositionForDelegate(final int pos) {
        return pos - calcBannersShownForThisPosition(pos);
    }

    /**
     * Counts the banners at or before a wrapper row; each group after the first banner spans
     * interval + 1 rows. With first 2 and interval 2, row 6 gives 1 + 4 / 3 = 2, so
     * calcPositionForDelegate maps it to item 4.
     */
    private int calcBannersShownForThisPosition(final int pos) {
        int shown = 0;
        if (pos >= _admobIndexFirst) {
            shown =  1 + ((pos - _admobIndexFirst ) / (_admobInterval+1));
            if (shown > _maxAdmobBanners) {
                shown = _maxAdmobBanners;
            }
        }
        return shown;
    }

    /**
     * _admobInterval must be above 0, or this divides by zero.
     */
    private int calcBannersShownForDelegatePosition(final int pos) {
          int shown = 0;
          if (pos >= _admobIndexFirst) {
              // Counts in delegate items, so a banner follows every interval items. With first 2,
              // interval 2 and 4 items this gives 2, which leaves a trailing banner at row 5.
              shown = 1 + (pos - _admobIndexFirst) / _admobInterval;
              if (shown > _maxAdmobBanners) {
                  shown = _maxAdmobBanners;
              }
          }
          return shown;
    }


    /**
     * A row is a banner when it sits a whole number of interval + 1 steps after the first banner
     * and no later than the last allowed banner.
     */
    private boolean isAdMobBannerPosition(final int pos) {
        if (pos == _admobIndexFirst) return true;
        return (pos > _admobIndexFirst
                && pos <= getLastAdmobIndex()
                && ((pos - _admobIndexFirst) % (_admobInterval+1)) == 0);
    }

    /**
     * Row of the final banner: the first banner plus (max - 1) steps of interval + 1, e.g. 2 + 2 *
     * 3 = 8.
     */
    private int getLastAdmobIndex() {
        int index = _admobIndexFirst;
        for (int i=1;i < _maxAdmobBanners;i++) {
            index += (_admobInterval  + 1);
        }
        return index;
    }

    @Override
    public Object getItem(final int pos) {
        Timber.d("getItem() - index: %s", pos);
        return  _delegate.getItem(calcPositionForDelegate(pos));
    }

    @Override
    public long getItemId(final int pos) {
        Timber.d("getItemId() - index: %s", pos);
        return _delegate.getItemId(calcPositionForDelegate(pos));
    }

    @Override
    public View getView(final int viewPosition, View convertView, final ViewGroup parent) {
        Timber.d("getView()  - position: %s", viewPosition);
        if (isAdMobBannerPosition(viewPosition)) {
            // A recycled AdView is returned as it is, keeping its loaded ad instead of requesting
            // a new one.
            if (convertView instanceof AdView) {
                return convertView;
            }
            AdView adView = new AdView(_context);
            adView.setAdUnitId(_admobUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);

            for (int i = 0;i < adView.getChildCount(); i++) {
                View child = adView.getChildAt(i);
                child.setFocusable(false);
            }
            adView.setFocusable(false);

            // The smart banner height is in dp, so it is multiplied by the screen density to give
            // the row height in pixels.
            float scale = _context.getResources().getDisplayMetrics().density;
            int scaledHeight = Math.round(AdSize.SMART_BANNER.getHeight() * scale);
            AbsListView.LayoutParams adLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledHeight);
            adView.setLayoutParams(adLayoutParams);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest); // Start loading the ad in the background
            return adView;
        }
        // Non-banner rows go to the delegate with the banner offset removed.
        return _delegate.getView(calcPositionForDelegate(viewPosition), convertView, parent);
    }

    // getItemViewType == 0 is a normal item, == 1 is an ad banner
    @Override public int getViewTypeCount() {
        // One extra type for banners, so ListView recycles AdViews separately from item views.
        return _delegate.getViewTypeCount() + 1;
    }

    @Override public int getItemViewType(final int pos) {
        int type;
        if (isAdMobBannerPosition(pos)) {
            type = 1;
        } else { // normal item view
            type = 0;
        }
        Timber.d("getView() - position: %s, type: %s", pos, type);
        return type;
    }

    /**
     * Banner rows are disabled so they take no clicks or selection, which is also why
     * areAllItemsEnabled returns false.
     */
    @Override public boolean isEnabled(final int pos) { return !isAdMobBannerPosition(pos); }

    @Override public boolean areAllItemsEnabled() {
        return false; // because of the adview
    }
}
