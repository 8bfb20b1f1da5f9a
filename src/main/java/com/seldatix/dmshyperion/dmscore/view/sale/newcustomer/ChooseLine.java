/*
 * Lists the seven weekdays as route choices. A tap writes the chosen text into the
 * NewCustomerCreate fragment found by its tag, then pops back.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.newcustomer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

/**
 * Chon tuyen ghe tham (thu trong tuan) cho khach hang moi; chon xong tra ve man hinh tao khach
 * hang.
 */
public class ChooseLine extends BaseFragment implements AdapterView.OnItemClickListener {
	private String[] lines;

	public static ChooseLine getInstance(Bundle data) {
		ChooseLine f = new ChooseLine();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_choose_line, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TEXT_CHOOSE_LINE));
		// Array order matches the list rows, so onItemClick maps a position straight to a weekday
		// label. The label text itself, not an index, is what NewCustomerCreate receives and later
		// sends as the route.
		lines = new String[] { StringUtil.getString(R.string.TEXT_MONDAY_), StringUtil.getString(R.string.TEXT_TUESDAY_),
				StringUtil.getString(R.string.TEXT_WEDNESDAY_), StringUtil.getString(R.string.TEXT_THUSDAY_),
				StringUtil.getString(R.string.TEXT_FRIDAY_), StringUtil.getString(R.string.TEXT_SATURDAY_),
				StringUtil.getString(R.string.TEXT_SUNDAY_) };
		ListView lvLine = (ListView) view.findViewById(R.id.lvLine);
		lvLine.setAdapter(new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, lines));
		lvLine.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		NewCustomerCreate create = (NewCustomerCreate) findFragmentByTag(GlobalUtil.getTag(NewCustomerCreate.class));
		// If the create screen is not found, the choice is dropped, but the back stack is still
		// popped.
		if (create != null) {
			create.setLine(lines[position]);
		}
		// On return, NewCustomerCreate's onCreateView sets tvLine from the line value that setLine
		// stored.
		GlobalUtil.popBackStack(parent);
	}
}
