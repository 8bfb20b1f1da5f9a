/*
 * Shows note entries as tickable rows for the supervisor screen. Tick state lives in myItems,
 * which is built from listEntities in the constructor and read by getView for the text and icon.
 * Unlike the plain note list, a tap writes the choose flag into
 * StoreMainSupervisorActivity.listNoteWorkEntities instead of into listEntities. No callback is
 * made.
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
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainSupervisorActivity;
import com.seldatix.dmshyperion.dmsmt.entities.NoteEntities;

import java.util.ArrayList;
import java.util.List;

public class ListNoteWorkSupAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used only for the row count and to build myItems. Toggling never sets choose flags on these
     * entities.
     */
    private List<NoteEntities> listEntities;
    private LayoutInflater mInflater;
    public ArrayList<ListItem> myItems = new ArrayList<>();

    public ListNoteWorkSupAdapter(final Context context, final List<NoteEntities> listEntities) {
        this.context = context;
        this.listEntities = listEntities;
        // listEntities must be non-null. myItems is filled once, with every row unticked.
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
        // The row count comes from listEntities while text comes from myItems, so both must keep
        // the same length.
        if (listEntities == null) {
            return 0;
        }
        return listEntities.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the note at that position.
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
            // Views are looked up on first inflation; text, tick state and listener are bound
            // for the current position on every call.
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

            // Reading from myItems by position means a recycled row shows its new position's tick
            // state.
            holder.tvDes.setText(myItems.get(position).note);
            holder.ivTick.setImageResource(myItems.get(position).isTick
                    ? R.drawable.dms_tick_success : R.drawable.dms_tick_miss);

            // Replaced on every bind, so the captured position and holder belong to the row
            // currently shown.
            holder.llTick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips one row. The icon is swapped in place and myItems is updated, so later
                    // binds of this row draw the same state.
                    if (!myItems.get(position).isTick) {
                        holder.ivTick.setImageResource(R.drawable.dms_tick_success);
                        // The same position indexes the static list, so that list must match
                        // listEntities in order and be at least as long.
                        StoreMainSupervisorActivity.listNoteWorkEntities.getData().get(position).setChoose(true);
                        myItems.get(position).isTick = true;
                    } else {
                        StoreMainSupervisorActivity.listNoteWorkEntities.getData().get(position).setChoose(false);
                        holder.ivTick.setImageResource(R.drawable.dms_tick_miss);
                        myItems.get(position).isTick = false;
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception while binding or toggling is logged, and the row is returned as it
            // stands.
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
     * Per-row text and tick state, kept apart from the views so it survives recycling.
     */
    public class ListItem {
        String note;
        boolean isTick = false;
    }
}
