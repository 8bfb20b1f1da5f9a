/*
 * Shows a shop's name, code and address in a popup inflated from a layout into this LinearLayout.
 * Its width is forced in onMeasure to widthPopup, the pixel width of the address text plus 40,
 * which is recomputed whenever setInfo changes the text. The popup reports closing to its listener
 * as POP_UP_CLOSE from two sources: a click on the delete icon, or a touch-down inside a square at
 * the popup's top-right corner. Only the context-and-listener constructor inflates the layout and
 * sets the view fields and listener.
 */
package com.seldatix.map.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

public class ShopPopupView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	TextView tvShopName;
	TextView tvShopCode;
	TextView tvShopAddress;
	OnEventControlListener listener;
	ImageView ivDelete;
	/**
	 * Event code passed to OnEventControlListener.onEvent, with the delete icon as the view, when
	 * the popup should close.
	 */
	public static final int POP_UP_CLOSE = 2001;
	
	public int widthPopup;
	
	/**
	 * Inflates nothing and sets no listener, so the text views, ivDelete and listener stay null on
	 * this path.
	 */
	public ShopPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopPopupView(Context context, OnEventControlListener listener) {
		super(context);
		this.listener = listener;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children directly to the popup.
		View view = inflater.inflate(R.layout.layout_shop_on_map, this);
		tvShopName = (TextView) view.findViewById(R.id.tvShopName);
		tvShopCode = (TextView) view.findViewById(R.id.tvShopCode);
		tvShopAddress = (TextView) view.findViewById(R.id.tvShopAddress);
		ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(this);
		// The popup listens to its own touches so onTouch can test for the corner close area.
		setOnTouchListener(this);
		// Measured from the address text the layout holds; setInfo measures it again for its address.
		widthPopup = getWidthOfPopup();
	}

	/**
	 * The code and address are shown with localized label prefixes. The width is then measured on
	 * the prefixed address string, not on the raw shopAddress.
	 */
	public void setInfo(String shopName, String shopCode, String shopAddress) {
		tvShopName.setText(shopName);
		tvShopCode.setText(StringUtil
				.getString(R.string.TEXT_CODE) + ": " + shopCode);
		tvShopAddress.setText(StringUtil
				.getString(R.string.TEXT_CUSTOMER_ADDRESS) + ": " + shopAddress);
		widthPopup = getWidthOfPopup();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's width spec is replaced by an exact widthPopup, so the popup width does not
		// follow the parent's constraint.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthPopup, MeasureSpec.EXACTLY),
				heightMeasureSpec);
	}

	/**
	 * Uses the address TextView's own Paint, so font size and typeface match what is drawn.
	 * getTextBounds gives the tight pixel box of the whole string. For example, a 200 px wide
	 * address gives 240. The 40 is in raw pixels, not dip.
	 */
	public int getWidthOfPopup() {

		Rect bounds = new Rect();
		Paint textPaint = tvShopAddress.getPaint();	
		
		textPaint.getTextBounds(tvShopAddress.getText().toString(), 0,
				tvShopAddress.getText().toString().length(), bounds);
		int width = bounds.width();

		return width + 40;
	}

	@Override
	public void onClick(View v) {
		if (v == ivDelete) {
			listener.onEvent(POP_UP_CLOSE, ivDelete, null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (touchOnButtonClose((int) event.getX(), (int) event.getY())) {
					listener.onEvent(POP_UP_CLOSE, ivDelete, null);
				}
			}
		}
		// Returning false leaves the event unconsumed, so normal touch handling still runs after
		// the close check.
		return false;
	}

	/**
	 * The hit area is a square whose side is dip2Pixel(40) + dip2Pixel(20), anchored at the
	 * top-right corner, with inclusive edges. For example, if those calls return 80 and 40 and the
	 * view is 300 px wide, the square covers x from 180 to 300 and y from 0 to 120.
	 */
	boolean touchOnButtonClose(int x, int y) {
		int bTop = 0;
		int bHeight = GlobalUtil.dip2Pixel(40)
				+ GlobalUtil.dip2Pixel(20);
		int bRight = getWidth();
		int bWidth = GlobalUtil.dip2Pixel(40)
				+ GlobalUtil.dip2Pixel(20);
		int bLeft = bRight - bWidth;

		return x >= bLeft && x <= bLeft + bWidth && y >= bTop
				&& y <= bTop + bHeight;
	}
}
