/*
 * Renders one row of a customer report from a CustomerNotPsdsInMonthReportItem into fixed text
 * views inflated from a row layout. The constructor looks up the cells, stores the click action
 * code and, for role 1, folds the tvNvbh column into the address column. render then fills the
 * cells, colours the text and picks a selected or plain background through setBackgroundRow. A
 * click forwards the action code, the row and the last rendered item to the listener held by
 * DMSTableRow, so render must run before a click carries an item.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerNotPsdsInMonthReportDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

public class CustomerNotPSDSInMonthRow extends DMSTableRow implements
		View.OnClickListener {
	/**
	 * Action code sent with each click; the constructor overwrites it with reportTamCode.
	 */
	private int ACTION_CLICK = 0;
	public TextView tvStt;
	public TextView tvMaKh;
	public TextView tvTenKh;
	public TextView tvDiaChi;
	public TextView tvNvbh;
	public TextView tvTuyen;
	public TextView tvSlgt;
	public TextView tvDsThangTruoc;
	public TextView tvNgayDhCuoi;
	CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item;
	public CustomerNotPSDSInMonthRow(Context context,
									 int reportTamCode, int role) {
		// The id array holding tvDsThangTruoc is passed to the base row only when GlobalInfo says
		// prices are hidden; otherwise null is passed.
		super(context, R.layout.layout_customer_not_psds_in_month_report_row,
				GlobalInfo.getInstance().isSysShowPrice() ? null :
						new int[] { R.id.tvDsThangTruoc });
		ACTION_CLICK = reportTamCode;
		setOnClickListener(this);
		tvStt = (TextView) this.findViewById(R.id.tvStt);
		tvMaKh = (TextView) this.findViewById(R.id.tvMaKh);
		tvTenKh = (TextView) this.findViewById(R.id.tvTenKh);
		tvDiaChi = (TextView) this.findViewById(R.id.tvDiaChi);
		tvNvbh = (TextView) this.findViewById(R.id.tvNvbh);
		tvTuyen = (TextView) this.findViewById(R.id.tvTuyen);
		tvSlgt = (TextView) this.findViewById(R.id.tvSlgt);
		tvDsThangTruoc = (TextView) this
								.findViewById(R.id.tvDsThangTruoc);
		tvNgayDhCuoi = (TextView) this.findViewById(R.id.tvNgayDhCuoi);
		if (role == 1) {
			// hide the sales staff column and give its width to the address column
			LinearLayout.LayoutParams paramNvbh = (LinearLayout.LayoutParams) tvNvbh.getLayoutParams();
			LinearLayout.LayoutParams paramDiachi = (LinearLayout.LayoutParams) tvDiaChi.getLayoutParams();
			// Example: with tvDiaChi at 200 px and tvNvbh at 120 px, the address becomes 320 px
			// wide, so the row keeps its total width once tvNvbh is gone.
			paramDiachi.width+=paramNvbh.width;
			tvNvbh.setVisibility(GONE);
			tvDiaChi.setLayoutParams(paramDiachi);
		}
	}

	/**
	 * Takes a drawable or colour resource id, not a colour value, and applies it to every cell;
	 * tvDsThangTruoc is styled only when prices are shown.
	 */
	private void setBackgroundRow(int resource) {
		this.tvStt.setBackgroundResource(resource);
		this.tvMaKh.setBackgroundResource(resource);
		this.tvTenKh.setBackgroundResource(resource);
		this.tvDiaChi.setBackgroundResource(resource);
		this.tvNvbh.setBackgroundResource(resource);
		this.tvTuyen.setBackgroundResource(resource);
		this.tvSlgt.setBackgroundResource(resource);
		this.tvNgayDhCuoi.setBackgroundResource(resource);
		if (GlobalInfo.getInstance().isSysShowPrice()) {
			this.tvDsThangTruoc.setBackgroundResource(resource);
			// Padding of 10 dp on the sides and 5 dp at top and bottom is set after the background
			// because a new background drawable can replace a view's padding.
			tvDsThangTruoc.setPadding(GlobalUtil.dip2Pixel(10),
					GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(10),
					GlobalUtil.dip2Pixel(5));
		}
		tvTenKh.setPadding(GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5));
		tvDiaChi.setPadding(GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5));
		tvNvbh.setPadding(GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5));
		tvTuyen.setPadding(GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5), GlobalUtil.dip2Pixel(10),
				GlobalUtil.dip2Pixel(5));
	}
	/**
	 * render view
	 *
	 * @param stt
	 * @param item
	 * @param isSelected
	 */
	public void render(int stt, CustomerNotPsdsInMonthReportDTO.CustomerNotPsdsInMonthReportItem item,
					   boolean isSelected) {
		this.item = item;
		// Concatenation with an empty string turns each value into text; in the same form below, a
		// null field shows as the text null.
		tvStt.setText("" + stt);
		tvMaKh.setText(item.maKh);
		if (!StringUtil.isNullOrEmpty(item.tenKh)) {
			tvTenKh.setText(item.tenKh);
		}
		// Only a lossDistribution of 1 changes the text colour, and it changes it to red.
		if (this.item.lossDistribution == 1) {
			setTextColorForRow(Color.RED);
		}
		tvDiaChi.setText("" + item.diaChi);
		tvNvbh.setText("" + item.nvbh);
		tvTuyen.setText("" + item.tuyen);
		tvSlgt.setText("" + item.customerType);
		display(tvDsThangTruoc, item.dsThangTruoc);
		tvNgayDhCuoi.setText("" + item.ngayDhCuoi);
		// The focus drawable marks the selected row; every other row gets the white colour
		// resource.
		if (isSelected) {
			setBackgroundRow(R.drawable.bg_item_focus);
		} else {
			setBackgroundRow(R.color.WHITE);
		}

	}
	/**
	 * The argument goes straight to setBackgroundRow, so it must be a resource id.
	 */
	public void setColor(int color) {
		setBackgroundRow(color);
	}
	@Override
	public void onClick(View v) {
		// With no listener set, the click is ignored.
		if (listener != null) {
			listener.handleVinamilkTableRowEvent(ACTION_CLICK, this, this.item);
		}
	}
	/**
	 * render header
	 */
	public void renderHeader() {
		// Hides the tvNvbh column in a header row whatever the role, matching the data rows for
		// role 1.
		tvNvbh.setVisibility(GONE);
	}
}
