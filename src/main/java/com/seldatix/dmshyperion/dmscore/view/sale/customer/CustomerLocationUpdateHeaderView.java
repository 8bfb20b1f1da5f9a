package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;

/**
 * Dau ban do cap nhat vi tri khach hang: ten, dia chi; nut Cap nhat, Dung vi tri cua toi, Chi duong
 */
public class CustomerLocationUpdateHeaderView extends LinearLayout {
    TextView tvCustomerName;
    TextView tvCustomerAddress;
    Button btUpdate;
    Button btUseMyPosition;
    Button chiduong;
    LinearLayout llUpdate;

    public CustomerLocationUpdateHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public CustomerLocationUpdateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_customer_location_update_header, this);
        tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvCustomerAddress = (TextView) view.findViewById(R.id.tvCustomerAddress);
        // Cap nhat vi tri theo quyen cua nhan vien ban hang
        btUpdate = (Button) PriUtils.getInstance().findViewByIdGone(view, R.id.btUpdate, PriHashMap.PriControl.NVBH_BANHANG_VITRI_CAPNHATVITRI);
        llUpdate = (LinearLayout) PriUtils.getInstance().findViewByIdGone(view, R.id.llUpdate, PriHashMap.PriControl.NVBH_BANHANG_VITRI_CAPNHATVITRI);
        btUseMyPosition = (Button) view.findViewById(R.id.btUseMyPosition);
        chiduong = (Button) view.findViewById(R.id.chiduong);
    }

    /**
     * Khach hang chua co vi tri thi duoc cap nhat (trang thai 2), da co thi chi xem (1)
     */
    public void setCustomerInfo(CustomerDTO customer) {
        if (customer == null) {
            return;
        }
        tvCustomerName.setText(customer.customerCode + " - " + customer.customerName);
        tvCustomerAddress.setText(customer.address);
        if (customer.getLat() <= 0 || customer.getLng() <= 0) {
            PriUtils.getInstance().setStatus(llUpdate, PriUtils.ENABLE);
        } else {
            PriUtils.getInstance().setStatus(llUpdate, PriUtils.INVISIBLE);
        }
    }
}
