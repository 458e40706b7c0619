/*
 * Lists the saved routes from the application database in a drag-sort list whose rows can be
 * swiped away. In importMode a tapped row's route is passed to the host ImportRouteActivity. A
 * swipe opens a confirmation dialog and registers the fragment on the event bus. The DeleteRequest
 * that comes back either deletes the route from the database and the adapter or just redraws the
 * rows, and then the fragment is unregistered again.
 */
package com.prirotor.mobile.commons.views.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.activity.ImportRouteActivity;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DeleteRequest;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.views.adapters.RouteListAdapter;
import com.prirotor.mobile.commons.views.dialog.ConfirmDialogFragment;

import java.util.ArrayList;

public class RouteListFragment extends DragSortFragment {

	/**
	 * Set by ImportRouteActivity: a chosen route is handed to it.
	 */
	public boolean importMode;

	/**
	 * Create a new instance of RouteListFragment
	 */
	public static RouteListFragment newInstance(int headerViewCount,
			int footerViewCount) {

		RouteListFragment f = new RouteListFragment();

		Bundle args = new Bundle();
		args.putInt("headers", headerViewCount);
		args.putInt("footers", footerViewCount);
		f.setArguments(args);
		return f;
	}

	public RouteListFragment() {
		super();
	}

	/**
	 * Loads the saved routes into the list adapter.
	 */
	public void setupAdapter() {
		// Each call builds a new adapter from a fresh database read and stores it in the base
		// field, which is also used by the drop listener and deleteRoute.
		adapter = new RouteListAdapter(getActivity(),
				loadRoutes());
		setListAdapter(adapter);
	}

	private ArrayList<PrirotorRoute> loadRoutes() {
		ArrayList<PrirotorRoute> routes = new ArrayList<PrirotorRoute>();
		// Reads every row in cursor order; an empty cursor gives an empty list.
		Cursor cursor = ApplicationDatabase.getInstance(getActivity()).getSavedRoutesCursor();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				PrirotorRoute route = PrirotorRoute.fromCursor(cursor);
				routes.add(route);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return routes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		listView = (DragSortListView) inflater.inflate(getLayoutId(),
				container, false);

		dragController = createDragController(listView);

		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDragEnabled(dragEnabled);
		// No dividers between rows, unlike the location list.
		listView.setDividerHeight(0);

		return listView;
	}

	/**
	 * Only dragStartMode comes from the fields; removing is on with remove mode 1 and sorting is
	 * off, whatever the other option fields say.
	 */
	public DragSortController createDragController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(AppResources.IdRes.dragHandle);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(false);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(1);
		return controller;
	}

	/**
	 * Hands a chosen route to the importing activity and installs the remove
	 * listener and the adapter.
	 * 
	 * @param savedInstanceState
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DragSortListView listView = (DragSortListView) getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PrirotorRoute item = (PrirotorRoute) getListAdapter()
						.getItem(position);
				// importMode must be set only when the host is an ImportRouteActivity, or this
				// cast throws ClassCastException.
				if (importMode) {
					((ImportRouteActivity) getActivity()).onRouteChosen(item);
				}
			}
		});

		// Set after super.onActivityCreated so it replaces the base listener that removes at once.
		listView.setRemoveListener(touchRemoveListener);

		setupAdapter();
	}

	public void refreshList() {
		// Posts the redraw to the UI thread, so callers need not be on it.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private DragSortListView.RemoveListener touchRemoveListener = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int position) {
			confirmDelete(position);
		}
	};

	private void confirmDelete(int position) {
		// Registered only while a dialog is pending; removeConfirmation unregisters after the
		// first DeleteRequest it receives, confirmed or not.
		EventBus.getInstance().register(this);

		ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
				AppResources.StringRes.confirm_delete_title, AppResources.StringRes.confirm_delete_message);
		fragment.setEvent(new DeleteRequest(position));

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(fragment, ConfirmDialogFragment.TAG);
		transaction.commit();
	}

	@Subscribe
	public void removeConfirmation(DeleteRequest event) {
		if (null != event) {
			int position = event.position;
			// A position of -1 deletes nothing and only redraws the rows.
			if (-1 != position) {
				deleteRoute(position);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		EventBus.getInstance().unregister(this);
	}

	private void deleteRoute(int position) {
		PrirotorRoute route = (PrirotorRoute) adapter.getItem(position);
		ApplicationDatabase database = ApplicationDatabase.getInstance(getActivity());
		long id = route.getDatabaseID();
		database.deleteRoute(id);
		// If the deleted route is the one held as current, its database ID is set to -1, so it no
		// longer points at the removed row.
		if (id == RouteHolder.getInstance().currentRoute().getDatabaseID()) {
			RouteHolder.getInstance().currentRoute().setDatabaseID(-1L);
		}
		// The route leaves the adapter after the database delete; refreshList then posts one more
		// redraw to the UI thread.
		adapter.removeItem(route);
		refreshList();
	}

}
