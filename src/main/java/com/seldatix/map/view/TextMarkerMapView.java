/*
 * Builds a vertical marker view in code: an optional label on top, and below it an icon with a
 * second label centred on it. Tapping the view reports a stored action and data object to a map
 * listener or to a plain control listener, whichever was set.
 */
package com.seldatix.map.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventMapControlListener;

/**
 * Marker có chữ: text1 nằm giữa icon (ví dụ số thứ tự), text2 phía trên icon (ví dụ tên). Màu 0 là
 * màu chữ mặc định. Chạm vào marker báo action và data cho listener.
 */
public class TextMarkerMapView extends LinearLayout implements View.OnClickListener {
	private OnEventMapControlListener mapListener;
	private OnEventControlListener listener;
	/**
	 * action and data are shared by both setters, so the last setter called decides them even when
	 * the other listener stays set.
	 */
	private int action;
	private Object data;

	public TextMarkerMapView(Context context, int drawableId, String text1, String text2, int colorText1,
			int colorText2) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		TextView tvText2 = new TextView(context);
		tvText2.setText(text2);
		// A colour of 0 keeps the TextView's default colour; any other int is used as an ARGB
		// colour.
		if (colorText2 != 0) {
			tvText2.setTextColor(colorText2);
		}
		// Null or empty text2 takes the top label out of the layout, so the marker is only the
		// icon.
		tvText2.setVisibility(text2 == null || text2.length() == 0 ? View.GONE : View.VISIBLE);
		addView(tvText2);

		// The FrameLayout stacks text1 over the icon, and Gravity.CENTER puts it in the middle of
		// the icon's area.
		FrameLayout icon = new FrameLayout(context);
		ImageView ivIcon = new ImageView(context);
		ivIcon.setImageResource(drawableId);
		icon.addView(ivIcon);
		TextView tvText1 = new TextView(context);
		tvText1.setText(text1);
		if (colorText1 != 0) {
			tvText1.setTextColor(colorText1);
		}
		icon.addView(tvText1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(icon);
		setOnClickListener(this);
	}

	public TextMarkerMapView(Context context, int drawableId, String text, int colorText) {
		// Passes an empty text2, so the shorter constructors never show the top label.
		this(context, drawableId, text, "", colorText, 0);
	}

	public TextMarkerMapView(Context context, int drawableId, String text) {
		this(context, drawableId, text, "", 0, 0);
	}

	/**
	 * Chạm vào marker gọi listener.onEventMap(action, marker, data)
	 */
	public void setMapListener(OnEventMapControlListener listener, int action, Object data) {
		this.mapListener = listener;
		this.action = action;
		this.data = data;
	}

	/**
	 * Chạm vào marker gọi listener.onEvent(action, marker, data)
	 */
	public void setListener(OnEventControlListener listener, int action, Object data) {
		this.listener = listener;
		this.action = action;
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		// A map listener takes precedence; the plain listener is called only when no map listener
		// is set.
		if (mapListener != null) {
			mapListener.onEventMap(action, this, data);
		} else if (listener != null) {
			listener.onEvent(action, this, data);
		}
	}
}
