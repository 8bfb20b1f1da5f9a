package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dialog co layout rieng, bao ket qua ve fragment goi (setEventFromAlert -> onEvent cua fragment)
 */
public abstract class AbstractAlertDialog extends AlertDialog
		implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnShowListener {
	protected GlobalBaseActivity parent;
	protected BaseFragment parentView;
	private FrameLayout rootView;
	private View viewLayout;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

	public AbstractAlertDialog(Context context, BaseFragment parentView, CharSequence title) {
		super(context);
		this.parent = (GlobalBaseActivity) context;
		this.parentView = parentView;
		if (title != null && title.length() > 0) {
			setTitle(title);
		}
		setOnShowListener(this);
	}

	/**
	 * Gan layout cho dialog voi chieu rong (px)
	 *
	 * @return view cua layout
	 */
	public View setViewLayout(int layoutId, int width) {
		this.width = width;
		rootView = new FrameLayout(getContext());
		rootView.setOnTouchListener(this);
		viewLayout = LayoutInflater.from(getContext()).inflate(layoutId, rootView, false);
		rootView.addView(viewLayout);
		setView(rootView);
		return viewLayout;
	}

	/**
	 * Bao su kien cho fragment goi dialog
	 */
	public void setEventFromAlert(int eventType, View control, Object data) {
		if (parentView != null) {
			parentView.onEvent(eventType, control, data);
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @return true khi nha tay tren vung cua dialog nam ngoai layout
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (v != rootView || viewLayout == null || e.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		return e.getX() < viewLayout.getLeft() || e.getX() > viewLayout.getRight()
				|| e.getY() < viewLayout.getTop() || e.getY() > viewLayout.getBottom();
	}

	@Override
	public void onClick(View v) {
	}
}
