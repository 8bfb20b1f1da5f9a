/*
 * A table row for the daily sale report, using the report_gs_sale_daily_row layout. The base class
 * fills fields from the column definitions, and two methods each act on one field picked by index:
 * one colours it blue, the other attaches a click listener.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

/**
 * row of report gs sale daily
 */
public class ReportGSSaleDailyRow extends ReportBaseRow  implements View.OnClickListener {
    TextView tvValueDayPlan;
    TextView newView;


    public ReportGSSaleDailyRow(ReportGSSaleDailyView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_sale_daily_row);
    }

    /**
     * Only the field whose index equals column is recoloured; an empty list or an out-of-range
     * column changes nothing.
     */
    public void setTextBlue(int column) {
        try {
            if (fields == null || (fields != null && fields.size() == 0)) {
                return;
            }

            for (int i = 0; i < fields.size(); i++) {
                if (i == column) {
                    fields.get(i).setTextColor(Color.BLUE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the listener to the field at idx only; an out-of-range idx attaches nothing.
     */
    public void setOnclickEvent(int idx) {
        try {
            if (fields == null || (fields != null && fields.size() == 0)) {
                return;
            }

            for (int i = 0; i < fields.size(); i++) {
                if (i == idx) {
                    fields.get(i).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ReportBaseParam p = new ReportBaseParam();

                                }
                            }
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
