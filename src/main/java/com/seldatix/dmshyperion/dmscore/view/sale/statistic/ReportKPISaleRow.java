/*
 * Builds one row of a KPI sales report table, either a header of column captions or a data row of
 * values, inflated from the fixed report row layout. Both renderHeader and render walk colDefs in
 * order and add a cell for each column whose visible flag is 1, doubling its width. They record
 * the text cells in fields so showTextBold can restyle them afterwards. Values are looked up by
 * column index, so a hidden column still takes a slot in the row list.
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

public class ReportKPISaleRow extends DMSTableRow implements View.OnClickListener {
    List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
    TextView newView;
    public List<TextView> fields = new ArrayList<TextView>();
    TextView tvValueDayPlan;
    /**
     * Context used for every cell view created by the render methods.
     */
    Context context;
    public List<Object> data = new ArrayList<Object>();

    /**
     * Khoi tao row
     *
     * @param context
     */
    public ReportKPISaleRow(Context context, List<ColumnDefinition> colDefs) {
        super(context, R.layout.layout_report_row);
        this.context = context;
        this.colDefs = colDefs;
        setOnClickListener(this);
    }


    /**
     * Header cells keep columns with width zero or less at the default cell size, as render does,
     * so captions and values stay aligned.
     */
    public void renderHeader() {
        try {
            if (colDefs == null) {
                return;
            }
            if (colDefs.size() <= 0) {
                return;
            }

            fields = new ArrayList<TextView>();

            for (int i = 0; i < colDefs.size(); i++) {
                ColumnDefinition col = colDefs.get(i);
                if (col.getVisible() == 1) {
                    TextView tv = this.buildTextView(context, 1);

                    if (col.getWidth() > 0) {
                        // A width of 45, for example, becomes a 90 px cell.
                        tv.setWidth(col.getWidth() * 2);
                    }

                    tv.setText(col.getCaption());
                    tv.setGravity(Gravity.CENTER);
                    tv.setTypeface(null, Typeface.BOLD);
                    fields.add(tv);
                    addView(tv);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps a reference to the given row in data. It adds a cell only when the row has a value at
     * that column's index, so short rows lose trailing columns.
     */
    public void render(List<Object> row) {
        try {
            if (colDefs == null) {
                return;
            }

            if (colDefs.size() <= 0) {
                return;
            }

            if (row == null) {
                return;
            }

            if (row.size() <= 0) {
                return;
            }

            fields = new ArrayList<TextView>();
            data = row;

            for (int i = 0; i < colDefs.size(); i++) {
                ColumnDefinition col = colDefs.get(i);
                if (col.getVisible() == 1) {
                    TextView tv = this.buildTextView(context, 0);
                    if (col.getWidth() > 0) {
                        tv.setWidth(col.getWidth() * 2);
                    }

                    if (i < row.size()) {
                        tv.setText(StringUtil.toString(row.get(i)));
                        // "R" right-aligns and "M" centres; any other value keeps the default
                        // gravity, and a null align throws into the catch, which stops the row
                        // part-built.
                        if (col.getAlign().equals("R")) {
                            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                        if (col.getAlign().equals("M")) {
                            tv.setGravity(Gravity.CENTER);
                        }
                        fields.add(tv);
                        addView(tv);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bolds only the text cells in fields, which the last render call filled.
     */
    public void showTextBold() {
        try {
            if (fields == null) {
                return;
            }

            if (fields.size() == 0) {
                return;
            }

            for (int i = 0; i < fields.size(); i++) {
                TextView tv = fields.get(i);
                tv.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
