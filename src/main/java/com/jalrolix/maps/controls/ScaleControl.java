/*
 * Shows a distance scale at the bottom-left of the map: a text label with a ruler image below it.
 * updateControl measures how far maxWidth pixels reach to the left of the map centre, rounds that
 * down to a 1, 2 or 5 step of a power of ten, and writes the rounded value as metres or km. It
 * then stretches the ruler to the matching share of maxWidth. Each constructor computes maxWidth
 * before createControl, because the label layout depends on it.
 */
package com.jalrolix.maps.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.GeometryUtils;
import com.jalrolix.maps.util.MapConfig;

public class ScaleControl extends BaseControl {
	private ImageView	scaleRuler;
	private TextView	textLabel;
	private int			maxWidth;
	/**
	 * The widest ruler in unscaled pixels; it is multiplied by the map screen scale to get
	 * maxWidth.
	 */
	private static int	MAX_PIXEL_WIDTH	= 100;

	public ScaleControl(Context context) {
		super(context);
		// This must come before createControl, which sizes the label to maxWidth.
		maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
		createControl(context);
	}

	public ScaleControl(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
		createControl(context);
	}

	public ScaleControl(Context context, AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);
		maxWidth = (int) (MAX_PIXEL_WIDTH * AppInfo.getMapScreenScale());
		createControl(context);
	}

	@Override
	protected void createControl(Context paramContext) {
		this.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(5, 5, 5, 5);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);

		// Text label.
		this.textLabel = new TextView(paramContext);
		// The label is fixed at maxWidth wide, which is the ruler's widest size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.textLabel.setText("");
		this.textLabel.setTextColor(Color.BLACK);
		this.textLabel.setLayoutParams(params);
		this.textLabel.setTextSize(10);
		this.addView(textLabel, params);

		// Scale Ruler.
		this.scaleRuler = new ImageView(paramContext);
		// The width starts at 0, so the ruler stays hidden until updateControl sets a real width.
		params = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM);
		params.addRule(RelativeLayout.BELOW, textLabel.getId());
		this.scaleRuler.setScaleType(ImageView.ScaleType.FIT_XY);
		this.scaleRuler.setLayoutParams(params);
		this.scaleRuler.setPadding(0, (int) (AppInfo.getScreenScale() * 15), 0, 0);	// Drop down 15 dp.
		this.scaleRuler.setImageResource(AppInfo.getDrawableResourceID("vtmap_ic_ruler"));
		this.addView(scaleRuler, params);
	}

	@Override
	public void destroyControl() {
		this.mMapView = null;
		this.removeAllViews();
		this.scaleRuler = null;
		this.textLabel = null;
	}

	@Override
	public void updateControl() {
		if (mMapView == null)
			return;
		// The update is skipped while the map centre is not a valid coordinate, because the
		// distance measured from it would be meaningless.
		if (!MapConfig.isValidLatLng(mMapView.getCenter()))
			return;

		double maxDistance = getMaxDistance();
		double rulerDistance = getRulerWidth(maxDistance);

		// Update text label.
		if (rulerDistance > 1000)
		{
			// The value is cut off by integer division, so 2000 shows "2 km". Exactly 1000 takes
			// the else branch and shows "1000 m".
			this.textLabel.setText((int) (rulerDistance / 1000) + " km");
		}
		else
		{
			this.textLabel.setText((int) rulerDistance + " m");
		}

		// Update ruler width.
		double pixelWidth = maxWidth * (rulerDistance / maxDistance);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.scaleRuler.setLayoutParams(params);
		this.scaleRuler.requestLayout();
	}

	private double getMaxDistance() {
		LatLng latLon = null;
		// The point maxWidth pixels to the left of the centre, on the same row, is turned back
		// into a LatLng. Its length from the map centre is the ground distance the widest ruler
		// would span, which the label treats as metres.
		Point startPoint = new Point(this.mMapView.getMapWidth() / 2, this.mMapView.getMapHeight() / 2);
		Point endPoint = new Point(startPoint.x - maxWidth, startPoint.y);
		latLon = this.mMapView.getProjection().fromViewPixel(endPoint);
		return GeometryUtils.getLength(this.mMapView.getCenter(), latLon);
	}

	private double getRulerWidth(double maxDistance) {
		// The starting value 10 is only returned if no power of ten up to 10^101 makes uDist drop
		// below 10.
		double rulerWidth = 10;
		double uRes = 10;
		int MaxLoop = 100;	// Upper bound on the number of decades tried.

		for (int i = 0; i < MaxLoop; i++) {
			double uDist = maxDistance / uRes;

			// Worked example for maxDistance 3400: uRes 10 gives 340, uRes 100 gives 34, and uRes
			// 1000 gives 3.4, which falls in [2, 5) and yields 2000. For 7800, uRes 1000 gives 7.8
			// and yields 5000.
			if (uDist < 10) {
				if ((uDist >= 1) && (uDist < 2)) {
					rulerWidth = uRes;
				}
				else if ((uDist >= 2) && (uDist < 5)) {
					rulerWidth = uRes * 2;
				}
				else {
					// This branch covers uDist in [5, 10). It also covers uDist below 1, which can
					// only happen on the first pass, when maxDistance is under 10; that case
					// yields 50.
					rulerWidth = uRes * 5;
				}
				break;
			}
			uRes *= 10;
		}
		return rulerWidth;
	}

	@Override
	public int getControlType() {
		return BaseControl.TYPE_CONTROL_SCALE;
	}

}
