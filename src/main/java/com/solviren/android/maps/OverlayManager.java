package com.solviren.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Manages a list of overlays and allows for ordering such overlays.
 * Order is defined by an Overlay's ZIndex; lowest values are drawn first.
 */
class OverlayManager {

	/**
	 * Iterating this synchronized list requires holding its lock, as drawOverlays and the event
	 * handlers do.
	 */
	public List<Overlay> overlays = null;
	private MapView mapView;

	/**
	 * Constructor
	 * @param mapView
	 */
	public OverlayManager(MapView mapView) {
		this.mapView = mapView;
		// The wrapper forwards add and remove to OverlayList, so every mutation through it
		// re-sorts and replaces same-named overlays.
		this.overlays = Collections.synchronizedList(new OverlayList());
	}

	/**
	 * Get the list of overlays.
	 * Overlays of higher index are drawn later, thus over the ones with lower indeces.
	 * @return the overlays
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Draw all of the overlays.
	 *
	 * @param canvas
	 * @param mapView
	 */
	public void drawOverlays(Canvas canvas, MapView mapView) {
		// The size check runs outside the lock only to skip empty lists.
		if (overlays.size() > 0) {
			synchronized (overlays) {
				// All shadows are drawn before any overlay body, so no shadow covers another
				// overlay. Exceptions from one overlay are swallowed so the rest still draw.
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					Overlay overlay = itr.next();
					try {
						overlay.draw(canvas, mapView, true, mapView.getDrawingTime());
					} catch (Exception e) {
					}
				}
				itr = overlays.iterator();
				while (itr.hasNext()) {
					Overlay overlay = itr.next();
					try {
						overlay.draw(canvas, mapView, false, mapView.getDrawingTime());
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Handle key down.
	 *
	 * @param keyCode
	 * @param event
	 * @param mapView
	 *
	 * @return true if the event was handled, otherwise false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		if (overlays.size() > 0) {
			synchronized (overlays) {
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					// Ascending zIndex order means the overlay drawn lowest gets the event first.
					if (itr.next().onKeyDown(keyCode, event, mapView)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Handle key up.
	 *
	 * @param keyCode
	 * @param event
	 * @param mapView
	 *
	 * @return true if the event was handled, otherwise false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		if (overlays.size() > 0) {
			synchronized (overlays) {
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					if (itr.next().onKeyUp(keyCode, event, mapView)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Handle a tap on the screen.
	 *
	 * @param location
	 * @param mapView
	 *
	 * @return true if the event was handled, otherwise false.
	 */
	public boolean onSingleTap(GeoPoint location, MapView mapView) {
		if (overlays.size() > 0) {
			synchronized (overlays) {
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					if (itr.next().onSingleTap(location, mapView)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Handle a touch event.
	 *
	 * @param ev
	 * @param mapView
	 *
	 * @return true if the event was handled, otherwise false.
	 */
	public boolean onTouchDown(MotionEvent ev, MapView mapView) {
		if (overlays.size() > 0) {
			synchronized (overlays) {
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					if (itr.next().onTouchDown(ev, mapView)) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Handle a touch event.
	 *
	 * @param ev
	 * @param mapView
	 *
	 * @return true if the event was handled, otherwise false.
	 */
	public boolean onTouchUp(MotionEvent ev, MapView mapView) {
		if (overlays.size() > 0) {
			synchronized (overlays) {
				Iterator<Overlay> itr = overlays.iterator();
				while (itr.hasNext()) {
					if (itr.next().onTouchUp(ev, mapView)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Remove all the overlays from the manager.
	 */
	public void clearOverlays() {
		// OverlayList.clear notifies each overlay again, so onRemoved runs twice per overlay.
		for (Overlay ol : overlays) {
			ol.onRemoved();
		}
		overlays.clear();
	}


	/**
	 * Raw ArrayList: every add re-sorts by zIndex, so an insertion index survives only among equal
	 * zIndex values.
	 */
	@SuppressWarnings("unchecked")
	private class OverlayList extends ArrayList  {

		@Override
		public void add(int index, Object object) {
			addAt(index, (Overlay)object);
		}

		@Override
		public boolean add(Object object) {
			return addOverlay((Overlay)object);
		}

		@Override
		public Object remove(int index) {
			return removeAt(index);
		}

		@Override
		public void clear() {
			for (Object object : this) {
				((Overlay)object).onRemoved();
			}
			super.clear();
		}

		public Overlay removeAt(int index) {
			Overlay object = (Overlay)super.remove(index);
			object.onRemoved();
			return object;
		}

		@Override
		public boolean remove(Object object) {
			// onRemoved runs before the removal, whether or not the object is in the list.
			if (object instanceof List) {
				for (Overlay o : (List<Overlay>)object){
					o.onRemoved();
				}
			} else if (object instanceof Overlay) {
				((Overlay)object).onRemoved();
			}
			return super.remove(object);
		}

		@Override
		protected void removeRange(int fromIndex, int toIndex) {
			for (int i = fromIndex; i < toIndex; ++i) {
				((Overlay)get(i)).onRemoved();
			}
			super.removeRange(fromIndex, toIndex);
		}

		public void addAt(int index, Overlay object) {
			// An existing overlay with the same non-empty name is removed and notified first,
			// which can shift the requested index; an index within the list stays within it.
			int size = size();
			removeDuplicate(object);
			super.add(index > size ? index : Math.min(index, size()), object);
			sortByZIndex();
		}
		public boolean addOverlay(Overlay object) {
			removeDuplicate(object);
			boolean rv = super.add(object);
			sortByZIndex();
			return rv;
		}

		@Override
		public boolean addAll(Collection collection) {
			// Like the indexed variant, this replaces same-named overlays.
			removeDuplicates(collection);
			boolean rv = super.addAll(collection);
			sortByZIndex();
			return rv;
		}

		@Override
		public boolean addAll(int index, Collection collection) {
			// Checks only against the current list, so two same-named overlays in the collection
			// are both added. An index within the list stays within it.
			int size = size();
			removeDuplicates(collection);
			boolean rv = super.addAll(index > size ? index : Math.min(index, size()), collection);
			sortByZIndex();
			return rv;
		}

		private void sortByZIndex() {
			// Ascending zIndex. Collections.sort is stable, so equal values keep their order.
			Collections.sort(this, new Comparator() {
				@Override
				public int compare(Object x, Object y) {
					int zx = ((Overlay)x).getZIndex();
					int zy = ((Overlay)y).getZIndex();
					return zx == zy ? 0 : zx < zy ? -1 : 1;
				}
			});
			EventLogger.logEvent(41);
		}

		private void removeDuplicates(Collection<? extends Overlay> collection) {
			for (Overlay ol : collection) {
				removeDuplicate(ol);
			}
		}

		private void removeDuplicate(Overlay candidate) {
			// Null or empty names are never treated as duplicates.
			if (candidate.getName() != null && candidate.getName().length() != 0) {
				Overlay existing = findByName(candidate.getName());
				if (existing != null) {
					remove(existing);
				}
			}
		}

		public Overlay findByName(String name) {
			for (Object object : this) {
				Overlay ol = (Overlay)object;
				// Returns the first match only.
				if (ol.getName().equals(name)) {
					return ol;
				}
			}
			return null;
		}
	}
}
