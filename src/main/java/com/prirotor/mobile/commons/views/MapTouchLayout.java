/*
 * A frame layout wrapped around map content. It watches every touch on its way down to the
 * children and tells the hosting context when a press lasted more than 100 ms. Every event is then
 * passed on unchanged, so the wrapped view still receives all touches.
 */
package com.prirotor.mobile.commons.views;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapTouchLayout extends FrameLayout {

	  /**
	   * Uptime of the last primary-pointer down, compared against on the matching up.
	   */
	  private long _lastDownEventTime = 0;
	  private UserInteractionListener listener;
	  
	  public MapTouchLayout(Context context) {
	    super(context);
	    try {
	    	// The context must implement UserInteractionListener. Any other context fails
	    	// construction with a ClassCastException that names the context.
	    	listener = (UserInteractionListener)context;
	    } catch (ClassCastException e) {
	    	throw new ClassCastException(context.toString() + 
	    			" must implement UpdateMapAfterUserInterection");
	    }
	  }

	  @Override
	  public boolean dispatchTouchEvent(MotionEvent event) {
	    // getAction is not masked, so secondary-pointer downs and ups match neither case below and
	    // are simply passed on.
	    int eventAction = event.getAction();

	    switch (eventAction) {
	      case MotionEvent.ACTION_DOWN:
	        // save time of event detection
	        _lastDownEventTime = SystemClock.uptimeMillis();
	        break;

	      // Example: down at 5000 ms and up at 5150 gives 150, which fires the listener; an up at
	      // 5080 gives 80 and does not.
	      case MotionEvent.ACTION_UP:
	    	  // compare current time with last touch detection time
	    	  if (SystemClock.uptimeMillis() - _lastDownEventTime > 100) {
	    		  // fire listener              
	    		  listener.onUserInteraction();
	    	  }
	    	  break;
	      }
	    return super.dispatchTouchEvent(event);
	  }
	  
	  public interface UserInteractionListener{
		    public void onUserInteraction();
		}
	}
