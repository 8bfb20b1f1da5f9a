/*
 * Defines what a concrete map implementation must supply for a map screen: lifecycle forwarding,
 * my-position marker, custom markers and popups, overlay layers, bounds, routes and polygons. Its
 * shared state is the owning activity, the container layout, the my-position flag, the event
 * listener and the layer list. addMapLayer is the only concrete behaviour, and it appends to that
 * list.
 */
package com.seldatix.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.ArrayList;

/**
 * Phần bản đồ của một màn hình bản đồ: tạo bản đồ (initMap), vẽ vị trí, marker, popup, lộ trình.
 * Mỗi loại bản đồ viết lớp con riêng.
 */
public abstract class BaseFragmentMapView {

	/**
	 * Điểm của marker đặt tại toạ độ
	 */
	public enum MarkerAnchor {
		/**
		 * BOTTOM_CENTER and BOTTOM_LEFT anchor the image's lower edge to the coordinate, and
		 * CENTER anchors its middle.
		 */
		BOTTOM_CENTER, BOTTOM_LEFT, CENTER
	}

	/**
	 * Has no constants, so the only value showMarkerInMap can receive for it is null.
	 */
	public enum MarkerPosition {
	}

	/**
	 * Nhận sự kiện chạm bản đồ và nút vị trí của tôi
	 */
	public interface OnMapEventListener {
		void onClickMarkerMyPositionEvent();
		/**
		 * Each tap callback receives both the map coordinate and the screen point that was
		 * touched.
		 */
		boolean onSingleTap(LatLng latlng, Point point);
		boolean onLongTap(LatLng latlng, Point point);
		boolean onDoubleTap(LatLng latlng, Point point);
	}

	/**
	 * Set once in the constructor and final, so a map view stays tied to one activity.
	 */
	protected final GlobalBaseActivity parent;
	protected RelativeLayout rlMainMapView;
	/**
	 * Defaults to true.
	 */
	protected boolean isViewMyPositionControl = true;
	protected OnMapEventListener listener;
	/**
	 * The list is final, so the list object itself never changes while its contents do. Only
	 * addMapLayer adds to it here, and removal through clearMapLayer is left to subclasses.
	 */
	protected final ArrayList<OverlayViewLayer> mapLayers = new ArrayList<OverlayViewLayer>();

	public BaseFragmentMapView(GlobalBaseActivity parent) {
		this.parent = parent;
	}

	/**
	 * Returns the ViewGroup holding the map, for the screen to place in its layout.
	 */
	public abstract ViewGroup initMap(Bundle savedInstanceState);

	public abstract void onMapLoaded();

	/**
	 * onDestroy, onPause, onResume and onLowMemory carry the lifecycle method names of the same
	 * names on to the map implementation.
	 */
	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onLowMemory();

	public abstract void initMyPositionControl();

	public abstract void drawMarkerMyPosition();

	public abstract void moveMapTo(double lat, double lng);

	/**
	 * This overload draws the position marker at given coordinates; the one without arguments
	 * takes no position.
	 */
	public abstract void drawMarkerMyPosition(double lat, double lng);

	public abstract void clearMapLayer(OverlayViewLayer obj);

	/**
	 * Takes the imported map library LatLng, not the Google Maps type used by addPolygon.
	 */
	public abstract void fitBounds(ArrayList<LatLng> arrayPosition);

	public abstract String requestGetCusLocation(double lat, double lng);

	public abstract void invalidate();

	public abstract void initZoomControl();

	public void addMapLayer(OverlayViewLayer layer) {
		mapLayers.add(layer);
	}

	/**
	 * Returns Object, so each implementation hands back its own marker type; the same Object type
	 * is what setMarkerOnClickListener accepts.
	 */
	public abstract Object addMarker(double lat, double lng, int drawableId, MarkerAnchor markerAnchor,
			String text1, String text2, int brushColorText1, int brushColorText2);

	public abstract void clearAllCurrentMarker();

	public abstract void clearAllMarkerOnMap();

	public abstract Object getMapView();

	public abstract void setMarkerOnClickListener(Object marker, OnEventMapControlListener listener, int action,
			Object data);

	public abstract View showPopupWhenClickMarker(View view, OverlayViewOptions opts);

	public abstract void clearPopup();

	public abstract void getAdressFromLatLng(GetAddressListener listener, LatLng latlng);

	public abstract void setZoomBorder();

	public abstract void drawRoute(RouteInfo info);

	public abstract boolean isHaveRouteData();

	public abstract void hideRoute();

	public abstract void showRoute();

	/**
	 * This overload places an arbitrary view as a marker, using the options, and returns a View
	 * instead of Object.
	 */
	public abstract View addMarker(View view, OverlayViewOptions opts);

	public abstract void showMarkerInMap(double lat, double lng, View view, MarkerPosition marketPos);

	public abstract void moveToCenterMyPosition();

	/**
	 * The only method that takes the Google Maps LatLng type instead of the imported one.
	 */
	public abstract Object addPolygon(ArrayList<com.google.android.gms.maps.model.LatLng> arrLatLng);
}
