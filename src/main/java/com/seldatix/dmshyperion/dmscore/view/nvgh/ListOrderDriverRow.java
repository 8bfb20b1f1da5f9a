/*
 * Table row view that shows one driver order and reports taps on its order number and on its map
 * area to a listener, together with the order last rendered into it.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListOrderDriverRow extends DMSTableRow {

    private TextView tvSTT;
    private TextView tvShopName;
    private TextView tvCusCode;
    private TextView tvCusName;
    private TextView tvAddress;
    private TextView tvDH;
    private TextView tvOrderDate;
    private TextView tvStatus;
    private ImageView ivMap;
    private TextView tvDes;
    private ImageView ivEdit;
    private LinearLayout llEdit;
    private LinearLayout llMap;
    private ListOrderDriverDTO listOrderDriverDTO;

    /**
     * The base constructor inflates the row layout before the widgets are looked up; only tvDH and
     * llMap get this row as their click listener, so onClick receives only those two views.
     */
    public ListOrderDriverRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_order_driver_row);
        listener = listen;
        tvSTT = (TextView) this.findViewById(R.id.tvSTT);
        tvShopName = (TextView) this.findViewById(R.id.tvShopName);
        tvCusCode = (TextView) this.findViewById(R.id.tvCusCode);
        tvCusName = (TextView) this.findViewById(R.id.tvCustomerName);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvDH = (TextView) this.findViewById(R.id.tvDH);
        tvDH.setOnClickListener(this);
        tvOrderDate = (TextView) this.findViewById(R.id.tvOrderDate);
        tvDes = (TextView) this.findViewById(R.id.tvDes);
        tvStatus = (TextView) this.findViewById(R.id.tvStatus);
        llMap = (LinearLayout) this.findViewById(R.id.llMap);
        ivMap = (ImageView) this.findViewById(R.id.ivMap);
        llMap.setOnClickListener(this);

    }

    public void renderLayout(int position, ListOrderDriverDTO item) {
        // Kept so a later click can hand the same order to the listener; clicks made before
        // renderLayout runs pass null.
        listOrderDriverDTO = item;
        // The row number comes from the position argument, not from the order.
        this.display(tvSTT, position);
        tvShopName.setText(item.shop_name);
        tvCusCode.setText(item.customer_code);
        tvCusName.setText(item.customer_name);
        tvAddress.setText(item.address);
        tvDH.setText(item.order_number);
        tvOrderDate.setText(item.order_date);
        tvDes.setText(item.description);
        tvStatus.setText(item.status_mes);

    }


    /**
     * Views are matched by identity against the stored fields. Both events pass the clicked view
     * and the stored order to handleVinamilkTableRowEvent, and any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        // 720: show on map, 722: open order info
        if (v == llMap) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_GOOGLE_MAP_DRIVER, llMap, listOrderDriverDTO);
        } else if (v == tvDH) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_LIST_PO_CHANGE, tvDH, listOrderDriverDTO);
        }
    }


}
