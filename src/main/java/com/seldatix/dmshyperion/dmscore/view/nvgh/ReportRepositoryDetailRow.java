/*
 * One table row for a slip line. The constructor inflates the row layout and finds its text views.
 * renderLayout keeps the given DTO and copies its fields into those views.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ReportRepositoryDetailRow extends DMSTableRow {
	ReportRepositoryDetailDTO reportRepositoryDetailDTO;
	private TextView tvSTT, tvSPX, tvDate, tvLine,
			tvProductCode, tvQC, tvDVT, tvTT,tvProductName,tvSoKien,tvNumber,tvQuantity,tvAmount;

	public ReportRepositoryDetailRow(Context context, VinamilkTableListener listen) {
		super(context, R.layout.layout_report_repository_detail_row);
		// A placeholder so the field is non-null before renderLayout replaces it.
		reportRepositoryDetailDTO = new ReportRepositoryDetailDTO();
		this.listener = listen;

		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvSPX = (TextView) findViewById(R.id.tvSPX);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvLine = (TextView) findViewById(R.id.tvLine);
		tvProductCode = (TextView) findViewById(R.id.tvProductCode);
		tvQC = (TextView) findViewById(R.id.tvQC);
		tvDVT = (TextView) findViewById(R.id.tvDVT);
		tvTT = (TextView) findViewById(R.id.tvTT);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvSoKien = (TextView) findViewById(R.id.tvSoKien);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvTT = (TextView) findViewById(R.id.tvTT);
		tvQuantity = (TextView) findViewById(R.id.tvQuantity);
		tvAmount = (TextView) findViewById(R.id.tvAmount);

	}

	public void renderLayout(int position, ReportRepositoryDetailDTO dto) {
		reportRepositoryDetailDTO = dto;
		// The position comes from the fragment's counter and starts at 1.
		display(tvSTT, position);
		tvSPX.setText(dto.spx);
		tvDate.setText(dto.ngay_giao);
		tvLine.setText(dto.tuyen);
		tvProductCode.setText(dto.product_code);
		tvQC.setText(dto.qui_cach);
		tvDVT.setText(dto.dvt);
		// tvTT shows thanh_tien, tvNumber shows so_le, and tvAmount shows amount, which
		// parseFromMessage fills from DONGIA.
		tvTT.setText(dto.thanh_tien);
		tvSoKien.setText(dto.so_kien);
		tvNumber.setText(dto.so_le);
		tvProductName.setText(dto.product_name);
		tvQuantity.setText(dto.quantity);
		tvAmount.setText(dto.amount);


	}
}
