/*
 * Builds a popup that lists the app entries passed in, one inflated row per ApplicationInfo
 * showing its label and a delete button. Each button carries its ApplicationInfo as its tag. A
 * click forwards the action code given at construction, the button and that ApplicationInfo to the
 * parent activity's onEvent.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

import java.util.List;

/**
 * Popup danh sach ung dung khong duoc phep cai: moi ung dung co nut go bo (bao action kem
 * ApplicationInfo cho man hinh)
 */
public class BlackListAppView implements View.OnClickListener {
	private final GlobalBaseActivity parent;
	private final int actionDelete;
	public View viewLayout;
	private final LinearLayout llListApp;

	public BlackListAppView(GlobalBaseActivity parent, int actionDelete) {
		this.parent = parent;
		this.actionDelete = actionDelete;
		viewLayout = LayoutInflater.from(parent).inflate(R.layout.layout_black_list_app_view, null);
		llListApp = (LinearLayout) viewLayout.findViewById(R.id.llListApp);
	}

	public void renderLayout(List<ApplicationInfo> listApp) {
		// Earlier rows are cleared first, so each call replaces the list instead of appending to
		// it. An empty list leaves the container empty.
		llListApp.removeAllViews();
		PackageManager pm = parent.getPackageManager();
		for (ApplicationInfo app : listApp) {
			View row = LayoutInflater.from(parent).inflate(R.layout.layout_black_list_app_row, llListApp, false);
			((TextView) row.findViewById(R.id.tvAppName)).setText(app.loadLabel(pm));
			Button btDelete = (Button) row.findViewById(R.id.btDelete);
			// The tag is what onClick later hands back as the event data.
			btDelete.setTag(app);
			btDelete.setOnClickListener(this);
			llListApp.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		parent.onEvent(actionDelete, v, v.getTag());
	}
}
