/*
 * Builds one row of a report table as a horizontal strip of cells: either a header row from the
 * column definitions' captions, or a data row from a list of values. Each render method walks
 * colDefs in order and skips columns whose visible flag is not 1. For each remaining column it
 * creates a cell view, sizes it to twice the column width and appends it with addView, recording
 * text cells in fields and icon cells in fieldsImage. Row values are matched to columns by the
 * same index, so row.get(i) belongs to colDefs.get(i) even when earlier columns are hidden. Each
 * render call appends its views to those already in the row, so calling two render methods on one
 * instance shows both sets of cells.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportBaseRow extends DMSTableRow implements View.OnClickListener {
    List<ColumnDefinition> colDefs = new ArrayList<ColumnDefinition>();
    /**
     * Fragment whose activity supplies the Context for every cell view created here, so it must be
     * attached to an activity whenever the constructor or a render method runs.
     */
    public BaseFragment context;
    TextView newView;
    /**
     * Holds only the text cells of the most recent render call; every render method replaces it
     * with a new list before adding cells.
     */
    public List<TextView> fields = new ArrayList<TextView>();
    TextView tvValueDayPlan;
    /**
     * Refers to the same list object passed to the last data render call, not a copy, so later
     * changes to that list show here.
     */
    public List<Object> data = new ArrayList<Object>();
    /**
     * Unlike fields, this list is only ever appended to, so icon cells from every render call on
     * this instance accumulate in it.
     */
    public List<ImageView> fieldsImage = new ArrayList<ImageView>();
    /**
     * Action code handed to the listener when the edit icon built by renderOverSizeKeyshop is
     * clicked.
     */
    public static final int ACTION_EDIT_KEYSHOP = 1;
    /**
     * Halved to 105 and used as the minimum height of bold cells in both custom text view
     * builders.
     */
    public static final int TEXT_VIEW_MIN_HEIGHT_CUSTOM = 210;
    public static final int TEXT_VIEW_MIN_HEIGHT_CUSTOM_DATA = 315;
    private int action;
    GlobalBaseActivity parent;

    /**
     * Khoi tao row
     *
     * @param context
     */
    public ReportBaseRow(BaseFragment context, VinamilkTableListener listener, List<ColumnDefinition> colDefs,
            int layoutRowID) {
        super(context.getActivity(), layoutRowID);
        this.context = context;
        this.colDefs = colDefs;
        this.listener = listener;
        // Only this constructor registers the row as its own click handler; rows built with the
        // three-argument constructor are not registered here.
        setOnClickListener(this);
    }

    public ReportBaseRow(BaseFragment context, List<ColumnDefinition> colDefs, int layoutRowID) {
        super(context.getActivity(), layoutRowID);
        this.context = context;
        this.colDefs = colDefs;
        this.listener = listener;
    }

    /**
     * Builds a text cell for the custom header style: any bold value other than 1 gives a plain
     * white cell, while 1 gives a bold cell on a light grey background with a minimum height of
     * 105.
     */
    private TextView buildTextViewCustom(Context context, int bold) {
        LinearLayout.LayoutParams params;
        // A height of -1 is MATCH_PARENT, so the cell stretches to the row's height, and the 2 px
        // right and bottom margins leave a gap after each cell.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        params.setMargins(0, 0, 2, 2);
        TextView tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setPadding(10, 10, 10, 10);

        if (bold == 1) {
            tv.setBackgroundColor(Color.parseColor("#eeeeee"));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setMinHeight(TEXT_VIEW_MIN_HEIGHT_CUSTOM / 2);
        } else {
            tv.setBackgroundColor(Color.WHITE);
        }
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return tv;
    }

    /**
     * Produces the same styling as buildTextViewCustom, including the 105 minimum height for bold
     * cells.
     */
    private TextView buildTextViewCustomData(Context context, int bold) {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        params.setMargins(0, 0, 2, 2);
        TextView tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setPadding(10, 10, 10, 10);

        if (bold == 1) {
            tv.setBackgroundColor(Color.parseColor("#eeeeee"));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setMinHeight(TEXT_VIEW_MIN_HEIGHT_CUSTOM / 2);
        } else {
            tv.setBackgroundColor(Color.WHITE);
        }
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return tv;
    }

    /**
     * Builds the icon cell used as the first column by renderCustom, with a white background and
     * the red delete icon by default.
     */
    private ImageView buildImageView(Context context) {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        params.setMargins(0, 0, 2, 2);
        ImageView imgView = new ImageView(context);
        imgView.setLayoutParams(params);
        // Overrides the WRAP_CONTENT width from the params, so the icon cell is always 120 px wide
        // whatever the column definition says.
        imgView.getLayoutParams().width = 120;
        imgView.setPadding(10, 10, 10, 10);
        imgView.setBackgroundColor(Color.WHITE);
        imgView.setImageResource(R.drawable.icon_delete_red);
        return imgView;
    }

    /**
     * Builds the header cells from captions and drops any column with a width of zero or less
     * entirely, so this pairs with render, which drops the same columns and keeps data cells under
     * their captions.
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
                    TextView tv = this.buildTextView(context.getActivity(), 1);
                    if (col.getWidth() > 0) {
                        // Column widths are doubled into pixels; for example, a width of 60 gives
                        // a 120 px cell.
                        tv.setWidth(col.getWidth() * 2);
                    } else {
                        continue;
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
     * Unlike renderHeader, a column with width zero or less still gets a cell at the default size
     * from buildTextView, so this header lines up with renderOverSize.
     */
    public void renderHeaderOverSize() {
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
                    TextView tv = this.buildTextView(context.getActivity(), 1);
                    if (col.getWidth() > 0) {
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
     * render Header Custom
     */
    public void renderHeaderCustom() {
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
                    TextView tv = this.buildTextViewCustom(context.getActivity(), 1);
                    if (col.getWidth() > 0) {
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
     * render Header Custom Data
     */
    public void renderHeaderCustomData() {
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
                    TextView tv = this.buildTextViewCustomData(context.getActivity(), 1);
                    if (col.getWidth() > 0) {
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
     * Builds data cells and, like renderHeader, skips columns with width zero or less. A cell is
     * added only when the row has a value at that column's index, so a row shorter than colDefs
     * leaves its trailing columns out.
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
                    TextView tv = this.buildTextView(context.getActivity(), 0);
                    if (col.getWidth() > 0) {
                        tv.setWidth(col.getWidth() * 2);
                    } else {
                        continue;
                    }
                    if (i < row.size()) {
                        tv.setText(StringUtil.toString(row.get(i)));
                        // Align "R" gives right and vertically centred text and "M" gives centred
                        // text; any other value keeps the builder's gravity. A null align throws,
                        // and the catch below leaves the row with only the cells already added.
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
     * Data counterpart of renderHeaderOverSize: columns with width zero or less still get a
     * default-sized cell instead of being skipped.
     */
    public void renderOverSize(List<Object> row) {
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
                    TextView tv = this.buildTextView(context.getActivity(), 0);
                    if (col.getWidth() > 0) {
                        tv.setWidth(col.getWidth() * 2);
                    }
                    if (i < row.size()) {
                        tv.setText(StringUtil.toString(row.get(i)));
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
     * Works like renderOverSize, except that at index 4 a clickable edit icon replaces the text
     * whenever the value at index 3 equals the String "1". An Integer 1 would not match, because
     * equals compares with a String.
     */
    public void renderOverSizeKeyshop(List<Object> row) {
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
                // A fresh ImageView is created for every column, but it only reaches the row when
                // the index 4 condition below holds.
                final ImageView imageView = new ImageView(context.getActivity());
                if (col.getVisible() == 1) {
                    TextView tv = this.buildTextView(context.getActivity(), 0);
                    if (col.getWidth() > 0) {
                        tv.setWidth(col.getWidth() * 2);
                    }
                    if (i < row.size()) {
                        // column 4 shows an edit icon when column 3 is "1"
                        if (i == 4 && row.get(3).equals("1")) {
                            imageView.setImageResource(R.drawable.ql_editdh_01);
                            // The icon takes twice the column width and a fixed 80 px height.
                            LinearLayout.LayoutParams parram = new LinearLayout.LayoutParams(col.getWidth() * 2, 80);
                            imageView.setLayoutParams(parram);
                            imageView.setForegroundGravity(Gravity.CENTER);
                            imageView.setBackgroundResource(R.color.WHITE);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The listener receives the edit action code and the clicked
                                    // icon view, with null as the third argument.
                                    listener.handleVinamilkTableRowEvent(ACTION_EDIT_KEYSHOP, imageView, null);
                                }
                            });
                        } else {
                            tv.setText(StringUtil.toString(row.get(i)));
                        }
                        if (col.getAlign().equals("R")) {
                            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                        if (col.getAlign().equals("M")) {
                            tv.setGravity(Gravity.CENTER);
                        }
                        // Because i == 4 is checked first, row.get(3) is read only once the row is
                        // known to have at least five values. The text view built for that column
                        // is still aligned above but then discarded.
                        if (i == 4 && row.get(3).equals("1")) {
                            fieldsImage.add(imageView);
                            addView(imageView);
                        } else {
                            fields.add(tv);
                            addView(tv);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like renderOverSize, except that column 0 becomes an icon cell from buildImageView instead
     * of text; its width check only decides whether the icon is shown, since its width is fixed at
     * 120 px.
     */
    public void renderCustom(List<Object> row) {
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
                if (i == 0) {
                    // first column holds the delete icon
                    ColumnDefinition col = colDefs.get(i);
                    if (col.getVisible() == 1) {
                        ImageView imgview = this.buildImageView(context.getActivity());
                        // For "icon_not_delete" the drawable is cleared but the empty cell is
                        // still added, which keeps the remaining columns in place.
                        if (row.get(0).equals("icon_not_delete")) {
                            imgview.setImageDrawable(null);
                        }
                        if (col.getWidth() > 0 && i < row.size()) {
                            fieldsImage.add(imgview);
                            addView(imgview);
                        }
                    }
                } else {
                    ColumnDefinition col = colDefs.get(i);
                    if (col.getVisible() == 1) {
                        TextView tv = this.buildTextView(context.getActivity(), 0);
                        if (col.getWidth() > 0) {
                            tv.setWidth(col.getWidth() * 2);
                        }
                        if (i < row.size()) {
                            tv.setText(StringUtil.toString(row.get(i)));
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes bold only the text cells from the last render call, because fields is replaced on each
     * render; icon cells in fieldsImage are not touched.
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

    /**
     * Plain holder of public fields with no logic; it implements Serializable so instances can be
     * written with Java serialization.
     */
    public static class ReportBaseParam implements Serializable {
        public String ksId, ksLevelId, customerId, customerCode, customerName, canApproveDisplay,
                displayValue, strDate, lng, lat, createDate;
        public long shopId, staffId;
        public int year, month, day;
    }
}
