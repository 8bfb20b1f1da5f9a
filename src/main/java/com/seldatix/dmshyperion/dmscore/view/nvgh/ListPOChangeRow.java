/*
 * Table row for a PO change list. It binds eight text views from its layout, fills them from one
 * entry of a ListPOChangeDTO's listPOChangeDTOS, and reports taps on the PO code view. onClick
 * reads the text shown in that view and forwards it with GO_LIST_PO_CHANGE_DETAIL to the listener
 * given at construction. A tap therefore carries meaningful text only after render has run.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListPOChangeRow extends DMSTableRow implements View.OnClickListener
{
    public ListPOChangeDTO listPOChangeDTO = new ListPOChangeDTO();
    public int position;
    public TextView tvIdSO;
    public TextView tvCusPhone;
    public TextView tvCusName;
    public TextView tvCusAddress;
    public TextView tvShopCode;
    public TextView tvAddress;
    public TextView tvQuantity;
    public TextView tvBarcode;

    public ListPOChangeRow(Context context, VinamilkTableListener listenerEven) {
        super(context, R.layout.layout_list_po_change_row);
        this.listener = listenerEven;
        tvIdSO = (TextView) this.findViewById(R.id.tvIdSO);
        tvCusPhone = (TextView) this.findViewById(R.id.tvCusPhone);
        tvCusName = (TextView) this.findViewById(R.id.tvCusName);
        tvCusAddress = (TextView) this.findViewById(R.id.tvCusAddress);
        tvShopCode = (TextView) this.findViewById(R.id.tvShopCode);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        // The view with id tvPOCode is held as tvBarcode, and render fills it with the entry's
        // barcode field.
        tvBarcode = (TextView) this.findViewById(R.id.tvPOCode);
        // This is the only view given a click listener, so taps on the other fields trigger
        // nothing here.
        tvBarcode.setOnClickListener(this);
    }
    /**
     * layoutId is the index of the entry in item.listPOChangeDTOS, and an index out of range makes
     * get throw.
     */
    public void render(int layoutId, ListPOChangeDTO item) {
        this.listPOChangeDTO = item;
        tvIdSO.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).id_so);
        tvShopCode.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).shop_code);
        tvQuantity.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).quantity);
        tvBarcode.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).barcode);
        tvAddress.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).address);
        tvCusPhone.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).cusPhone);
        tvCusName.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).cusName);
        tvCusAddress.setText(listPOChangeDTO.listPOChangeDTOS.get(layoutId).addressCus);
    }
    @Override
    public void onClick(View v)
    {
        String value = "";
        // The view is compared by identity with the stored tvBarcode, since the row listens for
        // clicks only on that view.
        if(v == tvBarcode)
        {

            // The value sent is the text currently displayed, which is whatever the last render
            // set, not a field read from the DTO.
            value = tvBarcode.getText().toString();
            // Passes the tapped barcode on to the table listener
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL, tvBarcode, value);
        }

    }
}
