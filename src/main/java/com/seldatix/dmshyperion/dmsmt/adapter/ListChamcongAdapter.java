/*
 * Lists staff attendance records as ListView rows and opens the attendance screen for the record
 * whose icon is tapped. getCount and getView both read listStaff from the one DTO held by the
 * adapter, so they show the list's contents at the time of each call. Each row shows a 1-based
 * index, staff code, name and two time strings. Tapping the row's image starts ChamcongActivity
 * with that row's AttendanceDTO and the IS_FROM_GS extra set to true.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.AttendanceDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.GSNPPTakeAttendaceDTO;
import com.seldatix.dmshyperion.dmsmt.activity.ChamcongActivity;

public class ListChamcongAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference. listStaff is read again on every getCount, getView and click, so changes
     * to it show after the owner calls notifyDataSetChanged.
     */
    private GSNPPTakeAttendaceDTO dto;

    public ListChamcongAdapter(Context c, GSNPPTakeAttendaceDTO dto) {
        context = c;
        this.dto = dto;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing DTO or a missing staff list both give zero rows, so the list asks getView for
        // nothing in either case.
        if (dto == null || (dto != null && dto.listStaff == null)) {
            return 0;
        }
        return dto.listStaff.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, boxed as an Integer, not the AttendanceDTO at that
        // position.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Passing false for attachToRoot lets the ListView attach the row itself, while
                // parent still supplies the layout params.
                convertView = mInflater.inflate(R.layout.mt_fragment_chamcong_header,
                        parent, false);
                holder.tvSTT = (TextView) convertView.findViewById(R.id.tvSTT);
                holder.tvStaffCode = (TextView) convertView.findViewById(R.id.tvStaffCode);
                holder.tvStaffName = (TextView) convertView.findViewById(R.id.tvStaffName);
                holder.tvTimeAttendace = (TextView) convertView.findViewById(R.id.tvTimeAttendace);
                holder.tvAfterAttendace = (TextView) convertView.findViewById(R.id.tvAfterAttendace);
                holder.ivVisitCus = (ImageView) convertView.findViewById(R.id.ivVisitCus);
                // Set once, when a row is first inflated. A recycled row keeps this visibility
                // because no other code here changes it.
                holder.ivVisitCus.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // These two checks return the row unbound instead of letting listStaff.get(position)
            // throw on a missing or empty list.
            if (dto.listStaff == null) return convertView;
            if (dto.listStaff.size() == 0) return convertView;
            final AttendanceDTO item = dto.listStaff.get(position);

            // The index is 1-based, so position 0 shows "1" and position 4 shows "5".
            holder.tvSTT.setText((position + 1) + "");
            holder.tvStaffCode.setText(item.staffCode);
            holder.tvStaffName.setText(item.name);
            holder.tvTimeAttendace.setText(item.time1);
            holder.tvAfterAttendace.setText(item.time2);
            // A new listener is set on every bind, so a recycled row always opens the record for
            // its current position.
            holder.ivVisitCus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is checked again at click time because it may have changed since
                    // the row was bound.
                    if (dto == null || (dto != null && dto.listStaff == null)) {
                        return;
                    }
                    // A position at or past the current size is ignored. For example, if the list
                    // shrank from 5 to 3 entries, tapping the old fifth row (position 4) does
                    // nothing.
                    if (dto.listStaff.size() > position) {
                        AttendanceDTO attendanceDTO = dto.listStaff.get(position);
                        Intent intent = new Intent(context, ChamcongActivity.class);
                        // For this putExtra call to compile, AttendanceDTO must be Serializable or
                        // Parcelable. ChamcongActivity reads the record back under the same key.
                        intent.putExtra(ChamcongActivity.ATTENDANCE_NOTE, attendanceDTO);
                        intent.putExtra(ChamcongActivity.IS_FROM_GS, true);
                        context.startActivity(intent);
                    }
                }
            });

        } catch (Exception ex) {

            // Any exception during binding is logged, and the row is returned as far as it was
            // bound.
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the row tag, so findViewById runs only once per inflated
     * row.
     */
    public class ViewHolder {
        public TextView tvSTT, tvStaffCode, tvStaffName, tvTimeAttendace, tvAfterAttendace;
        public ImageView ivVisitCus;
    }
}
