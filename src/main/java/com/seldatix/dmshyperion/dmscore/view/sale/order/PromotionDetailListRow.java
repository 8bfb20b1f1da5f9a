/*
 * Table row listing one promotion program by its position and program code; renderLayout must be
 * called after construction to fill both cells.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.PromotionProgrameDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

/**
 * Dong danh sach chuong trinh khuyen mai: STT, ma chuong trinh
 */
public class PromotionDetailListRow extends DMSTableRow {
	TextView tvSTT;
	TextView tvProgrameCode;

	public PromotionDetailListRow(Context context) {
		super(context, R.layout.layout_promotion_detail_row);
		tvSTT = (TextView) findViewById(R.id.tvSTT);
		tvProgrameCode = (TextView) findViewById(R.id.tvProgrameCode);
	}

	/**
	 * pos is displayed exactly as passed, with no offset added.
	 */
	public void renderLayout(int pos, PromotionProgrameDTO dto) {
		display(tvSTT, pos);
		display(tvProgrameCode, dto.getPROMOTION_PROGRAM_CODE());
	}
}
