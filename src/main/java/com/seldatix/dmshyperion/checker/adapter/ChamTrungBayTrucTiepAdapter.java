/*
 * Shows a list of customers for direct display grading, one row per customer, and lets the user
 * open a customer's location or, when close enough, the store screen. The constructor copies each
 * CustomerByUserEntities into a ListItem at the same index in myItems. getView reads display
 * fields from those copies and passes the original entity from listEntities to the launched
 * activity. For each row, getView compares the GPS distance to the customer against the fix
 * accuracy plus the customer's own allowed distance, and that one result both picks the store icon
 * and gates its click. Rows whose status is anything other than null or "1" show as done, and
 * their store icon does nothing when tapped.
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
import com.seldatix.dmshyperion.checker.activity.CustomerLocationActivity;
import com.seldatix.dmshyperion.checker.activity.StoreMainActivityNew;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;
import com.seldatix.dmshyperion.checker.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChamTrungBayTrucTiepAdapter  extends BaseAdapter {
    //Khai báo danh sách sử dụng List
    private Context context;
    /**
     * Source entities, kept in the same order as myItems, so one position indexes both lists; the
     * entity itself is what gets sent to the activities.
     */
    private List<CustomerByUserEntities> listEntities;
    private Location currentBestLocation;
    private LayoutInflater mInflater;

    /**
     * Display copies built once in the constructor from listStore, one per entity in list order.
     */
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    public ChamTrungBayTrucTiepAdapter(Context context, List<CustomerByUserEntities> listStore, Location currentBestLocation) {

        //Nhận về danh sách từ Activity gửi về
        this.context=context;
        this.listEntities = listStore;
        this.currentBestLocation=currentBestLocation;

        ListItem listItem;

        for (int i = 0; i < listStore.size(); i++) {
            listItem = new ListItem();
            // Row number is 1-based, so the first customer (i = 0) shows "1".
            listItem.stt = Integer.toString(i+1);
            listItem.customerCode = listEntities.get(i).getShortCode();
            listItem.customerName = listEntities.get(i).getCustomerName();
            listItem.address = listEntities.get(i).getAddress();
            listItem.storeGroup = listEntities.get(i).getLoaiTrungBay();
            listItem.status = listEntities.get(i).getCheckStatus();
            listItem.lat = listEntities.get(i).getLat();
            listItem.lng = listEntities.get(i).getLng();
            listItem.distance = listEntities.get(i).getDistance();
            listItem.maKHCu = listEntities.get(i).getMaKHCu();

            myItems.add(listItem);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(listEntities == null){
            return 0;
        }else {
            return listEntities.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself boxed as an Integer, not the customer; code needing the
        // entity has to index listEntities with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView ivVisit;
        public ImageView ivGheTham;
        public TextView tvSTT;
        public TextView tvCustomerCode;
        public TextView tvCustomerName;
        public TextView tvAddress;
        public TextView tvStoreGroup;
        public TextView tvStatus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder vh;
            // Child views are looked up only when a row is first inflated, because setId(position)
            // below replaces their resource ids; reused rows reach them through the ViewHolder
            // stored in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                mInflater =(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.checker_layout_danh_sach_cham_trung_bay_truc_tiep_item, parent,false);
                vh.ivVisit=(ImageView) convertView.findViewById(R.id.ivVisit);
                vh.ivGheTham=(ImageView) convertView.findViewById(R.id.ivGheTham);
                vh.tvSTT=(TextView) convertView.findViewById(R.id.tvSTT);
                vh.tvCustomerCode=(TextView) convertView.findViewById(R.id.tvCustomerCode);
                vh.tvCustomerName=(TextView) convertView.findViewById(R.id.tvCustomerName);
                vh.tvStoreGroup=(TextView) convertView.findViewById(R.id.tvStoreGroup);
                vh.tvAddress=(TextView) convertView.findViewById(R.id.tvAddress);
                vh.tvStatus=(TextView) convertView.findViewById(R.id.tvStatus);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.ivVisit.setImageResource(R.drawable.location_ios);
            // Replaces the view's resource id with the row position, as is done for every child
            // view in the row.
            vh.ivVisit.setId(position);

            // If a coordinate is null or not numeric, or there is no fix yet, the customer is treated
            // as out of reach.
            final float distance = Common.distanceTo(currentBestLocation, myItems.get(position).lat, myItems.get(position).lng);

            float distanceApi = 0;

            // A null or "0" distance gives no allowance, which leaves only the GPS accuracy. A
            // value that does not parse as a float also gives no allowance.
            if (myItems.get(position).distance == null || myItems.get(position).distance.equals("0")) {
                distanceApi = 0;
            } else {
                try {
                    distanceApi = Float.parseFloat(myItems.get(position).distance);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Copied into a final local so the click listener below can capture it.
            final float finalDistanceApi = distanceApi;

            // Example: with 20 m accuracy and a 50 m allowance the limit is 70 m, so a customer 60
            // m away gets the store icon and one 80 m away gets none.
            if (myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                if (currentBestLocation == null || distance > currentBestLocation.getAccuracy() + finalDistanceApi) {
                    // Resource 0 clears the image, so an out-of-range row shows no store icon.
                    vh.ivGheTham.setImageResource(0);
                } else {
                    vh.ivGheTham.setImageResource(R.drawable.store_icon_ios);
                }
            } else {
                vh.ivGheTham.setImageResource(R.drawable.checker_visited);
            }
            vh.ivGheTham.setId(position);
            vh.ivGheTham.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks the same rule using the distance and allowance captured when the
                    // row was bound, not a fresh measurement, so taps follow what the icon showed.
                    if (myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                        // Only open the store when the user is close enough to it
                        if (currentBestLocation != null && !(distance > finalDistanceApi + currentBestLocation.getAccuracy())) {
                            Intent intent = new Intent(context, StoreMainActivityNew.class);
                            intent.putExtra("CUSTOMER_ENTITY", (Serializable) listEntities.get(position));

                            context.startActivity(intent);
                        }
                    }
                }
            });

            vh.tvSTT.setText(myItems.get(position).stt);
            vh.tvSTT.setId(position);

            vh.tvCustomerCode.setText(myItems.get(position).customerCode);
            vh.tvCustomerCode.setId(position);

            vh.tvCustomerName.setText(myItems.get(position).customerName);
            vh.tvCustomerName.setId(position);

            vh.tvStoreGroup.setText(myItems.get(position).storeGroup);
            vh.tvStoreGroup.setId(position);

            vh.tvAddress.setText(myItems.get(position).address);
            vh.tvAddress.setId(position);

            // The location button opens regardless of status or distance.
            vh.ivVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CustomerLocationActivity.class);
                    intent.putExtra("CUSTOMER_ENTITY", (Serializable) listEntities.get(position));
                    context.startActivity(intent);
                }
            });

            // The same null-or-"1" status test drives the icon, the click gate and this label, so
            // all three stay in step.
            if (myItems.get(position).status == null || myItems.get(position).status.equals("1")) {
                vh.tvStatus.setText("Chưa chấm");
            } else {
                vh.tvStatus.setText("Hoàn thành");
            }
            vh.tvStatus.setId(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds only strings; every field is copied unchanged from the entity getters except stt,
     * which is computed.
     */
    public class ListItem {
        String stt;
        String customerCode;
        String customerName;
        String storeGroup;
        String distance;
        String status;
        String lat;
        String lng;
        String address;
        String maKHCu;

        public ListItem() {

        }
    }
}
