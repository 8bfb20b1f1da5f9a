/*
 * Holds markers in the marker z-index range and handles taps and dragging for them. Tap handlers
 * test each marker's on-screen Rect, from the last-added (topmost) marker back to the first. A
 * single tap that the click listener does not consume opens the marker's info window. A long tap
 * on a draggable marker starts a drag: onLongTap stores the marker and the finger's offset from it
 * in draggingMarker, offsetX and offsetY. onTouchEvent then reads that shared state to move the
 * marker on each move event and to end the drag on up or cancel.
 */
package com.jalrolix.maps.layers;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;

public class MarkerLayer extends MapLayer<Marker> {
	/**
	 * The counter is shared by every instance and starts at LAYER_MARKER_ZINDEX.
	 */
	public static int	zMarkerLayerIndexCounter	= MapLayer.LAYER_MARKER_ZINDEX;

	protected int	offsetX			= 0;
	protected int	offsetY			= 0;
	protected Marker draggingMarker	= null;	//Đánh dấu, kiểm tra 1 marker có đang ở chế dộ drag

	public MarkerLayer() {
		super();
		this.mZIndex = zMarkerLayerIndexCounter++;
		// This gives back the custom-range index that the MapLayer constructor took, so that range
		// is not used up by marker layers.
		MapLayer.zCustomLayerIndexCounter--; // Give back the custom index taken by the base constructor.
	}

	public Marker addMarker(MarkerOptions markerOptions) {
		Marker marker = null;
		// Null options give null, and nothing is added to the layer.
		if (markerOptions == null)
			return null;

		marker = new Marker(markerOptions);
		this.add(marker);
		return marker;
	}

	@Override
	public boolean onLongTap(Point pixel, LatLng latlon, MapView mapView) {
		if (this.mListObjects == null)
			return false;

		for (int index = this.mListObjects.size() - 1; index >= 0; index--) {
			Marker marker = this.mListObjects.get(index);
			Rect bound = marker.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
			{
				boolean bLongClick = false;
				if (this.mLongClickListener != null)
					bLongClick = this.mLongClickListener.onLongClick(pixel, latlon, marker);

				// A true result from the long-click listener consumes the tap and prevents a drag
				// from starting.
				if (bLongClick)
					return bLongClick;

				if (marker.isDraggable())
				{
					// Start fire event DragAndDrop..
					draggingMarker = marker;
					LatLng latlonMarker = marker.getPosition();
					// This uses the mMapView field set through setMapView, not the mapView
					// argument.
					Point pt = mMapView.getProjection().toViewPixel(latlonMarker);
					// Worked example: with the marker at pixel (200, 300) and the press at (210,
					// 290), the offset is (10, -10). Each move subtracts it, so the marker keeps
					// its place under the finger.
					this.offsetX = pixel.x - pt.x;
					this.offsetY = pixel.y - pt.y;

					if (this.mDragListener != null)
						this.mDragListener.onDragStart(pixel, latlon, marker);
					// The drag start is consumed whatever onDragStart returns.
					return true;
				}
				// A hit on a marker that cannot be dragged ends the search, so markers below it
				// are never checked.
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onSingleTap(Point pixel, LatLng latlon, MapView mapView) {
		boolean breturnValue = false;
		if (this.mListObjects == null)
			return false;

		for (int index = this.mListObjects.size() - 1; index >= 0; index--) {
			Marker marker = this.mListObjects.get(index);
			Rect bound = marker.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
			{
				breturnValue = false;
				if (this.mClickListener != null)
					breturnValue = this.mClickListener.onClick(pixel, latlon, marker);

				// When the click listener is absent or returns false, the tap opens the marker's
				// info window, and that call's result becomes the handler's result.
				if (!breturnValue)
				{
					// Check to show info window, return value info window false.....
					return marker.showInfoWindow(mapView);
				}
				else
				{
					return breturnValue; // If value is true then exit for loop.
				}
			}
		}
		return breturnValue;
	}

	@Override
	public boolean onDoubleTap(Point pixel, LatLng latlon, MapView mapView) {
		// Unlike the other tap handlers here, nothing is hit-tested without a double-click
		// listener.
		if (this.mDoubleClickListener == null)
			return false;

		if (this.mListObjects == null)
			return false;

		for (int index = this.mListObjects.size() - 1; index >= 0; index--)
		{
			Marker marker = this.mListObjects.get(index);
			Rect bound = marker.getRect();
			if ((bound != null) && (bound.contains(pixel.x, pixel.y)))
				return this.mDoubleClickListener.onDoubleClick(pixel, latlon, marker);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mView) {
		// During a drag, only up, cancel and move events are handled. Other actions return false
		// and leave the drag active.
		if (draggingMarker != null)
		{
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// The boundary is rebuilt from every marker because the dragged marker has moved,
				// and the cached union would be out of date.
				this.updateBoundary();
				this.mMapView.invalidate();

				if (this.mDragListener != null)
				{
					// Trả về vị trí mới của marker sau khi drag.
					Point pixel = this.mMapView.getProjection().toViewPixel(draggingMarker.getPosition());
					// The end pixel is projected from the marker's final position, not taken from
					// the event.
					this.mDragListener.onDragEnd(pixel, draggingMarker.getPosition(), draggingMarker);
				}
				draggingMarker = null;
				return true;
			}
			else if (action == MotionEvent.ACTION_MOVE)
			{
				// Worked example: with the finger at (250, 400) and an offset of (10, -10), the
				// marker is moved to the LatLng under pixel (240, 410).
				LatLng latlon = this.mMapView.getProjection().fromViewPixel((int) event.getX() - this.offsetX, (int) event.getY() - this.offsetY);
				draggingMarker.setPosition(latlon);
				this.mMapView.invalidate();
				return true;
			}
		}
		// With no drag active, touch events are left for other handlers.
		return false;
	}

	public void setDraggingMarker(Marker mraker)
	{
		this.draggingMarker = mraker;
		// A marker that is not yet in the layer is added first, so the drag moves a member of this
		// layer. The offsets stay at their earlier values.
		if (!mListObjects.contains(mraker))
			add(mraker);
	}

	@Override
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		// Scroll events are never consumed here, even while a drag is active.
		return false;
	}

}
