/*
 * Stand-in for the DragSortListView library, which no registry serves: the touch listener of a
 * DragSortListView.
 *
 * A press on a row's drag handle (with sorting on) starts a drag: the row follows the finger, and
 * on release drop(from, to) is called with the row under the finger (the first or last row shown
 * when above or below them). With
 * removing on and remove mode 1 (fling remove), a release that has moved a row sideways by a
 * third of the list's width or more, and more than twice as far as up or down, calls
 * remove(position) instead of clicking the row.
 */
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {

    private static final int FLING_REMOVE = 1;

    private final DragSortListView list;
    private int dragHandleId;
    private int removeMode;
    private boolean sortEnabled = true;
    private boolean removeEnabled;

    private int downPosition = AdapterView.INVALID_POSITION;
    private float downX, downY;
    private View draggedRow;

    public DragSortController(DragSortListView list) {
        this.list = list;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /** Every drag starts on the press on the handle, whatever the mode. */
    public void setDragInitMode(int mode) {
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!list.dragEnabled) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = list.pointToPosition((int) x, (int) y);
                if (!isItem(downPosition)) {
                    downPosition = AdapterView.INVALID_POSITION;
                    return false;
                }
                View row = list.getChildAt(downPosition - list.getFirstVisiblePosition());
                View handle = row.findViewById(dragHandleId);
                if (sortEnabled && handle != null && handle.isShown()) {
                    Rect bounds = new Rect();
                    handle.getDrawingRect(bounds);
                    list.offsetDescendantRectToMyCoords(handle, bounds);
                    if (bounds.contains((int) x, (int) y)) {
                        draggedRow = row;
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (draggedRow != null) {
                    draggedRow.setTranslationY(y - downY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (draggedRow != null) {
                    draggedRow.setTranslationY(0);
                    draggedRow = null;
                    int to = rowAt(y);
                    if (list.dropListener != null) {
                        list.dropListener.drop(toAdapter(downPosition), toAdapter(to));
                    }
                    return true;
                }
                float dx = Math.abs(x - downX);
                if (removeEnabled && removeMode == FLING_REMOVE && downPosition != AdapterView.INVALID_POSITION
                        && dx >= list.getWidth() / 3f && dx > 2 * Math.abs(y - downY)) {
                    // The list gets a cancel rather than the release, so the row is not clicked.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                    if (list.removeListener != null) {
                        list.removeListener.remove(toAdapter(downPosition));
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (draggedRow != null) {
                    draggedRow.setTranslationY(0);
                    draggedRow = null;
                }
                return false;
        }
        return false;
    }

    /** Whether a list position holds an adapter item, not a header or footer. */
    private boolean isItem(int position) {
        return position >= list.getHeaderViewsCount()
                && position < list.getCount() - list.getFooterViewsCount();
    }

    /** The list position of the row shown at y: the first row above them all, the last below. */
    private int rowAt(float y) {
        int first = list.getFirstVisiblePosition();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (y < list.getChildAt(i).getBottom()) {
                return first + i;
            }
        }
        return first + list.getChildCount() - 1;
    }

    /** The adapter position of a list position, kept within the adapter's items. */
    private int toAdapter(int position) {
        int count = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        return Math.max(0, Math.min(count - 1, position - list.getHeaderViewsCount()));
    }
}
