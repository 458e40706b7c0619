package com.prirotor.mobile.commons.views.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.views.adapters.CustomerListAdapter;

/**
 * List fragment backed by a DragSortListView; subclasses supply the adapter through setupAdapter
 * and may replace the controller settings.
 */
public class DragSortFragment extends ListFragment {

	// User-controlled options for DSLF and eventually drag behavior.
	public int dragStartMode = 0;
	public boolean sortEnabled = false;
	public int removeMode = 1;
	public boolean removeEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Called from onCreateView to get the layout resource for the DSLF's root.
	 * 
	 * @return Resource ID of the layout for the root view for this fragment.
	 */
	protected int getLayoutId() {
		return AppResources.LayoutRes.dslv_fragment_main;
	}

	/**
	 * Set in onCreateView and reassigned from getListView once the activity exists.
	 */
	protected DragSortListView listView;
	protected DragSortController dragController;

	protected CustomerListAdapter adapter;

	// Subclasses install their list adapter here.
	public void setupAdapter() {

	}

	// Removes the item at the given position from the adapter.
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		// Removes by the item at that position rather than by index, so the adapter finds it
		// through its own remove.
		public void remove(int which) {
			adapter.removeItem(adapter.getItem(which));
		}
	};

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		public void drop(int from, int to) {
			// A move is a remove followed by an insert at the target index, each triggering its
			// own data-set refresh.
			if (from != to) {
				Object item = adapter.getItem(from);
				adapter.removeItem(item);
				adapter.insertItem(item, to);
			}
		}

	};

	/**
	 * Override to change any of a DragSortListView's attributes, or just its
	 * FloatViewManager.
	 * 
	 * @param dslv
	 *            Current DSLV (from onCreateView()).
	 * @return The FloatViewManager used by the list.
	 */
	public DragSortController createDragController(DragSortListView dslv) {
		// Set up the FloatViewManager, or dragController in our case.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(AppResources.IdRes.dragHandle);
		controller.setRemoveEnabled(sortEnabled);
		controller.setSortEnabled(removeEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout root must be a DragSortListView, or the cast fails.
		listView = (DragSortListView) inflater.inflate(getLayoutId(),
				container, false);

		dragController = createDragController(listView);

		// The controller is both the float-view manager and the touch listener, so drag and swipe
		// gestures reach it.
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDragEnabled(dragEnabled);

		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (DragSortListView) getListView();
		// Listeners are installed here, after the list view exists, rather than in onCreateView.
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
	}

}
