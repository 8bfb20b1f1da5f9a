/*
 * Extends the column-driven ReportBaseRow for the ReportCTTBView report, adding blue highlighting
 * of one cell and click handlers that call back into the view that owns the row. After the base
 * class renders the cells, the caller uses setTextBlue and setOnclickEvent with a cell index and
 * passes the customer values each handler needs. The handlers copy those values into a
 * ReportBaseParam and hand it to one of three view methods. Index 0 opens the album view, or
 * removes a ks level through its image, and index 1 opens the display list.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.util.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.util.List;

public class ReportCTTBRow  extends ReportBaseRow implements View.OnClickListener {
    TextView tvValueDayPlan;
    TextView newView;
    /**
     * Takes the ReportCTTBView itself; the click handlers later cast context back to that type.
     */
    public ReportCTTBRow(ReportCTTBView context, List<ColumnDefinition> colDefs) {
        super(context, colDefs, R.layout.report_gs_cttb_row);
    }
    /**
     * Colours only the cell at index blue; an index outside fields changes nothing.
     */
    public void setTextBlue(int index) {
        try{
            if (fields == null) {
                return;
            }
            if (fields.size() == 0) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                if(i==index){
                    fields.get(i).setTextColor(Color.BLUE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The values are captured when the handler is set, so later changes to the row's data do not
     * reach the click. Only indexes 0 and 1 get handlers; any other index does nothing.
     */
    public void setOnclickEvent(int index,
                                final String customerId,
                                final String customerCode,
                                final String customerName,
                                final String displayValue,
                                final String createDate,
                                final String lat,
                                final String lng,
                                final String canApproveDisplay,
                                final String ksID,
                                final String ksLevelID){
        try{
            // The text cell at index 0 opens the album list with the customer and display values
            // only; lat, lng and the ks ids are not sent.
            if(index==0){
                fields.get(index).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReportBaseParam param = new ReportBaseParam();
                        param.customerId = customerId;
                        param.customerCode = customerCode;
                        param.customerName = customerName;
                        param.displayValue = displayValue;
                        param.createDate = createDate;
                        ((ReportCTTBView)context).gotoListAlbumUserView(param);
                    }
                });
                // fieldsImage is indexed like fields; the image gets a remove handler only when it
                // shows a drawable, so an empty image does nothing when tapped.
                ImageView iv = fieldsImage.get(index);
                if(iv.getDrawable() != null){
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReportBaseParam param = new ReportBaseParam();
                            param.customerId = customerId;
                            param.customerCode = customerCode;
                            param.customerName = customerName;
                            param.displayValue = displayValue;
                            param.createDate = createDate;
                            // Unlike the album handler, this one also sends the ks id and the ks
                            // level id.
                            param.ksId = ksID;
                            param.ksLevelId = ksLevelID;
                            ((ReportCTTBView)context).removeCustomerKsLevel(param);
                        }
                    });
                }
            }
            // Index 1 opens the display list and is the only handler that sends the location and
            // the canApproveDisplay flag.
            if(index==1){
                fields.get(index).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReportBaseParam param = new ReportBaseParam();
                        param.customerId = customerId;
                        param.customerCode = customerCode;
                        param.customerName = customerName;
                        param.displayValue = displayValue;
                        param.createDate = createDate;
                        param.lat = lat;
                        param.lng = lng;
                        param.canApproveDisplay = canApproveDisplay;
                        ((ReportCTTBView)context).gotoDisplayListActivity(param);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
