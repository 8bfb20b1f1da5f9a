/*
 * Today's route map for one staff member, built on CustomerRouteView. onCreate turns the
 * "staffDTO" argument into a ReportBaseRow.ReportBaseParam stored under "params", then hands over
 * to CustomerRouteView's onCreate.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.dto.view.GsnppRouteSupervisionItem;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.Calendar;

/**
 * Today's route of the staff member chosen on the staff position map (127, argument "staffDTO"):
 * the route map of CustomerRouteView for that staff member.
 */
public class GsnppRouteSupervisionMapView extends CustomerRouteView {

    public static GsnppRouteSupervisionMapView getInstance(Bundle data) {
        GsnppRouteSupervisionMapView f = new GsnppRouteSupervisionMapView();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // An existing "params" entry wins, so a bundle that already carries one is left unchanged;
        // a missing or wrongly typed "staffDTO" also adds nothing.
        if (args != null && args.getSerializable("params") == null
                && args.getSerializable("staffDTO") instanceof GsnppRouteSupervisionItem) {
            GsnppRouteSupervisionItem staff = (GsnppRouteSupervisionItem) args.getSerializable("staffDTO");
            Calendar today = Calendar.getInstance();
            ReportBaseRow.ReportBaseParam p = new ReportBaseRow.ReportBaseParam();
            p.staffId = staff.aStaff.staffId;
            p.shopId = staff.aStaff.shopId;
            p.year = today.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same form the report screens keep in their month
            // field.
            p.month = today.get(Calendar.MONTH);
            p.day = today.get(Calendar.DATE);
            p.strDate = DateUtils.formatDate(today.getTime(), "dd/MM/yyyy");
            // The argument bundle is changed in place, so the parameters are already present when
            // super.onCreate runs next.
            args.putSerializable("params", p);
        }
        super.onCreate(savedInstanceState);
    }
}
