/*
 * Stand-in for the DragSortListView library, which no registry serves: a ListView whose rows are
 * reordered by dragging their handle and removed by a horizontal fling, the gestures being read
 * by its DragSortController. Positions handed to the listeners are adapter positions (header rows
 * not counted).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    DropListener dropListener;
    RemoveListener removeListener;
    boolean dragEnabled = true;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    /** Drags and flings are handled only while this is on. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * The controller already moves the dragged row itself; it reads the gestures once it is also
     * set as the list's touch listener.
     */
    public void setFloatViewManager(DragSortController controller) {
    }
}
