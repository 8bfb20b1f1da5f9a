/*
 * Shows one entry of a ListTBDTO's nested list as a table row and reports taps on its delete icon
 * to the listener. renderLayout should run before any click, because onClick looks up the entry
 * using the item and position that renderLayout stored.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListTBRow extends DMSTableRow {
    TextView tvTypeTB, tvTarget, tvTD, tvPT, tvSS;
    ImageView ivDel;
    /**
     * Holds the whole DTO rather than only this row's entry, and pos selects the entry within its
     * listTBDTOS.
     */
    ListTBDTO listTBDTO = new ListTBDTO();
    int pos;
    public ListTBRow(Context context, VinamilkTableListener listen){
        super(context, R.layout.layout_list_tb_row);
        listener = listen;
        tvTypeTB = (TextView) this.findViewById(R.id.tvTypeTB);
        tvTarget = (TextView) this.findViewById(R.id.tvTarget);
        tvTD = (TextView) this.findViewById(R.id.tvTD);
        tvPT = (TextView) this.findViewById(R.id.tvPT);
        tvSS = (TextView) this.findViewById(R.id.tvSoSuat);
        ivDel = (ImageView) this.findViewById(R.id.ivReject);
        // The row is its own click handler, and onClick passes on only taps on the delete icon.
        ivDel.setOnClickListener(this);
    }
    /**
     * position must be a valid index into item.listTBDTOS or get throws. Numeric fields are turned
     * into text with String.valueOf.
     */
    public  void renderLayout(int position ,ListTBDTO item){
        listTBDTO = item;
        pos = position;
        tvTypeTB.setText(item.listTBDTOS.get(position).typeTB);
        tvTarget.setText(String.valueOf(item.listTBDTOS.get(position).target));
        tvTD.setText(String.valueOf(item.listTBDTOS.get(position).thucdat));
        tvPT.setText(String.valueOf(item.listTBDTOS.get(position).phantram));
        tvSS.setText(String.valueOf(item.listTBDTOS.get(position).sosuat));
    }
    @Override
    public void onClick(View v) {
        if (v == ivDel) {
            // The entry is read from the list when the tap happens, so any change to the list
            // after rendering shows up here.
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_DEL_DISPLAY_ORDER, ivDel,listTBDTO.listTBDTOS.get(pos));
        }
    }
}
