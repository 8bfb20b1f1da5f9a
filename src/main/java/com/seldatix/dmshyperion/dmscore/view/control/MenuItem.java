package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

/**
 * 1 nut tren thanh menu ben phai header: icon, chu va vach ngan; click thi bao action cho listener
 * cua thanh menu voi control la chinh no
 */
public class MenuItem extends LinearLayout {
	final int action;

	MenuItem(Context context, String text, int imageId, int action, int isSeparate) {
		super(context);
		this.action = action;
		LayoutInflater.from(context).inflate(R.layout.layout_header_menu_item, this);
		ImageView ivIcon = (ImageView) findViewById(R.id.ivMenuIcon);
		TextView tvText = (TextView) findViewById(R.id.tvMenuText);
		if (imageId > 0) {
			ivIcon.setImageResource(imageId);
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		if (text != null && text.length() > 0) {
			tvText.setText(text);
		} else {
			tvText.setVisibility(View.GONE);
		}
		findViewById(R.id.vMenuSeparate).setVisibility(isSeparate == 1 ? View.VISIBLE : View.GONE);
	}
}
