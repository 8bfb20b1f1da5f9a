/*
 * Builds and drives an Android map screen on top of a third-party MapView, and exposes it through
 * the BaseFragmentMapView contract. initMap must run first: it creates the outer RelativeLayout,
 * the MapView and every overlay layer that the drawing, clearing, route and popup methods later
 * read. Positions are drawn as view items in overlay layers. Routes use a polyline plus a
 * MarkerLayer. Tap events and geocoding results are passed to caller-supplied listeners rather
 * than handled here.
 */
package com.seldatix.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.map.view.MarkerMapView;
import com.seldatix.map.view.TextMarkerMapView;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;
import com.jalrolix.maps.services.GeoService;
import com.jalrolix.maps.services.GeoServiceResult;
import com.jalrolix.maps.services.ServiceStatus;

import java.util.ArrayList;

public class ViettelFragmentMapView extends BaseFragmentMapView implements MapView.MapEventListener {
	// zoom control
	public ZoomControl zoomControl;
	public LinearLayout layoutZoomControl;
	public View bgMapView;
	// Initialize MapView instance
	public MapView mapView;
	MapTypeControl mapTypeControl;
	private MarkerMapView markerCustomer;
	private OverlayViewOptions markerCustomerOpts;
	// marker customer layer
	private OverlayViewLayer markerCustomerLayer;
	/**
	 * Holds only the markers drawn by drawMarker, so clearing it never touches customer markers or
	 * popups.
	 */
	OverlayViewLayer myPosLayer;
	/**
	 * customerLayer receives every marker from both addMarker overloads; popupLayer holds at most
	 * the one view shown by showPopupWhenClickMarker.
	 */
	private OverlayViewLayer customerLayer, popupLayer;

	// define center map
	final LatLng center = new LatLng(16.2872609, 107.1993245);

	public ViettelFragmentMapView(GlobalBaseActivity parent) {
		super(parent);
	}

	@Override
	public ViewGroup initMap(Bundle savedInstanceState) {
		// The plain background view is added before the MapView, and a RelativeLayout draws later
		// children on top, so it only shows where the map has nothing drawn.
		bgMapView = new View(parent);
		bgMapView.setBackgroundColor(Color.rgb(237, 234, 226));
		bgMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		rlMainMapView = new RelativeLayout(parent);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlMainMapView.setLayoutParams(layoutParams);
		rlMainMapView.addView(bgMapView);

		// create new map
		mapView = new MapView(parent);
		// The key comes from global configuration, and the map starts centred on the fixed center
		// field at zoom level 4.
		mapView.setMapKey(GlobalInfo.getVIETTEL_MAP_KEY());
		mapView.setZoomControlEnabled(true);
		mapView.setMapTypeControlEnabled(false);
		mapView.moveTo(center);
		mapView.setZoom(4);
		mapView.setMapEventListener(this);
		rlMainMapView.addView(mapView);

		// define zoom
		zoomControl = (ZoomControl) mapView
				.getControl(BaseControl.TYPE_CONTROL_ZOOM);
		if (zoomControl != null) {
			mapView.removeView(zoomControl);
			RelativeLayout.LayoutParams zoomControlParameter = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			zoomControl.setLayoutParams(zoomControlParameter);
			zoomControl.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			rlMainMapView.addView(zoomControl);
		}

		// define my position
		if (isViewMyPositionControl)
			initMyPositionControl();

		// tao moi Layer customer
		markerCustomerOpts = new OverlayViewOptions();
		markerCustomerOpts.drawMode(2);
		markerCustomer = new MarkerMapView(parent, R.drawable.icon_flag);
		markerCustomer.setVisibility(View.GONE);

		// Layers are created here and nowhere else, so routeLayer, myPosLayer, customerLayer and
		// popupLayer stay null until initMap has run.
		routeLayer = new MarkerLayer();
		mapView.addLayer(routeLayer);

		markerCustomerLayer = new OverlayViewLayer();
		mapView.addLayer(markerCustomerLayer);
		
		markerCustomerLayer.addItemObj(markerCustomer, markerCustomerOpts);

		// tao moi Layer my position
		myPosLayer = new OverlayViewLayer();
		mapView.addLayer(myPosLayer);

		customerLayer = new OverlayViewLayer();
		mapView.addLayer(customerLayer);

		popupLayer = new OverlayViewLayer();
		mapView.addLayer(popupLayer);

		return rlMainMapView;
	}

	/**
	 * These map and lifecycle callbacks are required by the interfaces but perform no work here.
	 */
	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onCenterChanged() {
	}

	@Override
	public void onBoundChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void initMyPositionControl() {

		// The full-size container with bottom-right gravity and a 5 dp right and bottom margin
		// pins the button to the map's lower-right corner.
		LinearLayout linearLayout = new LinearLayout(mapView.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, GlobalUtil.dip2Pixel(5),
				GlobalUtil.dip2Pixel(5));
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView imgMyPos = new ImageView(parent);

		imgMyPos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imgMyPos.setPadding(GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5),
				GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
		imgMyPos.setImageResource(R.drawable.icon_location_2);
		imgMyPos.setBackgroundResource(R.drawable.custom_button_with_border);

		// A click is forwarded to the listener held by the base class; with no listener it is
		// ignored.
		imgMyPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickMarkerMyPositionEvent();
				}
			}
		});
		linearLayout.addView(imgMyPos);
		rlMainMapView.addView(linearLayout);
	}

	/**
	 * Draw my position
	 */
	@Override
	public void drawMarkerMyPosition() {
		// Any previous position marker is removed first, so at most one marker per call is added
		// to myPosLayer. The stored GPS position is drawn only when both coordinates are strictly
		// positive; a zero or negative value leaves the layer empty.
		clearMapLayer(myPosLayer);
		if (GlobalInfo.getInstance().getProfile().getMyGPSInfo()
				.getLatitude() > 0
				&& GlobalInfo.getInstance().getProfile().getMyGPSInfo()
						.getLongtitude() > 0) {
			drawMarker(
					GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(),
					GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude(),
					R.drawable.icon_location);
		}
	}

	/**
	 * Move the map to the given position
	 */
	@Override
	public void moveMapTo(double lat, double lng) {
		// Zoom is set before moving, so each call ends at zoom 16 centred on the point, whatever
		// the earlier zoom was.
		mapView.setZoom(16);
		mapView.moveTo(new LatLng(lat, lng));
	}

	/**
	 * Draw my position with dynamic position lat, lng
	 */
	@Override
	public void drawMarkerMyPosition(double lat, double lng) {
		clearMapLayer(myPosLayer);
		// Same positivity rule as the stored-position overload. For example, (21.0, 105.8) is
		// drawn, while (0, 105.8) or (-33.9, 151.2) clears the layer and draws nothing.
		if (lat > 0 && lng > 0) {
			drawMarker(lat, lng, R.drawable.icon_location);
		}
	}

	/**
	 * draw marker
	 */
	private void drawMarker(double lat, double lng, int markerid) {
		// Every marker from this helper goes into myPosLayer regardless of its icon, so
		// clearMapLayer(myPosLayer) removes all of them.
		MarkerMapView marker = new MarkerMapView(parent, markerid);
		OverlayViewOptions options = new OverlayViewOptions();
		options.position(new LatLng(lat, lng));
		options.drawMode(1);
		myPosLayer.addItemObj(marker, options);
		mapView.invalidate();
	}

	@Override
	public void clearMapLayer(OverlayViewLayer obj) {
		if (obj != null) {
			// Each item's view is detached from the MapView before the layer is cleared. After
			// clear() the items can no longer be reached, so their views would stay on the map. A
			// null layer is skipped.
			int totalMObj = obj.getMapObjectTotal();
			for (int i = 0; i < totalMObj; i++) {
				OverlayViewItemObj itemObj = obj
						.getMapObject(i);
				mapView.removeView(itemObj.getView());
			}
			obj.clear();
		}
	}

	@Override
	public void fitBounds(ArrayList<LatLng> arrayPosition) {
		// The bound starts null and grows with each point. Points are cloned because the first one
		// becomes the corner object that getBound later edits.
		LatLngBounds bound = null;
		for (int i = 0; i < arrayPosition.size(); i++) {
			bound = getBound(bound, arrayPosition.get(i).clone());
		}
		mapView.fitBounds(bound, true);
	}

	/**
	 * Extend the bound so that it contains the given position
	 */
	private LatLngBounds getBound(LatLngBounds bound, LatLng vtLatLng) {
		if (bound == null) {
			bound = new LatLngBounds();
			bound.setSouthWest(vtLatLng);
			bound.setNorthEast(vtLatLng);
		} else {
			int lat = vtLatLng.getLatitudeE6();
			int lon = vtLatLng.getLongitudeE6();
			if (bound.getSouthWest().getLatitudeE6() > lat) {
				bound.getSouthWest().setLatitudeE6(lat);
			}
			if (bound.getNorthEast().getLatitudeE6() < lat) {
				bound.getNorthEast().setLatitudeE6(lat);
			}

			if (bound.getSouthWest().getLongitudeE6() > lon) {
				bound.getSouthWest().setLongitudeE6(lon);
			}
			if (bound.getNorthEast().getLongitudeE6() < lon) {
				bound.getNorthEast().setLongitudeE6(lon);
			}
		}
		return bound;
	}

	/**
	 * Each tap handler forwards the position and screen point to the listener when one is set, and
	 * always returns false.
	 */
	@Override
	public boolean onDoubleTap(LatLng latlng, Point point) {
		if(listener != null){
			listener.onDoubleTap(latlng, point);
		}
		return false;
	}

	@Override
	public boolean onLongTap(LatLng latlng, Point point) {
		if(listener != null){
			listener.onLongTap(latlng, point);
		}
		return false;
	}

	@Override
	public boolean onSingleTap(LatLng latlng, Point point) {
		if(listener != null){
			listener.onSingleTap(latlng, point);
		}
		return false;
	}

	/**
	 * Request the address at lat, lng
	 */
	@Override
	public String requestGetCusLocation(final double lat, final double lng) {
		// The lookup is synchronous and returns the address of the first result item. Any status
		// other than OK shows a dialog and returns the empty string.
		String result = "";
		final LatLng lngLatLng = new LatLng(lat, lng);
		GeoService gs = new GeoService();
		GeoServiceResult gsr = gs.getAddress(lngLatLng);
		if (gsr.getStatus() == ServiceStatus.OK) {
			result = gsr.getItem(0).getAddress();
		} else {
			// handle error
			parent.showDialog(StringUtil.getString(R.string.ACCOUNT));
		}
		return result;
	}

	@Override
	public void invalidate() {
		mapView.invalidate();
	}

	@Override
	public void initZoomControl() {
		
	}

	@Override
	public void addMapLayer(OverlayViewLayer pos) {
		// The base class is updated before the layer is added to the MapView.
		super.addMapLayer(pos);
		mapView.addLayer(pos);
	}
	
	@Override
	public Object addMarker(double lat, double lng, int drawableId,
			MarkerAnchor markerAnchor, String text1, String text2,
			int brushColorText1, int brushColorText2) {
		// The marker object is returned so callers can later pass it to setMarkerOnClickListener,
		// which casts it back to TextMarkerMapView.
		TextMarkerMapView marker = new TextMarkerMapView(parent, drawableId, text1, text2, brushColorText1, brushColorText2);
		OverlayViewOptions options = new OverlayViewOptions();
		options.position(new LatLng(lat,lng));
		options.drawMode(getFrawModeFromMarkerAnchor(markerAnchor));
		customerLayer.addItemObj(marker, options);
		mapView.invalidate();
		return marker;
	}
	
	@Override
	public void clearAllCurrentMarker() {
		
	}

	@Override
	public void clearAllMarkerOnMap() {
		// Clears own-position and customer markers, then the route. Setting polyRoute to null
		// makes isHaveRouteData report false afterwards; popupLayer is left as it is.
		clearMapLayer(myPosLayer);
		clearMapLayer(customerLayer);
		
		//clear Polyline
		if(polyRoute != null){
			mapView.removeVector(polyRoute);
			polyRoute = null;
		}
		
		//clear marker
		if(routeLayer != null){
			routeLayer.clear();
		}
	}

	@Override
	public Object getMapView() {
		return mapView;
	}
	@Override
	public void setMarkerOnClickListener(Object marker,
			OnEventMapControlListener listener, int action, Object data) {
		((TextMarkerMapView)marker).setMapListener(listener, action, data);
	}

	@Override
	public View showPopupWhenClickMarker(View view, OverlayViewOptions opts) {
		// The previous popup is cleared first, so only one popup view is on the map at a time.
		this.clearMapLayer(popupLayer);
		popupLayer.addItemObj(view, opts);
		return view;
	}

	@Override
	public void clearPopup() {
		clearMapLayer(popupLayer);
	}

	@Override
	public void getAdressFromLatLng(final GetAddressListener listener,
			final LatLng latlng) {
		// Asynchronous variant: progress is shown before the request and hidden after it
		// completes, whatever the status. The address is delivered only on OK and only when both
		// coordinates are strictly positive.
		GeoService gs = new GeoService();
		gs.getAddress(latlng, new GeoService.GeoServiceListener() {
			
			@Override
			public void onGeoServicePreProcess(GeoService service) {
				if(listener != null){
					listener.showProgressLoading(true);
				}
			}
			@Override
			public void onGeoServiceCompleted(GeoServiceResult result) {
				if(result.getStatus()==ServiceStatus.OK) {
					if (latlng.getLatitude() > 0 && latlng.getLongitude() > 0) {
						String add = result.getItem(0).getAddress();
						if (listener != null) {
							listener.setAddress(add);
						}
					}
					if (listener != null) {
						listener.showProgressLoading(false);
					}
				} else {
					if (listener != null) {
						listener.showProgressLoading(false);
					}
				}
			}
		});
	}

	@Override
	public void setZoomBorder() {
		// Restores the same zoom level 4 that initMap starts with.
		mapView.setZoom(4);
	}

	/**
	 * polyRoute is set by drawRoute and cleared by clearAllMarkerOnMap. routeLayer is created in
	 * initMap, which must run before drawRoute.
	 */
	Polyline polyRoute = null;
	MarkerLayer routeLayer = null;
	@Override
	public void drawRoute(RouteInfo info) {
		// One pass over the nodes builds both the polyline points and a marker per node, each with
		// its own decoded icon, so the markers follow the line's vertex order.
		PolylineOptions rectOptions = new PolylineOptions().strokeWidth(
				info.width).strokeColor(info.colorRoute);
		ArrayList<MarkerOptions> listMarkerOpt = new ArrayList<MarkerOptions>();
		MarkerOptions marketOpt;
		int total = info.listNode.size();
		for (int i = 0; i < total; i++) {
			RouteNodeInfo item = info.listNode.get(i);
			LatLng latlng = new LatLng(item.lat, item.lng);
			Bitmap bm = BitmapFactory.decodeResource(GlobalInfo.getInstance()
					.getResources(), item.drawableNode);
			rectOptions.add(latlng);
			marketOpt = new MarkerOptions().position(latlng)
					.title(item.title).description(item.description)
					.icon(bm);
			listMarkerOpt.add(marketOpt);
		}
		// draw router
		polyRoute = mapView.addPolyline(rectOptions);

		// add marker
		for (MarkerOptions market : listMarkerOpt) {
			routeLayer.addMarker(market);
		}
	}

	@Override
	public boolean isHaveRouteData() {
		return polyRoute!=null;
	}

	@Override
	public void hideRoute() {
		// Hiding only changes visibility; the polyline and markers stay in place, so showRoute can
		// restore them without redrawing.
		if(polyRoute!=null){
			polyRoute.setVisible(false);
		}
		if(routeLayer!=null){
			int count = routeLayer.getMapObjectTotal();
			for(int i=0;i<count;i++){
				routeLayer.getMapObject(i).setVisible(false);
			}
		}
	}

	@Override
	public void showRoute() {
		if(polyRoute!=null){
			polyRoute.setVisible(true);
		}
		if(routeLayer!=null){
			int count = routeLayer.getMapObjectTotal();
			for(int i=0;i<count;i++){
				routeLayer.getMapObject(i).setVisible(true);
			}
		}
	}

	@Override
	public View addMarker(View view, OverlayViewOptions opts) {
		// Unlike the text overload, the caller supplies both view and options, so position and
		// draw mode are not set here.
		customerLayer.addItemObj(view, opts);
		mapView.invalidate();
		return view;
	}
	
	/**
	 * lay mode ve
	 */
	private int getFrawModeFromMarkerAnchor(MarkerAnchor markerAnchor) {
		// Maps BOTTOM_CENTER to 0 and BOTTOM_LEFT to 2; every other anchor gets 1.
		switch (markerAnchor) {
		case BOTTOM_CENTER:
			return 0;
		case BOTTOM_LEFT:
			return 2;
		default:
			return 1;
		}
	}

	@Override
	public void showMarkerInMap(double lat, double lng, View view,
			MarkerPosition marketPos) {

	}

	@Override
	public void moveToCenterMyPosition() {

	}

	@Override
	public Object addPolygon(ArrayList<com.google.android.gms.maps.model.LatLng> arrLatLng) {
		return null;
	}
}
