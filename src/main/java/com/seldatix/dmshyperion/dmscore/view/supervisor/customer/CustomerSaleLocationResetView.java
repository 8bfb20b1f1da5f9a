package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerLocationUpdateView;

/**
 * The map on which the supervisor sees a customer of the list (203) and sets its position again;
 * it takes the same "customerDTO" argument as CustomerLocationUpdateView.
 */
public class CustomerSaleLocationResetView extends CustomerLocationUpdateView {

    public static CustomerSaleLocationResetView newInstance(Bundle data) {
        CustomerSaleLocationResetView f = new CustomerSaleLocationResetView();
        f.setArguments(data);
        return f;
    }
}
