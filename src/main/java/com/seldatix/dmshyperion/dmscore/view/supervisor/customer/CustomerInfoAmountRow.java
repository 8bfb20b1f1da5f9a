package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerInfoView;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

/**
 * Row built from the customer_info_amount_row layout; ReportBaseRow receives the column
 * definitions.
 */
public class CustomerInfoAmountRow extends ReportBaseRow implements View.OnClickListener {
    TextView tvValueDayPlan;
    TextView newView;

    public CustomerInfoAmountRow(CustomerInfoView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.customer_info_amount_row);
    }

    public void setTextBlue(int colIdx){
        try{
            // Rows with no fields yet are left alone.
            if (this.fields == null || (this.fields != null && this.fields.size() == 0)) {
                return;
            }
            // Matching indexes instead of calling get(colIdx) means a negative or too-large colIdx
            // changes nothing.
            for(int i = 0; i < this.fields.size(); i++) {
                if(i == colIdx){
                    fields.get(i).setTextColor(Color.BLUE);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    public void setOnclickEvent(int colIdx){
    }
}
