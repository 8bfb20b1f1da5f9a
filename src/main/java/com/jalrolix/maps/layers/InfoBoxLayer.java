/*
 * Holds the map's info windows in their own z-index range and turns taps into clicks on them.
 * Single, double and long taps test each window's on-screen Rect, from the last-added (topmost)
 * window back to the first. A hit is always consumed and passed to the matching listener. A tap
 * that hits no window hides the info windows through the MapView. Single taps also convert the tap
 * into window-local coordinates and check the window's hyperlink areas, so the hyperlink listener
 * gets the first chance to handle the tap. Key, scroll, touch and trackball events fall through to
 * MapLayer, which returns false for them.
 */
package com.jalrolix.maps.layers;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.InfoWindow;
import com.jalrolix.maps.objects.InfoWindowOptions;

import java.util.Map;

public class InfoBoxLayer extends MapLayer<InfoWindow> {
	/**
	 * The counter is shared by every instance. Each new layer takes the next index, starting at
	 * LAYER_INFOBOX_ZINDEX.
	 */
	public static int		zInfoLayerIndexCounter	= MapLayer.LAYER_INFOBOX_ZINDEX;
	protected OnHyperlinkListener	mHyperlinkListener		= null;

	public InfoBoxLayer() {
		super();
		this.mZIndex = zInfoLayerIndexCounter++;
		// Worked example: with the counter at 800, the MapLayer constructor assigns 800 and moves
		// the counter to 801. This line moves it back to 800, and the layer's index is replaced
		// from the info box counter instead.
		MapLayer.zCustomLayerIndexCounter--; // Give back the custom index taken by the base constructor.
	}

	public void setOnHyperlinkListener(OnHyperlinkListener paramOnHyperlinkListener) {
		this.mHyperlinkListener = paramOnHyperlinkListener;
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent, MapView paramMapView) {
		return super.onKeyDown(paramInt, paramKeyEvent, paramMapView);
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent, MapView paramMapView) {
		return super.onKeyUp(paramInt, paramKeyEvent, paramMapView);
	}

	@Override
	public boolean onDoubleTap(Point pixel, LatLng latlon, MapView mapView) {
		if (this.mListObjects == null)
			return false;

		// Unlike MapLayer, hits are found with the window's pixel Rect rather than pointInObject.
		// A hit is consumed even when no double-click listener is set.
		for (int index = this.mListObjects.size() - 1; index >= 0; index--) {
			InfoWindow infoWindow = this.mListObjects.get(index);
			Rect bound = infoWindow.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
			{
				if (this.mDoubleClickListener != null)
					this.mDoubleClickListener.onDoubleClick(pixel, latlon, infoWindow);
				return true;	// Prevent double click on map - when infowindow has dobule clicked.
			}
		}
		// A miss hides info windows through the no-argument overload. The single-tap path instead
		// passes this layer's z-index.
		mapView.hideInfoWindow();
		return false;
	}

	@Override
	public boolean onLongTap(Point pixel, LatLng latlon, MapView mapView) {
		if (this.mListObjects == null)
			return false;
		
		for (int index = this.mListObjects.size() - 1; index >= 0; index--) {
			InfoWindow infoWindow = this.mListObjects.get(index);
			Rect bound = infoWindow.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
			{
				if (this.mLongClickListener != null)
					this.mLongClickListener.onLongClick(pixel, latlon, infoWindow);
				return true;
			}
		}
		mapView.hideInfoWindow();
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTap(Point pixel, LatLng latlon, MapView mapView) {
		boolean breturnValue = false;
		if (this.mListObjects == null)
			return false;

		for (int index = this.mListObjects.size() - 1; index >= 0; index--) {
			InfoWindow infoWindow = this.mListObjects.get(index);
			Rect bound = infoWindow.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
			{
				breturnValue = false;

				// Worked example: with the window's top-left at (100, 50), a tap at (130, 70)
				// becomes (30, 20), the coordinates the hyperlink rectangles are given in.
				Point point = new Point(pixel.x - bound.left, pixel.y - bound.top);	// Convert to win coordinate.
				// Check event hyperlink.
				if (this.mHyperlinkListener != null)
				{
					Map<Rect, String> mapHyperlink = infoWindow.getMapHyperlink();
					if (mapHyperlink != null)
					{
						// The first rectangle containing the point wins. If rectangles overlap,
						// the map's iteration order decides which one that is.
						for (Rect rect : mapHyperlink.keySet())
						{
							if (rect.contains(point.x, point.y))
							{
								String value = mapHyperlink.get(rect);
								// A true result from the hyperlink listener stops the general
								// click listener from being called for this tap.
								breturnValue = this.mHyperlinkListener.onClick(infoWindow, value);
								break;
							}
						}
					}
				}

				if (!breturnValue && (this.mClickListener != null))
					this.mClickListener.onClick(pixel, latlon, infoWindow);
				// The hit is consumed even when both listeners return false, so no lower window
				// sees it.
				return true; // The tap hit this info window, stop the loop.
			}
		}

		// Hide the InfoWindow when the tap is outside every InfoWindow.
		mapView.hideInfoWindow(this.mZIndex);
		return breturnValue;
	}

	public InfoWindow addInfoWindow(InfoWindowOptions infoWindowOptions) {
		if (infoWindowOptions == null)
			return null;
		// MapLayer.add links the window to this layer, appends it on top, and widens the cached
		// boundary if one exists.
		InfoWindow infoWindow = new InfoWindow(infoWindowOptions);
		this.add(infoWindow);
		return infoWindow;
	}
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent, MapView paramMapView) {
		return super.onTouchEvent(paramMotionEvent, paramMapView);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent paramMotionEvent, MapView paramMapView) {
		return super.onTrackballEvent(paramMotionEvent, paramMapView);
	}

	//	 Listeners
	// =======================================================================
	public interface OnHyperlinkListener {
		public boolean onClick(InfoWindow infoWindow, String hyperlink);
	}
}
