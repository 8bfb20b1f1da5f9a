/*
 * Tracks the device location and shows it on a map as a single marker, behind an on-screen button
 * that recenters the map. enableGPS registers this control as listener on every provider of the
 * system LocationManager and replays the most accurate cached fix through onLocationChanged. The
 * first fix recenters the map, and later fixes only update the marker and refresh when it is in
 * view. The marker lives in a GPSLocationLayer created and added to the map on first use.
 * disableGPS unregisters and clears the layer, and destroyControl must run to release the
 * listener.
 */
package com.jalrolix.maps.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;

public class GPSControl extends BaseControl implements LocationListener
{
	/**
	 * Passed to requestLocationUpdates as minimum time in milliseconds and distance in meters;
	 * being non-final statics, changes apply at the next enableGPS.
	 */
	public static long MIN_TIME_GPS_UPDATE							= 15000;	// ms
	public static long MIN_DISTANCE_GPS_UPDATE						= 10;		// m
	
	private ImageButton btnGPS;
	private LocationManager mLocationManager = null;
	/**
	 * Provider name to last known enabled state, filled by enableGPS, updated by the provider
	 * callbacks and emptied by disableGPS.
	 */
	private HashMap<String, Boolean> mapEnabledProviders = new HashMap<String, Boolean>();
	/**
	 * Latest fix; stays null until the first non-null location arrives.
	 */
	private Location mCurrentLocation = null;
	
	public GPSControl(Context context) 
	{
		super(context);
		this.createControl(context);
	}

	public GPSControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.createControl(context);		
	}

	public GPSControl(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.createControl(context);
	}
	
	@Override
	public int getControlType() {
		return BaseControl.TYPE_CONTROL_GPS;
	}

	@Override
	protected void createControl(Context context) 
	{
		// The system service comes from AppInfo's application context, not from the context passed
		// to the constructor.
		mLocationManager = (LocationManager)AppInfo.appContext.getSystemService(Context.LOCATION_SERVICE);
		
		this.setGravity(Gravity.TOP | Gravity.LEFT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(5, 5, 5, 0);
				
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lps);		
				
		// create control button
		btnGPS = new ImageButton(context);		
		
		lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);		
		btnGPS.setLayoutParams(lps);
		
		// add controls
		btnGPS.setPadding(10, 5, 10, 12);
		btnGPS.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnGPS.setImageResource(AppInfo.getDrawableResourceID("vtmap_ic_btn_gps"));
		btnGPS.setBackgroundResource(AppInfo.getDrawableResourceID("vtmap_gps_button"));
		btnGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Clicks do nothing until a map has been attached with setMapView.
				if (mMapView != null)
				{					
					gotoMyLocation();
				}
			}});						
		this.addView(btnGPS, lps);		
	}

	@Override
	public void updateControl() 
	{
		
	}

	@Override
	public void destroyControl() 
	{
		// remove listener
		disableGPS(false);
				
		this.removeAllViews();
		mMapView = null;
		mCurrentLocation = null;
		btnGPS = null;
		mLocationManager = null;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the button's state changes; the layout itself keeps its own enabled state.
		if (btnGPS != null)
		{
			btnGPS.setEnabled(enabled);
		}
	}	
	
	/**
	 * Returns true if any provider was last reported enabled; with an empty map, before enableGPS
	 * or after disableGPS, it returns false.
	 */
	public boolean canGetLocation()
	{	
		for(String key : mapEnabledProviders.keySet())
		{
			Boolean enabled = mapEnabledProviders.get(key);
			if (enabled != null && enabled)
			{
				return true;
			}
		}		
		return false;
	}
	
	public boolean enableGPS()
	{
		// Clearing first removes any earlier registration and stale flags, so repeated calls do
		// not stack listeners.
		disableGPS();
		if (mLocationManager == null)
		{
			return false;
		}
		
		List<String> providers = mLocationManager.getAllProviders();
		if (providers == null)
		{
			return false;
		}
		
		Location bestLocation = null;
		for (String provider : providers) 
		{
			// Updates are requested from every provider, disabled ones included, and
			// onProviderEnabled flips the flag if one turns on later.
			mapEnabledProviders.put(provider, mLocationManager.isProviderEnabled(provider));
			mLocationManager.requestLocationUpdates(provider, MIN_TIME_GPS_UPDATE, MIN_DISTANCE_GPS_UPDATE, this);
			Location location = mLocationManager.getLastKnownLocation(provider);
			// Keeps the cached fix with the smallest accuracy radius, e.g. 12 m wins over 30 m.
			if (location != null && (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy() )) 
			{
				bestLocation = location;
			}
		}				

		if (bestLocation != null)
		{
			// Routing the cached fix through the listener triggers the first-fix recenter right
			// away.
			this.onLocationChanged(bestLocation);
		}
		
		// The result reflects provider flags only, not whether any fix was found.
		return canGetLocation();
	}
	
	public void disableGPS()
	{
		disableGPS(true);
	}
	
	public void disableGPS(boolean refreshMap)
	{
		if (mLocationManager != null)
		{
			mLocationManager.removeUpdates(GPSControl.this);
		}
		mapEnabledProviders.clear();
		
		// Hide location my layer
		if (gpsLocationLayer != null)
		{
			// Empties the layer so the marker disappears; the layer stays on the map and is reused
			// on the next fix.
			gpsLocationLayer.clear();	
		}
		
		if (refreshMap == true && mMapView != null)
		{
			mMapView.refresh();
		}
	}	
	
	public LatLng getMyLocation()
	{
		if (mCurrentLocation == null)
		{
			return null;
		}
		
		// Builds a fresh LatLng each call, truncated to six decimals.
		return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());		
	}
	
	public void gotoMyLocation()
	{
		if (mCurrentLocation == null)
		{
			// The string resource is looked up by name, with the literal text as fallback.
			String msg = AppInfo.getStringFromResource("vtmap_gpssetting_no_location_message", "No GPS Location");
			Toast.makeText(AppInfo.appContext, msg, Toast.LENGTH_LONG).show();
			return;
		}
		
		
		// Updating the marker before moving makes the recentered map draw it at the new position.
		updateGPSLocationObject();
		
		if (mMapView != null)
		{
			mMapView.moveTo(this.getMyLocation());			
		}
	}
	
	public void updateMyLocation()
	{
		if (mMapView == null)
		{			
			return;
		}
		
		LatLng myLocation = getMyLocation();
		if (myLocation == null)
		{
			return;
		}
				
		updateGPSLocationObject();
		
		// Refreshes only when the fix lies inside the visible boundary; off-screen fixes update
		// the marker without a redraw.
		LatLngBounds viewBoundary = mMapView.getProjection().getViewBoundary();
		if (viewBoundary.contains(myLocation))
		{
			mMapView.refresh();
		}
	}
	
	/**
	 * Created lazily on the first marker update and added to the map once.
	 */
	private GPSLocationLayer gpsLocationLayer = null;
	
	private GPSLocation updateGPSLocationObject()
	{
		if (mMapView == null)
		{
			return null;
		}
				
		if (gpsLocationLayer == null)
		{
			gpsLocationLayer = new GPSLocationLayer();
			mMapView.addLayer(gpsLocationLayer);
		}
				
		GPSLocation location;
		// The layer holds a single marker: index 0 is reused and given the new Location rather
		// than adding another object.
		if (gpsLocationLayer.getMapObjectTotal() > 0)
		{
			location = gpsLocationLayer.getMapObject(0);
			location.setLocation(mCurrentLocation);
		}
		else
		{
			location = new GPSLocation(mCurrentLocation);
			gpsLocationLayer.add(location);
		}
		
		return location;
	}	
	
	public void showGPSSettingsAlert()
	{
        // The dialog is built from the view's context, while the settings screen is started from
        // the application context.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
 
        alertDialog.setTitle(AppInfo.getStringFromResource("vtmap_gpssetting_alert_title", "GPS Setting"));        
        alertDialog.setMessage(AppInfo.getStringFromResource("vtmap_gpssetting_alert_message", "GPS is not enabled. Do you want to go to settings menu?"));
 
        alertDialog.setPositiveButton(AppInfo.getStringFromResource("vtmap_gpssetting_alert_button_setting", "Setting"), new DialogInterface.OnClickListener() 
        {        	
            public void onClick(DialogInterface dialog,int which) {
            	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            	AppInfo.appContext.startActivity(intent);
            }
        });
         
        alertDialog.setNegativeButton(AppInfo.getStringFromResource("vtmap_gpssetting_alert_button_cancel", "Cancel"), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.cancel();
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// Captured before the assignment so only the first fix recenters the map.
		boolean zoomToLocation = mCurrentLocation == null;
		
		if (location != null)
		{
			mCurrentLocation = location;
		}
		
		// A null location keeps the previous fix; if there is none, nothing happens.
		if (zoomToLocation && mCurrentLocation != null)
		{
			gotoMyLocation();
		}
		else if (location != null)
		{
			updateMyLocation();
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		mapEnabledProviders.put(provider, false);		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		mapEnabledProviders.put(provider, true);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}	
	
	// MARK: - Location MapObject
	public class GPSLocationLayer extends MapLayer<GPSLocation>
	{
		
	}
	
	public class GPSLocation extends MapObject
	{
		/**
		 * Holds the Location object it is given, so replacing it is done through setLocation.
		 */
		private Location mLocation = null;		
		private Bitmap mLocationIcon = null;
		private Bitmap mDirectionArrowIcon = null;
		private final Paint mCirclePaint = new Paint();
		private final Paint mIconPaint = new Paint();
	    private final Matrix mMatrixCanvas = new Matrix();
	    private final Matrix matrixRotation = new Matrix();
	    private final float[] mMatrixValues = new float[9];
		
		public GPSLocation()
		{
			super();
			initResource();
		}
		
		public GPSLocation(Location loc)
		{
			super();
			mLocation = loc;
			initResource();
		}
		
		@Override
		public void destroy() 
		{
			
			mLocation = null;
			// Bitmaps from initResource are recycled, and with mLocation null, draw returns at
			// once afterwards.
			if (mLocationIcon != null)
			{
				mLocationIcon.recycle();
				mLocationIcon = null;
			}
			if (mDirectionArrowIcon != null)
			{
				mDirectionArrowIcon.recycle();
				mDirectionArrowIcon = null;
			}
			mLocationIcon = null;
			
			super.destroy();
		}	
		
		public Location getLocation()
		{
			return mLocation;
		}

		public void setLocation(Location mLocation) 
		{
			this.mLocation = mLocation;
		}

		public LatLng getPosition()
		{
			if (mLocation == null)
			{
				return null;
			}
			
			return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds boundary) 
		{			
			if (mLocation == null)
			{
				return;
			}
			
			LatLng location = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			// Skips drawing when the fix lies outside the boundary passed in for this frame.
			if (!boundary.contains(location))
			{
				return;
			}
			
			Point pt = projection.toViewPixel(location);
			
			// draw accuracy circle
			float radius = ((float)projection.metersToEquatorPixels(mLocation.hasAccuracy() ? mLocation.getAccuracy() : 0)) * mapView.getScaleMap();
			if (radius > 0)
			{
				// The alpha of 0 here is overwritten just below: the same colour is filled at
				// alpha 50, then outlined at alpha 150.
				mCirclePaint.setARGB(0, 100, 100, 255);
				mCirclePaint.setAntiAlias(true);
								
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pt.x, pt.y, radius, mCirclePaint);
				
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(pt.x, pt.y, radius, mCirclePaint);
			}
			
			// draw icon
			if (mLocation.hasBearing())
			{				
				if (mDirectionArrowIcon != null)
				{
					// Pivot at the arrow's centre; the int division happens before the float
					// subtraction, so a 31-pixel width gives 15 - 0.5 = 14.5.
					float px = (mDirectionArrowIcon.getWidth() / 2) - 0.5f;
			        float py = (mDirectionArrowIcon.getHeight() / 2) - 0.5f;
			        
			        canvas.getMatrix(mMatrixCanvas);
			        // Indices 0 and 4 are the canvas's x and y scale; dividing by them keeps the
			        // arrow at bitmap size whatever the canvas zoom.
			        mMatrixCanvas.getValues(mMatrixValues);
			        
			        // Rotate about the centre, move the centre to the origin, undo the canvas
			        // scale, then place it at the fix's pixel.
			        matrixRotation.setRotate(mLocation.getBearing(), px, py);
			        matrixRotation.postTranslate(-px, -py);
			        matrixRotation.postScale(1/mMatrixValues[0], 1/mMatrixValues[4]);
			        matrixRotation.postTranslate(pt.x, pt.y);
			        canvas.drawBitmap(mDirectionArrowIcon, matrixRotation, null);
				}
			}
			else if (mLocationIcon != null)	
			{
				canvas.drawBitmap(mLocationIcon, pt.x - (mLocationIcon.getWidth() / 2), pt.y - (mLocationIcon.getHeight() / 2), mIconPaint);
			}
		}		
		
		private void initResource()
		{
			mLocationIcon = BitmapUtils.getBitmap("vtmap_ic_location_point");
			mDirectionArrowIcon = BitmapUtils.getBitmap("vtmap_ic_location_direction");
		}

		@Override
		public boolean pointInObject(Point pt, LatLng changedLocation) 
		{	
			// The marker never reports a hit, so taps on it are not picked up as selecting it.
			return false;
		}
	}
}
