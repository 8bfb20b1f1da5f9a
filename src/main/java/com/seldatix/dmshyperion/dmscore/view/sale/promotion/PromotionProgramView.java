/*
 * Fragment listing the running promotion programs for the user's managed shop and inherit id, and
 * opening the customer list of whichever program is tapped. onCreateView adds a header, shows the
 * loading dialog and starts PromotionListTask. The task's result builds one PromotionProgramRow
 * per line, each with this fragment as its listener. A row tap reaches handleVinamilkTableRowEvent
 * with that row's id, code and name array, which is packed into a Bundle under the keys
 * ListCustomerAttentProgram reads before switching to that screen.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.promotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Danh sach chuong trinh khuyen mai dang chay cua NPP; cham vao mot chuong trinh de xem cac khach
 * hang tham gia (89).
 */
public class PromotionProgramView extends BaseFragment implements VinamilkTableListener {
	private DMSTableView tbPromotion;

	public static PromotionProgramView getInstance(Bundle data) {
		PromotionProgramView f = new PromotionProgramView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_promotion_program_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_PROMOTION_PROGRAM));
		tbPromotion = (DMSTableView) view.findViewById(R.id.tbPromotion);
		// The header gets a null listener and is never rendered, so its click handler is never
		// registered.
		tbPromotion.addHeader(new PromotionProgramRow(parent, null));
		parent.showLoadingDialog();
		new PromotionListTask().execute();
		return view;
	}

	/**
	 * The action value is ignored. data must be a String[] with at least three entries (id, code,
	 * name), or the cast or indexing throws; the rows built by this fragment always supply one.
	 */
	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		String[] program = (String[]) data;
		Bundle b = new Bundle();
		b.putString("promotionId", program[0]);
		b.putString("promotionCode", program[1]);
		b.putString("promotionName", program[2]);
		// These keys match the ones read in ListCustomerAttentProgram.onCreateView, so renaming a
		// key on one side breaks that screen's title and query.
		handleSwitchFragment(b, ActionEventConstant.GO_TO_LIST_CUSTOMER_ATTEND_PROGRAM, UserController.getInstance());
	}

	/**
	 * Left empty; this screen loads its whole list in a single request.
	 */
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Dong chuong trinh: STT, ma, ten, tu ngay, den ngay
	 */
	static class PromotionProgramRow extends DMSTableRow implements View.OnClickListener {
		String[] program;

		PromotionProgramRow(Context context, VinamilkTableListener listener) {
			super(context, R.layout.layout_promotion_program_row);
			setListener(listener);
		}

		/**
		 * The array is rebuilt on each render, so onClick sends the values of the line rendered
		 * last. The code and name cells are shown from the same array.
		 */
		void render(int pos, DataResult data, int i) {
			program = new String[] { data.getValByColName(i, "PROMOTION_PROGRAM_ID"),
					data.getValByColName(i, "PROMOTION_PROGRAM_CODE"), data.getValByColName(i, "PROMOTION_PROGRAM_NAME") };
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvProgrameCode), program[1]);
			display((TextView) findViewById(R.id.tvProgrameName), program[2]);
			display((TextView) findViewById(R.id.tvFromDate), data.getValByColName(i, "FROM_DATE"));
			display((TextView) findViewById(R.id.tvToDate), data.getValByColName(i, "TO_DATE"));
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.handleVinamilkTableRowEvent(0, this, program);
			}
		}
	}

	private class PromotionListTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			// Sends the managed shop id and the inherit id, both converted to strings, as the
			// procedure's two arguments.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.promotion_program_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			tbPromotion.clearAllData();
			// A null or empty response, or an empty first result set, leaves only the plain
			// no-content row. Only the first result set is ever listed.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				tbPromotion.showNoContentRow();
				return;
			}
			DataResult data = result.getData().get(0);
			for (int i = 0; i < data.getResultData().size(); i++) {
				PromotionProgramRow row = new PromotionProgramRow(parent, PromotionProgramView.this);
				// i + 1 makes the first program show as number 1.
				row.render(i + 1, data, i);
				tbPromotion.addRow(row);
			}
		}
	}
}
