/*
 * Shows one PO-change row in a DMSTableRow built from layout_list_po_change_row and forwards taps
 * on its barcode cell to the table listener. The constructor looks up the eight TextViews once.
 * render then copies the fields of the entry at a given index of a parsed ListPOChangeCheckerDTO's
 * list into them. onClick reads the barcode back from its text view, so the event carries whatever
 * render last wrote there.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListPOChangeCheckerRow extends DMSTableRow implements View.OnClickListener{

    public int position;
    public TextView tvIdSO;
    public TextView tvCusPhone;
    public TextView tvCusName;
    public TextView tvCusAddress;
    public TextView tvShopCode;
    public TextView tvAddress;
    public TextView tvQuantity;
    public TextView tvBarcode;

    /**
     * render replaces this with the container passed in; the initial instance holds an empty list.
     */
    public ListPOChangeCheckerDTO listPOChangeCheckerDTO = new ListPOChangeCheckerDTO();


    public ListPOChangeCheckerRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_po_change_row);
        // listener is inherited from DMSTableRow and is the object that onClick reports to.
        listener = listen;
        tvIdSO = (TextView) findViewById(R.id.tvIdSO);
        tvCusPhone = (TextView) findViewById(R.id.tvCusPhone);
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvCusAddress = (TextView) findViewById(R.id.tvCusAddress);
        tvShopCode = (TextView) findViewById(R.id.tvShopCode);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvQuantity = (TextView) findViewById(R.id.tvQuantity);
        // The barcode shows in the view with id tvPOCode, and only this view gets the click
        // handler, so this class sends no event for taps elsewhere in the row.
        tvBarcode = (TextView) findViewById(R.id.tvPOCode);
        tvBarcode.setOnClickListener(this);
    }

    /**
     * position indexes the container's list and must be below its size, or ArrayList.get throws
     * IndexOutOfBoundsException; for example, a list of 3 rows accepts 0 to 2.
     */
    public void render(int position, ListPOChangeCheckerDTO listPOChangeCheckerDTO) {
        this.listPOChangeCheckerDTO = listPOChangeCheckerDTO;
        tvIdSO.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).id_so);
        tvShopCode.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).shop_code);
        tvQuantity.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).quantity);
        tvBarcode.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).barcode);
        tvAddress.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).address);
        tvCusPhone.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).cusPhone);
        tvCusName.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).cusName);
        tvCusAddress.setText(listPOChangeCheckerDTO.listPOChangeCheckerDTOS.get(position).addressCus);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, because tvBarcode is the only view registered with this listener.
        if (v == tvBarcode) {
            String newTarget = tvBarcode.getText().toString();
            // The barcode text is the payload for GO_LIST_PO_CHANGE_DETAIL, and the clicked view
            // is passed as the second argument.
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL, tvBarcode, newTarget);
        }
    }
}
