/*
 * Defines one row of the VIP shop report table, built from column definitions on a fixed row
 * layout, with a helper that turns one column's text blue.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportVipshopRow extends ReportBaseRow implements
        View.OnClickListener {
    TextView newView;
    TextView tvValueDayPlan;

    public ReportVipshopRow(ReportVipshopView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_month_row);
    }

    /**
     * Set color fields
     */
    public void setTextBlue(int columnIndex) {
        try {
            // With no fields the method returns; a columnIndex outside 0..size-1 matches no field,
            // so nothing changes.
            if (fields == null || (fields != null && fields.size() == 0)) {
                return;
            }
            // Scans every field, but only the one whose position equals columnIndex is recoloured.
            for (int i = 0; i < fields.size(); i++) {
                if (i == columnIndex) {
                    fields.get(i).setTextColor(Color.BLUE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
