/*
 * A scrolling popup lists promotion programmes in a DMSTableView inflated into viewLayout, which
 * callers read from the public field. The constructor adds the header row once, renderLayout
 * replaces all data rows, and a tap on the title asks the owning fragment to close the popup.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.PromotionProgrameDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.ArrayList;

public class PromotionDetailListView extends ScrollView implements View.OnClickListener {
    public View viewLayout;
    private DMSTableView tbPromotionList;
    private GlobalBaseActivity parent;
    protected BaseFragment listener;
    private View tvTittle;

    public PromotionDetailListView(Context context, BaseFragment listener) {
        super(context);
        // The context must be a GlobalBaseActivity; the cast fails otherwise.
        parent = (GlobalBaseActivity) context;
        this.listener = listener;
        LayoutInflater inflater = parent.getLayoutInflater();
        viewLayout = inflater.inflate(R.layout.layout_promotion_detail_view,
                null);
        tbPromotionList = (DMSTableView) viewLayout
                .findViewById(R.id.tbPromotionList);

        tbPromotionList.addHeader(new PromotionDetailListRow(parent));
        tvTittle = (TextView) viewLayout.findViewById(R.id.tvTittle);
        tvTittle.setOnClickListener(this);
    }

    /**
     * Render Layout
     *
     * @param lstPromotionPrograme
     */
    public void renderLayout(ArrayList<PromotionProgrameDTO> lstPromotionPrograme) {
        // Clears old rows before adding the new list; rows are numbered from 1, so three
        // programmes get 1, 2 and 3.
        tbPromotionList.clearAllData();

        int pos = 0;
        int size = lstPromotionPrograme.size();
        for (int i = 0; i < size; i++) {
            pos++;

            PromotionDetailListRow row = new PromotionDetailListRow(parent);
            row.renderLayout(pos, lstPromotionPrograme.get(i));
            tbPromotionList.addRow(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Every registered click comes from the title, so any click sends the close-popup event.
        listener.onEvent(ActionEventConstant.ACTION_CLOSE_POPUP,
                this, null);
    }
}
