/*
 * Fills one row of layout_list_product_success_row with the order id, product code, name, CONVFACT
 * and quantity of a ListProductSuccessDTO entry. The constructor binds the five TextViews once,
 * and render can be called again to show another entry.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListProductSuccessRow extends DMSTableRow {

    private TextView tvIDOrder;
    private TextView tvProductCode;
    private TextView tvProductName;
    private TextView tvConvfact;
    private TextView tvQuantity;

    public ListProductSuccessRow(Context context, VinamilkTableListener listener) {
        super(context, R.layout.layout_list_product_success_row);
        // Stores into the listener field inherited from DMSTableRow; this class registers no click
        // handlers itself.
        this.listener = listener;
        tvIDOrder = (TextView) findViewById(R.id.tvIDOrder);
        tvProductCode = (TextView) findViewById(R.id.tvProductCode);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvConvfact = (TextView) findViewById(R.id.tvConvfact);
        tvQuantity = (TextView) findViewById(R.id.tvQuantity);
    }

    /**
     * item is the container filled by parseFromMessage, not a single row. position must be below
     * its list size, for example 0 to 4 for five rows, or get throws IndexOutOfBoundsException.
     * Unlike the other rows, this one does not keep the container.
     */
    public void render(int position, ListProductSuccessDTO item) {
        tvIDOrder.setText(item.listProductSuccessDTO.get(position).soid);
        tvProductName.setText(item.listProductSuccessDTO.get(position).productName);
        tvProductCode.setText(item.listProductSuccessDTO.get(position).productCode);
        tvConvfact.setText(item.listProductSuccessDTO.get(position).convfact);
        tvQuantity.setText(item.listProductSuccessDTO.get(position).quantity);
    }
}
