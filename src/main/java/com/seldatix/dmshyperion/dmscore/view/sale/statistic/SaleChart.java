/*
 * Shows the sales per day returned for today's date as a bar chart, with their sum written above
 * it. onCreateView opens the loading dialog and starts SaleChartTask. That task asks
 * rpt_sale_chart through SaleRequestUtil for the managed shop, the user's inherit id and today's
 * date. Its onPostExecute closes the dialog, turns the first result set's DAY and AMOUNT columns
 * into two parallel arrays, writes their sum into tvTotal and adds a BarChartView built from those
 * arrays to llChart.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

/**
 * Bieu do doanh so tung ngay trong thang hien tai (cua nhan vien, hoac cua cac nhan vien duoi quyen
 * giam sat), kem tong doanh so thang.
 */
public class SaleChart extends BaseFragment {
	/**
	 * Holds at most one BarChartView, because each result clears it before a new chart is added.
	 */
	private LinearLayout llChart;
	private TextView tvTotal;

	public static SaleChart newInstance(Bundle data) {
		SaleChart f = new SaleChart();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_sale_chart, container, false);
		// The inflated layout is handed to BaseFragment.onCreateView, and the views are looked up
		// in the view it returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		parent.setTitleName(StringUtil.getString(R.string.TITLE_SALE_CHART));
		llChart = (LinearLayout) view.findViewById(R.id.llChart);
		tvTotal = (TextView) view.findViewById(R.id.tvTotal);
		// The dialog opened here is closed in SaleChartTask.onPostExecute, also when the result is
		// null or empty.
		parent.showLoadingDialog();
		new SaleChartTask().execute();
		return view;
	}

	/**
	 * Cot doanh so theo ngay, cao theo ti le voi ngay cao nhat
	 */
	static class BarChartView extends View {
		private final String[] labels;
		private final double[] values;
		/**
		 * Created once and reused by every onDraw call; its colour is switched between bar and
		 * label on each pass.
		 */
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * labels must be at least as long as values, since onDraw reads labels[i] for every value
		 * index.
		 */
		BarChartView(Context context, String[] labels, double[] values) {
			super(context);
			this.labels = labels;
			this.values = values;
			// 400 px matches the fixed height the chart is given when onPostExecute adds it.
			setMinimumHeight(400);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Starting at 1 keeps the division below finite for empty or all-zero data, and values
			// under 1 are drawn against a scale of 1, e.g. a lone 0.5 fills half the usable
			// height.
			double max = 1;
			for (double value : values) {
				max = Math.max(max, value);
			}
			float textSize = 20;
			// The bottom 1.5 text heights (30 px) are left for labels, and bars rise at most to
			// textSize below the top; with a height of 400, bottom is 370 and the tallest bar
			// spans 350 px.
			float bottom = getHeight() - textSize * 1.5f;
			float slot = values.length == 0 ? 0 : (float) getWidth() / values.length;
			paint.setTextSize(textSize);
			for (int i = 0; i < values.length; i++) {
				// Height scales by value / max: with max 250 and value 100 on a 400 px view, top =
				// 370 - 0.4 * 350 = 230.
				float top = bottom - (float) (values[i] / max) * (bottom - textSize);
				paint.setColor(Color.rgb(33, 150, 243));
				// Each bar fills the middle 70% of its slot with a 15% gap on each side; with
				// width 600 and 3 values, slot 200 puts bar 0 from 30 to 170.
				canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, bottom, paint);
				paint.setColor(Color.BLACK);
				// Labels start at the bar's left edge, with the baseline 6 px above the view's
				// bottom edge.
				canvas.drawText(labels[i], i * slot + slot * 0.15f, getHeight() - textSize * 0.3f, paint);
			}
		}
	}

	private class SaleChartTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			// Runs off the main thread with the managed shop id, the inherit id and today's date
			// as dd/MM/yyyy.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.rpt_sale_chart",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId),
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
					DateUtils.getCurrentDateTimeWithFormat("dd/MM/yyyy"));
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			llChart.removeAllViews();
			// The chart was cleared just above, so a failed or empty result leaves no chart, and
			// tvTotal keeps its former text.
			if (result == null || result.getData() == null || result.getData().isEmpty()) {
				return;
			}
			// Only the first result set is read; row i gives the label from DAY and the amount
			// from AMOUNT.
			DataResult data = result.getData().get(0);
			int size = data.getResultData().size();
			String[] labels = new String[size];
			double[] values = new double[size];
			double total = 0;
			for (int i = 0; i < size; i++) {
				labels[i] = data.getValByColName(i, "DAY");
				values[i] = StringUtil.parseDouble(data.getValByColName(i, "AMOUNT"));
				// Example: amounts 100, 250 and 50 give a total of 400, and 250 becomes the
				// chart's max.
				total += values[i];
			}
			tvTotal.setText(StringUtil.getString(R.string.TEXT_TOTAL_AMOUNT_MONTH) + " " + StringUtil.formatNumber(total));
			llChart.addView(new BarChartView(parent, labels, values),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		}
	}
}
