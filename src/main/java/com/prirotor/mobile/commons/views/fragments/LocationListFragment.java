/*
 * Lists saved locations from the application database, the set chosen by favoriteMode, in a
 * drag-sort list whose rows can be swiped away and filtered by text. onActivityCreated wires the
 * listeners, builds the adapter over the locations list on first use, and builds the Edit/Delete
 * menu shown when a row is tapped. Both the menu's Delete and a swipe go through confirmDelete,
 * which shows a dialog carrying a DeleteRequest. The reply comes back over the event bus, which
 * the fragment listens to only between onResume and onPause. A confirmed delete marks the location
 * deleted, drops it from the current route and reloads the list.
 */
package com.prirotor.mobile.commons.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DeleteRequest;
import com.prirotor.mobile.commons.events.FilterRequest;
import com.prirotor.mobile.commons.location.ui.LocationEditActivity;
import com.prirotor.mobile.commons.popup.ActionMenu;
import com.prirotor.mobile.commons.popup.ActionMenuItem;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.adapters.CustomerListAdapter;
import com.prirotor.mobile.commons.views.adapters.LocationListAdapter;
import com.prirotor.mobile.commons.views.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends DragSortFragment {

    /**
     * Flag to control what locations we get to display at startup, either
     * frequent or favorite ones.
     */
    private boolean favoriteMode = false;

    /**
     * List of location we display here.
     */
    private List<PrirotorLocation> locations = null;

    /**
     * Local controller for the contextual menu shown when an item is clicked
     */
    private ActionMenu contextMenu;

    /**
     * The request this list put in its confirmation dialog; the other lists on the screen get the
     * same event and leave it alone.
     */
    private DeleteRequest deleteRequest;

    /**
     * Create a new instance of LocationListFragment
     */
    public static LocationListFragment newInstance(int headerViewCount, int footerViewCount) {

        LocationListFragment f = new LocationListFragment();

        Bundle args = new Bundle();
        args.putInt("headers", headerViewCount);
        args.putInt("footers", footerViewCount);
        f.setArguments(args);

        return f;
    }

    public LocationListFragment() {
        super();
    }

    /**
     * Unlike the base version, only dragStartMode comes from the fields: removing is switched on
     * with remove mode 1 and sorting is off, whatever sortEnabled, removeEnabled and removeMode
     * hold.
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(AppResources.IdRes.dragHandle);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(1);
        controller.setSortEnabled(false);
        return controller;
    }

    protected final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Taken from the adapter, so a filtered list gives the row that was tapped.
            final PrirotorLocation location = (PrirotorLocation) getLocationAdapter().getItem(position);
            // The menu is shared by all rows, so its listener is replaced on each tap to capture
            // this row's location and position.
            contextMenu.setOnItemClickListener(new ActionMenu.ActionMenuListener() {

                public void onItemClick(final ActionMenu source, int itemIndex, int tag) {

                    // Tags match the ids given to the menu items in setupContextMenu: 1 is Edit, 2
                    // is Delete.
                    if (1 == tag) {
                        Intent intent = new Intent(LocationListFragment.this.getActivity(), LocationEditActivity.class);
                        // The edit screen gets the location's database ID under the key "_id".
                        intent.putExtra("_id", location.getDatabaseID());
                        LocationListFragment.this.startActivity(intent);
                    } else if (2 == tag) {
                        confirmDelete(position);
                    }
                }
            });

            contextMenu.showAt(view);
        }
    };

    public CustomerListAdapter getLocationAdapter() {
        // Built on first use only: it loads the locations into the field and hands that same list
        // object to the adapter, the one reloadLocations later clears and refills in place. The
        // icon is chosen only here, so a later setFavoriteMode changes the loaded rows but not the
        // icon.
        if (null == adapter) {
            locations = loadLocations();
            int icon = getIconRes();

            adapter = new LocationListAdapter(getActivity(), AppResources.LayoutRes.list_row_location, icon,
                    getLocations());
        }
        return adapter;
    }

    private int getIconRes() {
        return isFavoriteMode() ? AppResources.DrawableRes.ic_favorite_dark : AppResources.DrawableRes.ic_device_access_time;
    }

    /**
     * Installs the location adapter on the list.
     */
    public void setupAdapter() {
        setListAdapter(getLocationAdapter());
    }

    private ArrayList<PrirotorLocation> loadLocations() {
        ArrayList<PrirotorLocation> list = new ArrayList<PrirotorLocation>();
        // An empty result leaves moveToFirst false and yields an empty list; the cursor is closed
        // before the route flags are applied.
        Cursor cursor = ApplicationDatabase.getInstance(getActivity()).getLocationsCursor(isFavoriteMode());
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PrirotorLocation location = PrirotorLocation.fromCursor(cursor);
                list.add(location);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return markInRoute(list);
    }

    /**
     * For each stop of the current route found in the list by indexOf, copies its in-route flag
     * onto the loaded location; locations not on the route keep the flag fromCursor gave them.
     */
    private ArrayList<PrirotorLocation> markInRoute(ArrayList<PrirotorLocation> list) {
        List<CustomerInterface> chosenStops = RouteHolder.getInstance().getDestinations();
        for (CustomerInterface ci : chosenStops) {
            int index = list.indexOf(ci);
            if (index > -1) {
                list.get(index).setInRoute(ci.isInRoute());
            }
        }
        return list;
    }

    private boolean isFavoriteMode() {
        return favoriteMode;
    }

    public void setFavoriteMode(boolean favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    public void reloadLocations() {
        // The list is cleared and refilled on the calling thread; only the adapter refresh is
        // posted to the UI thread.
        getLocations().clear();
        getLocations().addAll(loadLocations());
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((LocationListAdapter) getLocationAdapter()).refresh();
            }
        });
    }

    public List<PrirotorLocation> getLocations() {
        // Creates an empty list on first call, so callers get a list even before anything is
        // loaded.
        if (null == this.locations) {
            locations = new ArrayList<PrirotorLocation>();
        }
        return this.locations;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same setup as the base version, plus a one-pixel divider drawn from the list_divider
        // drawable.
        listView = (DragSortListView) inflater.inflate(getLayoutId(), container, false);

        dragController = createDragController(listView);

        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        listView.setDivider(getResources().getDrawable(AppResources.DrawableRes.list_divider));
        listView.setDividerHeight(1);

        return listView;
    }

    /**
     * Wires the list listeners, installs the adapter and builds the context
     * menu.
     * 
     * @param savedInstanceState
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ListView listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        // Lets typing on the list drive the adapter's filter.
        listView.setTextFilterEnabled(true);
        DragSortListView dslv = (DragSortListView) listView;
        // Must come after super.onActivityCreated, which installs a listener that removes at once;
        // this one replaces it so a swipe first asks for confirmation.
        dslv.setRemoveListener(confirmRemoveListener);
        dslv.setVerticalScrollBarEnabled(false);
        // contextMenu is created here; the item click listener set above uses it on the first tap.
        setupAdapter();
        setupContextMenu();
    }

    // We ask the user to confirm before an item is removed.
    private DragSortListView.RemoveListener confirmRemoveListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int position) {
            confirmDelete(position);
        }
    };

    public void setupContextMenu() {
        ActionMenuItem editItem = new ActionMenuItem(1, "Edit", getResources().getDrawable(AppResources.DrawableRes.ic_content_edit));
        ActionMenuItem deleteItem = new ActionMenuItem(2, "Delete", getResources().getDrawable(AppResources.DrawableRes.ic_content_discard));

        this.contextMenu = new ActionMenu(getActivity());
        this.contextMenu.addActionItem(editItem);
        this.contextMenu.addActionItem(deleteItem);
    }

    public void confirmDelete(int position) {
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                AppResources.StringRes.confirm_delete_title, AppResources.StringRes.confirm_delete_message);
        // The request is kept so removeConfirmation can tell, by identity, the reply to this
        // dialog from other requests; a newer confirmDelete replaces it.
        deleteRequest = new DeleteRequest(position);
        fragment.setEvent(deleteRequest);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(fragment, ConfirmDialogFragment.TAG);
        transaction.commit();
    }

    /**
     * Deletes the location whose removal was confirmed
     */
    @Subscribe
    public void removeConfirmation(DeleteRequest event) {
        if (null != event) {
            int position = event.position;
            // Only the request this fragment posted deletes; the position is read back from the
            // adapter when the confirmation arrives.
            if (event == deleteRequest) {
                PrirotorLocation item = (PrirotorLocation) getLocationAdapter().getItem(position);
                if (null != item) {
                    deleteLocation(item.getDatabaseID());
                }
            } else {
                // A request from another source deletes nothing here and just redraws the rows.
                getLocationAdapter().notifyDataSetChanged();
            }
        }
    }

    public void deleteLocation(long id) {
        // Marks the row deleted, removes any route stop with that database ID, then reloads the
        // list from the database.
        ApplicationDatabase database = ApplicationDatabase.getInstance(getActivity());
        database.markLocationDeleted(id);
        /* If the location was on the route, remove it from there */
        RouteHolder.getInstance().deleteStopByDatabaseId(id);
        reloadLocations();
    }

    @Subscribe
    public void receiveFilterEvents(FilterRequest event) {
        // Android's Filter runs the matching off the UI thread and publishes the result back on
        // it.
        Filter filter = ((LocationListAdapter) getLocationAdapter()).getFilter();
        filter.filter(event.text);
    }

    @Override
    public void onPause() {
        // Unregistering here, and registering in onResume, means delete confirmations and filter
        // requests reach this fragment only while it is resumed.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getInstance().register(this);
        super.onResume();
    }

}
