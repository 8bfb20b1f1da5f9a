/*
 * Builds the caption row for the table that AdapterDMSTable fills, using the first DataResult's
 * column definitions. There is one bold, centred TextView per visible column. Widths use the same
 * dp-to-px conversion and visibility test as the adapter, so each caption sits above its column.
 * The strip's height comes from a dimension resource, and each call to setHeaderTable returns a
 * new view for the caller to attach.
 */
package com.seldatix.dmshyperion.dmsmt.lib.dmstable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.util.List;

public class HeaderDMSTable {
    private Context context;
    private MessageResult msg;

    public  HeaderDMSTable(Context context, MessageResult msg){
        this.context = context;
        this.msg = msg;
    }

    /**
     * Requires msg.getData() to hold at least one result. Hidden columns (visible == 0) are
     * skipped so that captions and body cells keep the same order.
     */
    public View setHeaderTable(){
        List<DataResult> data = msg.getData();
        List<ColumnDefinition> col = data.get(0).getResultDefinition();

         //Row 0: Header table
         LinearLayout l1 = new LinearLayout(context);
         l1.setLayoutParams(
                         new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
         l1.setOrientation(0);
         l1.setBackgroundResource(R.color.gray_line_list_item);

         LinearLayout alertExtraLayout = new LinearLayout(context);
         // getDimension already returns pixels for the current display, and rounding gives the
         // whole-pixel strip height.
         int height_in_px = Math.round(   context.getResources().getDimension(R.dimen.listview_linear_layout_child_height));
         alertExtraLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height_in_px));
         alertExtraLayout.setOrientation(0);


        float scale;
        int width_in_px;
         for(int i=0;i< col.size();i++){
            if(col.get(i).getVisible() == 0 )
                continue;
             TextView txt = new TextView(context);
             // Every caption cell receives the same id, R.id.tvVisit.
             txt.setId(R.id.tvVisit);

             scale = context.getResources().getDisplayMetrics().density;
             // For example, a column width of 80 at density 2.0 gives 80*2+0.5 = 160.5, which
             // truncates to 160 px, the same value the adapter computes for that column's cells.
             width_in_px = (int) (( col.get(i).getWidth() * scale + 0.5f) );

             txt.setLayoutParams(new LayoutParams( width_in_px , LayoutParams.MATCH_PARENT ));
             txt.setGravity(Gravity.CENTER);
             txt.setText( col.get(i).getCaption() );
             txt.setTextColor(Color.BLACK);
             txt.setTypeface(Typeface.DEFAULT_BOLD);
             txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

             txt.setBackgroundResource(R.drawable.border_header_listview);
             alertExtraLayout.addView(txt);
         }
        l1.addView(alertExtraLayout);

        return  l1;

    }
}
