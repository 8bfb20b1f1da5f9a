/*
 * Shows one customer of a customer list with code, name, address, staff, route and supervisor
 * visit count. Taps on the name, visit and order views go to the listener given to the
 * constructor, each carrying the rendered CustomerListItem. render stores that item, and before it
 * runs taps are ignored.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

/**
 * One customer of the supervisor's customer list. The name opens the customer's information
 * (38), the visit icon records the supervisor's visit (142) and the order icon opens an order
 * (727); ivMap and ivAllowOrder are wired by the list itself. ivAllowOrder exists only while
 * ordering at a distance is allowed.
 */
public class CustomerSaleListRow extends DMSTableRow implements View.OnClickListener {
    public TextView tvSTT;
    public TextView tvCusCode;
    public TextView tvCusName;
    public TextView tvAddress;
    public TextView tvStaff;
    public TextView tvRoute;
    public TextView tvVisit;
    public ImageView ivVisit;
    public ImageView ivOrder;
    public ImageView ivMap;
    public ImageView ivAllowOrder;
    private CustomerListItem item;

    public CustomerSaleListRow(Context context, VinamilkTableListener listen) {
        // The third argument is null when getAllowDistanceOrder() returns 1 and an array holding
        // R.id.ivAllowOrder for any other value; the setting is read once, when the row is built.
        super(context, R.layout.layout_customer_sale_list_row,
                GlobalInfo.getInstance().getAllowDistanceOrder() == 1 ? null : new int[] { R.id.ivAllowOrder });
        // The listener is set before any click can arrive, so onClick only skips taps until render
        // has stored an item.
        listener = listen;
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvCusCode = (TextView) findViewById(R.id.tvCusCode);
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvStaff = (TextView) findViewById(R.id.tvStaff);
        tvRoute = (TextView) findViewById(R.id.tvRoute);
        tvVisit = (TextView) findViewById(R.id.tvVisit);
        ivVisit = (ImageView) findViewById(R.id.ivVisit);
        ivOrder = (ImageView) findViewById(R.id.ivOrder);
        ivMap = (ImageView) findViewById(R.id.ivMap);
        // ivMap and ivAllowOrder get no click listener here, so anyone who wants their taps must
        // attach one.
        ivAllowOrder = (ImageView) findViewById(R.id.ivAllowOrder);
        tvCusName.setOnClickListener(this);
        ivVisit.setOnClickListener(this);
        ivOrder.setOnClickListener(this);
    }

    public void render(int pos, CustomerListItem item) {
        this.item = item;
        display(tvSTT, pos);
        // item.aCustomer must not be null, since code and address come from it, while the name
        // comes from storeName.
        tvCusCode.setText(item.aCustomer.customerCode);
        tvCusName.setText(item.storeName);
        tvAddress.setText(item.aCustomer.address);
        tvStaff.setText(item.staffName);
        tvRoute.setText(item.cusPlan);
        display(tvVisit, item.numVisitSupervisor);
        // A visit of the supervisor today is shown by a dimmed visit icon.
        ivVisit.setAlpha(item.numVisitSupervisor > 0 ? 0.4f : 1f);
    }

    @Override
    public void onClick(View v) {
        // DMSTableRow's click handling runs first, before the checks below.
        super.onClick(v);
        if (listener == null || item == null) {
            return;
        }
        if (v == tvCusName) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_CUSTOMER_INFO, v, item);
        } else if (v == ivVisit) {
            // Visit and order send the raw codes 142 and 727 with the whole item, as the name tap
            // does with GO_TO_CUSTOMER_INFO.
            listener.handleVinamilkTableRowEvent(142, v, item);
        } else if (v == ivOrder) {
            listener.handleVinamilkTableRowEvent(727, v, item);
        }
    }
}
