/*
 * A header view for updating a location. It inflates its layout into itself, looks up the name and
 * address labels and the update controls, and setCustomerInfo fills the labels and shows or hides
 * the update panel. btUpdate and llUpdate are both looked up through PriUtils with the same
 * control key, NVBH_BANHANG_VITRI_CAPNHATVITRI.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;

public class SupervisorLocationUpdateHeaderView extends LinearLayout {
    TextView tvCustomerAddress;
    TextView tvCustomerName;
    Button btUpdate;
    LinearLayout llUpdate;
    Button btUseMyPosition;

    public SupervisorLocationUpdateHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SupervisorLocationUpdateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this LinearLayout, so the lookups
        // below work on the returned view.
        View view = inflater.inflate(R.layout.layout_supervisor_location_update_header, this);
        tvCustomerAddress = (TextView) view.findViewById(R.id.tvCustomerAddress);
        tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        btUpdate = (Button) PriUtils.getInstance().findViewByIdGone(view, R.id.btUpdate, PriHashMap.PriControl.NVBH_BANHANG_VITRI_CAPNHATVITRI);
        btUseMyPosition = (Button) view.findViewById(R.id.btUseMyPosition);
        llUpdate = (LinearLayout) PriUtils.getInstance().findViewByIdGone(view, R.id.llUpdate, PriHashMap.PriControl.NVBH_BANHANG_VITRI_CAPNHATVITRI);
    }

    /**
     * The name and address come from the profile's user data, not from the arguments; latData and
     * lngData only decide whether llUpdate is shown. For example, type 1 with latitude 0 enables
     * it, while type 2 at 10.5, 106.7, or any type 3, makes it invisible.
     */
    public void setCustomerInfo(double latData, double lngData) {
        int inheritSpecificType = GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType();
        tvCustomerName.setText(GlobalInfo.getInstance().getProfile()
                .getUserData().getDisplayName());
        tvCustomerAddress.setText(GlobalInfo.getInstance().getProfile()
                .getUserData().getAddress());
        // types 1 and 2 without a valid position get status 2, everyone else status 1
        if ((inheritSpecificType == 1
                || inheritSpecificType == 2)
                && (latData <= 0 || lngData <= 0)) {
            PriUtils.getInstance().setStatus(llUpdate, PriUtils.ENABLE);
        } else {
            PriUtils.getInstance().setStatus(llUpdate, PriUtils.INVISIBLE);
        }

    }
}
