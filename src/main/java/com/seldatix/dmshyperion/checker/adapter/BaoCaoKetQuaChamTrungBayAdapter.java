/*
 * Shows a report table with one row per entity: its shop code and the four count values cnt,
 * cntDat, cntKhongDat and cntDongCua. It uses its own item layout. The constructor copies these
 * values into ListItem rows once. getView then binds a recycled row through ViewHolder, looking up
 * each row's values by its position in myItems. The row count comes from listEntities, so the two
 * lists must keep the same length and order.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.BaoCaoKetQuaChamTrungBayEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * Qualified names such as BaoCaoKetQuaChamTrungBayAdapter.ListItem refer to this class's own inner
 * types.
 */
public class BaoCaoKetQuaChamTrungBayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<BaoCaoKetQuaChamTrungBayEntities> listEntities;
    private ArrayList<BaoCaoKetQuaChamTrungBayAdapter.ListItem> myItems = new ArrayList<BaoCaoKetQuaChamTrungBayAdapter.ListItem>();

    private Location currentBestLocation;

    /**
     * listStore must be non-null because its size is read directly. Entities are copied in list
     * order, so position i shows entity i.
     */
    public BaoCaoKetQuaChamTrungBayAdapter(Context context, List<BaoCaoKetQuaChamTrungBayEntities> listStore, Location currentBestLocation) {
        super();

        this.context = context;
        this.listEntities = listStore;
        this.currentBestLocation = currentBestLocation;

        //Prepare the list items
        for (int i = 0; i < listStore.size(); i++) {
            BaoCaoKetQuaChamTrungBayAdapter.ListItem li = new BaoCaoKetQuaChamTrungBayAdapter.ListItem();

            li.shopCode = listEntities.get(i).getShopCode();
            li.cnt = listEntities.get(i).getCnt();
            li.cntDat = listEntities.get(i).getCntDat();
            li.cntKhongDat = listEntities.get(i).getCntKhongDat();
            li.cntDongCua = listEntities.get(i).getCntDongCua();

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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaoCaoKetQuaChamTrungBayAdapter.ViewHolder holder;
        try {
            // Inflates and looks up the widgets only when there is no recycled row to reuse. A
            // reused row already holds its ViewHolder in its tag.
            if (convertView==null) {
                holder = new BaoCaoKetQuaChamTrungBayAdapter.ViewHolder();
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.checker_layout_bao_cao_ket_qua_cham_trung_bay_item, parent, false);
                holder.tvNPP = (TextView) convertView.findViewById(R.id.tvNPP);
                holder.tvSoCuaHang = (TextView) convertView.findViewById(R.id.tvSoCuaHang);
                holder.tvDat = (TextView) convertView.findViewById(R.id.tvDat);
                holder.tvKhongDat = (TextView) convertView.findViewById(R.id.tvKhongDat);
                holder.tvDongCua = (TextView) convertView.findViewById(R.id.tvDongCua);
                convertView.setTag(holder);
            } else {
                holder = (BaoCaoKetQuaChamTrungBayAdapter.ViewHolder) convertView.getTag();
            }

            // Each field is a String, so setText shows it as text rather than treating it as a
            // resource id.
            holder.tvNPP.setText(myItems.get(position).shopCode);
            // Ids are set again on every bind because a recycled view keeps the id of the row it
            // showed before.
            holder.tvNPP.setId(position);
            holder.tvSoCuaHang.setText(myItems.get(position).cnt);
            holder.tvSoCuaHang.setId(position);
            holder.tvDat.setText(myItems.get(position).cntDat);
            holder.tvDat.setId(position);
            holder.tvKhongDat.setText(myItems.get(position).cntKhongDat);
            holder.tvKhongDat.setId(position);
            holder.tvDongCua.setText(myItems.get(position).cntDongCua);
            holder.tvDongCua.setId(position);

        } catch (Exception ex) {
            // A failure is only logged, and the row is returned as far as it was bound.
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the five widget lookups of one inflated row.
     */
    public class ViewHolder {
        public TextView tvNPP;
        public TextView tvSoCuaHang;
        public TextView tvDat;
        public TextView tvKhongDat;
        public TextView tvDongCua;
    }

    /**
     * String copy of one entity's shop code and counts, made by the constructor.
     */
    public class ListItem {
        String shopCode;
        String cnt;
        String cntDat;
        String cntKhongDat;
        String cntDongCua;
    }
}
