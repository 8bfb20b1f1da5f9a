package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

/**
 * Row of the supervisor's VIP shop (keyshop) report, built from the report's column definitions.
 */
public class SupervisorReportVipshopRow extends ReportBaseRow {

    public SupervisorReportVipshopRow(SupervisorReportVipshop context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_kpi_month_row);
    }
}
