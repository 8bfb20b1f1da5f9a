/*
 * Binds the text views of one report table row from its layout and fills them from a
 * SaleOrderViewDTO with customer code and name, product code and name, product category code and
 * quantity.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

public class ListReportStoreMngRow extends DMSTableRow {
    private TextView tvMKH;
    private TextView tvTenKH;
    private TextView tvDepart;
    private TextView tvMSP;
    private TextView tvTenSP;
    private TextView tvQuantity;

    private SaleOrderViewDTO saleOrderViewDTO;

    public ListReportStoreMngRow(Context context) {
	super(context, R.layout.layout_report_store_row);
	tvMKH = (TextView) findViewById(R.id.tvMKH);
	tvTenKH = (TextView) findViewById(R.id.tvTenKH);
	// This view uses the tvProductIndustry id and shows the product category code.
	tvDepart = (TextView) findViewById(R.id.tvProductIndustry);
	tvMSP = (TextView) findViewById(R.id.tvMSP);
	tvTenSP = (TextView) findViewById(R.id.tvTenSP);
	tvQuantity = (TextView) findViewById(R.id.tvQuantity);
    }

   
    /**
     * Keeps the DTO and copies its customer and order fields into the views, turning quantity into
     * text with String.valueOf.
     */
    public void renderLayout(int pos, SaleOrderViewDTO dto) {
	saleOrderViewDTO = dto;
	tvMKH.setText(dto.customer.customerCode);
	tvTenKH.setText(dto.customer.customerName);
	tvTenSP.setText(dto.saleOrder.productName);
	tvMSP.setText(dto.saleOrder.productCode);
	tvDepart.setText(dto.saleOrder.productInfoCode);
	tvQuantity.setText(String.valueOf(dto.saleOrder.quantity));
    }
    
    
}
