/*
 * Shows one row per customer store to audit and decides from distance whether the audit can start.
 * The constructor copies each entity's display fields into ListItem rows once. getView binds a
 * recycled row through ViewHolder and compares the location given at construction with the row's
 * coordinates and its own allowed distance. That result picks the store icon and whether a tap
 * opens an audit. Both click listeners pass the entity at the same position in listEntities, so
 * myItems and listEntities must stay index-aligned.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.CustomerLocationAuditActivity;
import com.seldatix.dmshyperion.checker.activity.StoreMainAuditActivity;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;
import com.seldatix.dmshyperion.checker.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are displayed from myItems but navigation reads listEntities, so both lists must share
 * positions.
 */
public class AuditByUserAdapter extends BaseAdapter {
    /**
     * Set in getView, only when a new row has to be inflated.
     */
    private LayoutInflater mInflater;
    private Context context;
    private List<CustomerAuditByUserEntities> listEntities;
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    /**
     * Fixed at construction and used for every row's range check; no code here replaces it, so a
     * newer fix needs a new adapter.
     */
    private Location currentBestLocation;

    /**
     * listStore must be non-null because its size is read directly. stt is the 1-based row number,
     * so the third entity shows "3".
     */
    public AuditByUserAdapter(Context context, List<CustomerAuditByUserEntities> listStore, Location currentBestLocation) {
        super();

        this.context = context;
        this.listEntities = listStore;
        this.currentBestLocation = currentBestLocation;

        //Prepare the list items
        for (int i = 0; i < listStore.size(); i++) {
            ListItem li = new ListItem();
            li.stt = Integer.toString(i + 1);
            li.customerCode = listEntities.get(i).getShortCode();
            li.customerName = listEntities.get(i).getCustomerName();
            li.address = listEntities.get(i).getAddress();
            li.storeGroup = listEntities.get(i).getLoaiTrungBay();
            li.status = listEntities.get(i).getCheckStatus();
            li.lat = listEntities.get(i).getLat();
            li.lng = listEntities.get(i).getLng();
            li.distance = listEntities.get(i).getDistance();
            li.maKHCu = listEntities.get(i).getMaKHCu();

            myItems.add(li);
        }

        // Asks any attached list view to query the count and rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int ListCount = 0;
        if (listEntities == null) {
            ListCount = 0;
        } else {
            ListCount = listEntities.size();
        }
        return ListCount;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Rows come back recycled, so every widget is set again on each bind; otherwise a row would
     * keep the icon, text or ids of the row it last showed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Everything below runs in one try block. A null or non-numeric coordinate, or no fix yet,
        // counts as out of reach.
        try {
            // A recycled row already carries its ViewHolder in its tag, so views are inflated and
            // looked up only when there is nothing to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.checker_layout_danh_sach_audit_by_user_item, parent, false);
                holder.ivVisit = (ImageView) convertView.findViewById(R.id.ivVisit);
                holder.ivGheTham = (ImageView) convertView.findViewById(R.id.ivGheTham);
                holder.tvSTT = (TextView) convertView.findViewById(R.id.tvSTT);
                holder.tvCustomerCode = (TextView) convertView.findViewById(R.id.tvCustomerCode);
                holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
                holder.tvStoreGroup = (TextView) convertView.findViewById(R.id.tvStoreGroup);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ivVisit.setImageResource(R.drawable.location_ios);
            // Ids are set again on every bind because a recycled view keeps the previous row's id.
            holder.ivVisit.setId(position);

            float distance = Common.distanceTo(currentBestLocation, myItems.get(position).lat, myItems.get(position).lng);
            // A null or "0" API distance leaves the extra allowance at zero, so only the accuracy
            // of the fix counts. For example, "50" parses to 50.
            float distanceFromApi = 0;
            if(myItems.get(position).distance != null && !myItems.get(position).distance.equals("0")) {
                distanceFromApi = Float.parseFloat(myItems.get(position).distance);
            }
            // Unchecked stores can only be audited when within accuracy plus the allowed distance
            if(myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                // Example: accuracy 20 plus an allowance of 50 gives a limit of 70. A distance of
                // 65 shows the store icon, while 75 clears the image with resource 0.
                if(currentBestLocation == null || distance > currentBestLocation.getAccuracy()+distanceFromApi) {
                    holder.ivGheTham.setImageResource(0);
                } else {
                    holder.ivGheTham.setImageResource(R.drawable.store_icon_ios);
                }
            } else {
                // Any status other than null or "1" shows the visited icon, whatever the distance.
                holder.ivGheTham.setImageResource(R.drawable.checker_visited);
            }
            holder.ivGheTham.setId(position);

            // A final copy lets the anonymous listener capture the allowance. distance is captured
            // the same way, so a tap is judged on the values from bind time.
            final float finalDistanceFromApi = distanceFromApi;
            holder.ivGheTham.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This repeats the display rule, so a tap opens StoreMainAuditActivity only
                    // when the store icon is shown. Visited and out-of-range rows ignore the tap.
                    if(myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                        if (currentBestLocation == null || distance > currentBestLocation.getAccuracy() + finalDistanceFromApi) {
                        } else {
                            Intent intent = new Intent(context, StoreMainAuditActivity.class);
                            // The receiving activity must read the lower-case key
                            // "customer_entity". The cast requires the entity to implement
                            // Serializable, and it runs at click time, outside getView's try
                            // block.
                            intent.putExtra("customer_entity", (Serializable) listEntities.get(position));
                            context.startActivity(intent);
                        }
                    }
                }
            });

            holder.tvSTT.setText(myItems.get(position).stt);
            holder.tvSTT.setId(position);
            holder.tvCustomerCode.setText(myItems.get(position).customerCode);
            holder.tvCustomerCode.setId(position);
            holder.tvCustomerName.setText(myItems.get(position).customerName);
            holder.tvCustomerName.setId(position);
            holder.tvStoreGroup.setText(myItems.get(position).storeGroup);
            holder.tvStoreGroup.setId(position);
            holder.tvAddress.setText(myItems.get(position).address);
            holder.tvAddress.setId(position);

            // Opens CustomerLocationAuditActivity for every row, whatever its status or distance,
            // under the upper-case key "CUSTOMER_ENTITY".
            holder.ivVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CustomerLocationAuditActivity.class);
                    intent.putExtra("CUSTOMER_ENTITY", (Serializable) listEntities.get(position));
                    context.startActivity(intent);
                }
            });

            // Uses the same null-or-"1" test as the icon, so the label and the icon always agree.
            if(myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                holder.tvStatus.setText("Chưa chấm");
            } else {
                holder.tvStatus.setText("Hoàn thành");
            }
            holder.tvStatus.setId(position);

        } catch (Exception ex) {
            // Any failure is only logged, and the row is returned as far as it was bound.
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the widget lookups of one inflated row and is kept in that row's tag.
     */
    public class ViewHolder {
        public TextView tvSTT;
        public TextView tvCustomerCode;
        public TextView tvCustomerName;
        public TextView tvStoreGroup;
        public TextView tvAddress;
        public ImageView ivVisit;
        public ImageView ivGheTham;
        public TextView tvStatus;
    }

    /**
     * String copy of one entity made by the constructor; lat, lng and distance feed the range
     * check, status feeds the icon and the label.
     */
    public class ListItem {
        String stt;
        String customerCode;
        String customerName;
        String storeGroup;
        String address;
        String status;
        String lat;
        String lng;
        String distance;
        String maKHCu;
    }
}
