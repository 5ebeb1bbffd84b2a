/*
 * Abstract ListFragment that loads its rows in the background through the subclass's getListData
 * and keeps them in _currentList. It mirrors that list into _adapterList, a list of single-entry
 * maps under the key "li" that feeds a SimpleAdapter. The adapter's ViewBinder passes each item to
 * onHandleListItemFill, and the adapter is wrapped in an AdvertisingAdapter when an ad unit id is
 * given. _isLoadingAsync stops overlapping loads. The add, move and remove helpers change
 * _currentList and _adapterList at the same index, so the two stay aligned.
 */
package nl.nl112.android.util.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class WListFragment<T> extends ListFragment {
  /**
   * For one reload call, onStart and onFinished surround a load that actually runs, while
   * onAlreadyLoading replaces both when a load is already in progress.
   */
  public interface OnReloadDataListener
    {
        /**
         * Called when data reloading has started.
         */
        void onStart();

        /**
         * Called when data reloading completed.
         */
        void onFinished();

        /**
         * Called when data already is reloading data.
         */
        void onAlreadyLoading();
    }

    /**
     * Taken from the view in onViewCreated and returned by getContext, so getContext gives null
     * before the view exists.
     */
    private Context _context;
    private BaseAdapter _adapter;
    /**
     * The SimpleAdapter is built over this same list, so it is cleared and refilled in place and
     * never replaced.
     */
    private final List<Map<String, Object>> _adapterList = new ArrayList<>();
    /**
     * Stays null until the first load finishes; addItem, moveItem, removeItem and item clicks all
     * need a finished load.
     */
    private List<T> _currentList;
    /**
     * Set on the main thread before the task starts and cleared in onPostExecute, so only one load
     * runs at a time.
     */
    private boolean _isLoadingAsync;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _context = getView().getContext();
        // The first load runs as soon as the view exists, with no extras and no listener.
        loadDataASync(null, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public Context getContext() {return _context;}

    public List<T> getCurrentList()
    {
        return _currentList;
    }
  public void reloadData(final Bundle bundle) {
        reloadData(bundle, null);
    }

    public void reloadData(final Bundle bundle, final OnReloadDataListener onReloadDataListener) {
        loadDataASync(bundle, onReloadDataListener);
    }

    /**
     * When _currentList is null, _adapterList is left as it is; otherwise it is rebuilt item by
     * item.
     */
    private List<Map<String, Object>> reloadAdapterList() {
        if (_adapterList != null && _currentList != null) {
            _adapterList.clear();
            for (T li : _currentList) {
                adapterAddItem(_adapterList, li);
            }
        } else {
            if (_adapterList == null) {
                Timber.d("reloadAdapterList() - _adapterList == null");
            } else if (_currentList == null) {
                Timber.d("reloadAdapterList() - _currentList == null");
            }

        }
        return _adapterList;
    }


    protected void addItemsAndNotify(final List<T> itemsToAdd) {
        for (int i = 0; i < itemsToAdd.size(); i++) {
            final T li = itemsToAdd.get(i);
            _currentList.add(li);
            adapterAddItem(_adapterList, li);
        }
        _adapter.notifyDataSetChanged();
    }

    protected void addItem(final T li) {
        _currentList.add(li);
        adapterAddItem(_adapterList, li);
        _adapter.notifyDataSetChanged();
    }

    /**
     * The item is removed first, so to indexes the shortened list: [a,b,c] moving 0 to 2 gives
     * [b,c,a]. Both lists get the same remove and insert.
     */
    protected void moveItem(final int from, final int to) {

        final T li = _currentList.get(from);
        _currentList.remove(from);
        _currentList.add(to, li);

        adapterRemoveItem(_adapterList, from);
        adapterAddItem(_adapterList, to, li);

        _adapter.notifyDataSetChanged();
    }
    protected void removeItem(final int index) {

        _currentList.remove(index);
        adapterRemoveItem(_adapterList, index);
        _adapter.notifyDataSetChanged();

    }

    private void adapterRemoveItem( final List<Map<String, Object>> adapterList, final int index) {
        adapterList.remove(index);
    }

    private void adapterAddItem(final List<Map<String, Object>> adapterList, final T li) {
        adapterAddItem(adapterList, null, li);
    }

    /**
     * A null index appends; otherwise the map is inserted at that position.
     */
    private void adapterAddItem(final List<Map<String, Object>> adapterList, final Integer index, final T li) {
        Map<String, Object> item = new HashMap<>();
        item.put("li", li);
        if (index != null) {
            adapterList.add(index, item);
        } else {
            adapterList.add(item);
        }

    }

    /**
     * The first finished load creates the adapter, and later loads refill the shared list and
     * notify it. A null list from getListData leaves the adapter untouched.
     */
    private void refillAdapter() {
        if (_currentList != null) {
            // create new...
            if (_adapter == null) {
                _adapter = createAdapter();
            } else {
                reloadAdapterList();
                _adapter.notifyDataSetChanged();
            }

        }
    }

    private BaseAdapter createAdapter() {
        final int listItemLayoutResource = getListItemLayoutResource();
        final int listItemContentResource  = getListItemContentResource ();
        final List<Map<String, Object>> adapterList = reloadAdapterList();
        if (_context == null) {
            Timber.d("createAdapter() - context == null");
        }
        if (adapterList == null) {
            Timber.e("createAdapter() - adapterList == null");
        }

        // Only the "li" key is bound to the content view. The ViewBinder hands the item to
        // onHandleListItemFill, and a false return lets SimpleAdapter fall back to its default
        // binding.
        BaseAdapter st = new SimpleAdapter(_context, adapterList, listItemLayoutResource, new String[]{"li"}, new int[]{listItemContentResource});

        ((SimpleAdapter) st).setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view.getId() == listItemContentResource) {
                    return onHandleListItemFill(view, (T) data);
                }else {
                    return false;
                }
            }
        });

        String admobUnitId = getAdMobUnitId();
        int admobInterval =  getAdMobInterval();
        int adMobFirstIndex = getAdMobFirstIndex();
        if (adsEnabled()) {
            // AdvertisingAdapter divides by the interval, so 0 is replaced by 2; at most 3 banners
            // are inserted.
            if (admobInterval == 0) admobInterval = 2;

             st = new AdvertisingAdapter(admobUnitId, adMobFirstIndex, admobInterval, 3, _context, st);
        }

        // The list gets the outermost adapter, and that same object is stored in _adapter and
        // notified by the mutators.
        setListAdapter(st);

        // getListView can throw when the list view is not ready, so the error is logged rather
        // than passed on.
        try {
            final ListView lv = getListView();
            lv.setTextFilterEnabled(true);
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return st;
    }

    protected abstract String getAdMobUnitId();
    protected abstract int getAdMobInterval();
    protected abstract int getAdMobFirstIndex();


    protected abstract int getFragmentLayoutResource();

    protected abstract List<T> getListData(final Bundle extras);

    protected abstract int getListItemContentResource();
    protected abstract int getListItemLayoutResource();
    protected abstract void onInitialLoad(final boolean started);
    protected abstract void onExceptionRaised(final Exception ex);
    protected abstract void onListItemClicked(T li, final int position, final long id);
    protected abstract boolean onHandleListItemFill(final View view, final T li);
    protected void getBeforeGetListData(){}

    public boolean adsEnabled() {
        String adUnitId = getAdMobUnitId();
        return adUnitId != null && adUnitId.length() > 0;
    }

    /**
     * getListData and, on failure, onExceptionRaised run on the background thread, so neither may
     * touch views. A failure yields an empty list, so onPostExecute still runs and clears the
     * loading flag.
     */
    private void loadDataASync(final Bundle extras, final OnReloadDataListener reloadDataListener) {

        if (!_isLoadingAsync) {
            if (reloadDataListener != null) reloadDataListener.onStart();
            _isLoadingAsync = true;
            onInitialLoad(true);
            new AsyncTask<Void, Void, List<T>>(){
                @Override
                protected  List<T> doInBackground(Void... params) {
                    try {
                        return getListData(extras);
                    } catch (Exception ex) {
                        onExceptionRaised(ex);

                        return new ArrayList<T>();
                    }
                }

                @Override
                protected void onPostExecute(List<T> result){
                    super.onPostExecute(result);

                    // Each finished load replaces the whole list rather than merging into it.
                    _currentList = result;

                    refillAdapter();
                    onInitialLoad(false);
                    _isLoadingAsync = false;
                    if (reloadDataListener != null) reloadDataListener.onFinished();
                }
            }.execute();

        } else {
            if (reloadDataListener != null) reloadDataListener.onAlreadyLoading();
        }

    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // id, not position, indexes _currentList: AdvertisingAdapter maps getItemId to the
        // delegate position, which SimpleAdapter returns as the id. With first 2 and interval 2,
        // tapping row 3 gives id 2.
        onListItemClicked(_currentList.get((int) id), position, id);
    }

}
