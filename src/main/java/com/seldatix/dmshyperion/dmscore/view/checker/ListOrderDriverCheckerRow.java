/*
 * Displays one driver order as a table row and reports clicks on its order number and its map area
 * to a shared listener. The constructor inflates the row layout and wires the views, renderLayout
 * fills the texts and keeps the DTO, and onClick passes that DTO along with an event code.
 * renderLayout must run before a click for the event to carry a non-null DTO.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListOrderDriverCheckerRow extends DMSTableRow {
    private TextView tvSTT,tvShopName,tvCusCode,tvCusName,tvAddress,tvOrderDate,tvStatus,tvDH,tvDes;
    private ImageView ivMap,ivEdit;
    private LinearLayout llMap,llEdit;

    private ListOrderDriverCheckerDTO listOrderDriverDTO;

    /**
     * listener is the field inherited from DMSTableRow; only tvDH and llMap get this row as click
     * listener, so they are the only views that raise events.
     */
    public ListOrderDriverCheckerRow(Context context, VinamilkTableListener sharedListener) {
        super(context, R.layout.layout_list_order_driver_row);
        listener = sharedListener;
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvCusCode = (TextView) findViewById(R.id.tvCusCode);
        tvCusName = (TextView) findViewById(R.id.tvCustomerName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        tvDH = (TextView) findViewById(R.id.tvDH);
        tvDH.setOnClickListener(this);

        tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        tvDes = (TextView) findViewById(R.id.tvDes);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        llMap = (LinearLayout) findViewById(R.id.llMap);
        ivMap = (ImageView) findViewById(R.id.ivMap);
        llMap.setOnClickListener(this);

    }

    /**
     * The position goes to tvSTT through display; the stored dto is what both click events carry.
     */
    public void renderLayout(int position, ListOrderDriverCheckerDTO dto) {
        listOrderDriverDTO = dto;
        display(tvSTT, position);
        tvShopName.setText(dto.shop_name);
        tvCusCode.setText(dto.customer_code);
        tvCusName.setText(dto.customer_name);
        tvAddress.setText(dto.address);
        tvDH.setText(dto.order_number);
        tvOrderDate.setText(dto.order_date);
        tvDes.setText(dto.description);
        tvStatus.setText(dto.status_mes);
    }

    @Override
    public void onClick(View v) {
        // The clicked view decides the event: llMap sends the map event and tvDH the PO change
        // list event, each with the clicked view and the stored DTO.
        if (v == llMap){
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER, llMap, listOrderDriverDTO);
        }
        if (v == tvDH){
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE, tvDH, listOrderDriverDTO);
        }

    }
}
