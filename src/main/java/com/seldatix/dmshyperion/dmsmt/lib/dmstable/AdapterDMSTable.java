/*
 * Renders the rows of the first DataResult in a MessageResult as horizontal strips of TextViews
 * for a ListView, with one cell per visible column. getView builds a row's cells only when no
 * recycled view is supplied, and keeps them in a ViewHolder tagged on the row. On every call it
 * refills the text from RESULT_DATA at the same column index. For three className values, fixed
 * columns are drawn blue and get click listeners that open ReportDailySaleDetailActivity for that
 * row. Cell widths use the same dp-to-px rule as HeaderDMSTable, so body cells line up under the
 * header captions.
 */
package com.seldatix.dmshyperion.dmsmt.lib.dmstable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.ReportDailySaleDetailActivity;
import com.seldatix.dmshyperion.dmsmt.entities.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.util.List;

public class AdapterDMSTable extends BaseAdapter {
    private Context context;
    private MessageResult msg;
    /**
     * Column metadata and row values of data.get(0). They are captured once in the constructor, so
     * later changes to msg are not seen here, though getCount re-reads msg.
     */
    private List<ColumnDefinition> COLUMN_DEFINITION;
    private List<List<Object>> RESULT_DATA;
    private final DataResult dataResult;
    /**
     * Compared by exact string in getView to choose which columns are blue and clickable; any
     * other value gives a plain, non-clickable table.
     */
    private String className;
    private String reportDate, shopId;
    /**
     * Caches up to twenty cells of one row. Column index i is stored in slot i+1, and slots for
     * hidden columns stay null.
     */
    public class ViewHolder{

        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;
        TextView textView6;
        TextView textView7;
        TextView textView8;
        TextView textView9;
        TextView textView10;
        TextView textView11;
        TextView textView12;
        TextView textView13;
        TextView textView14;
        TextView textView15;
        TextView textView16;
        TextView textView17;
        TextView textView18;
        TextView textView19;
        TextView textView20;


        /**
         * Any index outside 1..20 falls through to slot 1. A table with more than twenty columns
         * therefore has its extra columns read back as the first cell.
         */
        public TextView getTextView(Integer i) {
            if (i == 1) {
                return textView1;
            }else if (i == 2){
                return textView2;
            }else if (i == 3){
                return  textView3;
            }else  if (i == 4){
                return  textView4;
            }else if (i == 5){
                return  textView5;
            }else if (i == 6){
                return  textView6;
            }else if (i == 7){
                return  textView7;
            }else if (i == 8){
                return  textView8;
            }else if (i == 9){
                return  textView9;
            }else if (i == 10){
                return  textView10;
            }else if (i == 11){
                return  textView11;
            }else if (i == 12){
                return  textView12;
            }else if (i == 13){
                return  textView13;
            }else if (i == 14){
                return  textView14;
            }else if (i == 15){
                return  textView15;
            }else if (i == 16){
                return  textView16;
            }else if (i == 17){
                return  textView17;
            }else if (i == 18){
                return  textView18;
            }else if (i == 19){
                return  textView19;
            }else if (i == 20){
                return  textView20;
            }

            return textView1;
        }
        /**
         * Indices outside 1..20 match no branch and are silently not stored.
         */
        public void setTextView(Integer i, TextView textView) {
            if (i == 1) {
                this.textView1 = textView;
            }
            if (i == 2) {
                this.textView2 = textView;
            }
            if (i == 3) {
                this.textView3 = textView;
            }
            if (i == 4) {
                this.textView4 = textView;
            }
            if (i == 5) {
                this.textView5 = textView;
            }
            if (i == 6) {
                this.textView6 = textView;
            }
            if (i == 7) {
                this.textView7 = textView;
            }
            if (i == 8) {
                this.textView8 = textView;
            }
            if (i == 9) {
                this.textView9 = textView;
            }
            if (i == 10) {
                this.textView10 = textView;
            }
            if (i == 11) {
                this.textView11 = textView;
            }
            if (i == 12) {
                this.textView12 = textView;
            }
            if (i == 13) {
                this.textView13 = textView;
            }
            if (i == 14) {
                this.textView14 = textView;
            }
            if (i == 15) {
                this.textView15 = textView;
            }
            if (i == 16) {
                this.textView16 = textView;
            }
            if (i == 17) {
                this.textView17 = textView;
            }
            if (i == 18) {
                this.textView18 = textView;
            }
            if (i == 19) {
                this.textView19 = textView;
            }
            if (i == 20) {
                this.textView20 = textView;
            }

        }


    }
    /**
     * Requires msg.getData() to hold at least one DataResult, or data.get(0) throws. Only that
     * first result is ever shown.
     */
    public AdapterDMSTable(Context context, MessageResult msg, String className_, String reportDate_, String shopId_){

        this.context = context;
        this.msg = msg;
        className = className_;
        reportDate = reportDate_;
        shopId = shopId_;
        List<DataResult> data = msg.getData();

        this.COLUMN_DEFINITION = data.get(0).getResultDefinition();
        this.RESULT_DATA = data.get(0).getResultData();
        this.dataResult = data.get(0);
        notifyDataSetChanged();

    }

    /**
     * Reads the row list from msg on each call instead of the cached RESULT_DATA. A null row list
     * is reported as an empty table rather than throwing.
     */
    @Override
    public int getCount() {
        if(msg.getData().get(0).getResultData() == null )
            return 0;

        return msg.getData().get(0).getResultData().size();
    }

    /**
     * Returns the boxed position itself, not the row's data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try{
            // A recycled row already has its cells and holder from an earlier call, so only the
            // binding loop below runs for it.
            if (convertView != null) {
                //View Holder Pattern
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();

                LinearLayout layout = new LinearLayout(context);
                // AbsListView.LayoutParams is used because this view is the direct child of the
                // list. The inner strip uses LinearLayout params instead.
                layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                // Orientation 0 is LinearLayout.HORIZONTAL, which lays the cells left to right.
                layout.setOrientation(0);
                layout.setBackgroundResource(R.color.gray_line_list_item);


                LinearLayout alertExtraLayout = new LinearLayout(context);
                alertExtraLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                alertExtraLayout.setOrientation(0);
                // Columns with visible == 0 get no TextView, so their holder slot stays null. The
                // binding loop skips the same columns.
                for(int i=0;i< COLUMN_DEFINITION.size();i++){
                    if(COLUMN_DEFINITION.get(i).getVisible() == 0 )
                        continue;
                    TextView txt = new TextView(context);
                    String tag="textview"+ i;
                    txt.setTag(tag);
                    float scale = context.getResources().getDisplayMetrics().density;
                    // Converts the column width from dp to px, rounding by adding 0.5 before
                    // truncation. For example, 75 dp at density 1.5 gives 75*1.5+0.5 = 113 px. The
                    // 5 dp padding at that density gives 8 px.
                    int width = (int) (( COLUMN_DEFINITION.get(i).getWidth() * scale + 0.5f) );
                    int padding_in_px = (int) ( (5 * scale + 0.5f) );
                    txt.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
                    txt.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextColor(Color.BLACK);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    txt.setBackgroundResource(R.drawable.border_listview);

                    // Slot i+1 pairs with the getTextView(i+1) lookups below, so a holder built
                    // here fits any later bind with the same column list.
                    holder.setTextView(i+1, txt );
                    alertExtraLayout.addView(txt);

                    // Colour is set only when the cell is created. It persists on recycled rows
                    // because every row from this adapter shares the same className.
                    if(className.equals("ReportSaleDailyFragment") && i ==4) {
                        holder.getTextView(i+1).setTextColor(Color.BLUE);
                    }


                    if(className.equals("ReportSupervisorDailyFragment") && (i ==1 || i ==2) ) {
                        holder.getTextView(i+1).setTextColor(Color.BLUE);
                    }

                    if(className.equals("ReportAsmDailyFragment") && (i ==1 || i ==2) ) {
                        holder.getTextView(i+1).setTextColor(Color.BLUE);
                    }
                }

                layout.addView(alertExtraLayout);

                convertView = layout;
                // The holder is tagged only after all cells exist, so a recycled view's tag is
                // always a fully built holder.
                convertView.setTag(holder);

            }

            // Runs for both new and recycled rows. It overwrites text, id and listener so that
            // nothing from the row the view last showed remains.
            for(int i=0;i< COLUMN_DEFINITION.size();i++){
                if(COLUMN_DEFINITION.get(i).getVisible() == 0 )
                    continue;

                // Index i in the row data pairs with index i in COLUMN_DEFINITION. A null value
                // is shown as an empty cell.
                Object cellValue = RESULT_DATA.get(position).get(i);
                holder.getTextView(i+1).setText(cellValue == null ? "" : cellValue.toString()) ;

                // The row position is stored as the cell's view id. The click handlers below use
                // the captured position instead.
                holder.getTextView(i+1).setId( position ) ;



                // The listener is replaced on every bind, and each new one captures the current
                // position. A recycled cell therefore opens the detail for the row it now shows.
                // Extras are looked up by column name from dataResult, and REPORT_DATE comes from
                // the constructor.
                if(className.equals("ReportSaleDailyFragment") && i == 4){
                    holder.getTextView(i+1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it= new Intent(context, ReportDailySaleDetailActivity.class);
                            it.putExtra("CUSTOMER_ID", dataResult.getValByColName(position, "CUSTOMER_ID"));
                            it.putExtra("SHORT_CODE", dataResult.getValByColName(position, "SHORT_CODE"));
                            it.putExtra("CUSTOMER_NAME", dataResult.getValByColName(position, "CUSTOMER_NAME"));
                            it.putExtra("ADDRESS", dataResult.getValByColName(position, "ADDRESS"));
                            it.putExtra("REPORT_DATE", reportDate);
                            it.putExtra("SHOP_ID", "");

                            it.putExtra("CHECKIN_TIME", dataResult.getValByColName(position, "CHECKIN_TIME"));
                            it.putExtra("CHECKOUT_TIME", dataResult.getValByColName(position, "CHECKOUT_TIME"));
                            it.putExtra("STAFF_ID", dataResult.getValByColName(position, "STAFF_ID"));
                            context.startActivity(it);
                        }
                    });
                }

                 // Same detail launch as above, for columns 1 and 2 of the supervisor report.
                 if(className.equals("ReportSupervisorDailyFragment") && (i ==1 || i ==2) ) {

                    holder.getTextView(i+1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it= new Intent(context, ReportDailySaleDetailActivity.class);
                            it.putExtra("CUSTOMER_ID", dataResult.getValByColName(position, "CUSTOMER_ID"));
                            it.putExtra("SHORT_CODE", dataResult.getValByColName(position, "SHORT_CODE"));
                            it.putExtra("CUSTOMER_NAME", dataResult.getValByColName(position, "CUSTOMER_NAME"));
                            it.putExtra("ADDRESS", dataResult.getValByColName(position, "ADDRESS"));
                            it.putExtra("REPORT_DATE", reportDate);
                            it.putExtra("SHOP_ID", "");

                            it.putExtra("CHECKIN_TIME", dataResult.getValByColName(position, "CHECKIN_TIME"));
                            it.putExtra("CHECKOUT_TIME", dataResult.getValByColName(position, "CHECKOUT_TIME"));
                            it.putExtra("STAFF_ID", dataResult.getValByColName(position, "STAFF_ID"));
                            context.startActivity(it);
                        }
                    });
                }

                // Same detail launch, for columns 1 and 2 of the ASM report.
                if(className.equals("ReportAsmDailyFragment") && (i ==1 || i ==2) ) {
                    holder.getTextView(i+1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it= new Intent(context, ReportDailySaleDetailActivity.class);
                            it.putExtra("CUSTOMER_ID", dataResult.getValByColName(position, "CUSTOMER_ID"));
                            it.putExtra("SHORT_CODE", dataResult.getValByColName(position, "SHORT_CODE"));
                            it.putExtra("CUSTOMER_NAME", dataResult.getValByColName(position, "CUSTOMER_NAME"));
                            it.putExtra("ADDRESS", dataResult.getValByColName(position, "ADDRESS"));
                            it.putExtra("REPORT_DATE", reportDate);
                            it.putExtra("SHOP_ID", "");

                            it.putExtra("CHECKIN_TIME", dataResult.getValByColName(position, "CHECKIN_TIME"));
                            it.putExtra("CHECKOUT_TIME", dataResult.getValByColName(position, "CHECKOUT_TIME"));
                            it.putExtra("STAFF_ID", dataResult.getValByColName(position, "STAFF_ID"));
                            context.startActivity(it);
                        }
                    });

                }
            }


        }catch ( Exception e ){

            // Any failure, such as a row with fewer values than column definitions, is only
            // logged. If it happens before the row is built, the convertView that was passed in is
            // returned unchanged.
            e.printStackTrace();
        }







        return convertView;
    }


}
