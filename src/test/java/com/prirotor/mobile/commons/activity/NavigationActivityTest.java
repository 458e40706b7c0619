/*
 * Opens each map screen from MainActivity's list and lets it fetch tiles from StandInServer's tile
 * service. The whole window is rendered into bitmaps with Robolectric's native graphics, redrawing
 * until tiles appear or a minute passes. Pixels sampled from those bitmaps, offset by the map's
 * place in the window, check that tiles and route are drawn. Synthetic MotionEvents then pan and
 * zoom, checked through each map's projection or center. The w480dp-h800dp qualifier fixes the
 * screen size that all pixel positions depend on, and RouteHolder's current route is reset after
 * every test.
 */
package com.prirotor.mobile.commons.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import com.prirotor.mobile.commons.MainActivity;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.routing.provider.google.model.Polyline;
import com.solviren.android.maps.GeoPoint;
import com.solviren.android.maps.MapView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TileService;

import static com.prirotor.mobile.commons.MainActivityTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two map screens, each opened from the main screen's list and drawn as the user sees it
 * (target/mapquest.png, target/osmdroid.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class NavigationActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @After
    public void resetRoute() {
        // JUnit runs this after each test, passed or failed, so the polyline one test sets does
        // not carry into the next.
        RouteHolder.getInstance().currentRoute().setUnoptimized();
    }

    @Test
    public void mapQuestScreenShowsTilesAndRouteAndFollowsTouches() throws Exception {
        // The encoded path becomes the route the screen draws. Entry 6 must open
        // NavigationActivityMapQuest.
        RouteHolder.getInstance().currentRoute().getDirections().setPolyLine(Polyline.decode("cfenGouf~C?yuA{m@ucB"));
        ActivityController<NavigationActivityMapQuest> controller = open(6, NavigationActivityMapQuest.class);
        MapView map = (MapView) controller.get().findViewById(R.id.map);
        // Width and height are read once after setup and reused for every touch and projection
        // below.
        int w = map.getWidth(), h = map.getHeight();
        Bitmap shot = draw(controller.get());
        // Tiles arrive over the network on other threads. The window is therefore redrawn every
        // 100 ms until tilesShown holds or 60 seconds pass, and the assertion after saving fails
        // if they never came.
        for (long until = System.currentTimeMillis() + 60000; !tilesShown(shot, map) && System.currentTimeMillis() < until; ) {
            Thread.sleep(100);
            shot = draw(controller.get());
        }
        save(shot, "mapquest");
        assertTrue(tilesShown(shot, map));
        assertTrue(server.tiles.requested.contains("/13/4690/2965.png"));
        assertEquals(13, map.getZoomLevel());
        // The view's middle must map to the starting center within 6e-4 degrees, the tolerance
        // assertNear uses.
        assertNear(new GeoPoint(44.4325, 26.103889), map.getProjection().screenToGeo(w / 2, h / 2));
        // A point on the route is projected to screen coordinates. Its pixel must be blue-heavy,
        // with blue above red by more than 80, while 20 px lower only the plain tile colour shows.
        Point onRoute = map.getProjection().geoToScreen(new GeoPoint(44.4325, 26.097), null);
        int line = pixel(shot, map, onRoute.x, onRoute.y);
        assertTrue(Color.blue(line) > Color.red(line) + 80);
        assertEquals(TileService.COLOR, pixel(shot, map, onRoute.x, onRoute.y + 20));

        // A drag of 100 px to the left brings what was 100 px right of the middle to the middle.
        GeoPoint right = map.getProjection().screenToGeo(w / 2 + 100, h / 2);
        // All four events share the down time t, as the events of one gesture do, with event times
        // rising from it.
        long t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(map, t, t + 50, MotionEvent.ACTION_MOVE, w / 2 - 50, h / 2);
        touch(map, t, t + 100, MotionEvent.ACTION_MOVE, w / 2 - 100, h / 2);
        touch(map, t, t + 1000, MotionEvent.ACTION_UP, w / 2 - 100, h / 2);
        assertNear(right, map.getProjection().screenToGeo(w / 2, h / 2));

        // A double tap zooms in one level around the tapped point, which stays under the finger.
        GeoPoint tapped = map.getProjection().screenToGeo(w / 2 + 100, h / 2 + 50);
        // The second down comes 150 ms after the first, close enough for a double tap. animate
        // then lets the zoom finish before the level and the tapped point are checked.
        t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, w / 2 + 100, h / 2 + 50);
        touch(map, t, t + 50, MotionEvent.ACTION_UP, w / 2 + 100, h / 2 + 50);
        touch(map, t + 150, t + 150, MotionEvent.ACTION_DOWN, w / 2 + 100, h / 2 + 50);
        touch(map, t + 150, t + 200, MotionEvent.ACTION_UP, w / 2 + 100, h / 2 + 50);
        animate(controller.get());
        assertEquals(14, map.getZoomLevel());
        assertNear(tapped, map.getProjection().screenToGeo(w / 2 + 100, h / 2 + 50));

        // Fingers spreading from 100 to 200 px apart zoom in one more level around their middle.
        GeoPoint middle = map.getProjection().screenToGeo(w / 2, h / 2);
        t = SystemClock.uptimeMillis();
        // The first finger goes down at w/2 - 50, exactly where pinch places pointer 0 for a
        // spread of 50. Pointer 1 then joins at index 1, both move to a spread of 100 and one
        // lifts. The last up is at w/2 - 100, pointer 0's final position.
        touch(map, t, t, MotionEvent.ACTION_DOWN, w / 2 - 50, h / 2);
        pinch(map, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        pinch(map, t, MotionEvent.ACTION_MOVE, 100);
        pinch(map, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        touch(map, t, t + 500, MotionEvent.ACTION_UP, w / 2 - 100, h / 2);
        animate(controller.get());
        assertEquals(15, map.getZoomLevel());
        assertNear(middle, map.getProjection().screenToGeo(w / 2, h / 2));

        // Pause and resume reach the map (its network listener), stop ends a running zoom at once.
        int listeners = connectivityReceivers();
        controller.pause();
        assertEquals(listeners - 1, connectivityReceivers());
        controller.resume();
        assertEquals(listeners, connectivityReceivers());
        // The zoom out from level 15 has started after one drawn frame. Pause and stop end it at
        // once at 14 instead of leaving it mid-animation.
        map.getController().zoomOutAt(w / 2, h / 2);
        draw(controller.get());
        controller.pause().stop();
        assertEquals(14, map.getZoomLevel());
        // After destroy the count stays one below the start, as it was while paused.
        controller.destroy();
        assertEquals(listeners - 1, connectivityReceivers());
    }

    @Test
    public void osmDroidScreenShowsTheTileHostsMap() throws Exception {
        // osmdroid shows a downloaded tile only from its file cache, which needs the device's
        // storage mounted. Robolectric's native graphics look up their JNI classes on the first
        // file decode, which fails on osmdroid's worker thread, so one decode runs here first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BitmapFactory.decodeFile(File.createTempFile("empty", ".png").getPath());
        // Entry 7 must open NavigationActivityOsmDroid.
        ActivityController<NavigationActivityOsmDroid> controller = open(7, NavigationActivityOsmDroid.class);
        org.osmdroid.views.MapView map = (org.osmdroid.views.MapView) controller.get().findViewById(R.id.mapview);
        // osmdroid's loading grid shows until the stand-in's tile under the middle is drawn.
        Bitmap shot = draw(controller.get());
        // The sample point is 20 px right of and below the middle. The loop redraws every 100 ms
        // until that pixel has TileService.COLOR or 60 seconds pass.
        for (long until = System.currentTimeMillis() + 60000; pixel(shot, map, map.getWidth() / 2 + 20, map.getHeight() / 2 + 20) != TileService.COLOR
                && System.currentTimeMillis() < until; ) {
            Thread.sleep(100);
            shot = draw(controller.get());
        }
        save(shot, "osmdroid");
        assertEquals(TileService.COLOR, pixel(shot, map, map.getWidth() / 2 + 20, map.getHeight() / 2 + 20));
        assertTrue(server.tiles.requested.contains("/13/4690/2965.png"));
        // The map uses the library's Mapnik tile source at zoom 13. Its center matches the other
        // screen's within 1e-3 degrees.
        assertEquals("Mapnik", map.getTileProvider().getTileSource().name());
        assertEquals(13, map.getZoomLevel());
        assertEquals(44.4325, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(26.103889, map.getMapCenter().getLongitude(), 1e-3);

        // A touch shows the built-in zoom controls; their zoom in button zooms in.
        long t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, 200, 300);
        touch(map, t, t + 50, MotionEvent.ACTION_UP, 200, 300);
        // The zoom controller is read from a private field by reflection. Child 1 of its controls
        // is pressed, and one second of looper time lets the level reach 14.
        ZoomButtonsController zoom = ReflectionHelpers.getField(map, "mZoomController");
        assertTrue(zoom.isVisible());
        ((ViewGroup) zoom.getZoomControls()).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(14, map.getZoomLevel());
        controller.pause().stop().destroy();
    }

    /**
     * The started class is asserted before the screen is built, so a different list order fails
     * here rather than as a cast error later.
     */
    private static <T extends Activity> ActivityController<T> open(int entry, Class<T> screen) {
        Intent started = tapEntry(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /**
     * Latitude and longitude are compared separately, each within 6e-4 degrees.
     */
    private static void assertNear(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.getLatitude(), actual.getLatitude(), 6e-4);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 6e-4);
    }

    /**
     * Sends a one-pointer event: down is the gesture's start time, time is this event's own, and
     * meta state is 0.
     */
    private static void touch(View view, long down, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /**
     * Two fingers on the middle line of the view, each spread px from its middle.
     */
    private static void pinch(View view, long down, int action, float spread) {
        // Pointer ids 0 and 1 sit at w/2 - spread and w/2 + spread on the middle row. For example,
        // on a view 400 px wide with spread 50 they land at 150 and 250.
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = view.getWidth() / 2 + (i == 0 ? -spread : spread);
            at[i].y = view.getHeight() / 2;
        }
        // The event takes the current uptime as its time and precision 1 on both axes. Meta,
        // button, device, edge, source and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Draws, advances the looper 400 ms, then draws again. This gives a zoom animation time to run
     * and be drawn in its end state before a check.
     */
    private static void animate(Activity activity) throws Exception {
        draw(activity);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        draw(activity);
    }

    /**
     * Counts the application's registered receivers whose filter has the connectivity action. The
     * map registering or unregistering its listener then shows as one more or one less.
     */
    private static int connectivityReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return n;
    }

    /**
     * True once every 40th pixel of the map is a tile's or the route's, none the empty screen's.
     */
    private static boolean tilesShown(Bitmap shot, View map) {
        // Pixels whose red equals blue, as white, black and greys do, count as empty; tiles and
        // route need those channels to differ. Sampling steps 40 px across and down from the map's
        // top left.
        for (int y = 0; y < map.getHeight(); y += 40) {
            for (int x = 0; x < map.getWidth(); x += 40) {
                int p = pixel(shot, map, x, y);
                if (Color.red(p) == Color.blue(p)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int pixel(Bitmap shot, View map, int x, int y) {
        int[] at = new int[2];
        // The bitmap covers the whole window, so the map's offset in the window is added to
        // map-relative coordinates.
        map.getLocationInWindow(at);
        return shot.getPixel(at[0] + x, at[1] + y);
    }

    private static Bitmap draw(Activity activity) {
        // Pending looper work runs first so the frame reflects the latest state. The bitmap is
        // sized to the decor view and uses ARGB_8888.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // Writes a lossless PNG, for which the quality value 100 has no effect. The path is
        // relative to the working directory, and try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
