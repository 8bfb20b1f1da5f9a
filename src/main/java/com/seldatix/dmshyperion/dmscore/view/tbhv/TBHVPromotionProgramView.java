/*
 * Lists the promotion programs of every shop the signed-in user oversees, in one numbered table.
 * When the view is created it adds a header row, shows the loading dialog and starts a background
 * task. That task first asks the server for the user's shops, then sends one program request per
 * shop and collects the replies. Back on the UI thread the task closes the dialog and turns every
 * row of every reply into a table row. The task writes to the table after it finishes, so the
 * table must be set up before the task starts.
 */
package com.seldatix.dmshyperion.dmscore.view.tbhv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach chuong trinh khuyen mai dang chay cua cac NPP TBHV quan ly (191).
 */
public class TBHVPromotionProgramView extends BaseFragment {
	/**
	 * Set in onCreateView before the task starts; the task fills it when it finishes.
	 */
	private DMSTableView tbPromotion;

	/**
	 * Builds the fragment and attaches the caller's bundle as its arguments.
	 */
	public static TBHVPromotionProgramView getInstance(Bundle data) {
		TBHVPromotionProgramView f = new TBHVPromotionProgramView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_promotion_program_view, container, false);
		// The inflated layout is passed to the base class as the container, and the view the base
		// class returns is the one searched and returned.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_PROMOTION_PROGRAM));
		tbPromotion = (DMSTableView) view.findViewById(R.id.tbPromotion);
		// The header is a PromotionRow with no data rendered into it, so it shares the row
		// layout's columns.
		tbPromotion.addHeader(new PromotionRow(parent));
		parent.showLoadingDialog();
		// The dialog is shown first because the task's onPostExecute is what closes it.
		new PromotionListTask().execute();
		return view;
	}

	/**
	 * Dong chuong trinh: STT, ma, ten, tu ngay, den ngay
	 */
	static class PromotionRow extends DMSTableRow {
		PromotionRow(Context context) {
			super(context, R.layout.layout_promotion_program_row);
		}

		/**
		 * pos is the running number shown to the user, counted across all shops; i is the row
		 * index inside this one result set.
		 */
		void render(int pos, DataResult data, int i) {
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvProgrameCode), data.getValByColName(i, "PROMOTION_PROGRAM_CODE"));
			display((TextView) findViewById(R.id.tvProgrameName), data.getValByColName(i, "PROMOTION_PROGRAM_NAME"));
			display((TextView) findViewById(R.id.tvFromDate), data.getValByColName(i, "FROM_DATE"));
			display((TextView) findViewById(R.id.tvToDate), data.getValByColName(i, "TO_DATE"));
		}
	}

	/**
	 * Cac NPP cua TBHV (shop_list_by_asm), roi chuong trinh cua tung NPP.
	 */
	private class PromotionListTask extends AsyncTask<Void, Void, List<DataResult>> {
		@Override
		protected List<DataResult> doInBackground(Void... params) {
			// The id sent to both requests is the profile's inherit id, not a separate staff id.
			String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			List<DataResult> list = new ArrayList<DataResult>();
			MessageResult shops = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.shop_list_by_asm", staffId);
			// With no reply or no result set the empty list goes back, and onPostExecute then
			// shows the no-content row.
			if (shops == null || shops.getData() == null || shops.getData().isEmpty()) {
				return list;
			}
			// Only the first result set of the shop reply is read; each of its rows is one shop.
			DataResult shop = shops.getData().get(0);
			for (int i = 0; i < shop.getResultData().size(); i++) {
				// One request per shop, made one after another on this background thread, each
				// with that row's SHOP_ID and the same staff id.
				MessageResult programs = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.promotion_program_list",
						shop.getValByColName(i, "SHOP_ID"), staffId);
				// Shops whose reply has no result set add nothing; only the first result set of
				// each reply is kept.
				if (programs != null && programs.getData() != null && !programs.getData().isEmpty()) {
					list.add(programs.getData().get(0));
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<DataResult> result) {
			parent.closeProgressDialog();
			tbPromotion.clearAllData();
			// Numbers rows across all shops. For example, two shops with 3 and 2 programs give
			// numbers 1 to 5, and pos ends at 6.
			int pos = 1;
			for (DataResult data : result) {
				// The null check is part of the loop condition, so a result set with no row data
				// is skipped rather than failing.
				for (int i = 0; data.getResultData() != null && i < data.getResultData().size(); i++) {
					PromotionRow row = new PromotionRow(parent);
					row.render(pos++, data, i);
					tbPromotion.addRow(row);
				}
			}
			// pos is still 1 only if no row was added, whether there were no shops, no replies or
			// only empty result sets.
			if (pos == 1) {
				tbPromotion.showNoContentRow();
			}
		}
	}
}
