/*
 * Shows a map inside a RelativeLayout using either Google Maps, through a MapFragment inflated
 * into a wrapper layout, or a MapView backend; initView picks one from the global map type
 * setting, and only the value 2 selects Google. The Google path is asynchronous: googleMap stays
 * null until onMapReady, which installs the info window adapter, camera, controls and the
 * own-location marker, and most marker, camera and popup methods depend on that having run. Taps
 * on either backend move one flag marker through showLocationFlag. Markers added through
 * addMarkerIntoList or setTextMarkerMapView are kept in listMarker for later removal, and popup
 * listeners stored in hash by marker id feed the info window adapter. The host screen forwards
 * onResume, onPause, onLowMemory and onDestroy so they reach the fragment, which is static and
 * shared by every instance.
 */
package com.seldatix.map;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.map.view.MarkerMapView;
import com.seldatix.map.view.TextMarkerMapView;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.ZoomControl;

import java.util.ArrayList;
import java.util.HashMap;

public class MixFragmentMapView extends RelativeLayout implements
        GoogleMap.OnMapClickListener, MapView.MapEventListener,
         GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Set in initView and read by nearly every method to choose the Google branch or the MapView
     * branch; it is only ever set to true.
     */
    protected boolean isUsingGoogleMap;
    /**
     * Created only on the MapView path; it stays null when Google Maps is used.
     */
    private MapView mapView;
    // attribute for google map
    GoogleMap googleMap;
    /**
     * Holds the inflated Google map layout and receives each marker whose popup is shown, through
     * setMarkerWithInfoWindow in the info window adapter.
     */
    private MapWrapperLayout bgMapView;
    /**
     * Static, so every instance of this view shares the last fragment found by initGoogleMap, and
     * the lifecycle forwarding methods act on that shared fragment.
     */
    protected volatile static MapFragment mapFragment;
    /**
     * Maps a Google marker id to the listener, action and data used to build its popup; created
     * only in initGoogleMap, so it is null on the MapView path.
     */
    private HashMap<String, ListenerFromView> hash;
    // attribute for viettel map
    private MarkerMapView markerCustomer;
    /**
     * Layer holding only markerCustomer; showLocationFlag moves that one item instead of adding
     * new ones.
     */
    private OverlayViewLayer markerCustomerLayer;
    private OverlayViewOptions markerCustomerOpts;
    /**
     * Coordinates of the last flag placed by showLocationFlag; both stay -1 until the first call.
     */
    private double cusLat = -1;
    private double cusLng = -1;
    /**
     * Google marker for the user's own position. It is drawn once by drawMyLocation and then moved
     * by the move methods, and onMarkerClick treats a click on it as a request to close the popup.
     */
    private Marker markerGoogle;
    /**
     * Google flag marker, created on the first showLocationFlag call and repositioned after that.
     */
    private Marker flagMarker;
    /**
     * The hosting activity. The constructors cast the context, so this view can only be created
     * from a GlobalBaseActivity.
     */
    private final GlobalBaseActivity con;
    /**
     * Last popup view returned by a listener; it is passed back on the next getInfoWindow call so
     * the listener can reuse it.
     */
    private View infoWindowView = null;
    /**
     * Mảng dùng để lưu lại nhung đã đươc add vào map, dung khi muon clear các điểm này trên map
     */
    private ArrayList<Marker> listMarker;
    /**
     * Marker whose popup is open, or null. getInfoWindow and onMarkerClick set it; onMarkerClick
     * and clearPopUp clear it.
     */
    private Marker lastOpenedMarker = null;

    public MixFragmentMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = (GlobalBaseActivity) context;
        initView();
    }

    public MixFragmentMapView(Context context) {
        super(context);
        con = (GlobalBaseActivity) context;
        initView();
    }

    public MixFragmentMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        con = (GlobalBaseActivity) context;
        initView();
    }

    /**
     * Picks the backend, builds it, and on the MapView path also adds the location button and
     * draws the own-location marker right away. The Google path does both later in onMapReady,
     * because its map object does not exist yet.
     */
    private void initView() {
        // A new list on each call, so after repaint the markers from the previous setup are no
        // longer tracked here.
        listMarker = new ArrayList<Marker>();
        if (GlobalInfo.getInstance().getMapTypeIsUse() == 2L) {
            isUsingGoogleMap = true;
        }
        if (isUsingGoogleMap) {
            initGoogleMap();
        } else {
            initVTMap();
        }

        // The last known position from the global profile. On the Google path it is read again in
        // onMapReady.
        double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();

        // With Google Maps, onMapReady draws my location.
        if (!isUsingGoogleMap) {
            //add button to fragment map
            LinearLayout LL = new LinearLayout(mapView.getContext());
            // MATCH_PARENT with bottom-right gravity lets the button sit in the corner of the
            // whole map area, 5 dip from the right and bottom edges.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
            LL.setLayoutParams(params);
            LL.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            LL.setOrientation(LinearLayout.HORIZONTAL);

            ImageView imgView = new ImageView(con);
            imgView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            imgView.setPadding(GlobalUtil.dip2Pixel(5),
                    GlobalUtil.dip2Pixel(5),
                    GlobalUtil.dip2Pixel(5),
                    GlobalUtil.dip2Pixel(5));

            imgView.setImageResource(R.drawable.icon_location_2);
            imgView.setBackgroundResource(R.drawable.custom_button_with_border);

            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveToCenterMyPosition();
                }
            });

            LL.addView(imgView);
            // Added after mapView so it is drawn above the map.
            addView(LL);

            drawMyLocation(lat, lng);
        }
    }

    //initial viettel map
    private void initVTMap() {
        // Builds the MapView backend: the map itself, a hidden flag marker layer used by
        // showLocationFlag, and the zoom control moved into this layout.
        mapView = new MapView(con);
        // The key comes from GlobalInfo; the MapView is configured before it is added to the
        // layout.
        mapView.setMapKey(GlobalInfo.getVIETTEL_MAP_KEY());

        mapView.setZoomControlEnabled(true);
        mapView.setMapTypeControlEnabled(false);

        mapView.setMapEventListener(this);
        addView(mapView);

        // The flag options object is kept in a field, so showLocationFlag can later set a position
        // on it and reuse the same marker.
        markerCustomerOpts = new OverlayViewOptions();
        markerCustomer = new MarkerMapView(con, R.drawable.icon_flag);
        // Hidden until showLocationFlag receives positive coordinates.
        markerCustomer.setVisibility(View.GONE);
        markerCustomerOpts.drawMode(2);
        markerCustomerLayer = new OverlayViewLayer();
        mapView.addLayer(markerCustomerLayer);
        markerCustomerLayer.addItemObj(markerCustomer, markerCustomerOpts);


        // The zoom control is taken out of mapView and re-added as a full-size child of this
        // layout, with bottom-left gravity, so it shows in the bottom-left corner above the map.
        // If the control is missing, nothing is moved.
        ZoomControl control = (ZoomControl) mapView.getControl(BaseControl.TYPE_CONTROL_ZOOM);
        if (control != null) {
            mapView.removeView(control);
            control.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            control.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            addView(control);
        }
    }

    //initial google map
    private void initGoogleMap() {
        // Inflates layout_map_view into a wrapper with a fixed background color, finds the
        // MapFragment with id ggMap through the activity's fragment manager, and asks for the map
        // asynchronously.
        bgMapView = new MapWrapperLayout(con);
        bgMapView.setBackgroundColor(Color.rgb(237, 234, 226));
        bgMapView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater layoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_map_view, bgMapView);
        hash = new HashMap<String, MixFragmentMapView.ListenerFromView>();
        // The fragment comes from the XML just inflated, so the lookup needs the inflate call
        // first. repaint removes the previous fragment before this runs again.
        mapFragment = (MapFragment) con.getFragmentManager().findFragmentById(R.id.ggMap);

        addView(bgMapView);
        // The fragment hands its map over once the map is ready
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The built-in location button and layer are turned off; initMyPositionControl adds this
        // view's own button instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMyLocationEnabled(false);
        // onMarkerClick always returns true, so the map's default marker handling does not run and
        // popups open only through the code below.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            private ListenerFromView listenerFromView;

            @Override
            public View getInfoWindow(Marker marker) {
                View result = null;
                if (hash != null) {
                    listenerFromView = hash.get(marker.getId());
                    if (listenerFromView != null) {
                        // The listener gets the view from the previous call and may reuse it. A
                        // marker with no registered listener gets the default window.
                        infoWindowView = listenerFromView.listener.onEventMap(listenerFromView.action, infoWindowView, listenerFromView.data);
                        result = infoWindowView;
                    }
                }
                // A null result makes the map fall back to its default window, and
                // lastOpenedMarker is left as it was.
                if (result == null) {
                    return null;
                } else {
                    lastOpenedMarker = marker;
                    bgMapView.setMarkerWithInfoWindow(marker, result);
                }
                return result;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returns null so the default contents are used whenever getInfoWindow also
                // returns null.
                return null;
            }
        });

        double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        // Zoom level 12 around the stored GPS position; the camera move is animated.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(lat, lng)).zoom(12).build();

        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        // From here a tap on the map moves the flag marker, until setMapEvent or showLocationFlag
        // with isDefault turns it off.
        googleMap.setOnMapClickListener(this);

        initZoomControl();
        initMyPositionControl();
        // Runs right after the button is added and on the same thread, so markerGoogle exists
        // before the button can be clicked and moveToCenterMyPosition can move it.
        drawMyLocation(lat, lng);
    }

    /**
     * Google-path version of the location button that initView builds for the MapView path; it
     * differs only in vertical orientation and in using the activity as the context.
     */
    private void initMyPositionControl() {
        LinearLayout LL = new LinearLayout(con);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
        LL.setLayoutParams(params);
        LL.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        LL.setOrientation(LinearLayout.VERTICAL);

        ImageView imgView = new ImageView(con);
        imgView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        imgView.setPadding(GlobalUtil.dip2Pixel(5),
                GlobalUtil.dip2Pixel(5),
                GlobalUtil.dip2Pixel(5),
                GlobalUtil.dip2Pixel(5));

        imgView.setImageResource(R.drawable.icon_location_2);
        imgView.setBackgroundResource(R.drawable.custom_button_with_border);

        imgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToCenterMyPosition();
            }
        });

        LL.addView(imgView);
        addView(LL);
    }

    /**
     * Looks up the view with id 1 inside the fragment's view and, when that view sits in a
     * RelativeLayout, pins it to the bottom-left with 10 dip margins. Example: at a display
     * density of 2.0, applyDimension gives 20 pixels on every side. mapFragment must already have
     * its view, which is the case when this runs from onMapReady.
     */
    public void initZoomControl() {
        // Cau hinh lai zoom de xuat hien dung vi tri
        View zoom = mapFragment.getView().findViewById(1);
        if (zoom != null && zoom.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            LayoutParams params = (LayoutParams) zoom.getLayoutParams();
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_LEFT);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, con.getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
        }
    }

    /**
     * On Google, draws the own-location marker only once; later calls do nothing, and position
     * changes go through the move methods. On the MapView path, each call centers the map and adds
     * a new layer with a new marker, so repeated calls stack markers.
     */
    public void drawMyLocation(double lat, double lng) {
        if (isUsingGoogleMap) {
            if (markerGoogle == null) {
                markerGoogle = drawOneMarkerGoogleMap(lat, lng, R.drawable.icon_location);
            }
        } else {
            com.jalrolix.maps.base.LatLng currentPosition = new com.jalrolix.maps.base.LatLng(lat, lng);
            mapView.moveTo(currentPosition);
            MarkerMapView marker = new MarkerMapView(con, R.drawable.icon_location);

            OverlayViewOptions markerGpsOpts = new OverlayViewOptions();
            markerGpsOpts.position(currentPosition);
            markerGpsOpts.drawMode(1);
            OverlayViewLayer markerGpsLayer = new OverlayViewLayer();

            mapView.addLayer(markerGpsLayer);
            markerGpsLayer.addItemObj(marker, markerGpsOpts);
        }
    }

    /**
     * Adds a marker that is not tracked anywhere. On Google it is not put in listMarker, so
     * clearAllMarker and clearOneMarker cannot remove it. On the MapView path its layer is not
     * kept either.
     */
    public void drawOneMarkerOnMap(double lat, double lng, int iconId) {
        if (isUsingGoogleMap) {
            drawOneMarkerGoogleMap(lat, lng, iconId);
        } else {
            com.jalrolix.maps.base.LatLng currentPosition = new com.jalrolix.maps.base.LatLng(lat, lng);
            MarkerMapView marker = new MarkerMapView(con, iconId);
            OverlayViewOptions markerGpsOpts = new OverlayViewOptions();
            markerGpsOpts.position(currentPosition);
            markerGpsOpts.drawMode(1);
            OverlayViewLayer markerGpsLayer = new OverlayViewLayer();

            mapView.addLayer(markerGpsLayer);
            markerGpsLayer.addItemObj(marker, markerGpsOpts);
        }
    }

    @Override
    public boolean onSingleTap(com.jalrolix.maps.base.LatLng location, Point screenPosition) {
        showLocationFlag(location.getLatitude(), location.getLongitude(), false);
        return true;
    }

    @Override
    public boolean onLongTap(com.jalrolix.maps.base.LatLng location, Point screenPosition) {
        return false;
    }

    @Override
    public boolean onDoubleTap(com.jalrolix.maps.base.LatLng location, Point screenPosition) {
        return false;
    }

    @Override
    public void onCenterChanged() {
    }

    @Override
    public void onBoundChanged() {
    }

    /**
     * Moves the single flag to the given point. When isDefault is true it also stops map taps from
     * moving the flag again, which pins the flag in place. Google requires onMapReady to have run,
     * because googleMap is used directly.
     */
    public void showLocationFlag(double lat, double lng, boolean isDefault) {
        cusLat = lat;
        cusLng = lng;
        if (isUsingGoogleMap) {
            if (flagMarker == null) {
                flagMarker = drawOneMarkerGoogleMap(lat, lng, R.drawable.icon_flag);
                // Anchor (0, 1) puts the icon's bottom-left corner on the coordinate instead of
                // the default bottom-center.
                flagMarker.setAnchor(0, 1);
            } else {
                flagMarker.setPosition(new LatLng(lat, lng));
            }
            if (isDefault) {
                googleMap.setOnMapClickListener(null);
            }
        } else {
            markerCustomerOpts.drawMode(2);
            com.jalrolix.maps.base.LatLng pointPosition = new com.jalrolix.maps.base.LatLng(lat, lng);
            markerCustomerOpts.position(pointPosition);

            // Only strictly positive coordinates show the flag. The initial -1 values, (0, 0), or
            // any negative latitude or longitude hide it.
            if (lat > 0.0 && lng > 0.0) {
                markerCustomer.setVisibility(View.VISIBLE);
            } else {
                markerCustomer.setVisibility(View.GONE);
            }

            if (isDefault) {
                mapView.setMapEventListener(null);
            }
            // The marker position is changed through its options object, so the map is redrawn to
            // show it.
            mapView.invalidate();
        }
    }

    /**
     * Called by the location button. It re-reads the stored GPS position and does nothing unless
     * both values are positive. On Google it moves markerGoogle as well as the camera, so
     * markerGoogle must already exist.
     */
    private void moveToCenterMyPosition() {
        double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
        if (lat > 0.0 && lng > 0.0) {
            if (isUsingGoogleMap) {
                LatLng currentPosition = new LatLng(lat, lng);
                CameraUpdate cu = CameraUpdateFactory.newLatLng(currentPosition);
                markerGoogle.setPosition(currentPosition);
                googleMap.animateCamera(cu);
            } else {
                com.jalrolix.maps.base.LatLng currentPosition = new com.jalrolix.maps.base.LatLng(lat, lng);
                mapView.moveTo(currentPosition);
                mapView.invalidate();
            }
        }
    }

    /**
     * Same as moveToCenterMyPosition but with coordinates from the caller. On the Google path the
     * own-location marker follows the camera, and the positivity check also skips (0, 0).
     */
    public void moveToMyPosition(double lat, double lng) {
        if (lat > 0.0 && lng > 0.0) {
            if (isUsingGoogleMap) {
                LatLng currentPosition = new LatLng(lat, lng);
                CameraUpdate cu = CameraUpdateFactory.newLatLng(currentPosition);
                markerGoogle.setPosition(currentPosition);
                googleMap.animateCamera(cu);
            } else {

                com.jalrolix.maps.base.LatLng currentPosition = new com.jalrolix.maps.base.LatLng(lat, lng);
                mapView.moveTo(currentPosition);
                mapView.invalidate();
            }
        }
    }

    public void addControl(View guiObj) {
        this.addView(guiObj);
    }

    @Override
    public void onMapClick(LatLng arg0) {
        showLocationFlag(arg0.latitude, arg0.longitude, false);
    }

    /**
     * Each item's view is removed from mapView before the layer is emptied; clearing the layer
     * first would lose the views needed for removal. A null layer is ignored.
     */
    public void clearMapLayerViettel(OverlayViewLayer layer) {
        if (layer != null) {
            int size = layer.getMapObjectTotal();

            for (int i = 0; i < size; i++) {
                OverlayViewItemObj itemObj = layer.getMapObject(i);
                mapView.removeView(itemObj.getView());
            }
            layer.clear();
        }
    }

    /**
     * Grows one bound over all points through getBound, then fits the map to it with animation.
     * Nothing happens on the Google path or for a null or empty list.
     */
    public void fitBoundsViettelMap(ArrayList<com.jalrolix.maps.base.LatLng> lstViettelPt) {
        if (!isUsingGoogleMap && lstViettelPt != null && lstViettelPt.size() > 0) {
            LatLngBounds bound = null;
            for (com.jalrolix.maps.base.LatLng point : lstViettelPt) {
                // Each point is cloned before getBound, because getBound keeps and modifies the
                // corner objects, so the caller's points are never changed.
                bound = getBound(bound, point.clone());
            }
            mapView.fitBounds(bound, true);
        }
    }

    /**
     * The first point creates the bound with both corners set to that point. Each later point
     * lowers the south-west latitude or longitude, or raises the north-east ones, whenever it lies
     * outside. The comparisons use integer microdegrees (E6 values).
     */
    private LatLngBounds getBound(LatLngBounds bound, com.jalrolix.maps.base.LatLng coord) {
        if (bound == null) {
            bound = new LatLngBounds();
            bound.setSouthWest(coord);
            bound.setNorthEast(coord);
        } else {
            int lat = coord.getLatitudeE6();
            int lng = coord.getLongitudeE6();

            if (bound.getSouthWest().getLatitudeE6() > lat) {
                bound.getSouthWest().setLatitudeE6(lat);
            }
            if (bound.getNorthEast().getLatitudeE6() < lat) {
                bound.getNorthEast().setLatitudeE6(lat);
            }
            if (bound.getSouthWest().getLongitudeE6() > lng) {
                bound.getSouthWest().setLongitudeE6(lng);
            }
            if (bound.getNorthEast().getLongitudeE6() < lng) {
                bound.getNorthEast().setLongitudeE6(lng);
            }

        }
        return bound;
    }

    /**
     * Builds a Google bounds object that includes every point and animates the camera to it, with
     * 16 pixels of padding. Nothing happens on the MapView path or for a null or empty list.
     */
    public void fitBoundGoogleMap(ArrayList<LatLng> alArr) {
        if (isUsingGoogleMap && alArr != null && alArr.size() > 0) {
            com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
            for (LatLng coord : alArr) {
                builder.include(coord);
            }
            CameraUpdate updater = CameraUpdateFactory.newLatLngBounds(builder.build(), 16);
            googleMap.animateCamera(updater);
        }
    }

    /**
     * Nothing happens before onMapReady. After that, every coordinate gets a marker that is also
     * put in listMarker, so clearMarker and clearAllMarker can remove it later.
     */
    public void drawMarker(ArrayList<LatLng> alArr, int idResource) {
        if (googleMap != null) {
            for (LatLng coord : alArr) {
                addMarkerIntoList(coord.latitude, coord.longitude, idResource);
            }
        }
    }

    /**
     * Clear het nhung phan tu trong mang, nhung van khong xoa list dang dung de dung cho lan sau.
     * @param alArr: mang chua cac marker can clear
     */
    public void clearMarker(ArrayList<LatLng> alArr) {
        // Each coordinate goes to clearOneMarker, which matches exact positions only.
        for (LatLng latLng : alArr) {
            clearOneMarker(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Shared by every Google marker helper. It needs onMapReady to have run, because googleMap is
     * used without a null check.
     */
    public Marker drawOneMarkerGoogleMap(double lat, double lng, int idResource) {
        return googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(idResource)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A click on markerGoogle only closes any open popup.
        if (!marker.equals(markerGoogle)) {
            if (lastOpenedMarker != null) {
                lastOpenedMarker.hideInfoWindow();

                // A second click on the open marker closes its popup and stops there, so repeated
                // clicks toggle it.
                if (lastOpenedMarker.equals(marker)) {
                    lastOpenedMarker = null;
                    return true;
                }
            }
            lastOpenedMarker = marker;
            marker.showInfoWindow();
            // Shifts the camera so the marker sits 80 pixels below the center, leaving room for
            // the popup above it.
            moveCameraAfterShowInfowindow(marker, 80);
        } else {
            clearPopUp();
        }
        return true;
    }

    /**
     * Luon luon center map khi click vao mot dau diem
     *
     * @param marker      mot marker on map
     * @param marginTober so pixel dich camera len tren marker
     */
    public void moveCameraAfterShowInfowindow(Marker marker, int marginTober) {
        // Moves a screen point upward and centers the camera on it. Example: a marker projected to
        // y = 500 with marginTober 80 gives y = 420; that point becomes the center, so the marker
        // ends up 80 pixels below the middle of the screen.
        if (googleMap != null) {
            Projection projection = googleMap.getProjection();
            Point markerPoint = projection.toScreenLocation(marker.getPosition());
            markerPoint.y = markerPoint.y - marginTober;

            LatLng markerLatLng = projection.fromScreenLocation(markerPoint);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(markerLatLng);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Only adds the layer on the MapView path; on Google it is ignored.
     */
    public void addLayer(OverlayViewLayer layer) {
        if (mapView != null && !isUsingGoogleMap) {
            mapView.addLayer(layer);
        }
    }

    /**
     * Renders a TextMarkerMapView to a bitmap and places it as a Google marker, recording the
     * marker in listMarker. Before onMapReady, addMarkerToMap returns null and that null is what
     * gets recorded and returned.
     */
    public Marker setTextMarkerMapView(int icon, double lat, double lng, String idText,
                                   String orderId, int colorSeq, int colorName) {
        TextMarkerMapView markerMapView = new TextMarkerMapView((con), icon, idText, orderId, colorSeq, colorName);
        Marker marker = addMarkerToMap(markerMapView, lat, lng);
        this.listMarker.add(marker);
        return marker;
    }

    public Marker setTextMarkerMapView(double lat, double lng, String idText, int colorName, int flagIconId) {
        TextMarkerMapView markerMapView = new TextMarkerMapView((con), flagIconId, idText, colorName);
        Marker marker = addMarkerToMap(markerMapView, lat, lng);
        this.listMarker.add(marker);
        return marker;
    }

    /**
     * Returns null while googleMap is not set; otherwise the view is turned into a bitmap icon
     * through createDrawableFromView.
     */
    private Marker addMarkerToMap(View view, double lat, double lng) {
        Marker marker = null;
        if (googleMap != null) {

            marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(con, view))));
        }
        return marker;
    }

    /**
     * Ve mot view thanh bitmap de dung lam icon cho marker
     *
     * @param con    activity dung de lay kich thuoc man hinh
     * @param object view can ve
     * @return bitmap chua hinh cua view
     */
    private Bitmap createDrawableFromView(Context con, Object object) {
        // The context must be an Activity, because the screen size is read from its window
        // manager. The view is measured and laid out against the full screen size, and the bitmap
        // takes the measured size, so the icon is exactly as large as the view wants to be.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        Activity act = (Activity) con;
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View view = (View) object;
        view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Takes MapView coordinates for either backend. On Google, each point is copied into a Google
     * LatLng before the Google bound fitting; a null or empty list does nothing.
     */
    public void fitBound(ArrayList<com.jalrolix.maps.base.LatLng> lstPoint) {
        if (lstPoint != null && lstPoint.size() > 0){
            if (!isUsingGoogleMap) {
                fitBoundsViettelMap(lstPoint);
            } else {
                ArrayList<com.google.android.gms.maps.model.LatLng> listRoute = new ArrayList<com.google.android.gms.maps.model.LatLng>();
                for (com.jalrolix.maps.base.LatLng point : lstPoint) {
                    listRoute.add(new com.google.android.gms.maps.model.LatLng(point.getLatitude(), point.getLongitude()));
                }
                fitBoundGoogleMap(listRoute);
            }
        }
    }

    /**
     * Runs the whole setup again, in place of the views and the Google map fragment that the last
     * setup made.
     */
    public void repaint() {
        removeAllViews();
        // onDestroy removes the Google map fragment, which has to be gone before initView
        // inflates it again.
        onDestroy();
        // commit only schedules the removal; running pending transactions now removes the fragment
        // before initView inflates the layout and looks up the id again.
        con.getFragmentManager().executePendingTransactions();
        initView();
    }

    /**
     * Xoa tat ca cac marker ra khoi map
     */
    public void clearAllMarker() {
        // Removes every tracked marker from the map but keeps the list, so calling this again
        // calls remove on the same markers.
        for (Marker marker : listMarker) {
            marker.remove();
        }
    }

    /**
     * @return true if Google Maps is used instead of the Viettel map
     */
    public boolean getIsUsingGoogleMap() {
        return isUsingGoogleMap;
    }

    public void clearOneMarker(double lat, double lng) {
        // Uses exact LatLng equality, so a coordinate that differs even slightly matches nothing.
        // Every tracked marker at that position is removed, and none is dropped from listMarker.
        LatLng latLng = new LatLng(lat, lng);
        for (Marker marker : listMarker) {
            if (latLng.equals(marker.getPosition())) {
                marker.remove();
            }
        }
    }

    /**
     * Google only: draws the marker and tracks it in listMarker.
     */
    public Marker addMarkerIntoList(double lat, double lng, int idResource) {
        Marker m = drawOneMarkerGoogleMap(lat, lng, idResource);
        listMarker.add(m);
        return m;
    }

    /**
     * Registers what the info window adapter will call when this marker's popup opens. The first
     * registration for a marker id wins, later ones are ignored, and on the MapView path hash is
     * null so nothing happens. The marker object must be a Google Marker, because of the cast.
     */
    public void setMarkerOnClickListener(Object marker, OnEventMapControlListener listener, int action, Object data) {
        // Chi them listener khi marker chua co
        if (hash != null) {
            Marker gMarker = (Marker) marker;
            ListenerFromView listenerFromView = hash.get(gMarker.getId());
            if (listenerFromView == null) {
                listenerFromView = new ListenerFromView();
                listenerFromView.action = action;
                listenerFromView.data = data;
                listenerFromView.listener = listener;
                hash.put(gMarker.getId(), listenerFromView);
            }
        }
    }

    /**
     * Closes the open popup and forgets it, so the next onMarkerClick treats any marker as new.
     */
    public void clearPopUp() {
        if (lastOpenedMarker != null) {
            lastOpenedMarker.hideInfoWindow();
            lastOpenedMarker = null;
        }
    }

    /**
     * Set up listener cho thang google map
     *
     * @param infoWindowElemView view cua popup
     * @param listener           dung de xu ly logic tren map
     * @param listenerKey        key dung de dinh danh
     * @return listener xu ly su kien click tren popup
     */
    public OnInfoWindowElemTouchListener createWindowInfoListener(View infoWindowElemView, final OnEventMapControlListener listener, final int listenerKey) {
        // The returned listener calls onEventMap with listenerKey, the touched view and the
        // marker, and only logs when either the listener or the marker is null.
        MyLog.d("[MapLog]", "Set up listener.");
        return new OnInfoWindowElemTouchListener(infoWindowElemView) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                MyLog.d("[MapLog]", "Nhan su kien click popup map.");
                if (listener != null && marker != null) {
                    listener.onEventMap(listenerKey, v, marker);
                } else {
                    MyLog.d("[MapLog]", "Click tren popup marker nhung listener hoac marker bi null");
                }
            }
        };
    }

    /**
     * Turns tap handling on or off for the active backend. With it off, taps no longer move the
     * flag; turning it on registers this view again. On Google it needs onMapReady to have run.
     */
    public void setMapEvent(boolean isOnEnable) {
        if (!isOnEnable) {
            if (isUsingGoogleMap) {
                googleMap.setOnMapClickListener(null);
            } else {
                mapView.setMapEventListener(null);
            }
        } else {
            if (isUsingGoogleMap) {
                googleMap.setOnMapClickListener(this);
            } else {
                mapView.setMapEventListener(this);
            }
        }
    }

    /**
     * One popup registration: getInfoWindow passes action, the previous popup view and data to
     * listener.onEventMap and shows the view it returns.
     */
    class ListenerFromView {
        OnEventMapControlListener listener;
        BaseFragment view;
        int action;
        Object data;
    }

    /**
     * Forwards the host's lifecycle to the shared fragment; only on the Google path and once a
     * fragment has been found.
     */
    public void onResume() {
        if (isUsingGoogleMap && mapFragment != null) {
            mapFragment.onResume();
        }
    }

    /**
     * Removes the shared fragment through an asynchronous transaction. repaint runs pending
     * transactions right after this so the removal finishes before setup runs again.
     */
    public void onDestroy() {
        if (isUsingGoogleMap && mapFragment != null) {
            FragmentManager fm = con.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mapFragment);
            ft.commit();
        }
    }

    public void onLowMemory() {
        if (isUsingGoogleMap && mapFragment != null) {
            mapFragment.onLowMemory();
        }
    }

    public void onPause() {
        if (isUsingGoogleMap && mapFragment != null) {
            mapFragment.onPause();
        }
    }
}
