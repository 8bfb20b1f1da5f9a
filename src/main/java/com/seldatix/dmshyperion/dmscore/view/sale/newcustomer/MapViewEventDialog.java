/*
 * Shows a non-cancelable map dialog where the user picks a customer location by tapping the map,
 * on either a Google map or a MapView, chosen once from a global setting. The constructor builds
 * the chosen map inside rlMap and then inflates the header buttons into the same container.
 * onCreate adds the own-position button for the MapView case and draws the user's GPS marker. Taps
 * go through onSingleTap or onMapClick into showLocationFlag, which stores the point, moves the
 * flag marker and switches the header panels. OK or btHuy report a two-element coordinate array
 * through setEventFromAlert and close the dialog.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.newcustomer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.view.main.AbstractAlertDialog;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.map.MapWrapperLayout;
import com.seldatix.map.OfflineMapManager;
import com.seldatix.map.OverlayViewLayer;
import com.seldatix.map.OverlayViewOptions;
import com.seldatix.map.view.MarkerMapView;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.ZoomControl;

public class MapViewEventDialog
  extends AbstractAlertDialog
  implements MapView.MapEventListener, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback
{
  GoogleMap googleMap;
  private volatile MapFragment mapFragment;
  private Marker markerGoogle;
  private Marker flagMarker;
  /**
   * Set once in the constructor; every later method branches on it, so only the fields of the
   * chosen backend are ever initialised.
   */
  private boolean isUsingGoogleMap = false;
  OverlayViewOptions optsMyPos;
  private MarkerMapView markerCustomer;
  private OverlayViewLayer markerCustomerLayer;
  /**
   * The last picked customer point; -1 stays until a tap or showLocationFlag call, so pressing OK
   * without picking reports {-1, -1}, the same as btHuy.
   */
  double cusLat = -1.0D;
  double cusLng = -1.0D;
  /**
   * Action code passed to setEventFromAlert for every result this dialog reports, both from the
   * buttons and from onTouch.
   */
  private final int ACTION_CLOSE_MAP_DIALOG;
  private MapView mapView;
  private OverlayViewOptions markerCustomerOpts;
  private MarkerMapView makerMyLocation;
  private RelativeLayout rlMap;
  View viewHeader;
  private View llViewInfo;
  private View llEditInfo;
  private Button btUseMyPosition;
  private Button btOK;
  private Button btHuy;
  
  public MapViewEventDialog(Context context, BaseFragment parentView, CharSequence title, int actionCloseMapView)
  {
    super(context, parentView, title);
    // The dialog width is the screen value from getDPIScreen minus 50.
    View viewLayout = setViewLayout(R.layout.layout_map_view_event_dialog, GlobalUtil.getInstance().getDPIScreen() - 50);
    

    setCancelable(false);
    setCanceledOnTouchOutside(false);
    

    this.ACTION_CLOSE_MAP_DIALOG = actionCloseMapView;
    
    this.rlMap = ((RelativeLayout)viewLayout.findViewById(R.id.rlMap));
    // The Google map is used only when the global map type setting equals 2; any other value
    // selects the MapView.
    if (GlobalInfo.getInstance().getMapTypeIsUse() == 2L) {
      this.isUsingGoogleMap = true;
    }
    if (this.isUsingGoogleMap) {
      initGoogleMap();
    } else {
      initVTMap();
    }
    LayoutInflater inflater = (LayoutInflater)this.parent.getSystemService(
      "layout_inflater");
    
    // Inflated into rlMap after the map was added, so the header is a later child of that
    // container.
    this.viewHeader = inflater.inflate(R.layout.layout_map_header_view_event_dialog, this.rlMap);
    
    this.llViewInfo = this.viewHeader.findViewById(R.id.llInfoView);
    this.llEditInfo = this.viewHeader.findViewById(R.id.llInfoEdit);
    
    this.btUseMyPosition = ((Button)this.viewHeader.findViewById(R.id.btUseMyPosition));
    this.btUseMyPosition.setOnClickListener(this);
    
    this.btOK = ((Button)this.viewHeader.findViewById(R.id.btOK));
    this.btOK.setOnClickListener(this);
    
    this.btHuy = ((Button)this.viewHeader.findViewById(R.id.btHuy));
    this.btHuy.setOnClickListener(this);
  }
  
  private void initVTMap()
  {
    this.mapView = new MapView(this.parent);
    this.mapView.setMapKey(GlobalInfo.getVIETTEL_MAP_KEY());
    this.mapView.setZoomControlEnabled(true);
    this.mapView.setMapTypeControlEnabled(false);
    this.mapView.setMapEventListener(this);
    
    this.rlMap.addView(this.mapView);
    
    this.markerCustomerOpts = new OverlayViewOptions();
    // The customer flag starts GONE and only becomes visible once showLocationFlag receives a
    // point with both coordinates above zero.
    this.markerCustomer = new MarkerMapView(this.parent, R.drawable.icon_flag);
    this.markerCustomer.setVisibility(View.GONE);
    this.markerCustomerOpts.drawMode(2);
    this.markerCustomerLayer = new OverlayViewLayer();
    this.mapView.addLayer(this.markerCustomerLayer);
    this.markerCustomerLayer.addItemObj(this.markerCustomer, this.markerCustomerOpts);
    

    // move the map's own zoom control into the dialog's map container
    ZoomControl zoomControl = (ZoomControl)this.mapView.getControl(BaseControl.TYPE_CONTROL_ZOOM);
    if (zoomControl != null)
    {
      this.mapView.removeView(zoomControl);
      
      // MATCH_PARENT in both directions, with gravity 83 (bottom plus left), places the zoom
      // buttons in the lower-left corner of the container.
      zoomControl.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      zoomControl.setGravity(83);
      this.rlMap.addView(zoomControl);
    }
  }
  
  private void initGoogleMap()
  {
    MapWrapperLayout mapWrapperLayout = new MapWrapperLayout(this.parent);
    mapWrapperLayout.setBackgroundColor(Color.rgb(237, 234, 226));
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
    mapWrapperLayout.setLayoutParams(lp);
    
    LayoutInflater inflater = (LayoutInflater)this.parent.getSystemService("layout_inflater");
    
    View child = inflater.inflate(R.layout.layout_map_view, mapWrapperLayout);
    
    RelativeLayout rlRoot = (RelativeLayout)child.findViewById(R.id.RelativeLayout1);
    

    // Looks the fragment up by id through the activity's fragment manager, after layout_map_view
    // has been inflated into the wrapper.
    this.mapFragment = ((MapFragment)this.parent.getFragmentManager().findFragmentById(R.id.ggMap));
    

    this.rlMap.addView(mapWrapperLayout);
    
    this.googleMap.setMapType(1);
    
    this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    this.googleMap.setMyLocationEnabled(false);
    
    // The camera opens on the stored GPS fix at zoom 17 whether or not that fix is valid.
    double curLat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
    double curLng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
    
    CameraPosition cameraPosition = new CameraPosition.Builder().target(
      new LatLng(curLat, curLng)).zoom(17.0F).build();
    this.googleMap.animateCamera(
      CameraUpdateFactory.newCameraPosition(cameraPosition));
    
    this.googleMap.setOnMapClickListener(this);
    

    // Needs mapFragment to be set already, because initZoomControl reads the fragment's view.
    initZoomControl();
    
    initMyPositionControl();
    

    new OfflineMapManager(this.googleMap, this.parent, rlRoot);
  }
  
  private void initMyPositionControl()
  {
    LinearLayout llControl = new LinearLayout(this.parent);
    // MATCH_PARENT with gravity 85 (bottom plus right) and a 5dp margin keeps the button in the
    // lower-right corner; orientation 1 is vertical.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    
    params.setMargins(0, 0, GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
    llControl.setLayoutParams(params);
    llControl.setGravity(85);
    llControl.setOrientation(1);
    
    ImageView imgMyPos = new ImageView(this.parent);
    imgMyPos.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    imgMyPos.setPadding(GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
    imgMyPos.setImageResource(R.drawable.icon_location_2);
    imgMyPos.setBackgroundResource(R.drawable.custom_button_with_border);
    imgMyPos.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MapViewEventDialog.this.moveToCenterMyPosition();
      }
    });
    llControl.addView(imgMyPos);
    


    this.rlMap.addView(llControl);
  }
  
  public void initZoomControl()
  {
    // the Google map's zoom buttons view has id 1; place it at the bottom left
    View zoomControls = this.mapFragment.getView().findViewById(1);
    // Only RelativeLayout params can take the alignment rules, so any other layout leaves the zoom
    // buttons where they are.
    if ((zoomControls != null) && ((zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams)))
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)zoomControls.getLayoutParams();
      
      // Rule 12 aligns to the parent's bottom and rule 9 to its left.
      params.addRule(12);
      params.addRule(9);
      
      // Unit 1 is dip, so 10dp becomes pixels for the screen, e.g. 20 px at density 2.0; the same
      // value is used for all four margins.
      int marginRight = (int)TypedValue.applyDimension(1, 
        10.0F, 
        this.parent.getResources().getDisplayMetrics());
      
      params.setMargins(marginRight, marginRight, marginRight, marginRight);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // For the Google map the position button was already added in initGoogleMap, so only the
    // marker is drawn here.
    if (this.isUsingGoogleMap)
    {
      drawMyLocation();
      return;
    }
    // Same button as initMyPositionControl, but in a horizontal layout and built after the dialog
    // is created; it is added after the header, so it is the last child of rlMap.
    LinearLayout llControl = new LinearLayout(this.mapView.getContext());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    
    params.setMargins(0, 0, GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
    llControl.setLayoutParams(params);
    llControl.setGravity(85);
    llControl.setOrientation(0);
    
    ImageView imgMyPos = new ImageView(this.parent);
    imgMyPos.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    imgMyPos.setPadding(GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(5));
    imgMyPos.setImageResource(R.drawable.icon_location_2);
    imgMyPos.setBackgroundResource(R.drawable.custom_button_with_border);
    imgMyPos.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MapViewEventDialog.this.moveToCenterMyPosition();
      }
    });
    llControl.addView(imgMyPos);
    


    this.rlMap.addView(llControl);
    
    drawMyLocation();
  }
  
  public void onShow(DialogInterface arg0)
  {
    super.onShow(arg0);
    if (this.isUsingGoogleMap)
    {
      // A dim amount of 0 leaves the screen behind the dialog undimmed while the Google map is
      // shown.
      WindowManager.LayoutParams windowParams = getWindow().getAttributes();
      windowParams.dimAmount = 0.0F;
      getWindow().setAttributes(windowParams);
    }
  }
  
  /**
   * Reads the stored GPS fix on each call, so calling it again after a new fix moves the marker
   * and not only draws it.
   */
  private void drawMyLocation()
  {
    double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
    double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
    if (this.isUsingGoogleMap)
    {
      if (this.markerGoogle == null)
      {
        // Created once and reused later; anchor 0.5, 0.5 centres the icon on the point.
        this.markerGoogle = this.googleMap.addMarker(new MarkerOptions()
          .position(new LatLng(lat, lng))
          .icon(
          BitmapDescriptorFactory.fromResource(R.drawable.icon_location)));
        
        this.markerGoogle.setAnchor(0.5F, 0.5F);
        // A fix counts as valid only when both values are above zero, e.g. 10.77 and 106.70 show
        // the marker, while the default -1 hides it.
        if ((lat > 0.0D) && (lng > 0.0D)) {
          this.markerGoogle.setVisible(true);
        } else {
          this.markerGoogle.setVisible(false);
        }
      }
      else
      {
        this.markerGoogle.setPosition(new LatLng(lat, lng));
        if ((lat > 0.0D) && (lng > 0.0D)) {
          this.markerGoogle.setVisible(true);
        } else {
          this.markerGoogle.setVisible(false);
        }
      }
    }
    else
    {
      com.jalrolix.maps.base.LatLng mapPoint = new com.jalrolix.maps.base.LatLng(lat, lng);
      // The MapView branch also recentres the map on every call, while the Google branch only
      // moves the marker.
      this.mapView.moveTo(mapPoint);
      if (this.makerMyLocation == null)
      {
        this.makerMyLocation = new MarkerMapView(this.parent, R.drawable.icon_location);
        
        this.optsMyPos = new OverlayViewOptions();
        this.optsMyPos.position(mapPoint);
        this.optsMyPos.drawMode(1);
        OverlayViewLayer myPositionLayer = new OverlayViewLayer();
        this.mapView.addLayer(myPositionLayer);
        myPositionLayer.addItemObj(this.makerMyLocation, this.optsMyPos);
      }
      // Runs on the first call too; on later calls it is the step that moves the existing marker
      // to the new fix.
      if (this.optsMyPos != null) {
        this.optsMyPos.position(mapPoint);
      }
      if (this.makerMyLocation != null) {
        if ((lat > 0.0D) && (lng > 0.0D)) {
          this.makerMyLocation.setVisibility(View.VISIBLE);
        } else {
          this.makerMyLocation.setVisibility(View.INVISIBLE);
        }
      }
      this.mapView.invalidate();
    }
  }
  
  public boolean onTouch(View v, MotionEvent e)
  {
    boolean isClickInsideAlert = super.onTouch(v, e);
    // The close action is reported with the touched view and no coordinates whenever the base
    // handler returns true.
    if (isClickInsideAlert) {
      setEventFromAlert(this.ACTION_CLOSE_MAP_DIALOG, v, null);
    }
    return isClickInsideAlert;
  }
  
  /**
   * Returning false here and in onLongTap means double and long taps never place a flag.
   */
  public boolean onDoubleTap(com.jalrolix.maps.base.LatLng latlng, Point point)
  {
    return false;
  }
  
  public boolean onLongTap(com.jalrolix.maps.base.LatLng latlng, Point point)
  {
    return false;
  }
  
  /**
   * A single tap always places an editable flag and returns true.
   */
  public boolean onSingleTap(com.jalrolix.maps.base.LatLng latlg, Point point)
  {
    showLocationFlag(latlg.getLatitude(), latlg.getLongitude(), false);
    return true;
  }
  
  /**
   * Pass isReadOnly as true to show a fixed location: the header switches to the view panel and
   * the map stops listening for taps, so the flag cannot be moved until this is called again with
   * false.
   */
  public void showLocationFlag(double lat, double lng, boolean isReadOnly)
  {
    this.cusLat = lat;
    this.cusLng = lng;
    hideHeaderPosition(isReadOnly);
    if (this.isUsingGoogleMap)
    {
      if (this.flagMarker == null)
      {
        this.flagMarker = this.googleMap.addMarker(new MarkerOptions()
          .position(new LatLng(lat, lng))
          .icon(
          BitmapDescriptorFactory.fromResource(R.drawable.icon_flag)));
        
        // Anchor 0, 1 puts the bottom-left corner of the flag icon on the point.
        this.flagMarker.setAnchor(0.0F, 1.0F);
        if ((lat > 0.0D) && (lng > 0.0D)) {
          this.flagMarker.setVisible(true);
        } else {
          this.flagMarker.setVisible(false);
        }
      }
      else if ((lat > 0.0D) && (lng > 0.0D))
      {
        this.flagMarker.setPosition(new LatLng(lat, lng));
        this.flagMarker.setVisible(true);
      }
      else
      {
        this.flagMarker.setVisible(false);
      }
      if (isReadOnly) {
        this.googleMap.setOnMapClickListener(null);
      } else {
        this.googleMap.setOnMapClickListener(this);
      }
    }
    else
    {
      this.markerCustomerOpts.drawMode(2);
      com.jalrolix.maps.base.LatLng latlng = new com.jalrolix.maps.base.LatLng(lat, lng);
      this.markerCustomerOpts.position(latlng);
      if ((lat > 0.0D) && (lng > 0.0D)) {
        this.markerCustomer.setVisibility(View.VISIBLE);
      } else {
        this.markerCustomer.setVisibility(View.GONE);
      }
      if (isReadOnly) {
        this.mapView.setMapEventListener(null);
      } else {
        this.mapView.setMapEventListener(this);
      }
      this.mapView.invalidate();
    }
  }
  
  public void onClick(View v)
  {
    if (v == this.btOK)
    {
      // Reports whatever point was last stored, valid or not; the receiver gets a two-element
      // array of latitude then longitude.
      double[] pointCus = { this.cusLat, this.cusLng };
      setEventFromAlert(this.ACTION_CLOSE_MAP_DIALOG, null, pointCus);
      
      dismiss();
    }
    else if (v == this.btHuy)
    {
      double[] pointCus = { -1.0D, -1.0D };
      setEventFromAlert(this.ACTION_CLOSE_MAP_DIALOG, null, pointCus);
      
      dismiss();
    }
    else if (v == this.btUseMyPosition)
    {
      double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
      double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
      // Without a valid fix this button does nothing; with one it sets the flag to the user's
      // position and centres the map there.
      if ((lat > 0.0D) && (lng > 0.0D))
      {
        showLocationFlag(lat, lng, false);
        
        moveToCenterMyPosition();
      }
    }
    else
    {
      super.onClick(v);
    }
  }
  
  /**
   * Does nothing unless both coordinates are above zero; in the Google branch it also moves and
   * shows markerGoogle, which drawMyLocation creates in onCreate.
   */
  private void moveToCenterMyPosition()
  {
    double lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
    double lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
    if ((lat > 0.0D) && (lng > 0.0D)) {
      if (this.isUsingGoogleMap)
      {
        LatLng latLngTo = new LatLng(lat, lng);
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLngTo);
        
        this.markerGoogle.setPosition(latLngTo);
        this.markerGoogle.setVisible(true);
        this.googleMap.animateCamera(center);
      }
      else
      {
        com.jalrolix.maps.base.LatLng mapPoint = new com.jalrolix.maps.base.LatLng(lat, lng);
        this.mapView.moveTo(mapPoint);
        this.mapView.invalidate();
      }
    }
  }
  
  public void onCenterChanged() {}
  
  public void onBoundChanged() {}
  
  /**
   * Google map taps follow the same path as MapView single taps.
   */
  public void onMapClick(LatLng point)
  {
    showLocationFlag(point.latitude, point.longitude, false);
  }
  
  /**
   * True shows the view panel and hides the edit panel; false does the reverse. It does nothing if
   * either panel was not found in the header.
   */
  private void hideHeaderPosition(boolean isHide)
  {
    if ((this.llViewInfo != null) && (this.llEditInfo != null)) {
      if (isHide)
      {
        this.llViewInfo.setVisibility(View.VISIBLE);
        this.llEditInfo.setVisibility(View.GONE);
      }
      else
      {
        this.llViewInfo.setVisibility(View.GONE);
        this.llEditInfo.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public void onMapLoaded() {}
  
  /**
   * Redraws the own-position marker from the latest stored GPS fix without moving the customer
   * flag.
   */
  public void updateNewGPSPosition()
  {
    drawMyLocation();
  }
}
