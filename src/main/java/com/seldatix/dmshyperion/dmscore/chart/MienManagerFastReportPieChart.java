/*
 * Loads one report for a shop and a date on a background thread and shows each returned unit's
 * monthly amount as a pie slice, with a text legend of name, amount and share of the total.
 * onCreateView picks the shop and date, shows the loading dialog and starts FastReportTask. Its
 * onPostExecute closes the dialog, refills the parallel lists, writes the legend and adds a
 * PieView. PieView reads amounts every time it draws, so the lists must be filled before the view
 * is added, which is the order onPostExecute uses.
 */
package com.seldatix.dmshyperion.dmscore.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Bieu do tron cua bao cao nhanh (RPT_GDM): ti trong doanh so luy ke thang cua tung don vi. Don vi
 * va ngay lay tu "params" nguoi goi truyen vao; khong co thi la don vi cua nguoi dang nhap, hom nay.
 */
public class MienManagerFastReportPieChart extends BaseFragment {
	/**
	 * Slice i takes COLORS[i % 6], so with seven or more units the colours start again from the
	 * first.
	 */
	static final int[] COLORS = { Color.rgb(33, 150, 243), Color.rgb(244, 67, 54), Color.rgb(76, 175, 80),
			Color.rgb(255, 152, 0), Color.rgb(156, 39, 176), Color.rgb(0, 150, 136) };
	LinearLayout llChart;
	TextView tvLegend;
	/**
	 * Entry i of labels, plans and amounts belongs to the same report row; onPostExecute clears
	 * and refills all three together.
	 */
	List<String> labels = new ArrayList<String>();
	List<Double> plans = new ArrayList<Double>();
	List<Double> amounts = new ArrayList<Double>();

	public static MienManagerFastReportPieChart getInstance(Bundle data) {
		MienManagerFastReportPieChart f = new MienManagerFastReportPieChart();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_fast_report_chart, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(getTitle()));
		llChart = (LinearLayout) view.findViewById(R.id.llChart);
		tvLegend = (TextView) view.findViewById(R.id.tvChartLegend);
		// The defaults are the login profile's inherit shop and today as dd/MM/yyyy; both are
		// replaced together when the arguments carry "params".
		String shopId = GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId();
		String date = DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy");
		if (getArguments() != null && getArguments().getSerializable("params") != null) {
			ReportBaseRow.ReportBaseParam p = (ReportBaseRow.ReportBaseParam) getArguments().getSerializable("params");
			shopId = String.valueOf(p.shopId);
			date = p.strDate;
		}
		parent.showLoadingDialog();
		new FastReportTask().execute(shopId, date);
		return view;
	}

	int getTitle() {
		return R.string.TITLE_FAST_REPORT_PIE_CHART;
	}

	/**
	 * Mot dong chu thich cho moi don vi: ten, doanh so, phan tram tren tong.
	 */
	String legendOf(int i, double total) {
		// The share is rounded to one decimal: an amount of 250 in a total of 800 gives
		// round(312.5) = 313, shown as 31.3%. A zero total shows 0.
		return labels.get(i) + ": " + StringUtil.formatNumber(amounts.get(i)) + " ("
				+ (total > 0 ? Math.round(amounts.get(i) * 1000 / total) / 10.0 : 0) + "%)";
	}

	View createChartView(Context context) {
		return new PieView(context);
	}

	/**
	 * Moi don vi mot hinh quat, goc theo doanh so tren tong doanh so.
	 */
	class PieView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PieView(Context context) {
			super(context);
			setMinimumHeight(400);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			double total = 0;
			for (double value : amounts) {
				total += value;
			}
			// With no amounts, or a zero or negative sum, nothing is drawn, which also keeps the
			// sweep division below from using a zero total.
			if (total <= 0) {
				return;
			}
			// The diameter is the shorter side less 20, leaving a 10-pixel margin; the square is
			// centred horizontally and starts 10 pixels from the top.
			float size = Math.min(getWidth(), getHeight()) - 20;
			RectF oval = new RectF((getWidth() - size) / 2, 10, (getWidth() + size) / 2, 10 + size);
			// drawArc counts angles clockwise from three o'clock, so -90 starts the first slice at
			// twelve o'clock; amounts of 300 and 100 give sweeps of 270 and 90 degrees.
			float start = -90;
			for (int i = 0; i < amounts.size(); i++) {
				float sweep = (float) (amounts.get(i) * 360 / total);
				paint.setColor(COLORS[i % COLORS.length]);
				canvas.drawArc(oval, start, sweep, true, paint);
				start += sweep;
			}
		}
	}

	private class FastReportTask extends AsyncTask<String, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(String... params) {
			// The shop id fills both shop arguments after the leading "0", and the date follows.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS4.RPT_GDM", "0", params[0], params[0], params[1]);
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			// The old chart and lists are cleared before the result is checked, so an empty or
			// missing response leaves no chart.
			llChart.removeAllViews();
			labels.clear();
			plans.clear();
			amounts.clear();
			if (result == null || result.getData() == null || result.getData().isEmpty()) {
				return;
			}
			// Only the first result set is read; a null row list skips the loop and leaves the
			// lists empty.
			DataResult data = result.getData().get(0);
			double total = 0;
			for (int i = 0; data.getResultData() != null && i < data.getResultData().size(); i++) {
				// dong tong cong khong co don vi
				if (StringUtil.isNullOrEmpty(data.getValByColName(i, "SHOP_ID"))) {
					continue;
				}
				labels.add(data.getValByColName(i, "SHOP_NAME"));
				plans.add(StringUtil.parseDoubleClearNumberFormat(data.getValByColName(i, "PLAN_MONTH")));
				amounts.add(StringUtil.parseDoubleClearNumberFormat(data.getValByColName(i, "AMOUNT_MONTH")));
				// Adds the amount just appended, so this total matches the sum PieView.onDraw
				// computes.
				total += amounts.get(amounts.size() - 1);
			}
			StringBuilder legend = new StringBuilder();
			for (int i = 0; i < labels.size(); i++) {
				legend.append(i > 0 ? "\n" : "").append(legendOf(i, total));
			}
			tvLegend.setText(legend.toString());
			llChart.addView(createChartView(parent),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		}
	}
}
