/*
 * Builds a transparent control, aligned bottom-right, that holds a vertical pair of "+" and "-"
 * buttons. Their clicks call zoomIn or zoomOut on the attached map view. updateControl enables
 * each button only while the map's current zoom lies strictly inside its limits. destroyControl
 * drops the map reference, the child views and both button fields. The enable setters and click
 * handlers check for null first, so calls made before createControl or after destroyControl do
 * nothing.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Hai nút phóng to / thu nhỏ bản đồ. MapView bật tắt từng nút theo giới hạn mức zoom.
 */
public class ZoomControl extends BaseControl {
	private Button btnZoomIn;
	private Button btnZoomOut;

	public ZoomControl(Context context) {
		super(context);
	}

	@Override
	protected void createControl(Context context) {
		this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(5, 5, 5, 5);
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
		btnZoomIn = new Button(context);
		btnZoomIn.setText("+");
		btnZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMapView != null) {
					mMapView.zoomIn();
				}
			}
		});
		btnZoomOut = new Button(context);
		btnZoomOut.setText("-");
		btnZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMapView != null) {
					mMapView.zoomOut();
				}
			}
		});
		buttons.addView(btnZoomIn);
		buttons.addView(btnZoomOut);
		this.addView(buttons);
	}

	public void setZoomInEnabled(boolean enabled) {
		if (btnZoomIn != null)
			btnZoomIn.setEnabled(enabled);
	}

	public void setZoomOutEnabled(boolean enabled) {
		if (btnZoomOut != null)
			btnZoomOut.setEnabled(enabled);
	}

	@Override
	public int getControlType() {
		return BaseControl.TYPE_CONTROL_ZOOM;
	}

	@Override
	public void updateControl() {
		if (mMapView != null) {
			// Example: zoom 18 with a maximum of 18 disables "+", and zoom 5 with a minimum of 5
			// disables "-"; between the limits both stay enabled.
			setZoomInEnabled(mMapView.getZoom() < mMapView.getZoomMax());
			setZoomOutEnabled(mMapView.getZoom() > mMapView.getZoomMin());
		}
	}

	@Override
	public void destroyControl() {
		this.mMapView = null;
		this.removeAllViews();
		btnZoomIn = null;
		btnZoomOut = null;
	}
}
