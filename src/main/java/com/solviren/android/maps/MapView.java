package com.solviren.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A map of OpenStreetMap tiles with overlays on top. Tiles come from the tile cache (memory, then
 * database) or, in the background, from the tile server. Panning, double tap and pinch zoom move
 * the map. Placed in a MapActivity, it follows the activity's pause, resume, stop and destroy.
 */
public class MapView extends View {
    private static final String TAG = "com.solviren.android.maps.mapview";

    /**
     * The map's middle in screen pixels; centerPoint is the same point for MapProjection.
     */
    Point centerPoint;
    Point centerPixel = new Point();
    /**
     * The geographic point shown in the middle of the map.
     */
    GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel;
    /**
     * The scale that a pinch or zoom animation draws the map at, around (pivotX, pivotY).
     */
    float zoomScale = 1.0f;
    private float pivotX;
    private float pivotY;

    private final MapEngine engine;
    private final Projection projection;
    private final MapController controller;
    private final OverlayManager overlayManager;
    private final TouchController touchController;
    private final NetworkConnectivityListener networkListener;
    private final TileCache tileCache;
    private final ExecutorService loader = Executors.newFixedThreadPool(2);
    /**
     * Urls of the tiles being loaded.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        engine = new OsmTileProvider(this);
        zoomLevel = engine.getMinZoomLevel();
        projection = new MapProjection(this, engine.getProjection());
        controller = new MapController(this);
        overlayManager = new OverlayManager(this);
        touchController = new TouchController(this);
        tileCache = new TileCache(context);
        networkListener = new NetworkConnectivityListener(context);
        networkListener.register();
        if (context instanceof MapActivity) {
            ((MapActivity) context).addMapView(this);
        }
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlayManager.getOverlays();
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Whether the zoom lies within the engine's range.
     */
    boolean isValidZoom(int zoom) {
        return zoom >= engine.getMinZoomLevel() && zoom <= engine.getMaxZoomLevel();
    }

    /**
     * Offers a tap to the overlays.
     *
     * @return true if an overlay handled it
     */
    boolean handleTap(GeoPoint point) {
        return overlayManager.onSingleTap(point, this);
    }

    /**
     * Draws the map scaled around the pivot; the map scales evenly, so sy follows sx.
     */
    void scaleAt(float sx, float sy, float px, float py) {
        zoomScale = sx;
        pivotX = px;
        pivotY = py;
    }

    /**
     * The map is drawn north up.
     */
    float getMapRotation() {
        return 0;
    }

    int getMapWidth() {
        return getWidth();
    }

    int getMapHeight() {
        return getHeight();
    }

    void pause() {
        networkListener.unregister();
    }

    void resume() {
        networkListener.register();
    }

    void stop() {
        controller.stopAnimation();
    }

    void destroy() {
        loader.shutdownNow();
        networkListener.unregister();
        tileCache.close();
        ((MapActivity) getContext()).removeMapView(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerPixel.set(w >> 1, h >> 1);
        centerPoint = centerPixel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchController.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controller.getAnimator().update()) {
            invalidate();
        }
        canvas.save();
        canvas.scale(zoomScale, zoomScale, pivotX, pivotY);
        // Cover the part of the map that shows at this scale, one tile per step.
        int size = engine.getTileSize();
        float left = pivotX - pivotX / zoomScale;
        float top = pivotY - pivotY / zoomScale;
        for (int y = (int) top; y < top + getMapHeight() / zoomScale + size; y += size) {
            for (int x = (int) left; x < left + getMapWidth() / zoomScale + size; x += size) {
                Tile tile = engine.loadTile(x, y, zoomLevel, engine.getMapType());
                if (tile != null) {
                    Tile cached = tileCache.getCache(TileCache.StorageType.MEMORY).get(tile);
                    if (cached != null) {
                        canvas.drawBitmap(cached.getBitmap(), null, tile.getScreenRect(), paint);
                    } else {
                        requestTile(tile);
                    }
                }
            }
        }
        overlayManager.drawOverlays(canvas, this);
        canvas.restore();
    }

    /**
     * Loads a tile into the memory cache in the background, from the database or else from the
     * tile server, and redraws the map when it is there.
     */
    private void requestTile(final Tile tile) {
        if (!pending.add(tile.getUrl())) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Tile stored = tileCache.get(tile);
                    if (stored != null) {
                        tileCache.getCache(TileCache.StorageType.MEMORY).put(stored);
                        postInvalidate();
                    } else if (NetworkConnectivityListener.isNetworkAvailable()) {
                        tile.setBitmap(download(tile.getUrl()));
                        if (tile.getBitmap() != null) {
                            tileCache.put(tile);
                            postInvalidate();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Failed to load tile " + tile.getUrl(), e);
                } finally {
                    pending.remove(tile.getUrl());
                }
            }
        });
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return BitmapFactory.decodeStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
