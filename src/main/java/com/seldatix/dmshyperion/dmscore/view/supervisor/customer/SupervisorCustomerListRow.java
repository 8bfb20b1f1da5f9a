/*
 * Shows one customer's row number, code, name and address, and turns a tap anywhere on the row
 * into a GO_TO_CUSTOMER_INFO event carrying the rendered CustomerListItem.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * One customer of the supervisor's customer list (columns as its header: STT, code, name,
 * address); a tap on the row opens the customer's information (38).
 */
public class SupervisorCustomerListRow extends DMSTableRow implements View.OnClickListener {
    TextView tvSTT;
    TextView tvCusCode;
    TextView tvCusName;
    TextView tvAddress;
    private CustomerListItem item;

    public SupervisorCustomerListRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_supervisor_customer_list_row);
        listener = listen;
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvCusCode = (TextView) findViewById(R.id.tvCusCode);
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        // The whole row is the click target, so no child view has its own listener.
        setOnClickListener(this);
    }

    public void render(int pos, CustomerListItem item) {
        this.item = item;
        display(tvSTT, pos);
        // item.aCustomer must not be null, since code and address are read from it.
        display(tvCusCode, item.aCustomer.customerCode);
        display(tvCusName, item.storeName);
        display(tvAddress, item.aCustomer.address);
    }

    @Override
    public void onClick(View v) {
        // Unlike the other rows, DMSTableRow.onClick is not called, and the row itself rather than
        // a tapped child is sent as control; taps before render are ignored.
        if (listener != null && item != null) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_CUSTOMER_INFO, this, item);
        }
    }
}
