/*
 * Shows one PO change summary in a table row and lets the user open its detail. The constructor
 * inflates the row layout and binds eight text views. render copies the record at a given index of
 * a parsed ListPOChangeAdminDTO container into those views. Only the PO code cell listens for
 * clicks, and onClick passes that cell's current text to the table listener with the
 * GO_LIST_PO_CHANGE_DETAIL action.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListPOChangeAdminRow extends DMSTableRow implements View.OnClickListener {

    public TextView tvIdSO;
    public TextView tvCusPhone;
    public TextView tvCusName;
    public TextView tvCusAddress;
    public TextView tvShopCode;
    public TextView tvAddress;
    public TextView tvQuantity;
    public TextView tvPOCode;
    public int position;
    /**
     * Holds the container from the last render call, not the single record shown.
     */
    public ListPOChangeAdminDTO listPOChangeAdminDTO = new ListPOChangeAdminDTO();

    public ListPOChangeAdminRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_po_change_row);
        // listener is inherited from DMSTableRow, and onClick relies on it being set here.
        this.listener = listen;
        tvIdSO = (TextView) this.findViewById(R.id.tvIdSO);
        tvCusPhone = (TextView) this.findViewById(R.id.tvCusPhone);
        tvCusName = (TextView) this.findViewById(R.id.tvCusName);
        tvCusAddress = (TextView) this.findViewById(R.id.tvCusAddress);
        tvShopCode = (TextView) this.findViewById(R.id.tvShopCode);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        tvPOCode = (TextView) this.findViewById(R.id.tvPOCode);

        // Only this cell is clickable; the other cells are display only.
        tvPOCode.setOnClickListener(this);
    }

    /**
     * position indexes the container's list, not the table; an index outside 0 to size minus one
     * makes ArrayList.get throw.
     */
    public void render(int position, ListPOChangeAdminDTO item) {
        this.listPOChangeAdminDTO = item;
        tvIdSO.setText(item.ListPOChangeAdminDTOS.get(position).id_so);
        tvShopCode.setText(item.ListPOChangeAdminDTOS.get(position).shop_code);
        tvQuantity.setText(item.ListPOChangeAdminDTOS.get(position).quantity);
        tvPOCode.setText(item.ListPOChangeAdminDTOS.get(position).poCode);
        tvAddress.setText(item.ListPOChangeAdminDTOS.get(position).address);
        tvCusPhone.setText(item.ListPOChangeAdminDTOS.get(position).cusPhone);
        tvCusName.setText(item.ListPOChangeAdminDTOS.get(position).cusName);
        tvCusAddress.setText(item.ListPOChangeAdminDTOS.get(position).addressCus);
    }

    @Override
    public void onClick(View view) {
        if (view == tvPOCode) {
            // The code sent is the text render placed in the cell, that is the record's poCode.
            String poCodeChange = tvPOCode.getText().toString();
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL, this.tvPOCode, poCodeChange);
        }

    }
}
