/*
 * Feeds a list view with one row per ReportDailySaleEntities record, showing the customer's short
 * code, name, channel type code and address, the check-in and check-out times, the total time, and
 * the display and order counts. The constructor copies each entity into a ListItem, and getView
 * either inflates a new row or reuses a recycled one through a ViewHolder kept as the row's tag,
 * then fills the row from the copy at that position. Tapping the short code or customer name opens
 * ReportDailySaleDetailActivity for that customer, passing the report date and shop id along.
 * getCount reads listEntities while getView reads myItems, so both lists must stay the same
 * length.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.ReportDailySaleDetailActivity;
import com.seldatix.dmshyperion.dmsmt.entities.ReportDailySaleEntities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportDailySaleAdapter extends BaseAdapter {
    /**
     * listEntities must not be null, because the copy loop calls size() on it. Each entity's fields
     * are copied into a ListItem once, here, and rows are drawn only from those copies.
     */
    public ReportDailySaleAdapter(Context context, List<ReportDailySaleEntities> listEntities, String fromDate, String shopId ) {
        this.context = context;
        this.listEntities = listEntities;
        this.reportDate = fromDate;
        this.shopId = shopId;
        for (int i = 0; i < listEntities.size(); i++) {
            ListItem item = new ListItem();
            // customerId is never shown on screen; it is kept only to be sent as the CUSTOMER_ID
            // extra when the row is tapped.
            item.customerId = listEntities.get(i).getCUSTOMER_ID();
            item.shortCode = listEntities.get(i).getSHORT_CODE();
            item.customerName = listEntities.get(i).getCUSTOMER_NAME();
            item.storeGroup = listEntities.get(i).getCHANNEL_TYPE_CODE();
            item.address = listEntities.get(i).getADDRESS();
            item.checkinTime = listEntities.get(i).getCHECKIN_TIME();
            item.checkoutTime = listEntities.get(i).getCHECKOUT_TIME();
            // Total time and the display and order counts are kept as the strings the entity
            // supplies; nothing here parses or computes them.
            item.totalTime = listEntities.get(i).getTOTALTIME();
            item.display = listEntities.get(i).getNO_DISPLAYS();
            item.order = listEntities.get(i).getNO_ORDERS();
            myItems.add(item);
        }
        notifyDataSetChanged();
    }


    private boolean canEdit;
    private String displayName = "";
    private String displayLevelAmount = "";
    private Context context;
    private List<ReportDailySaleEntities> listEntities;

    public class ViewHolder {
        public TextView tvShortCode;
        public TextView tvCustomerName;
        public TextView tvStoreGroup;
        public TextView tvAddress;
        public TextView tvCheckinTime;
        public TextView tvCheckoutTime;
        public TextView tvTotalTime;
        public TextView tvDisplay;
        public TextView tvOrder;
    }

    /**
     * Holds one row's values as copied from its entity, read by both the binding code and the
     * click listeners.
     */
    public class ListItem {
        String customerId;
        String shortCode;
        String customerName;
        String storeGroup;
        String address;
        String checkinTime;
        String checkoutTime;
        String totalTime;
        String display;
        String order;
    }

    /**
     * reportDate comes from the constructor's fromDate argument. Both reportDate and shopId are
     * sent to the detail screen as REPORT_DATE and SHOP_ID.
     */
    private String reportDate, shopId;

    private LayoutInflater mInflater;
    /**
     * Filled in entity order by the constructor, so index position in myItems matches index
     * position in listEntities.
     */
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    @Override
    public int getCount() {
        // The row count follows listEntities, while getView indexes myItems, so the two lists are
        // expected to keep their construction-time length.
        if (listEntities == null) {
            return 0;
        }
        return listEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record; getItem(0) yields the Integer 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;

            // With no recycled row available, a new row is inflated and its nine TextViews are
            // looked up once and stored in the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false gives the row the parent's layout
                // params without attaching it; the list view attaches the row itself.
                convertView = mInflater.inflate(R.layout.mt_layout_report_daily_sale_item, parent, false);

                holder.tvShortCode = (TextView) convertView.findViewById(R.id.tvShortCode);
                holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
                holder.tvStoreGroup = (TextView) convertView.findViewById(R.id.tvStoreGroup);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.tvCheckinTime = (TextView) convertView.findViewById(R.id.tvCheckinTime);
                holder.tvCheckoutTime = (TextView) convertView.findViewById(R.id.tvCheckoutTime);
                holder.tvTotalTime = (TextView) convertView.findViewById(R.id.tvTotalTime);
                holder.tvDisplay = (TextView) convertView.findViewById(R.id.tvDisplay);
                holder.tvOrder = (TextView) convertView.findViewById(R.id.tvOrder);

                // Blue marks the two tappable cells. It is applied only at inflation and never
                // reset, so recycled rows keep it.
                holder.tvShortCode.setTextColor(Color.BLUE);
                holder.tvCustomerName.setTextColor(Color.BLUE);

                convertView.setTag(holder);
            }else {
                // A recycled row already carries its holder as its tag, so no lookups are
                // repeated.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvShortCode.setText(myItems.get(position).shortCode);
            // Replacing the cell's id with the position means a later lookup by R.id on this row
            // would fail; binding relies on the holder's stored references instead.
            holder.tvShortCode.setId(position);

            holder.tvCustomerName.setText(myItems.get(position).customerName);
            holder.tvCustomerName.setId(position);

            holder.tvStoreGroup.setText(myItems.get(position).storeGroup);
            holder.tvStoreGroup.setId(position);

            holder.tvAddress.setText(myItems.get(position).address);
            holder.tvAddress.setId(position);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            //checkin checkout
            holder.tvCheckinTime.setText(myItems.get(position).checkinTime);
            // Check-in and check-out are shown exactly as received, with no date parsing or
            // reformatting.
            holder.tvCheckinTime.setId(position);

            holder.tvCheckoutTime.setText(myItems.get(position).checkoutTime);
            holder.tvCheckoutTime.setId(position);

            //Total time
            holder.tvTotalTime.setText(myItems.get(position).totalTime);
            // Total time is displayed as the entity supplied it; it is not worked out here from
            // the check-in and check-out strings.
            holder.tvTotalTime.setId(position);

            //display - order
            holder.tvDisplay.setText(myItems.get(position).display);
            holder.tvDisplay.setId(position);

            holder.tvOrder.setText(myItems.get(position).order);
            holder.tvOrder.setId(position);

            // Set again on every bind, so a recycled row's tap uses the position captured in this
            // closure. The detail screen receives the customer id, short code, name and address,
            // plus the shared reportDate and shopId.
            holder.tvShortCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReportDailySaleDetailActivity.class);
                    intent.putExtra("CUSTOMER_ID", myItems.get(position).customerId);
                    intent.putExtra("SHORT_CODE", myItems.get(position).shortCode);
                    intent.putExtra("CUSTOMER_NAME", myItems.get(position).customerName);
                    intent.putExtra("ADDRESS", myItems.get(position).address);
                    intent.putExtra("REPORT_DATE", reportDate);
                    intent.putExtra("SHOP_ID", shopId);
                    context.startActivity(intent);
                }
            });

            // Sends the same extras as the short code tap, so both blue cells open the same detail
            // screen for the row.
            holder.tvCustomerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReportDailySaleDetailActivity.class);
                    intent.putExtra("CUSTOMER_ID", myItems.get(position).customerId);
                    intent.putExtra("SHORT_CODE", myItems.get(position).shortCode);
                    intent.putExtra("CUSTOMER_NAME", myItems.get(position).customerName);
                    intent.putExtra("ADDRESS", myItems.get(position).address);
                    intent.putExtra("REPORT_DATE", reportDate);
                    intent.putExtra("SHOP_ID", shopId);
                    context.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            // Exceptions while binding are only printed. The returned convertView is null if
            // inflation failed before it was assigned.
            ex.printStackTrace();
        }
        return convertView;
    }
}
