/*
 * Supplies 256-pixel raster tiles for the plain map type at zoom levels 1 to 18, using a Mercator
 * projection tied to the map view. loadTile turns a screen position into the tile covering it,
 * with its screen rectangle and a URL built as host/zoom/x/y.png. The host comes from a system
 * property with a fixed default.
 */
package com.solviren.android.maps;

import android.graphics.Point;
import android.graphics.Rect;

class OsmTileProvider implements MapEngine {

	MercatorProjection projection;
	MapView mapView;
	Point scratchPoint = new Point();
	private MapType tileMode = MapType.MAP;

	public OsmTileProvider(MapView mapView) {
		this.projection = new MercatorProjection(mapView);
		this.mapView = mapView;
	}

	@Override
	public TileType getRenderer() {
		return TileType.RASTER;
	}

	@Override
	public int getTileSize() {
		return 256;
	}

	protected String getTileUrl(Tile t) {
		return getBaseUrl(t.getType()) + t.getZoom() + "/" + t.getX() + "/" + t.getY() + ".png";
	}

	protected String getBaseUrl(MapType tstyle) {
		return System.getProperty("prirotor.tiles.host", "http://c.tile.openstreetmap.org") + "/";
	}


	protected String getName() {
		return "osm";
	}

	@Override
	public Tile loadTile(int x, int y, int z, MapType type) {
		Tile rv = null;
		// Null from the projection means the position lies above or below the world image, and no
		// tile is returned.
		Point p = projection.screenToPixel(x, y, scratchPoint);
		if (p != null) {
			// Example: absolute x 700 lies in tile 2, whose left edge 512 is 188 px left of the
			// requested screen x.
			int tileX = p.x / 256;
			int tileY = p.y / 256;
			int sx = tileX * 256;
			int sy = tileY * 256;
			// screen position of the tile's top left corner
			int left = sx - p.x + x;
			int top = sy - p.y + y;
			Rect screen = new Rect(left, top, left + 256, top + 256);
			rv = new Tile(tileX, tileY, sx, sy, z, getName(), type);
			rv.setUrl(getTileUrl(rv));
			rv.setScreenRect(screen);
		}
		return rv;
	}

	@Override
	public Projection getProjection() {
		return projection;
	}

	@Override
	public int getMaxZoomLevel() {
		return 18;
	}

	@Override
	public int getMinZoomLevel() {
		return 1;
	}

	@Override
	public MapType getMapType() {
		return tileMode;
	}

	@Override
	public void setMapType(MapType rasterTileStyle) {
		this.tileMode = rasterTileStyle;
	}

	@Override
	public boolean supportsMapType(MapType type) {
		return type == MapType.MAP;
	}

}
