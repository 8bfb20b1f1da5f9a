/*
 * Shows one product record in a table row. The constructor inflates the row layout and binds four
 * text views. render copies the record at index pos of a parsed ListProductNoChangeAdminDTO
 * container into those views.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListProductNoChangeAdminRow extends DMSTableRow implements View.OnClickListener {

    public TextView tvProdutCode;
    public TextView tvProductName;
    public TextView tvConvfact;
    public TextView tvQuantity;

    public int position;
    /**
     * Holds the container from the last render, not the single record shown.
     */
    public ListProductNoChangeAdminDTO listProductNoChangeAdminDTO = new ListProductNoChangeAdminDTO();

    public ListProductNoChangeAdminRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_product_no_change_po_row);
        // listener is inherited from DMSTableRow, but no view in this row sets a click listener.
        this.listener = listen;
        tvProdutCode = (TextView) this.findViewById(R.id.tvProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        tvConvfact = (TextView) this.findViewById(R.id.tvconvfact);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
    }

    /**
     * pos must lie between 0 and the list size minus one, else ArrayList.get throws; each call
     * reads the same record four times.
     */
    public void render(int pos, ListProductNoChangeAdminDTO item) {
        this.listProductNoChangeAdminDTO = item;

        tvProdutCode.setText(item.ListProductNoChangeAdminDTOS.get(pos).product_code);
        tvProductName.setText(item.ListProductNoChangeAdminDTOS.get(pos).product_name);
        tvQuantity.setText(item.ListProductNoChangeAdminDTOS.get(pos).quantity);
        tvConvfact.setText(item.ListProductNoChangeAdminDTOS.get(pos).convfact);
    }

}
