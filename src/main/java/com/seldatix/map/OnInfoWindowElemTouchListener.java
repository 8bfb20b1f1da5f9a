package com.seldatix.map;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Bắt chạm trên một view trong InfoWindow của bản đồ Google: nhấc tay trong view là một lần bấm.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View view;
	private Marker marker;

	public OnInfoWindowElemTouchListener(View view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
				&& event.getX() <= view.getWidth() && event.getY() <= view.getHeight()) {
			onClickConfirmed(view, marker);
			return true;
		}
		return false;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
