/*
 * Popup body showing a promotion program's code, with a close button wired to the fragment given
 * at construction; updateLayout fills in the code after construction.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.promotion;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.PromotionProgrameDTO;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

/**
 * Popup chi tiet chuong trinh khuyen mai; nut Dong do fragment goi xu ly.
 */
public class PromotionProgrameDetailView extends ScrollView {
	public View viewLayout;
	public Button btClosePopupPromotionDetail;
	TextView tvProgrameCode;

	public PromotionProgrameDetailView(Context context, BaseFragment listener) {
		super(context);
		// Needs a GlobalBaseActivity context or the cast throws. The tree is inflated with no
		// parent and kept in the public viewLayout instead of being added to this ScrollView here.
		viewLayout = ((GlobalBaseActivity) context).getLayoutInflater().inflate(R.layout.layout_promotion_programe_detail, null);
		tvProgrameCode = (TextView) viewLayout.findViewById(R.id.tvProgrameCode);
		btClosePopupPromotionDetail = (Button) viewLayout.findViewById(R.id.btClosePopupPromotionDetail);
		btClosePopupPromotionDetail.setOnClickListener(listener);
	}

	public void updateLayout(PromotionProgrameDTO promotion) {
		tvProgrameCode.setText(promotion.getPROMOTION_PROGRAM_CODE());
	}
}
