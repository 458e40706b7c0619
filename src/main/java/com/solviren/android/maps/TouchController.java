/*
 * Turns raw touch events on a MapView into panning, flinging, tap handling and zooming. Each event
 * first goes to MultiTouchTracker. When more than one pointer is down, the tracker passes the
 * pointer positions to its listeners in registration order (two-finger tap, then pinch zoom) and
 * consumes the event. Otherwise the event falls through to a GestureDetector, whose listener pans,
 * flings, zooms in on a double tap or hands single taps to the map. The tracker's isActive state
 * is shared: single-finger gestures are ignored while it is set, and the two-finger tap handler's
 * timestamp suppresses a double-tap zoom-in right after a two-finger tap.
 */
package com.solviren.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Routes the touch events of a MapView to the multi-touch handlers and the gesture detector.
 */
class TouchController
{

    private MapView mapView;
    /**
     * True from the first scroll that moves the map until the next ACTION_UP that reaches the
     * gesture path; it decides which event code onScroll logs.
     */
    private boolean panning = false;
    private boolean touchActive = false;
    private MultiTouchTracker multiTouch;
    private GestureDetector gestureDetector;
    static final int DEFAULT_STATE = 0;

    /**
     * Kept as a field so onDoubleTap can ask it whether a two-finger tap has just happened.
     */
    TwoFingerTapHandler twoFingerTap = null;
    
    public TouchController(MapView mapView)
    {
        this.mapView = mapView;
        this.multiTouch = new MultiTouchTracker();
        this.gestureDetector = new GestureDetector(new GestureListener());
        this.twoFingerTap = new TwoFingerTapHandler(mapView);

        // Must run after twoFingerTap is built, because it registers that same instance with the
        // tracker.
        registerHandlers();
    }

    /**
     * Events handled by the multi-touch tracker are consumed; all others go to the gesture detector.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        // Stays true when the tracker consumes the event, so multi-pointer events never reach the
        // gesture detector.
        boolean interrupted = true;

        if (!multiTouch.onTouchEvent(event))
        {
            // Masking strips the pointer index bits where multi-touch is supported; with the
            // 0xFFFF fallback mask the raw action is compared.
            if ((event.getAction() & multiTouch.getActionMask()) == MotionEvent.ACTION_UP)
            {
                if (panning)
                {
                    // stop panning
                    EventLogger.log(23);
                    panning = false;
                }
                touchActive = false;
            } 

            if (gestureDetector != null)
            {
                // The detector's result becomes this method's return value, so on ACTION_DOWN it
                // is whatever onDown reports.
                interrupted = gestureDetector.onTouchEvent(event);
            }
            else
            {
                interrupted = false;
            }
        }
        

        return interrupted;
    }

    public void onDetached()
    {
        
    }
    
    /**
     * Works out the routing of actual touch events.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public void onLongPress(MotionEvent e)
        {
            // Skipped while pointers are tracked, and also after a pinch until the next
            // ACTION_DOWN clears the pinching flag.
            if (!multiTouch.isActive()) 
            {
                Message msg = Message.obtain();
                msg.what = 4;
                // The event is copied with MotionEvent.obtain because the framework may recycle
                // the original after this callback returns.
                msg.getData().putParcelable("data", MotionEvent.obtain(e));
                EventLogger.log(msg);
                super.onLongPress(e);
            }
        }
        
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Any running fling or zoom animation stops as soon as a finger touches down;
            // returning true reports the down as handled.
            mapView.getController().stopAnimation();
            return true;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // A two-finger tap within the last 1000 ms blocks the zoom-in, so a two-finger
            // zoom-out is not followed by a zoom-in from the same taps.
            if (!twoFingerTap.wasRecentlyTapped()) 
            {
                mapView.getController().zoomInAt((int)e.getX(), (int)e.getY());
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
        {
            // Feeding the move to the tracker lets a second finger that lands mid-scroll switch
            // panning off at once.
            multiTouch.onTouchEvent(e2);
            if (!multiTouch.isActive())
            {
                Projection projection = mapView.getProjection();
                // dx and dy are the distance scrolled since the previous callback (old minus new
                // position). Moving a finger 10 px right gives dx = -10 and shifts the center 10
                // px left, so the map content follows the finger.
                int x = mapView.centerPixel.x + (int) dx;
                int y = mapView.centerPixel.y + (int) dy;
                // The center is stored as a geo point, so the new pixel center is converted
                // through the current projection before the redraw.
                mapView.center = projection.screenToGeo(x, y);
                mapView.invalidate();
                if (!panning)
                {
                    // start panning
                    EventLogger.log(21);
                    panning = true;
                }
                else
                {
                    // panning
                    EventLogger.log(22);
                }
            }
            // WE HAVE CONSUMED THE EVENT
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean fling = false;
            if (!multiTouch.isActive())
            {
                // The fling starts from the gesture's first down position, e1, not from where the
                // finger left the screen.
                Point flingPoint = new Point((int) e1.getX(), (int) e1.getY());
                mapView.getController().getAnimator().fling(flingPoint, velocityX, velocityY);
                fling = true;
            }
            return fling;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Screen coordinates become a geo point before the map decides whether it handles the
            // tap; an unhandled tap is logged.
            GeoPoint tappedPoint = mapView.getProjection().screenToGeo((int) e.getX(), (int) e.getY());
            // If the map did not consume the tap, log it
            boolean handled = mapView.handleTap(tappedPoint);
            if (!handled)
            {
                EventLogger.log(3);
            }
            return handled;
        }
    }

    /**
     * Called from PinchZoomHandler the first time a pinch actually rescales the map.
     */
    protected void onAttached()
    {
        EventLogger.log(11);
    }

    protected void registerHandlers()
    {
        // Clearing first keeps repeated calls from registering the handlers twice.
        multiTouch.clearListeners();

        // Order matters: the tracker stops at the first listener whose onMove returns true. The
        // two-finger tap handler always returns false, so the pinch handler still sees every
        // event.
        multiTouch.addListener(twoFingerTap);
        multiTouch.addListener(new PinchZoomHandler(mapView));
    }

    /**
     * onMove receives pointer-down and move events, and onRelease receives pointer-up events;
     * tracked holds one position per pointer, always at least two.
     */
    public interface TouchListener
    {
        public boolean onMove(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked);
        public boolean onRelease(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked);
    }
    
    /**
     * Shared helpers for the multi-touch handlers; the constructor argument is not kept here, so
     * subclasses store their own MapView.
     */
    public abstract class GestureHandler implements TouchListener
    {

        public GestureHandler(MapView mapView)
        {

        }

        /**
         * Copies the coordinates of pointSet into arr, resizing arr to the length of pointSet.
         */
        protected void copyPoints(ArrayList<PointF> arr, PointF[] pointSet)
        {
            // arr grows or shrinks to match pointSet and reuses its existing PointF objects; for
            // example, an arr of 3 and a pointSet of 2 copies two points and then removes index 2.
            for (int i = arr.size(); i < pointSet.length; i++) 
            {
                arr.add(new PointF());
            }
            
            for (int i = 0; i < pointSet.length; i++) 
            {
                arr.get(i).x = pointSet[i].x;
                arr.get(i).y = pointSet[i].y;
            }
            // Removes from the end so the indices of the remaining items stay valid.
            for (int i = arr.size()-1; i >= pointSet.length; i--) 
            {
                arr.remove(i);
            }
        }

        /**
         * Computes the center of the bounding box of the points.
         */
        public PointF computeCenter(ArrayList<PointF> list)
        {
            // Starting at 0 is harmless because the first element overwrites every bound; an empty
            // list gives (0, 0).
            float maxX = 0;
            float maxY = 0;
            float minY = 0;
            float minX = 0;
            
            for (PointF pointF : list) 
            {
                // An identity check against the first element marks the first pass, which seeds
                // all four bounds.
                boolean first = pointF == list.get(0);
                if ((minX > pointF.x) || first)
                {
                    minX = pointF.x;
                }
                if ((maxX < pointF.x) || first)
                {
                    maxX = pointF.x;
                }
                if ((minY > pointF.y) || first)
                {
                    minY = pointF.y;
                }
                if ((maxY < pointF.y) || first)
                {
                    maxY = pointF.y;
                }
            }
            
            // Example: points (10, 40) and (30, 20) give bounds x 10..30 and y 20..40, so the
            // center is (20, 30).
            return new PointF((maxX + minX) / 2, (maxY + minY) / 2);
        }
    }
    
    /**
     * Handles zooming out of the map using a multi-touch two-finger tap event.
     */
    public class TwoFingerTapHandler extends GestureHandler
    {
        
        private boolean tapPending = false;
        /**
         * -1 means no pointer-down is pending; otherwise it holds the time in milliseconds of the
         * last pointer-down.
         */
        private long lastTapTime = -1;
        private MapView mapView;
        
        public TwoFingerTapHandler(MapView mapView)
        {
            super(mapView);
            this.mapView = mapView;
        }
        
        @Override
        public boolean onMove(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked)
        {
            int action = event.getAction() & tracker.getActionMask();
            if (MotionEvent.ACTION_MOVE == action)
            {
                // Any movement cancels the pending tap, so only pointer-downs with no move between
                // them count.
                lastTapTime = -1;
            } 
            else if (action == tracker.getPointerDownAction())
            {
                // The first pointer-down only starts the clock; a zoom-out needs a second
                // pointer-down within 1000 ms.
                if (lastTapTime == -1)
                {
                    lastTapTime = System.currentTimeMillis();
                }
                else 
                {
                    if (System.currentTimeMillis() - lastTapTime < 1000)
                    {
                        // Zooms out only when exactly two pointers are down, at the center of
                        // their bounding box.
                        if (tracked.length == 2)
                        {
                            ArrayList<PointF> list = new ArrayList<PointF>();
                            copyPoints(list, tracked);
                            PointF center = computeCenter(list);
                            mapView.getController().zoomOutAt((int) center.x, (int) center.y);
                        }
                    }
                    // The timestamp restarts after each later pointer-down, so a further tap
                    // within 1000 ms can zoom out again.
                    lastTapTime = System.currentTimeMillis();
                }
            }
            // Returning false lets the pinch handler also receive this event.
            return false;
        }
        
        public boolean wasRecentlyTapped()
        {
            // When lastTapTime is -1 the difference is the current time plus one, so this returns
            // false.
            return System.currentTimeMillis() - lastTapTime < 1000;
        }

        /**
         * No-op
         */
        @Override
        public boolean onRelease(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked)
        {
            return false;
        }
    }
    
    public class PinchZoomHandler extends GestureHandler
    {
        
        /**
         * Pointer positions from the previous move; an empty list means no pinch has started since
         * the last release.
         */
        ArrayList<PointF> points = new ArrayList<PointF>();
        /**
         * The pinch center, fixed at the first multi-pointer move and used both for live scaling
         * and for the final animation.
         */
        PointF center = null;
        /**
         * Scale factor accumulated over the whole pinch; lastScale holds the most recent value
         * that gave a valid zoom level.
         */
        private float scale = 1.0f;
        private float lastScale = 1.0f;
        /**
         * Set once the pinch has rescaled the map; only then does release animate to a new zoom
         * level.
         */
        private boolean zoomPending = false;
        private MapView mapView;
        
        public PinchZoomHandler(MapView mapView)
        {
            super(mapView);
            this.mapView = mapView;
        }
        /**
         * Animates the map to the zoom level reached by the pinch, around the pinch center.
         */
        @Override
        public boolean onRelease(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked)
        {
            // Clearing points makes the next multi-pointer move start a fresh pinch.
            points.clear();
            if(zoomPending)
            {
                int startZoom = mapView.getZoomLevel();
                // The accumulated scale is converted to zoom levels and rounded, so the animation
                // ends on a whole zoom level.
                int endZoom  = (int) Math.round(startZoom + MathUtils.scaleToZoomLevels(scale));
                mapView.getController().getAnimator().animateZoom(startZoom, endZoom, scale, new Point((int) center.x, (int) center.y), true);
                zoomPending = false;
            }
            // Reset so the next pinch starts again from the map's zoomScale.
            scale = 1.0f;
            lastScale = 1.0f;
            return true;
        }
    
        @Override
        public boolean onMove(MotionEvent event, MultiTouchTracker tracker, PointF[] tracked)
        {
            // Reading indices 0 and 1 relies on the tracker dispatching only when more than one
            // pointer is down.
            if(points.size() != 0)
            {
                int action = event.getAction() & tracker.getActionMask();
                if ((action == MotionEvent.ACTION_MOVE))
                {
                    float originalDistance = MathUtils.distance(points.get(0), points.get(1));
                    float newDistance = MathUtils.distance(tracked[0], tracked[1]);
                    // points holds the previous positions, so each move multiplies by the ratio
                    // since the last move. For example, fingers 100 px apart that move to 150 px
                    // apart turn a scale of 1.0 into 1.5.
                    scale = (newDistance / originalDistance) * scale;     
                    // only scale while the resulting zoom level is valid, else restore the last scale
                    if (mapView.isValidZoom((int) Math.round(mapView.getZoomLevel() + MathUtils.scaleToZoomLevels(scale))))
                    {
                        // The first valid rescale marks the zoom as pending and calls onAttached
                        // once per pinch.
                        if (!zoomPending)
                        {
                            TouchController.this.onAttached();
                            zoomPending = true;
                        }
                        mapView.scaleAt(scale, scale, center.x, center.y);
                        // need to queue a redraw
                        mapView.invalidate();
                        lastScale = scale;
                    }
                    else
                    {
                        // For an out-of-range zoom the scale falls back to the last valid value,
                        // so the map keeps its size until the fingers return to a valid range.
                        scale = lastScale;
                    }
                    // Points are updated even after a rejected move, so the next ratio is measured
                    // from the current finger positions.
                    copyPoints(points, tracked);
                }
            }
            else 
            {
                // First move of a pinch: the positions and center are recorded, and no scaling
                // happens on this event.
                copyPoints(points, tracked);
                // adjust the scale to compensate for the zoom first being initiated. 
                scale = scale * mapView.zoomScale;
                // The starting scale includes zoomScale, so later ratios build on whatever scale
                // the map already shows.
                lastScale = scale;
                center = computeCenter(points);
            }
    
            /* consume the move event */
            return true; 
        }
        
    }

    /**
     * Tracks multi-pointer touches by reading the pointer count and coordinates through
     * reflection, and dispatches them to the registered TouchListeners.
     */
    public class MultiTouchTracker {

        /**
         * pointerTracking clears on pointer-up, but pinching stays set until the next ACTION_DOWN,
         * so isActive stays true for the rest of a touch sequence that contained a pinch.
         */
        boolean pointerTracking = false;
        boolean pinching = false;
        boolean supported = true;
        private int pointerDownAction = 0;
        private int pointerUpAction = 0;
        /**
         * These fallbacks remain if the reflective lookups fail: a mask of 0xFFFF and 0 for both
         * pointer actions.
         */
        protected int actionMask = 0xFFFF;
        
        ArrayList<TouchListener> listeners = new ArrayList<TouchListener>();
        public MultiTouchTracker()
        {
            // The constants are read only when the per-pointer methods exist; otherwise
            // onTouchEvent returns false for every event.
            supported = checkSupport();
            if (supported)
            {
                try
                {                    
                    // getInt(null) reads a static field.
                    this.pointerDownAction = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
                    this.pointerUpAction = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
                    this.actionMask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
                }
                catch (Exception ex)
                {
                    
                }
            }
        }
        
        public void addListener(TouchListener listener)
        {
            listeners.add(listener);   
        }
        
        public void clearListeners()
        {
            listeners.clear();
        }
        
        public boolean isActive()
        {
            return pointerTracking || pinching;
        }
        
        /**
         * Any lookup failure counts as the method being absent.
         */
        private boolean hasMethod(Class<MotionEvent> clazz, String name, Class[] args)
        {
            boolean exists = false;
            try
            {
                clazz.getMethod(name, args);
                exists = true;
            } 
            catch (Exception ex)
            {
                
            }
            return exists;
        }
        
        @SuppressWarnings("unchecked")
        private boolean checkSupport()
        {
            // All three of getPointerCount, getX(int) and getY(int) must exist; a null parameter
            // array means no arguments.
            boolean supported = hasMethod(
                MotionEvent.class, "getPointerCount", null);
            supported = supported && hasMethod(
                MotionEvent.class, "getX", new Class[] { int.class });
            return supported && hasMethod(
                MotionEvent.class, "getY", new Class[] { int.class });
        }

        /**
         * Invokes the named method on obj by reflection.
         * 
         * @param obj
         * @param name
         * @param params
         * @param inputs
         * @return The value from the method
         * @throws Exception
         */
        @SuppressWarnings("unchecked")
        public Object invokeMethod(Object obj, String name, Class[] params, Object[] inputs) throws Exception
        {
            // Reflection exceptions propagate to the caller, and onTouchEvent catches them.
            return obj.getClass().getMethod(name, params).invoke(obj, inputs);
        }

        private float getPointerX(MotionEvent event, int i) throws Exception
        {
            // Reflection wraps the primitive float returned by getX(int) in a Float, which is
            // unboxed here.
            return (Float) invokeMethod(event, "getX", new Class[]
            { int.class }, new Object[]
            { i });
        }

        private float getPointerY(MotionEvent event, int i) throws Exception
        {
            return (Float) invokeMethod(event, "getY", new Class[]
            { int.class }, new Object[]
            { i });
        }

        private int getPointerCount(MotionEvent event) throws Exception
        {
            return (Integer) invokeMethod(event, "getPointerCount", null, null);
        }
        
        public int getPointerDownAction()
        {
            return pointerDownAction;
        }
        
        public int getActionMask()
        {
            return actionMask;
        }
        
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean trackingActive = false;
            if (!supported)
            {
                return trackingActive;
            }
            try
            {
                int action = event.getAction();
                int masked = this.actionMask & action;
                // A new touch sequence clears the pinching flag left over from any earlier pinch.
                if (masked == MotionEvent.ACTION_DOWN)
                {
                    pinching = false;
                }

                // Single-pointer events are not consumed, which leaves them to the gesture
                // detector; pointerTracking is left unchanged.
                if (getPointerCount(event) <= 1)
                {
                    return trackingActive;
                }
                
                pointerTracking = true;
                pinching = true;
                
                // One point per pointer, in pointer index order.
                PointF[] points = new PointF[getPointerCount(event)];
                for (int i = 0; i < getPointerCount(event); i++)
                {
                    points[i] = new PointF();
                    points[i].x = getPointerX(event, i);
                    points[i].y = getPointerY(event, i);
                }
                
                // Pointer-down and move events go through onMove until a listener consumes them;
                // pointer-up goes to every listener's onRelease.
                if (masked == pointerDownAction
                    || masked == MotionEvent.ACTION_MOVE)
                {
                    for (TouchListener listener: listeners)
                    {
                        if (listener.onMove(event, this, points))
                        {   // Great, consume the event early !
                            break;
                        }
                    }
                }
                else if (masked == pointerUpAction)
                {
                    for (TouchListener listener: listeners)
                    {
                        listener.onRelease(event, this, points);
                    }
                    // Only pointerTracking ends here; pinching keeps isActive true until the next
                    // ACTION_DOWN.
                    pointerTracking = false;
                }
                // Every multi-pointer event that is handled without error is reported as consumed,
                // including those with other actions.
                trackingActive = true;
            }
            catch (Exception ex)
            {
                Log.d("com.solviren.android.maps.toucheventhandler", 
                    "Exception thrown while handling multitouch", ex);
                // If reflection or a listener fails, the event is not consumed, so it falls
                // through to the gesture detector.
                trackingActive = false;
            }

            return trackingActive;
        }
    }
    
}
