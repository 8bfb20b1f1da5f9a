/*
 * Shows note entries as rows, each with a text and a tick icon, and lets the user toggle each row.
 * Two lists run side by side by position: listEntities, whose entries get their choose flag set,
 * and myItems, which holds the text and tick state that getView draws. A tap flips both lists for
 * that position and swaps the icon in place. When a listener was given, the whole listEntities is
 * then passed to onChangeTick.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.NoteEntities;

import java.util.ArrayList;
import java.util.List;

public class ListNoteWorkAdapter extends BaseAdapter {
    private Context context;
    private List<NoteEntities> listEntities;
    private LayoutInflater mInflater;
    /**
     * Null when the two-argument constructor is used. Toggles are then recorded in the lists but
     * nobody is told.
     */
    private OnItemListener mListener;
    /**
     * Public and indexed like listEntities. Every entry starts unticked, whatever choose value the
     * entity already has.
     */
    public ArrayList<ListItem> myItems = new ArrayList<>();

    public ListNoteWorkAdapter(final Context context, final List<NoteEntities> listEntities) {
        this.context = context;
        this.listEntities = listEntities;
        // listEntities must be non-null here, even though getCount accepts null. myItems is built
        // once, so later changes to listEntities are not reflected in it.
        for (int i = 0; i < listEntities.size(); i++) {
            ListItem item = new ListItem();
            item.note = listEntities.get(i).getNote_name();
            item.isTick = false;
            myItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Same setup as the other constructor. The listener is added so each toggle is reported.
     */
    public ListNoteWorkAdapter(final Context context, final List<NoteEntities> listEntities, OnItemListener listener) {
        this.context = context;
        this.listEntities = listEntities;
        this.mListener = listener;
        for (int i = 0; i < listEntities.size(); i++) {
            ListItem item = new ListItem();
            item.note = listEntities.get(i).getNote_name();
            item.isTick = false;
            myItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes from listEntities while text and ticks come from myItems, so the two
        // must keep the same length.
        if (listEntities == null) {
            return 0;
        }
        return listEntities.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the NoteEntities or ListItem at that position.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        try {
            // Views are looked up only when a row is first inflated. The note text, tick icon and
            // click listener are bound for the current position on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_note_row, parent, false);
                holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);

                holder.llTick = (LinearLayout) convertView.findViewById(R.id.llChoose);
                holder.ivTick = (ImageView) convertView.findViewById(R.id.ivChoose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text and icon come from myItems, so a recycled row shows this position's tick and
            // not the one from its previous position.
            holder.tvDes.setText(myItems.get(position).note);
            holder.ivTick.setImageResource(myItems.get(position).isTick
                    ? R.drawable.dms_tick_success : R.drawable.dms_tick_miss);

                // A new listener is set on every bind. It captures the current position and
                // holder, so a tap always toggles the row it is on.
                holder.llTick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The icon is changed directly on the holder rather than through
                        // notifyDataSetChanged, so only this row is redrawn. The entity's choose
                        // flag and the myItems flag are flipped together.
                        if (!myItems.get(position).isTick) {
                            holder.ivTick.setImageResource(R.drawable.dms_tick_success);
                            listEntities.get(position).setChoose(true);
                            myItems.get(position).isTick = true;
                        } else {
                            listEntities.get(position).setChoose(false);
                            holder.ivTick.setImageResource(R.drawable.dms_tick_miss);
                            myItems.get(position).isTick = false;
                        }
                        // The callback gets the full list, not the changed item, so the receiver
                        // reads every entry's choose flag to find the current selection.
                        if(mListener != null) {
                            mListener.onChangeTick(listEntities);
                        }
                    }
                });
        } catch (Exception ex) {
            // Errors during binding or recycling are logged, and the row is returned as it stands.
            ex.printStackTrace();
        }


        return convertView;
    }

    public class ViewHolder {
        public TextView tvDes;
        public ImageView ivTick;
        public LinearLayout llTick;

    }

    /**
     * Holds the text and tick state for one row, so the row can be redrawn after its view is
     * recycled.
     */
    public class ListItem {
        String note;
        boolean isTick = false;
    }

    /**
     * Called after each toggle with listEntities after the change.
     */
    public interface OnItemListener {
        public void onChangeTick(List<NoteEntities> listEntities);
    }
}
