/*
 * Tests the rules of the map engine through NavigationActivityMapQuest's map view on a 480x800
 * screen: conversion between screen and geo points, the zoom chosen to fit a bounding box, the
 * tile cache with its memory and database tiers, the overlay list replacing overlays by name, and
 * the network-availability flag. openMap builds a fresh activity before each test, so no state
 * carries over between tests.
 */
package com.solviren.android.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.activity.NavigationActivityMapQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the map screen rests on, on the 480x800 map of the screen (zoom 13 on Bucharest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapEngineTest {
    private NavigationActivityMapQuest activity;
    private MapView map;
    private ZoomableProjection projection;

    @Before
    public void openMap() {
        activity = Robolectric.buildActivity(NavigationActivityMapQuest.class).setup().get();
        map = (MapView) activity.findViewById(R.id.map);
        // The map's projection is cast to ZoomableProjection to reach screenToGeo, geoToScreen and
        // getZoomForBounds.
        projection = (ZoomableProjection) map.getProjection();
    }

    @Test
    public void screenPointsAndGeoPointsConvertBothWays() {
        // one pixel is 360 / (256 << 13) = 0.00017 degrees of longitude
        assertEquals(44.4325, projection.screenToGeo(240, 400).getLatitude(), 2e-4);
        // A point 100 px right of the centre lies 100 pixel widths east of the centre longitude.
        assertEquals(26.103889 + 100 * 360.0 / (256 << 13), projection.screenToGeo(340, 400).getLongitude(), 2e-4);
        // Each point converts to geo and back to within 1 px, at both corners and inside the
        // screen.
        for (int[] p : new int[][] { { 0, 0 }, { 479, 799 }, { 123, 456 } }) {
            Point back = projection.geoToScreen(projection.screenToGeo(p[0], p[1]), null);
            assertEquals(p[0], back.x, 1);
            assertEquals(p[1], back.y, 1);
        }
        // At zoom 1 the world is 512 px: above it the latitude stops at the Mercator limit, and a
        // point across the antimeridian lies the shorter way, 20 degrees (28 px) east.
        map.getController().setZoom(1);
        map.getController().setCenter(new GeoPoint(0.0, 170.0));
        // The top edge lies 400 px above the centre, beyond the world's 256 px half height, so the
        // latitude is capped at 85.0511.
        assertEquals(85.0511, projection.screenToGeo(240, 0).getLatitude(), 1e-4);
        // 20 degrees is about 28 px at 512 px per 360 degrees, so the point lands at 240 + 28 =
        // 268.
        assertEquals(268, projection.geoToScreen(new GeoPoint(0.0, -170.0), null).x, 1);
    }

    @Test
    public void zoomForBoundsFitsTheBoxLessThePadding() {
        // 0.05 degrees of longitude are 291 px at zoom 13: they fit the 480 px width, not 280.
        assertEquals(13, projection.getZoomForBounds(box(0.05, 0.01), 0, 0));
        // A padding of 200 leaves 280 px, less than the 291 px the box needs at zoom 13, so the
        // zoom drops to 12.
        assertEquals(12, projection.getZoomForBounds(box(0.05, 0.01), 200, 0));
        // 0.1 degrees is about 582 px at zoom 13, wider than 480, so zoom 12 is chosen.
        assertEquals(12, projection.getZoomForBounds(box(0.1, 0.01), 0, 0));
        // 0.01 degrees is about 466 px at zoom 16 and 932 px at zoom 17, so 16 is the largest zoom
        // that fits.
        assertEquals(16, projection.getZoomForBounds(box(0.01, 0.004), 0, 0));
        // 0.1 degrees of latitude are 816 px, more than the 800 px height
        assertEquals(12, projection.getZoomForBounds(box(0.01, 0.1), 0, 0));
    }

    @Test
    public void tileCacheKeepsRecentTilesInMemoryAndAllInTheDatabase() {
        // The 480x800 screen counts 3x5 tiles with the margin: twice that, 30, stay in memory.
        TileCache cache = new TileCache(activity);
        // This is the memory tier alone; cache.get and cache.contains also look in the database.
        TileStore memory = cache.getCache(TileCache.StorageType.MEMORY);
        Tile first = tile(0);
        // 31 tiles are put, one more than the 30 that fit in memory, so the oldest, tile 0, is
        // evicted.
        for (int i = 0; i <= 30; i++) {
            cache.put(i == 0 ? first : tile(i));
        }
        assertNull(memory.get(tile(0)));
        // A new Tile with the same fields is found, so tiles are matched by equality, not by
        // identity.
        assertNotNull(memory.get(tile(1)));
        // The evicted tile still comes back from the database with its 256 px bitmap.
        assertEquals(256, cache.get(tile(0)).getBitmap().getWidth());

        // remove drops the tile from every tier and recycles the bitmap of the object passed in.
        cache.remove(first);
        assertFalse(cache.contains(tile(0)));
        assertTrue(first.getBitmap().isRecycled());

        // A larger screen grows the memory cache and empties it; the database keeps the tiles.
        cache.updateCacheSize(1920, 1080);
        assertFalse(cache.getCache(TileCache.StorageType.MEMORY).contains(tile(5)));
        assertTrue(cache.contains(tile(5)));
        // Closing releases the cache's database.
        cache.close();
    }

    @Test
    public void aSameNamedOverlayAddedAtTheEndReplacesTheOldOne() {
        List<Overlay> overlays = map.getOverlays();
        overlays.add(named("pins"));
        int size = overlays.size();
        Overlay pins = named("pins");
        // Adding an overlay at the end index under a name already in the list replaces the old
        // overlay: the size stays the same and the new one takes the last place.
        overlays.add(size, pins);
        assertEquals(size, overlays.size());
        assertSame(pins, overlays.get(size - 1));
        // addAll at the end follows the same rule.
        overlays.addAll(size, Arrays.asList(named("pins")));
        assertEquals(size, overlays.size());
    }

    @Test
    public void noActiveNetworkCountsAsOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in the test.
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast and the looper idle let the connectivity receiver run and update the
        // static flag before it is read.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkConnectivityListener.isNetworkAvailable());

        shadowOf(connectivity).setActiveNetworkInfo(active);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkConnectivityListener.isNetworkAvailable());
    }

    private static Overlay named(final String name) {
        return new Overlay() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    /**
     * Builds a box of the given size in degrees, centred on the screen's centre point.
     */
    private static BoundingBox box(double width, double height) {
        BoundingBox box = new BoundingBox();
        box.upperLeft = new GeoPoint(44.4325 + height / 2, 26.103889 - width / 2);
        box.lowerRight = new GeoPoint(44.4325 - height / 2, 26.103889 + width / 2);
        return box;
    }

    private static Tile tile(int x) {
        // Tile in column x of row 0 at zoom 13, with a pixel offset of x * 256. Its URL differs
        // for each x, and it holds a 256 px bitmap.
        Tile tile = new Tile(x, 0, x * 256, 0, 13, "osm", MapType.MAP);
        tile.setUrl("http://tiles/13/" + x + "/0.png");
        tile.setBitmap(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
        return tile;
    }
}
