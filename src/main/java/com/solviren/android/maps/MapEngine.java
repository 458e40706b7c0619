package com.solviren.android.maps;

/**
 * Base interface for map engines.
 */
interface MapEngine
{

	/**
	 * Get the current {@link Projection}.
	 * @return the current projection
	 */
	public Projection getProjection();

	/**
	 * Check if the given MapType is supported in the given engine.
	 * @param mapType 
	 * @return boolean if supported
	 */
	public boolean supportsMapType(MapType mapType);

	/**
	 * Get the current map type
	 */
	public MapType getMapType();

	/**
	 * Set the map type.
	 */
	public void setMapType(MapType mapType);

	/**
	 * Get the width and height of a tile in pixels
	 */
	public int getTileSize();

	public int getMaxZoomLevel();

	public int getMinZoomLevel();

	public TileType getRenderer();

	/**
	 * Zoom and map type are passed in, so a tile can be loaded for a level or type other than the
	 * current one.
	 */
	public Tile loadTile(int screenX, int screenY, int zoom, MapType mapType);

}
