/*
 * Fragment for a one-table staff report whose columns come from the server. onCreateView shows the
 * title and report date, then starts ReportTask, which runs requestReport in the background and
 * hands the result to renderLayout on the main thread. Subclasses can change the title and the
 * request by overriding getTitle and requestReport, while keeping the loading and table building.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

import java.util.List;

/**
 * Khach hang cua nhan vien chua phat sinh doanh so trong thang: bang theo cot server tra ve. Cac
 * bao cao mot bang khac cua nhan vien dung lai man hinh nay voi thu tuc khac.
 */
public class CustomerNotPSDSInMonthSaleView extends BaseFragment {
	protected TextView tvRptDate;
	private DMSTableView tbReport;
	/**
	 * Set to the current date as dd/MM/yyyy when the fragment object is created. The same string
	 * is shown in tvRptDate and sent as the report date.
	 */
	protected String strDate = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy");

	public static CustomerNotPSDSInMonthSaleView getInstance(Bundle data) {
		CustomerNotPSDSInMonthSaleView f = new CustomerNotPSDSInMonthSaleView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_table, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(getTitle());
		tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
		tvRptDate.setText(strDate);
		tbReport = (DMSTableView) view.findViewById(R.id.tbReport);
		parent.showLoadingDialog();
		new ReportTask().execute();
		return view;
	}

	protected String getTitle() {
		return StringUtil.getString(R.string.TITLE_CUSTOMER_NOT_PSDS_IN_MONTH);
	}

	/**
	 * Runs on the background thread, so overrides must not touch views. The arguments are the
	 * managed shop id, the inherit id and strDate.
	 */
	protected MessageResult requestReport() {
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.rpt_staff_customer_not_order",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()), strDate);
	}

	private void renderLayout(MessageResult result) {
		// The header is cleared as well as the rows, so each load rebuilds the columns from the
		// new result's definitions.
		tbReport.clearAllDataAndHeader();
		if (result == null || result.getData() == null || result.getData().isEmpty()) {
			tbReport.showNoContentRow();
			return;
		}
		DataResult data = result.getData().get(0);
		// The header is added before the row check, so an empty result set still shows its column
		// titles above the no-content row.
		ReportKPISaleRow header = new ReportKPISaleRow(parent, data.getResultDefinition());
		header.renderHeader();
		initHeaderTable(tbReport, header);
		List<List<Object>> rows = data.getResultData();
		if (rows == null || rows.isEmpty()) {
			tbReport.showNoContentRow();
			return;
		}
		for (List<Object> item : rows) {
			// Each row is built with the same column definitions as the header, so its cells
			// follow the header's columns.
			ReportKPISaleRow row = new ReportKPISaleRow(parent, data.getResultDefinition());
			row.render(item);
			tbReport.addRow(row);
		}
	}

	private class ReportTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			return requestReport();
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			renderLayout(result);
		}
	}
}
