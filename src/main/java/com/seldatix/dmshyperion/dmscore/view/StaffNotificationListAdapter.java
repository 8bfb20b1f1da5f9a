/*
 * Feeds a list of header strings, plus a map from header to child strings, to an expandable list.
 * Each group is one header, and its children are looked up in the map by that header's text. Both
 * row types are drawn with the platform's simple one-line layouts, reusing convertView when one is
 * given. Since children are keyed by header text, two equal headers show the same child list.
 */
package com.seldatix.dmshyperion.dmscore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Danh sach thong bao: moi thong bao la 1 nhom (tieu de), noi dung chi tiet la cac dong con cua nhom
 * (listDataChild theo tieu de).
 */
public class StaffNotificationListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> listDataHeader;
	private final HashMap<String, List<String>> listDataChild;

	public StaffNotificationListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listDataChild) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header absent from the map counts as having no children.
		List<String> child = listDataChild.get(listDataHeader.get(groupPosition));
		return child == null ? 0 : child.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, e.g. the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, since the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
