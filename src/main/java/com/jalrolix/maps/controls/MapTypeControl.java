/*
 * Shows a single image button in the top-right corner that switches the attached map between map
 * types 0 and 1. The button's icon is a drawable whose name ends in the type number. Each
 * constructor runs createControl, which builds the button with the default type's icon. Clicks do
 * nothing until the inherited mMapView is set. updateControl redraws the icon from the map's
 * current type, and destroyControl detaches the map and drops the button.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;

public class MapTypeControl extends BaseControl {
	private ImageButton	btnMapType;

	public MapTypeControl(Context context) {
		super(context);
		createControl(context);
	}

	public MapTypeControl(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		createControl(context);
	}

	public MapTypeControl(Context context, AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);
		createControl(context);
	}

	@Override
	public void setEnabled(boolean paramBoolean) {
		// Only the inner button is enabled or disabled. The null check covers calls made after
		// destroyControl has cleared the button.
		if (this.btnMapType != null)
			this.btnMapType.setEnabled(paramBoolean);
	}

	@Override
	protected void createControl(Context paramContext) {
		this.setGravity(Gravity.TOP | Gravity.RIGHT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(5, 5, 5, 0);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);

		this.btnMapType = new ImageButton(paramContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.btnMapType.setLayoutParams(params);
		this.btnMapType.setPadding(10, 5, 10, 12);
		this.btnMapType.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The icon starts from the default type because no map is attached yet to report its real
		// type.
		updateImageIcon(MapConfig.MAP_TYPE_DEFAULT);

		this.btnMapType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// changeMapType dereferences mMapView, so clicks made before a map is attached, or
				// after destroyControl, are ignored.
				if (mMapView != null) {
					changeMapType();
				}
			}
		});
		this.addView(btnMapType, params);
	}

	@Override
	public void destroyControl() {
		this.mMapView = null;
		this.removeAllViews();
		this.btnMapType = null;
	}

	@Override
	public void updateControl() {
		if (this.mMapView != null) {
			int type = this.mMapView.getMapType();
			updateImageIcon(type);
		}
	}

	private void changeMapType() {
		// Toggle between the two map types.
		int newType = (this.mMapView.getMapType() + 1) % 2;
		// Worked example: the current type 1 gives (1 + 1) % 2 = 0, and type 0 gives 1, so the two
		// types alternate on each click.
		updateImageIcon(newType);
		this.mMapView.setMapType(newType);

	}

	private void updateImageIcon(int type) {
		// For example, type 1 gives the resource name "vtmap_ic_btn_layer_1", which AppInfo
		// resolves to a drawable id by name.
		String iconName = "vtmap_ic_btn_layer_" + type;
		int resId = AppInfo.getDrawableResourceID(iconName);
		// This line needs a built button, so it must only be called after createControl has
		// created it and before destroyControl clears it.
		btnMapType.setImageResource(resId);
	}

	@Override
	public int getControlType() {
		return BaseControl.TYPE_CONTROL_MAPTYPE;
	}

}
