/*
 * Table row that shows one product entry from a parsed ListProductNoChangeDTO in four text views.
 * The constructor binds the views from the product layout, and render copies the fields of the
 * entry at the given index. No view in this row is given a click listener.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListProductNoChangeRow extends DMSTableRow implements View.OnClickListener
{
    public ListProductNoChangeDTO listProductNoChangeDTO = new ListProductNoChangeDTO();
    public int position;
    public TextView tvProdutCode;
    public TextView tvProductName;
    public TextView tvConvfact;
    public TextView tvQuantity;

    public ListProductNoChangeRow(Context context, VinamilkTableListener listenerEven) {
        super(context, R.layout.layout_list_product_no_change_po_row);
        this.listener = listenerEven;
        tvProdutCode = (TextView) this.findViewById(R.id.tvProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        // In this layout the id is the lower-case tvconvfact.
        tvConvfact = (TextView) this.findViewById(R.id.tvconvfact);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);

    }
    /**
     * layoutId indexes item.listProductNoChangeDTOS and must be in range. The values are read from
     * item directly, and item is also stored on the row.
     */
    public void render(int layoutId, ListProductNoChangeDTO item) {
        this.listProductNoChangeDTO = item;
        tvProdutCode.setText(item.listProductNoChangeDTOS.get(layoutId).product_code);
        tvProductName.setText(item.listProductNoChangeDTOS.get(layoutId).product_name);
        tvQuantity.setText(item.listProductNoChangeDTOS.get(layoutId).quantity);
        tvConvfact.setText(item.listProductNoChangeDTOS.get(layoutId).convfact);
    }

}
