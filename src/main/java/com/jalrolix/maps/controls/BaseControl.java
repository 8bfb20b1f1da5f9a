/*
 * Base for map overlay controls built as RelativeLayouts: each constructor calls the subclass's
 * createControl to build the view tree. A control starts detached from any map until setMapView is
 * called, and subclasses report a type constant and implement update and teardown.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrolix.maps.MapView;

public abstract class BaseControl extends RelativeLayout 
{
	public static final int TYPE_CONTROL_ZOOM			= 1;
	public static final int TYPE_CONTROL_MAPTYPE		= 2;
	public static final int TYPE_CONTROL_GPS			= 3;
	public static final int TYPE_CONTROL_SCALE			= 4;
	
	/**
	 * Null until setMapView, so subclass code must check it before use.
	 */
	protected MapView mMapView = null;
	
	public BaseControl(Context context) 
	{
		super(context);
		mMapView = null;
		// createControl runs inside the superclass constructor, before any subclass field
		// initializers have run, so an implementation must not rely on them.
		this.createControl(context);
	}

	public BaseControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mMapView = null;
		this.createControl(context);		
	}

	public BaseControl(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mMapView = null;
		this.createControl(context);
	}
	
	protected abstract void createControl(Context context);
	
	public abstract int getControlType();
	
	public abstract void updateControl();
	
	public abstract void destroyControl();
	
	public void setMapView(MapView map)
	{
		mMapView = map;
	}
	
	public final MapView getMapView()
	{
		return mMapView;
	}
}
