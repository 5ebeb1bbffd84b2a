/*
 * Pager message list built on WListFragment. For each load, getListData caches the device location
 * and fetches the latest messages from the repository. onHandleListItemFill then binds each row
 * through a P2000ItemAdapterItem built with that cached location. The other overrides supply the
 * layouts, the banner unit id, interval and first index that WListFragment uses, and the click
 * handling, which opens the detail screen for the tapped message.
 */
package nl.nl112.android.views.p2000;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import nl.nl112.android.ActivityMessageDetail;
import nl.nl112.android.R;
import nl.nl112.android.services.ServiceDependencies;
import nl.nl112.android.services_kt.DependenciesKt;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;
import nl.nl112.android.util.AppSettings;
import nl.nl112.android.util.widgets.WListFragment;
import nl.nl112.android.views.p2000.adapteritems.P2000ItemAdapterItem;
import nl.nl112.android.views.p2000.viewholders.P2000ItemViewHolder;

import timber.log.Timber;

/**
 * The stored pager messages, newest first. The row's root view is the content view, so the
 * whole row is filled through a P2000ItemViewHolder.
 */
public class P2000ListFragment extends WListFragment<PagerMessageViewModel> {

    /**
     * Looked up once per load, not once per row bound.
     */
    private Location _currentLocation;

    /**
     * WListFragment's context is set only once its view exists, but the fragment library asks for
     * it while creating the fragment.
     */
    @Override
    public Context getContext() {
        // Falls back to the hosting activity while the base class still reports no context.
        return super.getContext() != null ? super.getContext() : getActivity();
    }

    @Override
    protected String getAdMobUnitId() {
        return AppSettings.GetAdMobBannerId2018();
    }

    @Override
    protected int getAdMobInterval() {
        return 10;
    }

    @Override
    protected int getAdMobFirstIndex() {
        return 3;
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.fragment_p2000_list;
    }

    @Override
    protected List<PagerMessageViewModel> getListData(final Bundle extras) {
        // The location is read once, before the messages, so every row of this load is bound
        // against the same location.
        _currentLocation = ServiceDependencies.getAppSettingsService().getActualLocation();
        return DependenciesKt.INSTANCE.getPagerMessageRepository().getLatestBlocking();
    }

    @Override
    protected int getListItemContentResource() {
        return R.id.listitem_pme;
    }

    @Override
    protected int getListItemLayoutResource() {
        return R.layout.listitem_pme;
    }

    @Override
    protected void onInitialLoad(final boolean started) {
    }

    @Override
    protected void onExceptionRaised(final Exception ex) {
        Timber.e(ex, "Loading pager messages failed");
    }

    @Override
    protected void onListItemClicked(final PagerMessageViewModel li, final int position, final long id) {
        Intent intent = new Intent(getContext(), ActivityMessageDetail.class);
        // The message's own id, not the list position or row id, selects what the detail screen
        // shows.
        ActivityMessageDetail.fillCallingIntent(intent, li.getId(), "L");
        startActivity(intent);
    }

    @Override
    protected boolean onHandleListItemFill(final View view, final PagerMessageViewModel li) {
        // A new holder is made on every fill, so the row's views are looked up again each time.
        // Passing false marks the bind as a first bind rather than an update.
        new P2000ItemAdapterItem(li, _currentLocation)
                .bindViewHolder(new P2000ItemViewHolder(view), false);
        return true;
    }
}
