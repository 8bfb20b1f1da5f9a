/*
 * Shows a numbered report table with one row per entity: its shop code and three store counts. The
 * constructor copies these values into ListItem rows once and gives each row a 1-based number,
 * stt. getView then binds a recycled row through ViewHolder, looking up each row's values by its
 * position. The row count comes from listEntities, so both lists must keep the same length and
 * order.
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
import com.seldatix.dmshyperion.checker.entities.BaoCaoTrungBayTheoNPPEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are displayed from myItems, while the row count comes from listEntities.
 */
public class BaoCaoTrungBayTheoNPPAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<BaoCaoTrungBayTheoNPPEntities> listEntities;
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    private Location currentBestLocation;

    /**
     * listStore must be non-null because its size is read directly. stt numbers rows in list
     * order, so the first entity gets "1" and the fifth gets "5".
     */
    public BaoCaoTrungBayTheoNPPAdapter(Context context, List<BaoCaoTrungBayTheoNPPEntities> listStore, Location currentBestLocation) {
        super();

        this.context = context;
        this.listEntities = listStore;
        this.currentBestLocation = currentBestLocation;

        //Prepare the list items
        for (int i = 0; i < listStore.size(); i++) {
            ListItem li = new ListItem();

            li.stt = Integer.toString(i + 1);
            li.shopCode = listEntities.get(i).getShopCode();
            li.soCuaHangChamTrucTiep = listEntities.get(i).getCntTrucTiep();
            li.soCuaHangAudit = listEntities.get(i).getCntAudit();
            // Shown in the tvSoCuaHangChamBu column.
            li.soCuaHangChamBu = listEntities.get(i).getCntChamBu();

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
        BaoCaoTrungBayTheoNPPAdapter.ViewHolder holder;
        try {
            // Inflates and looks up the widgets only when there is no recycled row. A reused row
            // already carries its ViewHolder in its tag.
            if (convertView==null) {
                holder = new BaoCaoTrungBayTheoNPPAdapter.ViewHolder();
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.checker_layout_bao_cao_trung_bay_theo_npp_item, parent, false);

                holder.tvSTT = (TextView) convertView.findViewById(R.id.tvSTT);
                holder.tvNPP = (TextView) convertView.findViewById(R.id.tvNPP);
                holder.tvSoCuaHangChamTrucTiep = (TextView) convertView.findViewById(R.id.tvSoCuaHangChamTrucTiep);
                holder.tvSoCuaHangAudit = (TextView) convertView.findViewById(R.id.tvSoCuaHangAudit);
                holder.tvSoCuaHangChamBu = (TextView) convertView.findViewById(R.id.tvSoCuaHangChamBu);

                convertView.setTag(holder);
            } else {
                holder = (BaoCaoTrungBayTheoNPPAdapter.ViewHolder) convertView.getTag();
            }

            // stt and the counts are Strings, so setText shows them as text. An int passed here
            // would be taken as a resource id.
            holder.tvSTT.setText(myItems.get(position).stt);
            // Ids are set again on each bind because a recycled view keeps the previous row's id.
            holder.tvSTT.setId(position);
            holder.tvNPP.setText(myItems.get(position).shopCode);
            holder.tvNPP.setId(position);
            holder.tvSoCuaHangChamTrucTiep.setText(myItems.get(position).soCuaHangChamTrucTiep);
            holder.tvSoCuaHangChamTrucTiep.setId(position);
            holder.tvSoCuaHangAudit.setText(myItems.get(position).soCuaHangAudit);
            holder.tvSoCuaHangAudit.setId(position);
            holder.tvSoCuaHangChamBu.setText(myItems.get(position).soCuaHangChamBu);
            holder.tvSoCuaHangChamBu.setId(position);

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
        public TextView tvSTT;
        public TextView tvNPP;
        public TextView tvSoCuaHangChamTrucTiep;
        public TextView tvSoCuaHangAudit;
        public TextView tvSoCuaHangChamBu;
    }

    /**
     * String copy of one entity's values plus its row number, made by the constructor.
     */
    public class ListItem {
        String stt;
        String shopCode;
        String soCuaHangChamTrucTiep;
        String soCuaHangAudit;
        String soCuaHangChamBu;
    }
}
