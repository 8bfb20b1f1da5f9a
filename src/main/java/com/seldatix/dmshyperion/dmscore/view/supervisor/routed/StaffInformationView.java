/*
 * Staff details screen that copies five fields of the GsnppRouteSupervisionItem passed as
 * "staffDTO" into the labels of its layout. It makes no request of its own.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.GsnppRouteSupervisionItem;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

/**
 * Thong tin nhan vien (140): code, name, phone, last position time and the customer being visited
 * of the staff member given as "staffDTO", as the staff position map holds it.
 */
public class StaffInformationView extends BaseFragment {
    /**
     * Set only when the arguments hold a GsnppRouteSupervisionItem under "staffDTO"; otherwise it
     * stays null.
     */
    GsnppRouteSupervisionItem staff;

    public static StaffInformationView getInstance(Bundle data) {
        StaffInformationView f = new StaffInformationView();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_staff_information, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Thông tin nhân viên");
        // The instanceof test also rejects a missing entry or missing arguments. In that case the
        // labels keep the layout's own text.
        if (getArguments() != null && getArguments().getSerializable("staffDTO") instanceof GsnppRouteSupervisionItem) {
            staff = (GsnppRouteSupervisionItem) getArguments().getSerializable("staffDTO");
            ((TextView) view.findViewById(R.id.tvStaffCode)).setText(staff.aStaff.staffCode);
            ((TextView) view.findViewById(R.id.tvStaffName)).setText(staff.aStaff.name);
            ((TextView) view.findViewById(R.id.tvMobile)).setText(staff.aStaff.mobile);
            ((TextView) view.findViewById(R.id.tvUpdateTime)).setText(staff.updateTime);
            ((TextView) view.findViewById(R.id.tvVisitingCustomer)).setText(staff.visitingCusName);
        }
        return view;
    }
}
