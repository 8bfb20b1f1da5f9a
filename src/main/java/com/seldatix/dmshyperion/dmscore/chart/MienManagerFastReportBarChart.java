/*
 * Reuses the parent's labels, plans, amounts and COLORS, and overrides only the title, the legend
 * text and the chart view. BarView reads the same lists when drawing, so the lists must stay the
 * same length.
 */
package com.seldatix.dmshyperion.dmscore.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

/**
 * Bieu do cot cua bao cao nhanh (RPT_GDM): moi don vi hai cot, ke hoach thang va doanh so luy ke,
 * cung ti le voi gia tri lon nhat.
 */
public class MienManagerFastReportBarChart extends MienManagerFastReportPieChart {

	public static MienManagerFastReportBarChart getInstance(Bundle data) {
		MienManagerFastReportBarChart f = new MienManagerFastReportBarChart();
		f.setArguments(data);
		return f;
	}

	@Override
	int getTitle() {
		return R.string.TITLE_FAST_REPORT_BAR_CHART;
	}

	@Override
	String legendOf(int i, double total) {
		// Example: label "North", plan 100 and amount 80 give "North: <plan text> 100 - <amount
		// text> 80". The number format comes from StringUtil.formatNumber.
		return labels.get(i) + ": " + StringUtil.getString(R.string.TEXT_FAST_REPORT_PLAN) + " "
				+ StringUtil.formatNumber(plans.get(i)) + " - " + StringUtil.getString(R.string.TEXT_FAST_REPORT_AMOUNT)
				+ " " + StringUtil.formatNumber(amounts.get(i));
	}

	@Override
	View createChartView(Context context) {
		return new BarView(context);
	}

	class BarView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BarView(Context context) {
			super(context);
			// 400 is a minimum height in pixels; the layout may give the view more.
			setMinimumHeight(400);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// max starts at 1, so all-zero or empty data never divides by zero. Values below 1 are
			// scaled against 1, so 0.5 draws a bar half the full height.
			double max = 1;
			for (int i = 0; i < labels.size(); i++) {
				max = Math.max(max, Math.max(plans.get(i), amounts.get(i)));
			}
			float textSize = 20;
			// Leaves 1.5 text heights under the bars for the labels. The tallest bar then rises to
			// textSize below the top. Example: height 400 gives bottom 370 and a full bar height
			// of 350.
			float bottom = getHeight() - textSize * 1.5f;
			// Each label gets an equal share of the width. With an empty list, slot is 0 and the
			// loop below does not run.
			float slot = labels.isEmpty() ? 0 : (float) getWidth() / labels.size();
			paint.setTextSize(textSize);
			for (int i = 0; i < labels.size(); i++) {
				// Within each slot, the plan bar starts after a 10% margin and the amount bar
				// follows, each 40% wide. Example: width 600 with 3 labels gives slot 200; the
				// plan bar runs from 20 to 100 and the amount bar from 100 to 180.
				float left = i * slot + slot * 0.1f;
				float width = slot * 0.4f;
				paint.setColor(Color.rgb(189, 189, 189));
				// Bar top is bottom minus value/max times the full height. Example: plan 50 with
				// max 100, bottom 370 and textSize 20 gives a top of 370 - 0.5 × 350 = 195.
				canvas.drawRect(left, bottom - (float) (plans.get(i) / max) * (bottom - textSize), left + width, bottom, paint);
				paint.setColor(COLORS[0]);
				canvas.drawRect(left + width, bottom - (float) (amounts.get(i) / max) * (bottom - textSize),
						left + 2 * width, bottom, paint);
				paint.setColor(Color.BLACK);
				// The label baseline sits 0.3 text heights above the bottom edge, below the bars
				// and starting at the plan bar's left edge.
				canvas.drawText(labels.get(i), left, getHeight() - textSize * 0.3f, paint);
			}
		}
	}
}
