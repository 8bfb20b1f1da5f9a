/*
 * Shows one customer awaiting acceptance in a table row and turns taps on its name, map, accept
 * and reject views into table-row events for the listener inherited from DMSTableRow. renderLayout
 * must run before taps count, since it stores the item that onClick sends. Until then, or while no
 * listener is set, onClick does nothing beyond DMSTableRow's own handling.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListAcceptDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

/**
 * One customer waiting for approval: its name opens the customer's information (709), the map
 * icon its position (708), and the two last icons approve (638) or reject (280) it.
 */
public class CustomerListAcceptRow extends DMSTableRow implements View.OnClickListener {
    public TextView tvSTT;
    public TextView tvCusName;
    public TextView tvAddress;
    public TextView tvPhone;
    public TextView tvChannel;
    public TextView tvRoute;
    public TextView tvCreateUser;
    public TextView tvCreateDate;
    public ImageView ivMap;
    public ImageView ivAccept;
    public ImageView ivReject;
    private CustomerListAcceptDTO item;

    public CustomerListAcceptRow(Context context) {
        super(context, R.layout.layout_customer_list_accept_row);
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvChannel = (TextView) findViewById(R.id.tvChannel);
        tvRoute = (TextView) findViewById(R.id.tvRoute);
        tvCreateUser = (TextView) findViewById(R.id.tvCreateUser);
        tvCreateDate = (TextView) findViewById(R.id.tvCreateDate);
        ivMap = (ImageView) findViewById(R.id.ivMap);
        ivAccept = (ImageView) findViewById(R.id.ivAccept);
        ivReject = (ImageView) findViewById(R.id.ivReject);
        // Only these four views are clickable here; the other text views only display data.
        tvCusName.setOnClickListener(this);
        ivMap.setOnClickListener(this);
        ivAccept.setOnClickListener(this);
        ivReject.setOnClickListener(this);
    }

    /**
     * pos fills the STT column, and the item is kept for onClick, so a reused row sends the last
     * item rendered.
     */
    public void renderLayout(int pos, CustomerListAcceptDTO item) {
        this.item = item;
        display(tvSTT, pos);
        tvCusName.setText(item.customerName);
        tvAddress.setText(item.customerDiachi);
        tvPhone.setText(item.customerPhone);
        tvChannel.setText(item.channelTypeName);
        tvRoute.setText(item.routingDay);
        tvCreateUser.setText(item.createUser);
        tvCreateDate.setText(item.createDate);
    }

    @Override
    public void onClick(View v) {
        // DMSTableRow's own click handling runs first, before the checks below.
        super.onClick(v);
        // The listener is never set in this class, so the table holding the row must provide it.
        if (listener == null || item == null) {
            return;
        }
        if (v == tvCusName) {
            // Sends the raw code 709 with only the customer id string, not the whole item.
            listener.handleVinamilkTableRowEvent(709, v, item.customerId);
        } else if (v == ivMap) {
            CustomerDTO customer = new CustomerDTO();
            // customerId must hold a decimal long, since Long.parseLong throws
            // NumberFormatException on null or other text; lat and lng go through
            // StringUtil.parseDouble instead.
            customer.customerId = Long.parseLong(item.customerId);
            customer.customerName = item.customerName;
            customer.address = item.customerDiachi;
            customer.lat = StringUtil.parseDouble(item.lat);
            customer.lng = StringUtil.parseDouble(item.lng);
            // The map event gets a new CustomerDTO holding id, name, address and position rather
            // than the row's item.
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_CUSTOMER_LOCATION, v, customer);
        } else if (v == ivAccept) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.ACTION_CUSTOMER_ACCEPT, v, item);
        } else if (v == ivReject) {
            // Reject uses the raw code 280 and, like accept, passes the whole item.
            listener.handleVinamilkTableRowEvent(280, v, item);
        }
    }
}
