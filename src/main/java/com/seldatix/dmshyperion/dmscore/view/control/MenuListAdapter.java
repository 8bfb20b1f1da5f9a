/*
 * Feeds an ExpandableListView from a list of MenuItemDTO groups, each group's children coming from
 * its getItems list. Groups and children are drawn by the same renderItem with the same layout,
 * differing only in left padding: 0 for groups and 40 pixels for children. Ids are plain positions
 * and hasStableIds is false, so ids follow position rather than item. The icon, text and selected
 * highlight are read from the DTO on every bind.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;

import java.util.ArrayList;

/**
 * Adapter menu trai cua man hinh role: nhom menu va cac muc con, to mau muc dang chon
 */
public class MenuListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<MenuItemDTO> lstMenu;

	public MenuListAdapter(Context context, ArrayList<MenuItemDTO> lstMenu) {
		this.context = context;
		this.lstMenu = lstMenu;
	}

	@Override
	public int getGroupCount() {
		return lstMenu.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<MenuItemDTO> items = lstMenu.get(groupPosition).getItems();
		// A group whose item list is null counts as having no children.
		return items == null ? 0 : items.size();
	}

	@Override
	public MenuItemDTO getGroup(int groupPosition) {
		return lstMenu.get(groupPosition);
	}

	@Override
	public MenuItemDTO getChild(int groupPosition, int childPosition) {
		return lstMenu.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return renderItem(getGroup(groupPosition), convertView, parent, 0);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return renderItem(getChild(groupPosition, childPosition), convertView, parent, 40);
	}

	private View renderItem(MenuItemDTO item, View convertView, ViewGroup parent, int indent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.layout_menu_list_item, parent, false);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.ivMenuIcon);
		TextView tvText = (TextView) v.findViewById(R.id.tvMenuText);
		// Only the left padding is rewritten and the other three are kept. It is set on every bind
		// because a reused convertView keeps whatever indent it had before.
		v.setPadding(indent, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
		if (item.getIconId() > 0) {
			ivIcon.setImageResource(item.getIconId());
			// Made visible again because a reused view may have been hidden for an item without an
			// icon.
			ivIcon.setVisibility(View.VISIBLE);
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		tvText.setText(item.getTextMenu());
		// Unselected items are reset to transparent so that a reused row does not keep the
		// highlight.
		v.setBackgroundResource(item.isSelected() ? R.color.MENU_FOCUS_BG : android.R.color.transparent);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
