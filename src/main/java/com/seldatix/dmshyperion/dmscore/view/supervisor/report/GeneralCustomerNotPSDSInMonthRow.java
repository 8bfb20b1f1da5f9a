/*
 * Builds a report row whose cells are created at run time from a list of ColumnDefinition entries
 * rather than taken from fixed views. renderHeader adds one bold, centred caption cell per visible
 * column. render adds one value cell per visible column whose index also exists in the data list,
 * taking the value at that column index. Both replace the fields list with the cells just added,
 * and showTextBold walks that list, so call it after renderHeader or render; cells are appended to
 * the row, never removed.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

import java.util.ArrayList;
import java.util.List;

public class GeneralCustomerNotPSDSInMonthRow  extends DMSTableRow implements View.OnClickListener {
    /**
     * Padding in pixels on all four sides of each generated cell.
     */
    public static final int TEXT_VIEW_PADDING = 10;
    /**
     * Multiplier from a column's configured width to pixels: a width of 40 gives 140 px.
     */
    public static final double TEXT_VIEW_RATIO = 3.5;
    /**
     * Minimum cell height in pixels, matching the fixed 105 px height set in buildTextView.
     */
    public static final int TEXT_VIEW_MIN_HEIGHT = 105;
    TextView tvValueDayPlan;
    TextView newView;
    List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
    /**
     * Values of the last rendered row, read by column index.
     */
    public List<Object> data = new ArrayList<Object>();
    /**
     * Cells added by the latest renderHeader or render call, in visible column order, so an index
     * here can differ from the column index when hidden columns come first.
     */
    public List<TextView> fields = new ArrayList<TextView>();
    Context context;
    public GeneralCustomerNotPSDSInMonthRow(Context context, List<ColumnDefinition> colDefs) {
        super(context, R.layout.report_staff_kpi_month_row);
        this.context = context;
        this.colDefs = colDefs;
        setOnClickListener(this);
    }
    /**
     * Creates a white cell 100 px wide and 105 px high, with dark grey text aligned left and
     * centred vertically, and a 2 px margin on the right and bottom.
     */
    private TextView buildTextView(Context context) {
        TextView v = new TextView(context);
        v.setMinHeight(TEXT_VIEW_MIN_HEIGHT);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setMargins(0, 0, 2, 2);
        v.setLayoutParams(layout);
        v.setHeight(105);
        v.setPadding(TEXT_VIEW_PADDING,TEXT_VIEW_PADDING,TEXT_VIEW_PADDING,TEXT_VIEW_PADDING);
        v.setBackgroundColor(Color.WHITE);
        v.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        v.setTextColor(Color.DKGRAY);
        v.setWidth(100);
        return v;
    }
    public void renderHeader() {
        try {
            if (colDefs == null) {
                return;
            }
            if (colDefs.size() <= 0) {
                return;
            }
            // A new list, so showTextBold afterwards touches only the caption cells.
            fields = new ArrayList<TextView>();
            for (int i = 0; i < colDefs.size(); i++) {
                ColumnDefinition columnDefinition = colDefs.get(i);
                if (columnDefinition.getVisible() == 1) {
                    TextView label = buildTextView(context);
                    // A width of 0 or less keeps the 100 px default from buildTextView.
                    if(columnDefinition.getWidth() > 0) {
                        label.setWidth((int)(columnDefinition.getWidth() * TEXT_VIEW_RATIO));
                    }
                    label.setText(columnDefinition.getCaption());
                    label.setGravity(Gravity.CENTER);
                    label.setTypeface(null, Typeface.BOLD);
                    fields.add(label);
                    addView(label);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void render(List<Object> data) {
        try {
            if (colDefs == null) {
                return;
            }
            if (colDefs.size() <= 0) {
                return;
            }
            // Missing or empty data adds no cells and leaves fields and data from the previous
            // call unchanged.
            if (data == null) {
                return;
            }
            if (data.size() <= 0) {
                return;
            }
            fields = new ArrayList<TextView>();
            this.data = data;
            for (int i = 0; i < colDefs.size(); i++) {
                ColumnDefinition columnDefinition = colDefs.get(i);
                if (columnDefinition.getVisible() == 1) {
                    TextView label = buildTextView(context);
                    if(columnDefinition.getWidth() > 0) {
                        label.setWidth((int)(columnDefinition.getWidth() * TEXT_VIEW_RATIO));
                    }
                    // A visible column past the end of data gets no cell, so a row can be shorter
                    // than the header: five visible columns and three values give three cells.
                    if (i < data.size()) {
                        label.setText(StringUtil.toString(data.get(i)));
                        // "R" aligns right and "M" centres; any other value keeps the left
                        // alignment from buildTextView.
                        if(columnDefinition.getAlign().equals("R")){
                            label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                        if(columnDefinition.getAlign().equals("M")){
                            label.setGravity(Gravity.CENTER);
                        }

                        fields.add(label);
                        addView(label);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and ends the loop; cells already added stay in the row.
            e.printStackTrace();
        }
    }
    /**
     * Bolds every cell from the latest render or renderHeader call, and returns when there are
     * none.
     */
    public void showTextBold(){
        try {
            if (fields == null) {
                return;
            }
            if (fields.size() == 0) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
