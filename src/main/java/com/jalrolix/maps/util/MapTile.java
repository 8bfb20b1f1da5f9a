/*
 * Holds one map tile's geographic bounds, image url, zoom level, map type, and row and column in
 * the grid, plus its drawing rectangle on screen. Only the rectangle can change after
 * construction, through setRect, so a tile can be moved without being rebuilt.
 */
package com.jalrolix.maps.util;

import android.graphics.RectF;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

/**
 * Một tấm bản đồ: vùng toạ độ, url ảnh, mức zoom và vị trí vẽ trên màn hình (hàng, cột trong lưới).
 */
public class MapTile {
	private final LatLngBounds tileBoundary;
	private final String url;
	private final int zoomLevel;
	private RectF rect;
	private final int row;
	private final int column;
	private final int mapType;

	public MapTile(double north, double east, double south, double west, String url, int zoomLevel,
			RectF rect, int row, int column, int mapType) {
		// The corners are passed south-west first and north-east second, built from the
		// constructor's north, east, south, west order.
		this.tileBoundary = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		this.url = url;
		this.zoomLevel = zoomLevel;
		this.rect = rect;
		this.row = row;
		this.column = column;
		this.mapType = mapType;
	}

	public LatLngBounds getTileBoundary() {
		return tileBoundary;
	}

	public String getUrl() {
		return url;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public RectF getRect() {
		return rect;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getMapType() {
		return mapType;
	}
}
