/*
 * Feeds a list view with one row per ReportDailySupervisorEntities record, showing the staff code
 * and name, the customer's short code, name, channel type code and address, and the check-in and
 * check-out times. The constructor copies each entity into a ListItem, and getView either inflates
 * a new row or reuses a recycled one, keeping its TextViews in a ViewHolder stored as the row's
 * tag, then fills the row from the copy at that position. Tapping the staff code or name opens
 * MainActivity with only that row's staff id, code and name as extras. getCount reads listEntities
 * while rows come from myItems, so both must keep the same length.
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
import com.seldatix.dmshyperion.dmsmt.activity.MainActivity;
import com.seldatix.dmshyperion.dmsmt.entities.ReportDailySupervisorEntities;

import java.util.ArrayList;
import java.util.List;

public class ReportDailySupervisorAdapter extends BaseAdapter {
    /**
     * listEntities must not be null, because the copy loop calls size() on it. Each entity's fields
     * are copied into a ListItem once, here, and rows are drawn only from those copies.
     */
    public ReportDailySupervisorAdapter(Context context, List<ReportDailySupervisorEntities> listEntities, String fromDate) {
        this.context = context;
        this.listEntities = listEntities;
        this.reportDate = fromDate;
        for (int i = 0; i < listEntities.size(); i++) {
            ListItem item = new ListItem();
            item.staffId = listEntities.get(i).getSTAFF_ID();
            item.staffCode = listEntities.get(i).getSTAFF_CODE();
            item.staffName = listEntities.get(i).getSTAFF_NAME();
            item.shortCode = listEntities.get(i).getSHORT_CODE();
            item.customerName = listEntities.get(i).getCUSTOMER_NAME();
            item.storeGroup = listEntities.get(i).getCHANNEL_TYPE_CODE();
            item.address = listEntities.get(i).getADDRESS();
            item.checkin = listEntities.get(i).getCHECKIN_TIME();
            item.checkout = listEntities.get(i).getCHECKOUT_TIME();
            myItems.add(item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's values as copied from its entity. staffId is never displayed and is used
     * only for the click extras.
     */
    public class ListItem {
        String staffId;
        String staffCode;
        String staffName;
        String shortCode;
        String customerName;
        String storeGroup;
        String address;
        String checkin;
        String checkout;
    }

    private String reportDate;

    /**
     * Keeps a row's eight TextViews so they are looked up once, at inflation, and reused through
     * the row's tag afterward.
     */
    public class ViewHolder {
        public TextView tvStaffCode;
        public TextView tvStaffName;
        public TextView tvShortCode;
        public TextView tvCustomerName;
        public TextView tvStoreGroup;
        public TextView tvAddress;
        public TextView tvCheckin;
        public TextView tvCheckout;
    }

    private Context context;
    private List<ReportDailySupervisorEntities> listEntities;
    private LayoutInflater mInflater;
    /**
     * Filled in the constructor in the same order as listEntities, so a position refers to the
     * same record in both lists.
     */
    private ArrayList<ListItem> myItems = new ArrayList<>();

    @Override
    public int getCount() {
        // The row count follows listEntities, but getView reads myItems, so both lists are
        // expected to keep the length they had when the adapter was built.
        if (listEntities == null) {
            return 0;
        }
        return listEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a record, so getItem(5) gives the Integer 5.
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

            // A null convertView means no recycled row is available, so one is inflated with
            // attachToRoot false and its cells are looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.mt_layout_report_daily_supervisor_item, parent, false);

                holder.tvStaffCode = (TextView) convertView.findViewById(R.id.tvStaffCode);
                holder.tvStaffName = (TextView) convertView.findViewById(R.id.tvStaffName);
                holder.tvShortCode = (TextView) convertView.findViewById(R.id.tvShortCode);
                holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
                holder.tvStoreGroup = (TextView) convertView.findViewById(R.id.tvStoreGroup);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.tvCheckin = (TextView) convertView.findViewById(R.id.tvCheckin);
                holder.tvCheckout = (TextView) convertView.findViewById(R.id.tvCheckout);

                // Blue marks the two tappable cells. It is set only at inflation and never reset,
                // so recycled rows keep it.
                holder.tvStaffCode.setTextColor(Color.BLUE);
                holder.tvStaffName.setTextColor(Color.BLUE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvStaffCode.setText(myItems.get(position).staffCode);
            // setId replaces the layout id with the position, so later lookups by R.id on this row
            // would miss; binding uses the holder's stored references instead.
            holder.tvStaffCode.setId(position);

            holder.tvStaffName.setText(myItems.get(position).staffName);
            holder.tvStaffName.setId(position);

            holder.tvShortCode.setText(myItems.get(position).shortCode);
            holder.tvShortCode.setId(position);

            holder.tvCustomerName.setText(myItems.get(position).customerName);
            holder.tvCustomerName.setId(position);

            holder.tvStoreGroup.setText(myItems.get(position).storeGroup);
            holder.tvStoreGroup.setId(position);

            holder.tvAddress.setText(myItems.get(position).address);
            holder.tvAddress.setId(position);

            holder.tvCheckin.setText(myItems.get(position).checkin);
            holder.tvCheckin.setId(position);

            holder.tvCheckout.setText(myItems.get(position).checkout);
            holder.tvCheckout.setId(position);

            // Re-registered on every bind so a recycled row's tap uses the current position.
            // Unlike the intent in ReportDailyAsmAdapter, this one carries no shop id extra.
            holder.tvStaffCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("STAFF_ID_FRAGMENT", myItems.get(position).staffId);
                    intent.putExtra("STAFF_CODE_FRAGMENT", myItems.get(position).staffCode);
                    intent.putExtra("STAFF_NAME_FRAGMENT", myItems.get(position).staffName);
                    context.startActivity(intent);
                }
            });

            // Sends the same three staff extras as the staff code tap, so both blue cells open the
            // same screen.
            holder.tvStaffName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("STAFF_ID_FRAGMENT", myItems.get(position).staffId);
                    intent.putExtra("STAFF_CODE_FRAGMENT", myItems.get(position).staffCode);
                    intent.putExtra("STAFF_NAME_FRAGMENT", myItems.get(position).staffName);
                    context.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            // Binding failures are only printed. The row is still returned, and it is null if
            // inflation itself threw.
            ex.printStackTrace();
        }
        return convertView;
    }
}
