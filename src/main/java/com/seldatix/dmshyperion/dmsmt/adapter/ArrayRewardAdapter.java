/*
 * Binds a list of DisplayEntities to reward rows. Each row shows the entity's display text and two
 * icons, and the icons' images and visibility are picked from the entity's numeric status. getView
 * inflates a fresh row every time and attaches a click listener. For allowed statuses, the
 * listener asks the hosting RewardListActivity to open its camera screen for that position.
 * getCount and getView read the caller's list directly, so the adapter holds no copy of it.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.RewardListActivity;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;

import java.util.List;

public class ArrayRewardAdapter extends BaseAdapter {

	/**
	 * These fields are overwritten on every bind and keep only the values of the row bound last;
	 * they are not per-row state.
	 */
	private String displayName = "";
	private String displayLevelAmount = "";
	private List<DisplayEntities> listEntities;
	private int[] imageId;
	private Context context;

	public ArrayRewardAdapter(Context context, List<DisplayEntities> listEntities) {
		this.context = context;
		this.listEntities = listEntities;

	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view shows nothing instead of calling
		// getView.
		if (listEntities == null) {
			return 0;
		} else {
			return listEntities.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity; code that needs the entity must
		// index the list it passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is ignored, so nothing from a
		// previously shown row carries over; this is why even rows never need their background
		// reset.
		convertView = inflater.inflate(R.layout.mt_reward_list_item, parent, false);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.reward_list_layout);
		TextView displayReward = (TextView) convertView.findViewById(R.id.reward_list_item_display);

		ImageView displayResult = (ImageView) convertView.findViewById(R.id.reward_list_item_btn_display_result);
		ImageView receiveGift = (ImageView) convertView.findViewById(R.id.reward_list_item_btn_gift);
		// A null entry leaves the row with the layout's default text and icons.
		if (listEntities != null && listEntities.get(position) != null) {
			DisplayEntities storeObj = listEntities.get(position);
			displayName = storeObj.getDisplay();
			displayLevelAmount = storeObj.getDisplayLevelAmount();
			displayReward.setText(displayName);

			// The status blocks run in order, for example: 10 hides both icons, 23 shows the
			// delete image, 22 or 24 shows the checked image with no gift, and 32 ends with both
			// icons checked and visible.
			if (storeObj.getStatus() < 22) {
				displayResult.setVisibility(View.GONE);
				receiveGift.setVisibility(View.GONE);
			}

			if (storeObj.getStatus() == 23) {
				displayResult.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
				receiveGift.setVisibility(View.GONE);
			}
			if (storeObj.getStatus() != 23 && storeObj.getStatus() >= 22) {
				displayResult.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
				receiveGift.setVisibility(View.GONE);
			}
			// Must stay after the ">= 22" block, which for status 32 has already hidden the gift
			// icon; this block shows it again with the checked image.
			if (storeObj.getStatus() == 32) {
				Drawable check = context.getResources().getDrawable(R.drawable.checked);
				displayResult.setImageDrawable(check);
				receiveGift.setImageDrawable(check);
				receiveGift.setVisibility(View.VISIBLE);
			}
		}

		// Odd positions (1, 3, 5...) get the gray background, giving striped rows.
		if (position % 2 != 0) {
			layout.setBackgroundResource(R.color.gray_line_list_item);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listEntities != null && listEntities.get(position) != null) {
					DisplayEntities storeObj = listEntities.get(position);
					// Same condition as the checked-icon case, so only rows showing a check open
					// the camera; the cast requires the context to be a RewardListActivity, or the
					// tap throws ClassCastException.
					if (storeObj.getStatus() != 23 && storeObj.getStatus() >= 22) {
						((RewardListActivity) context).showCameraActivity(position);
					}
				}

			}

		});

		return convertView;
	}
}
