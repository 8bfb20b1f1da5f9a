/*
 * Shows a list of display image records, one row per entry, and opens the image list for an entry
 * when its customer code is tapped. The constructor copies each HinhAnhTrungBayEntities into a
 * ListItem at the same index in myItems, and getView reads only from those copies. A tap sends
 * that row's customer id, program id and level id to DanhSachHinhAnhTrungBayActivity as string
 * extras.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.DanhSachHinhAnhTrungBayActivity;
import com.seldatix.dmshyperion.checker.entities.HinhAnhTrungBayEntities;

import java.util.ArrayList;
import java.util.List;

public class HinhAnhTrungBayAdapter extends BaseAdapter {
    //Khai báo danh sách sử dụng List
    private Context context;
    private List<HinhAnhTrungBayEntities> listEntities;
    private Location currentBestLocation;
    private LayoutInflater mInflater;

    /**
     * Display copies built once in the constructor, one per entity in list order, so position
     * indexes both lists.
     */
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    public HinhAnhTrungBayAdapter(Context context, List<HinhAnhTrungBayEntities> listStore, Location currentBestLocation) {

        //Nhận về danh sách từ Activity gửi về
        this.context=context;
        this.listEntities = listStore;
        this.currentBestLocation=currentBestLocation;

        ListItem listItem;

        for (int i = 0; i < listStore.size(); i++) {
            listItem = new ListItem();
            listItem.npp = listEntities.get(i).getShopCode();
            listItem.trungBay = listEntities.get(i).getShopId();
            listItem.loaiTrungBay = listEntities.get(i).getKsLevelName();
            listItem.idKH = listEntities.get(i).getCustomerId();
            listItem.maKH = listEntities.get(i).getShortCode();
            listItem.tenKH = listEntities.get(i).getCustomerName();
            listItem.trangThai = listEntities.get(i).getStatusSaleText();
            listItem.ksId = listEntities.get(i).getKsId();
            listItem.ksName = listEntities.get(i).getKsName();
            listItem.ksLevelId = listEntities.get(i).getKsLevelId();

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
        // Returns the position itself boxed as an Integer, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tvNPP;
        public TextView tvTrungBay;
        public TextView tvLoaiTrungBay;
        public TextView tvMaKH;
        public TextView tvTenKH;
        public TextView tvTrangThai;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder vh;
            // Child views are looked up only on first inflation, since their ids are then replaced
            // by the row position; reused rows get them from the tagged ViewHolder.
            if (convertView == null) {
                vh = new ViewHolder();
                mInflater =(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.checker_hinh_anh_trung_bay_item, parent,false);

                vh.tvNPP=(TextView) convertView.findViewById(R.id.tvNPP);
                vh.tvTrungBay=(TextView) convertView.findViewById(R.id.tvTrungBay);
                vh.tvLoaiTrungBay=(TextView) convertView.findViewById(R.id.tvLoaiTrungBay);
                vh.tvMaKH=(TextView) convertView.findViewById(R.id.tvMaKH);
                vh.tvTenKH=(TextView) convertView.findViewById(R.id.tvTenKH);
                vh.tvTrangThai=(TextView) convertView.findViewById(R.id.tvTrangThai);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.tvNPP.setText(myItems.get(position).npp);
            vh.tvNPP.setId(position);

            // The program column is filled from ksName.
            vh.tvTrungBay.setText(myItems.get(position).ksName);
            vh.tvTrungBay.setId(position);

            vh.tvLoaiTrungBay.setText(myItems.get(position).loaiTrungBay);
            vh.tvLoaiTrungBay.setId(position);

            vh.tvMaKH.setText(myItems.get(position).maKH);
            // The colour is set on every bind, so a reused row also shows the customer code in
            // blue, marking the one cell that reacts to taps.
            vh.tvMaKH.setTextColor(Color.BLUE);
            vh.tvMaKH.setId(position);

            vh.tvTenKH.setText(myItems.get(position).tenKH);
            vh.tvTenKH.setId(position);

            vh.tvTrangThai.setText(myItems.get(position).trangThai);
            vh.tvTrangThai.setId(position);

            // The listener reads myItems at tap time through the captured position and passes the
            // ids as strings under the keys CUSTOMER_ID, KS_ID and KS_LEVEL_ID.
            vh.tvMaKH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DanhSachHinhAnhTrungBayActivity.class);
                    intent.putExtra("CUSTOMER_ID", myItems.get(position).idKH);
                    intent.putExtra("KS_ID",myItems.get(position).ksId);
                    intent.putExtra("KS_LEVEL_ID",myItems.get(position).ksLevelId);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds only strings copied unchanged from the entity getters.
     */
    public class ListItem {
        String npp;
        String trungBay;
        String loaiTrungBay;
        String idKH;
        String maKH;
        String tenKH;
        String trangThai;
        String ksId;
        String ksName;
        String ksLevelId;

        public ListItem() {

        }
    }
}
