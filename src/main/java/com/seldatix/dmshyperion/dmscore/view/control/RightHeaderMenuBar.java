/*
 * Holds a horizontal row of MenuItem buttons in the public inner view, which begins with a 1-pixel
 * separator at index 0. Items are appended after it in call order, each with this bar as its click
 * listener. A click reports the item's action to the OnEventControlListener, passing the item as
 * the control and null as the data. setMenuItemFocus takes an index into view, so the first item
 * is 1. The form-aware addMenuItem asks PriUtils whether the item may be shown and skips it when
 * the answer is INVISIBLE.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;

/**
 * Thanh menu ben phai header. view chua 1 vach ngan dau tien (vi tri 0) roi cac MenuItem theo thu
 * tu them vao (vi tri 1, 2, ...); setMenuItemFocus nhan vi tri trong view.
 */
public class RightHeaderMenuBar extends LinearLayout implements View.OnClickListener {
	public LinearLayout view;
	private OnEventControlListener listener;

	public RightHeaderMenuBar(Context context) {
		super(context);
		view = new LinearLayout(context);
		view.setOrientation(HORIZONTAL);
		addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addFirstSeparate();
	}

	private void addFirstSeparate() {
		View separate = new View(getContext());
		separate.setBackgroundResource(R.color.MENU_SEPARATE);
		view.addView(separate, new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnEventControlListener(OnEventControlListener listener) {
		this.listener = listener;
	}

	public void addMenuItem(int imageId, int action, int isSeparate) {
		addMenuItem(null, imageId, action, isSeparate);
	}

	/**
	 * In this overload action comes before imageId, the reverse of the four-argument form, and
	 * items added this way never show a separator.
	 */
	public void addMenuItem(String text, int action, int imageId) {
		addMenuItem(text, imageId, action, 0);
	}

	public void addMenuItem(String text, int imageId, int action, int isSeparate) {
		addItem(new MenuItem(getContext(), text, imageId, action, isSeparate));
	}

	private void addItem(MenuItem item) {
		item.setOnClickListener(this);
		view.addView(item, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Them menu theo quyen cua form
	 *
	 * @return 1 neu menu khong duoc hien thi (khong co quyen), 0 neu da them
	 */
	public int addMenuItem(String text, int imageId, int action, int isSeparate, String formName) {
		MenuItem item = new MenuItem(getContext(), text, imageId, action, isSeparate);
		// The item is built before the check because checkMenu takes the item itself. A rejected
		// item is never attached and never gets a listener.
		if (PriUtils.getInstance().checkMenu(item, formName) == PriUtils.INVISIBLE) {
			return 1;
		}
		addItem(item);
		return 0;
	}

	public void setMenuItemFocus(int pos) {
		// Starts at 1 to skip the separator. The child at pos is selected and highlighted and
		// every other item is cleared, so a pos of 0 or out of range clears all of them.
		for (int i = 1; i < view.getChildCount(); i++) {
			view.getChildAt(i).setSelected(i == pos);
			view.getChildAt(i).setBackgroundResource(i == pos ? R.color.MENU_FOCUS_BG : android.R.color.transparent);
		}
	}

	public void removeAllMenuItem() {
		view.removeAllViews();
		// removeAllViews also drops the leading separator, so it is added back to keep item
		// indices starting at 1.
		addFirstSeparate();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while no listener is set.
		if (listener != null && v instanceof MenuItem) {
			listener.onEvent(((MenuItem) v).action, v, null);
		}
	}
}
