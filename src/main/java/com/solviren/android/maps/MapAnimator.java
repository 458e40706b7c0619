/*
 * Holds the start, run and finish bookkeeping for map animations, with each update call driving
 * one step. The first update after construction, reset or an ending calls onStart, and update
 * returns true while the animation stays active and isReady holds. Otherwise it calls onFinish
 * when still active or cancelled, clears the flags, posts endAction to the view and sends
 * endMessage, then returns false.
 */
package com.solviren.android.maps;

import android.os.Message;

/**
 * Base class for map animations.
 */
abstract class MapAnimator {
    protected MapView mapView;
    protected boolean active = true;
    protected Runnable endAction;
    protected Message endMessage;
    protected boolean started = false;
    private int duration;
    private boolean cancelled;

    public MapAnimator(MapView mapView) {
        this.mapView = mapView;
    }

    /*
    * Attributes
    */

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /*
    * Public methods
    */

    public void reset() {
        active = true;
        endMessage = null;
        cancelled = false;
        endAction = null;
        started = false;
    }

    public void stop() {
        active = false;
    }

    public void finish(boolean immediately) {
    	cancelled = true;
        stop();
    }

    public boolean update() {
        if (!started) {
            started = true;
            onStart();
        }

        // A plain stop leaves both active and cancelled false, so onFinish is skipped; finish sets
        // cancelled, so onFinish still runs.
        if (!active || !isReady()) {
        	if (active || cancelled){
            	onFinish();
        	}
            started = false;
            active = false;

            if (endAction != null) {
                mapView.post(endAction);
            }

            if (endMessage != null && endMessage.getTarget() != null) {
                endMessage.sendToTarget();
            }

            return false;
        }

        return true;
    }

    abstract void onStart();

    abstract boolean isReady();

    abstract void onFinish();
}
