/*
 * Builds one table row of text cells from server column definitions. renderHeader adds a bold,
 * centered caption cell for each visible column. render adds a value cell for each visible column
 * that has a matching data entry, and showTextBold bolds the cells made by the latest of those
 * calls. Both methods reset fields but add views to the row without removing existing ones, so
 * calling both on one instance puts both sets of cells in the row.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import java.util.ArrayList;
import java.util.List;

public class ReportStaffMhttMonthRow extends DMSTableRow implements
        View.OnClickListener {
    public List<Object> data = new ArrayList<Object>();
    List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
    Context context;
    /**
     * Holds the cells created by the latest renderHeader or render call; showTextBold walks this
     * list.
     */
    public List<TextView> fields = new ArrayList<TextView>();
    TextView newView;
    TextView tvValueDayPlan;

    public ReportStaffMhttMonthRow(Context context,
                                   List<ColumnDefinition> colDefs) {
        super(context, R.layout.report_staff_mhtt_month_row);
        this.context = context;
        this.colDefs = colDefs;
        setOnClickListener(this);
    }

    public void renderHeader() {
        try {
            if (this.colDefs == null) {
                return;
            }
            if (this.colDefs.size() <= 0) {
                return;
            }
            fields = new ArrayList<>();
            for (int col = 0; col < this.colDefs.size(); col++) {
                ColumnDefinition d = this.colDefs.get(col);
                // Only columns with visible equal to 1 get a cell, but col still indexes the data
                // list, so a hidden column skips its own data entry.
                if (d.getVisible() == 1) {
                    TextView newView = buildTextView(context, 1);
                    if (d.getWidth() > 0) {
                        // Widths are doubled before use, so a definition width of 50 gives 100
                        // pixels; a width of 0 or less keeps buildTextView's default.
                        newView.setWidth((int) (d.getWidth() * 2.0));
                    }
                    newView.setText(d.getCaption());
                    newView.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    newView.setTypeface(null, Typeface.BOLD);
                    fields.add(newView);
                    addView(newView);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void render(List<Object> data) {
        try {
            if (this.colDefs == null) {
                return;
            }
            if (this.colDefs.size() <= 0) {
                return;
            }
            if (data == null) {
                return;
            }
            if (data.size() <= 0) {
                return;
            }
            fields = new ArrayList<TextView>();
            this.data = data;

            for (int col = 0; col < colDefs.size(); col++) {
                ColumnDefinition d = colDefs.get(col);
                if (d.getVisible() == 1) {
                    TextView newView = buildTextView(context, 0);
                    if (d.getWidth() > 0) {
                        newView.setWidth((int) (d.getWidth() * 2.0));
                    }
                    // If the data list is shorter than the definitions, trailing visible columns
                    // get no cell. With 5 columns and 3 values, columns 3 and 4 are missing and
                    // the row is shorter than the header.
                    if (col < data.size()) {
                        newView.setText(StringUtil.toString(data.get(col)));
                        // "R" aligns right and "M" centers, while any other value keeps the
                        // default gravity. A null alignment throws, and the catch leaves only the
                        // cells added so far.
                        if (d.getAlign().equals("R")) {
                            newView.setGravity(Gravity.RIGHT
                                    | Gravity.CENTER_VERTICAL);
                        }
                        if (d.getAlign().equals("M")) {
                            newView.setGravity(Gravity.CENTER_HORIZONTAL
                                    | Gravity.CENTER_VERTICAL);
                        }
                        fields.add(newView);
                        addView(newView);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Has an effect only after renderHeader or render has filled fields; on a row that has not
     * been rendered it returns without changes.
     */
    public void showTextBold() {
        try {
            if (fields == null) {
                return;
            }
            if (fields.size() == 0) {
                return;
            }
            for (int col = 0; col < fields.size(); col++) {
                fields.get(col).setTypeface(null, Typeface.BOLD);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
