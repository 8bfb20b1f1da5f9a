/*
 * Shows one PO change detail line in a table row. The constructor inflates the row layout and
 * binds five text views. render copies the record at a given index of a parsed
 * ListPOChangeDetailAdminDTO container into those views. No view in this row registers a click
 * listener, so nothing here sends events to the listener passed in.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListPOChangeDetailAdminRow extends DMSTableRow implements View.OnClickListener {

    public TextView tvSOCode;
    public TextView tvProductCode;
    public TextView tvProductName;
    public TextView tvQuantity;
    public TextView tvStatus;

    public int position;
    /**
     * Holds the container from the last render, not the record shown.
     */
    public ListPOChangeDetailAdminDTO listPOChangeDetailAdminDTO = new ListPOChangeDetailAdminDTO();

    public ListPOChangeDetailAdminRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_change_detail_row);
        this.listener = listen;
        tvSOCode = (TextView) this.findViewById(R.id.tvSOCode);
        // The product code view is bound to the tvShProductCode id.
        tvProductCode = (TextView) this.findViewById(R.id.tvShProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        tvStatus = (TextView) this.findViewById(R.id.tvStatus);
    }

    /**
     * position indexes the container's list, and ListPOChangeDetailAdmin passes the running index
     * from renderLayout. An index outside the list makes ArrayList.get throw.
     */
    public void render(int position, ListPOChangeDetailAdminDTO item) {
        this.listPOChangeDetailAdminDTO = item;

        tvSOCode.setText(item.listPOChangeDetailAdminDTOArrayList.get(position).so_code);
        tvProductCode.setText(item.listPOChangeDetailAdminDTOArrayList.get(position).product_code);
        tvProductName.setText(item.listPOChangeDetailAdminDTOArrayList.get(position).product_name);
        tvQuantity.setText(item.listPOChangeDetailAdminDTOArrayList.get(position).quantity);
        tvStatus.setText(item.listPOChangeDetailAdminDTOArrayList.get(position).status);
    }

}
