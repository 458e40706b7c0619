package com.solviren.android.maps;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One map tile: its grid position and zoom, the url of its image, where it lies on screen and,
 * once loaded, its bitmap. The url names the image, so the caches key tiles by it.
 */
class Tile {
    private final int x;
    private final int y;
    private final int zoom;
    private final MapType type;
    private String url;
    private Rect screenRect;
    private Bitmap bitmap;

    /**
     * The world pixel origin (sx, sy) and the provider name are carried by the url and the
     * screen rect, so they are not kept.
     */
    Tile(int x, int y, int sx, int sy, int zoom, String name, MapType type) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.type = type;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getZoom() {
        return zoom;
    }

    MapType getType() {
        return type;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    Rect getScreenRect() {
        return screenRect;
    }

    void setScreenRect(Rect screenRect) {
        this.screenRect = screenRect;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
