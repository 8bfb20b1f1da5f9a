/*
 * Table row for a slip summary built from a ReportRepositoryCardDTO. A tap on the short-code cell
 * sends GO_TO_REPOSITORY_DETAIL with the row's DTO to the table listener.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ReportRepositotyCardRow extends DMSTableRow {
	ReportRepositoryCardDTO reportRepositoryCardDTO;
	private TextView tvSTT, tvSPX, tvDate, tvLine,
			tvShortCode, tvCustomerName, tvOrderType, tvTT, tvAddress,tvNote,tvStatus,tvThucThu;

	public ReportRepositotyCardRow(Context context, VinamilkTableListener listen) {
		super(context, R.layout.layout_report_repository_card_row);
		// A placeholder, so a tap before renderLayout passes an empty DTO instead of null.
		reportRepositoryCardDTO = new ReportRepositoryCardDTO();
		this.listener = listen;

		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvSPX = (TextView) findViewById(R.id.tvSPX);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvLine = (TextView) findViewById(R.id.tvLine);
		tvShortCode = (TextView) findViewById(R.id.tvShortCode);
		// Only the short-code cell is wired to onClick; the other cells do not react to taps here.
		tvShortCode.setOnClickListener(this);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvOrderType = (TextView) findViewById(R.id.tvOrdertype);
		tvTT = (TextView) findViewById(R.id.tvTT);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvNote = (TextView) findViewById(R.id.tvNote);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvThucThu = (TextView) findViewById(R.id.tvThucThu);


	}

	public void renderLayout(int position, ReportRepositoryCardDTO dto) {
		reportRepositoryCardDTO = dto;
		display(tvSTT, position);
		tvSPX.setText(dto.spx);
		tvDate.setText(dto.ngay_giao);
		tvLine.setText(dto.tuyen);
		tvShortCode.setText(dto.short_code);
		tvCustomerName.setText(dto.ten_khach_hang);
		tvAddress.setText(dto.address);
		tvOrderType.setText(dto.order_type);
		tvTT.setText(dto.thanh_tien);
		tvNote.setText(dto.note);
		tvStatus.setText(dto.status);
		tvThucThu.setText(dto.thucthu);


	}

	@Override
	public void onClick(View v) {
		if (v == tvShortCode) {
			// Passes the DTO stored by the last renderLayout. The listener must be non-null, since
			// rows built with a null listener would fail on this call.
			listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_REPOSITORY_DETAIL, null, reportRepositoryCardDTO);
		}
	}
}
