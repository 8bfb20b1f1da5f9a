package com.jalrolix.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapUtils;

/**
 * Converts between view pixels and LatLng for a fixed center, view rect, zoom level and map scale.
 * The zoom level must be a valid index into RESOLUTIONS.
 */
public class Projection {

	private LatLng mCenter = null;
	private Rect mRectView = null;
	private int mZoomLevel = 0;
	private float mScaleMap = 1.0f;

	public Projection(final LatLng center, final Rect rectView,
			final int zoomLevel, final float scaleMap) {
		mCenter = new LatLng(center);
		// Copied, so later changes to the caller's Rect do not move this projection.
		mRectView = new Rect(rectView);
		mZoomLevel = zoomLevel;
		mScaleMap = scaleMap;
	}

	public LatLng fromViewPixel(int x, int y) {
		final float mapDensity = AppInfo.getMapScreenScale();

		// offsets from the view center, converted to map units
		double offsetY = (y - mRectView.height() / 2.0)
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel];
		double offsetX = (x - mRectView.width() / 2.0)
				* MapConfig.MapConstants.RESOLUTIONS[mZoomLevel]
				/ mapDensity / mScaleMap;

		// Screen y grows downward, so the y offset is subtracted from latitude. Both offsets are
		// divided by the map density and map scale. Example: in a 400 px wide view at density 1
		// and scale 1, x = 300 lies 100 resolutions east of the center.
		return new LatLng(mCenter.getLatitude() - offsetY / mapDensity / mScaleMap,
				mCenter.getLongitude() + offsetX);
	}

	/**
	 * Alternatively you can use {@link #fromViewPixel(int, int)}.
	 * 
	 * @param point
	 *            The point to convert.
	 * @return The geographic coordinates of the point.
	 */
	public LatLng fromViewPixel(final Point point) {
		if (point == null)
			return null;

		return fromViewPixel(point.x, point.y);
	}

	/**
	 * Converts from geographic coordinates to a pixel value.
	 * 
	 * @param latLng
	 *            The coordinates to convert.
	 * @param recycle
	 *            The point to fill in; a new one is created if null.
	 * @return The point (x,y) of the pixel on the view plane.
	 */
	public Point toViewPixel(final LatLng latLng, final Point recycle) {
		double bLeft = Math.round((latLng.getLongitude() - mCenter
				.getLongitude())
				/ MapConfig.MapConstants.RESOLUTIONS[mZoomLevel]);
		double bTop = Math.round((latLng.getLatitude() - mCenter.getLatitude())
				/ MapConfig.MapConstants.RESOLUTIONS[mZoomLevel]);

		Point result = recycle != null ? recycle : new Point();

		final float screenMapDensity = AppInfo.getMapScreenScale();

		result.x = (int) (mRectView.width() / 2.0
				+ mScaleMap * screenMapDensity * bLeft);
		// Subtracted because latitude increases toward the top of the view.
		result.y = (int) (mRectView.height() / 2.0
				- screenMapDensity * mScaleMap * bTop);

		return result;
	}

	/**
	 * Alternatively you can use {@link #toViewPixel(LatLng, Point)}.
	 * 
	 * @param latLng
	 *            The coordinates to convert.
	 * @return The point (x,y) of the pixel on the view plane.
	 */
	public Point toViewPixel(final LatLng latLng) {
		return toViewPixel(latLng, null);
	}

	/**
	 * Determines the number of pixels a certain number of meters cover.
	 * 
	 * @param meters
	 *            The lengths in meters.
	 * @return The lengths in pixels.
	 */
	public double metersToEquatorPixels(final double meters) {
		// The ground resolution counts 256 px per world at zoom 0, but RESOLUTIONS (180 / 256
		// degrees per pixel at zoom 0) puts 512 px on the world's 360 degrees, hence the 2.
		// Example: 100 m at a ground resolution of 10 gives 20.
		return meters * 2
				/ MapUtils.calculateGroundResolution(mCenter.getLatitude(),
						mZoomLevel);
	}

	public LatLngBounds getViewBoundary() {
		// The lower bound comes from the bottom-left pixel and the upper bound from the top-right
		// pixel.
		LatLng latLngLowerBound = fromViewPixel(new Point(0, mRectView
				.height()));

		LatLng latLngUpperBound = fromViewPixel(new Point(mRectView.width(), 0));

		return new LatLngBounds(latLngLowerBound, latLngUpperBound);
	}
}
