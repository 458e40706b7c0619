package com.prirotor.mobile.commons;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prirotor.mobile.commons.activity.RouteActivity;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.model.RouteHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the route tests: a fresh process, stops in memory, the route screen opened from
 * the main screen, touches on its list and answers to its dialogs.
 */
public class RouteScreens {

    /** Forgets the singletons a new process would not have, and the screens of earlier tests. */
    public static void newProcess() {
        FreshProcessApplication.forgetSingletons();
    }

    public static void addStops(String... names) {
        for (int i = 0; i < names.length; i++) {
            PrirotorLocation stop = new PrirotorLocation(names[i], names[i] + " street");
            stop.setCoordinates(new com.google.android.gms.maps.model.LatLng(52 + i, 4 + i));
            RouteHolder.getInstance().addStop(stop);
        }
    }

    public static ActivityController<RouteActivity> openRouteScreen() {
        Intent started = MainActivityTest.tapEntry(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
        ActivityController<RouteActivity> screen = Robolectric.buildActivity(RouteActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    public static String names() {
        StringBuilder text = new StringBuilder();
        for (CustomerInterface stop : RouteHolder.getInstance().getDestinations()) {
            text.append(text.length() == 0 ? "" : ",").append(stop.getAlias());
        }
        return text.toString();
    }

    /** The list row showing the stop at this adapter position. */
    public static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A sideways fling over the row at this adapter position. */
    public static void fling(ListView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 4f, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 4, y + 4);
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog fragment shown under this tag. */
    public static void answer(FragmentActivity activity, String tag, int button) {
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
