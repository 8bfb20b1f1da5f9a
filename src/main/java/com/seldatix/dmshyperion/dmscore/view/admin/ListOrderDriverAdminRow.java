/*
 * Renders one row of the admin driver order table from a ListOrderDriverAdminDTO and turns taps
 * into table-row events for the owning screen. The constructor inflates the row layout and
 * registers the row as click handler on the order-number text and the map container. renderLayout
 * fills the texts and remembers the DTO, which onClick later hands to the listener.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListOrderDriverAdminRow extends DMSTableRow {
    // STT
    private TextView tvSTT;

    // Ten shop
    private TextView tvShopName;

    // Ma khach hang
    private TextView tvCusCode;

    // ten khach hang
    private TextView tvCusName;

    // dia chi
    private TextView tvAddress;

    // ds dh
    private TextView tvDH;

    // ngay dh
    private TextView tvOrderDate;

    // mo ta
    private TextView tvDes;

    // trang thai
    private TextView tvStatus;

    private LinearLayout llMap;

    private ImageView ivMap;

    private ImageView ivEdit;

    private LinearLayout llEdit;

    /**
     * Set by renderLayout; until that call it is null, and a click would send null as the event
     * data.
     */
    private ListOrderDriverAdminDTO listOrderDriverDTO;

    public ListOrderDriverAdminRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_order_driver_row);
        this.listener = listen;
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
     * position goes to the inherited display helper for the sequence column, and the status column
     * shows status_mes.
     */
    public void renderLayout(int position, ListOrderDriverAdminDTO dto) {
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


    /**
     * Only the two views registered in the constructor reach here. The listener receives the
     * clicked view together with the DTO from the last render.
     */
    @Override
    public void onClick(View v) {
        // map of the order
        if (v == llMap) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER, v, listOrderDriverDTO);
        }
        // order detail
        if (v == tvDH) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE, v, listOrderDriverDTO);
        }

    }
}
