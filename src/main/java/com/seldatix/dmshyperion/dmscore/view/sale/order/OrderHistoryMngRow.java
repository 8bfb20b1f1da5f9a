/*
 * Table row for the products table of OrderHistory: it inflates a row layout and fills in a
 * position number, a product name and a product id from a SaleOrderViewDTO's saleOrder.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

public class OrderHistoryMngRow extends
        DMSTableRow {
    private SaleOrderViewDTO saleOrderViewDTO;
    private TextView tvSTT;
    private TextView tvMSP;
    private TextView tvTenSP;

    public OrderHistoryMngRow(Context context) {
        super(context, R.layout.layout_list_custom_sell_history);
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvMSP = (TextView) findViewById(R.id.tvMaSP);
        tvTenSP = (TextView) findViewById(R.id.tvTenSP);
    }

    /**
     * Stores the DTO in a field, then shows numRow, the position the caller computed from the
     * current page, followed by the product name and id.
     */
    public void renderLayout(int numRow, SaleOrderViewDTO dto) {
        saleOrderViewDTO = dto;
        display(tvSTT, numRow);
        tvTenSP.setText(dto.saleOrder.productName);
        tvMSP.setText(dto.saleOrder.productID);
    }

}
