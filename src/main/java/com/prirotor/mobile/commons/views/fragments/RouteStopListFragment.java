/*
 * Shows the stops of the current route, held by the shared RouteHolder singleton, in a
 * drag-sortable list, with a header row for adding the device's location, toggling round trip and
 * reversing the order. onCreateView builds the list and its drag controller, and onActivityCreated
 * then wires the listeners, adds the header and sets the adapter. Tapping a row opens an action
 * menu to navigate to a stop or to mark stops visited. Dragging a row reorders the route, and
 * removing one asks for confirmation, with the answer arriving as a DeleteRequest on the event
 * bus. Adding a location goes from a position, through an address suggestion search and a pick
 * dialog, to a new database row that becomes the route's first stop.
 */
package com.prirotor.mobile.commons.views.fragments;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.model.LatLng;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.bus.EventBus;
import com.prirotor.mobile.commons.events.DeleteRequest;
import com.prirotor.mobile.commons.events.RouteUpdatedEvent;
import com.prirotor.mobile.commons.popup.ActionMenu;
import com.prirotor.mobile.commons.popup.ActionMenuItem;
import com.prirotor.mobile.commons.location.LocationSourceFactory;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteDirections;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.PrirotorRoute;
import com.prirotor.mobile.commons.search.SuggestionSearchTask;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.util.LocationUtils;
import com.prirotor.mobile.commons.util.Navigation;
import com.prirotor.mobile.commons.views.adapters.CustomerListAdapter;
import com.prirotor.mobile.commons.views.adapters.RouteStopAdapter;
import com.prirotor.mobile.commons.views.dialog.ConfirmDialogFragment;
import com.prirotor.mobile.commons.views.dialog.ItemListDialogFragment;
import com.prirotor.mobile.commons.views.dialog.ProgressDialogFragment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.acra.ACRA;

/**
 * This fragment contains the core logic of showing the list of <br>
 * destinations loaded from a PrirotorRoute. <br>
 */
public class RouteStopListFragment extends ListFragment {

	/**
	 * Declared as CustomerListAdapter but filled with a RouteStopAdapter; it stays null until
	 * populateAdapter runs in onActivityCreated, and notifyDataChanged uses it without a null
	 * check.
	 */
	CustomerListAdapter routeAdapter;
	protected DragSortListView listView;

	public void populateAdapter() {
		// The adapter is built from RouteHolder's destination list, the same list the menu actions
		// and the reverse button index into.
		routeAdapter = new RouteStopAdapter(getActivity(), RouteHolder.getInstance().getDestinations());
		setListAdapter(routeAdapter);
	}

	/**
	 * Arguments hold a header count and a footer count, both zero, under the keys "headers" and
	 * "footers".
	 */
	public static RouteStopListFragment newInstance() {
	    RouteStopListFragment fragment = new RouteStopListFragment();
	    Bundle bundle = new Bundle();

	    bundle.putInt("headers", 0);
	    bundle.putInt("footers", 0);
	    fragment.setArguments(bundle);
	    return fragment;
	  }
	
	/*
	 * Default values for the DSLV. Can easily be changed in code
	 */
	public int dragStartMode = 0;
	/**
	 * These fields are read only when createFloatViewManager runs from onCreateView, so a change
	 * must be made before the view is created to take effect.
	 */
	public boolean removeEnabled = true;
	public int sortMode = 1;
	public boolean dragEnabled = true;
	public boolean sortEnabled = true;
	
	/**
	 * Drags start from the stop number view of a row, which is set as the drag handle; removal is
	 * also enabled here when removeEnabled is true.
	 */
	public DragSortController createFloatViewManager(DragSortListView listView) {
	    DragSortController floatViewManager = new DragSortController(listView);
	    floatViewManager.setDragHandleId(AppResources.IdRes.stopNumber);
	    floatViewManager.setDragInitMode(this.dragStartMode);
	    floatViewManager.setRemoveEnabled(this.removeEnabled);
	    floatViewManager.setRemoveMode(1);
	    floatViewManager.setSortEnabled(this.dragEnabled);

	    return floatViewManager;
	  }

	/**
	 * Assigned in onCreateView and shared with the list as both its float view manager and its
	 * touch listener.
	 */
	protected DragSortController floatViewManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getLayoutResId may be overridden, but its root view must be a DragSortListView or this
		// cast fails; the fragment framework attaches the view, hence attachToRoot false.
		listView = (DragSortListView) inflater.inflate(getLayoutResId(), container, false);

		this.floatViewManager = createFloatViewManager(this.listView);
		this.listView.setFloatViewManager(this.floatViewManager);
		// The controller must also receive the list's touches, or presses on the drag handle never
		// start a drag.
		this.listView.setOnTouchListener(this.floatViewManager);
		this.listView.setDragEnabled(true);

		listView.setDivider(getResources().getDrawable(AppResources.DrawableRes.list_divider_long));
		listView.setDividerHeight(1);

		return this.listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnItemClickListener(itemClickListener);
		listView = (DragSortListView) getListView();
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		listView.setVerticalScrollBarEnabled(false);

		// The header goes in before populateAdapter sets the adapter, and item clicks rely on it
		// being the single header at position 0.
		addHeader(listView); // add header to list of listView
		populateAdapter();	// set adapter for list of destination
	}

	/**
	 * Rebuilt on every row tap by showItemMenu, so the click listener must be set after
	 * showItemMenu and before showAt.
	 */
	private ActionMenu itemMenu;
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

			// The list has exactly one header view (added in onActivityCreated), so the adapter
			// index is the clicked position minus one; adding or removing headers requires changing
			// this offset. The stop's RouteHolder index is looked up, as a search leaves rows out.
			final int positionFix = RouteHolder.getInstance().getDestinations()
					.indexOf(routeAdapter.getItem(position - 1));// header takes first position of the list view
			showItemMenu(positionFix);
			itemMenu.setOnItemClickListener(new ActionMenu.ActionMenuListener() {
				@Override
				public void onItemClick(ActionMenu menu, int pos, int actionId) {
					PrirotorRoute route = RouteHolder.getInstance().currentRoute();
					RouteDirections directions = route.getDirections();
					CustomerInterface stop = RouteHolder.getInstance().getDestinations().get(positionFix);

					// Action ids match the ids given to the ActionMenuItems in showItemMenu: 1
					// navigate, 2 check, 3 uncheck, 4 uncheck all. Changing an id there requires
					// the same change here.
					if (1 == actionId) {
						// Navigating also marks the stop visited, and unlike the check action it
						// does so whether or not the route is optimized.
						directions.visit(positionFix);
						notifyDataChanged();
						Navigation.navigateTo(stop.getCoordinates().latitude, stop.getCoordinates().longitude, 
								          route.getDirections().getTravelingMode(), getActivity());

					} else if (2 == actionId) {
						// Marking a stop visited is allowed only on an optimized route; otherwise
						// an alert asks the user to optimize first.
						if (route.isOptimized()) {
							route.getDirections().visit(positionFix);
							notifyDataChanged();
						} else {
							showMessage(getResources().getString(AppResources.StringRes.alert_optimize_first));
						}

					} else if (3 == actionId) {
						// Unchecking, like unchecking all below, works on any route, optimized or
						// not.
						route.getDirections().unVisit(positionFix);
						notifyDataChanged();
					} else if (4 == actionId) {
						route.getDirections().unVisitAll();
						notifyDataChanged();
					}
				}
			});

			itemMenu.showAt(view);
		}
	};

	/**
	 * Builds three items: Navigate, then Uncheck or Check depending on whether the stop at this
	 * RouteHolder index is visited, then Uncheck All. For a visited stop 2 the menu reads
	 * Navigate, Uncheck, Uncheck All.
	 */
	public void showItemMenu(int position) {
		// Add action buttons
		itemMenu = new ActionMenu(getActivity());
		ActionMenuItem navigate = new ActionMenuItem(1, "Navigate", 
				            getResources().getDrawable(AppResources.DrawableRes.ic_flat_navigate));
		ActionMenuItem unvisitAll = new ActionMenuItem(4, "Uncheck All", 
				            getResources().getDrawable(AppResources.DrawableRes.ic_navigation_cancel));

		itemMenu.addActionItem(navigate);
		// if current stop is already visited, show uncheck, otherwise check
		if (RouteHolder.getInstance().currentRoute().getDirections().isVisited(position)) {
			// add uncheck button
			ActionMenuItem uncheck = new ActionMenuItem(3, "Uncheck", 
					           getResources().getDrawable(AppResources.DrawableRes.ic_navigation_cancel));
			itemMenu.addActionItem(uncheck);

		} else {
			// add check button
			ActionMenuItem check = new ActionMenuItem(2, "Check", 
					getResources().getDrawable(AppResources.DrawableRes.ic_navigation_accept));
			itemMenu.addActionItem(check);
		}

		itemMenu.addActionItem(unvisitAll);
	}

	public void addHeader(DragSortListView listView) {
		// Create the header with the route controls
		View headerView = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.list_route_header, null);
		Button addLoc = (Button) headerView.findViewById(AppResources.IdRes.addMyLocation);
		addLoc.setOnClickListener(addLocationClickListener);
		CheckBox roundTripBox = (CheckBox) headerView.findViewById(AppResources.IdRes.checkBoxRoundTrip);
		// The box is set before its listener is attached, so loading the saved state does not
		// reset the route's optimization.
		roundTripBox.setChecked(RouteHolder.getInstance().currentRoute().isRoundTrip());
		roundTripBox.setOnCheckedChangeListener(roundTripChangedListener);
		Button reverseRoute = (Button) headerView.findViewById(AppResources.IdRes.btnReverseRoute);
		reverseRoute.setOnClickListener(reverseRouteClickListener);

		// Passing false for isSelectable keeps the header from being a clickable item, so
		// onItemClick only sees positions 1 and up.
		listView.addHeaderView(headerView, null, false);
	}

	private final View.OnClickListener addLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A known last location is searched at once; otherwise a progress dialog is shown
			// until locationListener gets a fix, and the location source is connected if it is not
			// already.
			Location loc = LocationSourceFactory.getInstance(getActivity()).getLastLocation();
			if (loc != null) {
				searchAddress(LocationUtils.toLatLng(loc));
			} else {
				showProgressDialog();
				LocationSourceFactory.getInstance(getActivity()).requestUpdates(locationListener);
				if (!LocationSourceFactory.getInstance(getActivity()).isConnected()) {
					LocationSourceFactory.getInstance(getActivity()).connect();
				}
			}
		}
	};

	private final CompoundButton.OnCheckedChangeListener roundTripChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RouteHolder.getInstance().currentRoute().setRoundTrip(isChecked);
			// Changing round trip changes the best order, so the route is marked unoptimized.
			RouteHolder.getInstance().currentRoute().setUnoptimized();// reset optimized
		}
	};

	private final View.OnClickListener reverseRouteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reverses RouteHolder's destination list in place, and for the same reason as the
			// round-trip toggle the route is marked unoptimized.
			Collections.reverse(RouteHolder.getInstance().getDestinations());
			RouteHolder.getInstance().currentRoute().setUnoptimized();// reset optimized
			notifyDataChanged();
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// The first fix closes the progress dialog and removes the listener, so one button
			// press leads to one search.
			dismissProgressDialog();
			LocationSourceFactory.getInstance(getActivity()).removeUpdates(locationListener);
			searchAddress(LocationUtils.toLatLng(location));
		}
	};

	/**
	 * A wait for a position that is still open ends with the fragment.
	 */
	@Override
	public void onDestroy() {
		LocationSourceFactory.getInstance(getActivity()).removeUpdates(locationListener);
		super.onDestroy();
	}

	private void showProgressDialog() {
		ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag is the one dismissProgressDialog looks the dialog up by; both must match.
		ft.add(newFragment, "SimpleProgressDialogFragment");
		ft.commit();
	}

	private void dismissProgressDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment progressDialog = fm.findFragmentByTag("SimpleProgressDialogFragment");
		// The instanceof check also covers the case where no dialog with the tag is found and null
		// is returned.
		if (progressDialog instanceof DialogFragment) {
			((DialogFragment) progressDialog).dismiss();
		}
	}

	/**
	 * The search runs as a task; its result is delivered to searchCallback, not returned here.
	 */
	private void searchAddress(LatLng location) {
		SuggestionSearchTask searchTask;
		searchTask = new SuggestionSearchTask(getActivity());
		searchTask.setListener(searchCallback);
		searchTask.execute(location);
	}

	private SuggestionSearchTask.SearchFinishedListener searchCallback = new SuggestionSearchTask.SearchFinishedListener() {

		@Override
		public void onSearchFinished(SuggestionSearchTask sender) {
			List<SearchSuggestion> suggestions = null;
			try {
				// get() is called from the finished callback; an interrupted or failed search is
				// reported silently and leaves suggestions null, so no dialog appears.
				suggestions = sender.get();
			} catch (InterruptedException e) {
				ACRA.getErrorReporter().handleSilentException(e);
			} catch (ExecutionException e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}

			// An empty result still opens the dialog, with no items to pick.
			if (suggestions != null) {
				try {
					ItemListDialogFragment suggestionsListFragment = new ItemListDialogFragment();
					int count = suggestions.size();
					String[] items = new String[count];
					for (int i = 0; i < count; i++) {
						items[i] = suggestions.get(i).getSuggestionName();
					}
					suggestionsListFragment.setItems(items);
					// The searched position travels with the dialog so suggestionListener can read
					// it back with the chosen name.
					suggestionsListFragment.setLocation(sender.getPosition());
					suggestionsListFragment.setListener(suggestionListener);
					suggestionsListFragment.show(getActivity().getSupportFragmentManager(),
								ItemListDialogFragment.TAG);
				} catch (Exception e) {
					// errors while showing the suggestions are ignored
				}
			}
		}
	};

	protected ItemListDialogFragment.ItemSelectListener suggestionListener = new ItemListDialogFragment.ItemSelectListener() {

		@Override
		public void onItemSelected(DialogFragment dialog) {
			ItemListDialogFragment dlg = (ItemListDialogFragment) dialog;
			String title = dlg.getSelectedItem();
			LatLng location = dlg.getLocation();
			// The chosen suggestion name becomes the stop's address, and the searched coordinates
			// become its position.
			addStopAtLocation(location, title);
		}
	};

	private void addStopAtLocation(LatLng location, String name) {
		PrirotorLocation stop = new PrirotorLocation(location);
		stop.setAddress(name);
		stop.setInRoute(true);
		// first, insert row for the location
		long id = ApplicationDatabase.getInstance(getActivity()).insertRow("location",
					stop.toContentValues());
		stop.setDatabaseID(id);
		// New stops are always put at the front of the route, not at the end.
		RouteHolder.getInstance().setFirstStop(stop);// always add to first one
		notifyDataChanged();
		// The route is marked dirty as well as unoptimized, because a stop was added.
		RouteHolder.getInstance().currentRoute().setDirty();
		RouteHolder.getInstance().currentRoute().setUnoptimized();
	}

	private void notifyDataChanged() {
		routeAdapter.notifyDataSetChanged();
	}

	/*
	 * Listeners
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(final int position) {
			// Registering lets removeConfirmation receive the DeleteRequest; removeConfirmation
			// unregisters after handling one event, so each remove gesture pairs one register with
			// one unregister.
			EventBus.getDefault().register(RouteStopListFragment.this);
			// Create and show the dialog.
			ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(
					AppResources.StringRes.confirm_delete_title,
					AppResources.StringRes.confirm_delete_message);
			// The row position travels inside the event so removeConfirmation knows which adapter
			// item to delete.
			newFragment.setEvent(new DeleteRequest(position));
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(newFragment, ConfirmDialogFragment.TAG);
			ft.commit();
		}
	};

	@Subscribe
	public void removeConfirmation(DeleteRequest event) {
		if (event != null) {
			// A position of -1 means only refresh the list; any other value removes the adapter
			// item at that position and posts a RouteUpdatedEvent.
			if (-1 == event.position) {
				// requested dataset change
				routeAdapter.notifyDataSetChanged();
			} else {
				// deleted item at index event.position
				routeAdapter.removeItem(routeAdapter.getItem(event.position));
				EventBus.getDefault().post(new RouteUpdatedEvent());
			}
		}
		// Runs for every delivered event, even a null one, ending the subscription opened in
		// removeListener.
		EventBus.getDefault().unregister(this);
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop back on the same row changes nothing. For drop(0, 2), the item at 0 is
			// removed, the rest shift up, and it is reinserted at index 2.
			if (from != to) {
				Object item = routeAdapter.getItem(from);
				routeAdapter.removeItem(item);
				routeAdapter.insertItem(item, to);
				postRouteUpdate();
			}
		}
	};

	private void postRouteUpdate() {
		// The fragment is registered only for the span of this post.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new RouteUpdatedEvent());
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Does nothing before populateAdapter has run; afterwards it reloads the adapter from
	 * RouteHolder.
	 */
	public void refreshDestinations() {
		if (routeAdapter != null) {
			routeAdapter.setItems(RouteHolder.getInstance().getDestinations());
		}
	}

	/**
	 * Subclasses can override this to supply a different layout whose root is a DragSortListView.
	 */
	protected int getLayoutResId() {
		return AppResources.LayoutRes.dslv_fragment_main;
	}

	/**
	 * A plain alert whose single OK button only closes it.
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(getActivity()).setMessage(message)
				.setNeutralButton(AppResources.StringRes.ok, null).create().show();
	}
}
