/*
 * Shows promotion notes as a table whose first row is a header of column titles. Each later row
 * shows the date, note, staff name and staff code of the entity at the same index in listEntities.
 * getView reuses a ViewHolder stored in the row's tag and calls setTitle for position 0 or setData
 * for every other position. As a result, the list's element 0 occupies the header slot and its
 * data is not displayed.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.NotePromotionEntities;

import java.util.ArrayList;
import java.util.List;

public class ListViewNotePromotionAdapter extends BaseAdapter {
    private Context context;
    private List<NotePromotionEntities> listEntities;

    private LayoutInflater mInflater;
    public ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    /**
     * Holds one note's four strings with plain getters and setters.
     */
    public class ListItem {
        private String mNote;
        private String mDate;
        private String mStaffName;
        private String mStaffCode;

        /**
         * The arguments take the date first and then the note, which differs from the order of the
         * fields.
         */
        public ListItem(String mDate, String mNote, String mStaffName, String mStaffCode) {
            this.mNote = mNote;
            this.mDate = mDate;
            this.mStaffName = mStaffName;
            this.mStaffCode = mStaffCode;
        }

        public String getmNote() {
            return mNote;
        }

        public void setmNote(String mNote) {
            this.mNote = mNote;
        }

        public String getmDate() {
            return mDate;
        }

        public void setmDate(String mDate) {
            this.mDate = mDate;
        }

        public String getmStaffName() {
            return mStaffName;
        }

        public void setmStaffName(String mStaffName) {
            this.mStaffName = mStaffName;
        }

        public String getmStaffCode() {
            return mStaffCode;
        }

        public void setmStaffCode(String mStaffCode) {
            this.mStaffCode = mStaffCode;
        }
    }

    /**
     * listEntities must be non-null because the loop calls size() on it.
     */
    public ListViewNotePromotionAdapter(Context context, List<NotePromotionEntities> listEntities) {
        this.context = context;
        this.listEntities = listEntities;
        // Starting at index 1 leaves element 0 out, so myItems index i-1 holds the data of entity
        // i.
        for (int i = 1; i < listEntities.size(); i++) {
            ListItem li = new ListItem(listEntities.get(i).getCREATE_DATE(),
                    listEntities.get(i).getNOTE(),
                    listEntities.get(i).getNOTE(),
                    listEntities.get(i).getNOTE());

            myItems.add(li);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the header slot: for example, 4 entities give 4 rows, the header
        // followed by entities 1 to 3.
        if (listEntities == null) {
            return 0;
        } else {
            return listEntities.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the NotePromotionEntities.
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
            // Inflation and view lookup happen only for a new row; a recycled row takes its holder
            // from the tag.
            if (convertView == null) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_view_note_promotion, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // first row shows the column titles
            if (position == 0) {
                holder.setTitle();
            } else {
                // A position of 1 or more is used directly as an index into listEntities.
                holder.setData(listEntities.get(position));
            }
        } catch (Exception ex) {
            // Binding errors are printed and the row view is still returned.
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Finds the four TextViews once and keeps the row view so it can reach its Resources for the
     * title strings.
     */
    public class ViewHolder {
        private final TextView mTvNote;
        private final TextView mTvDate;
        private final TextView mTvStaffName;
        private final TextView mTvStaffCode;
        private final View mItemView;

        public ViewHolder(View itemView) {
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvNote = (TextView) itemView.findViewById(R.id.tv_note);
            mTvStaffName = (TextView) itemView.findViewById(R.id.tv_staff_name);
            mTvStaffCode = (TextView) itemView.findViewById(R.id.tv_staff_code);
            mItemView = itemView;
        }

        /**
         * Fills the four columns with label strings from resources; getView calls it for the
         * header row.
         */
        public void setTitle() {
            mTvDate.setText(mItemView.getResources().getString(R.string.TEXT_LABLE_CREATE_DATE_COLON));
            mTvNote.setText(mItemView.getResources().getString(R.string.TEXT_NOTE));
            mTvStaffName.setText(mItemView.getResources().getString(R.string.TEXT_STAFF_NAME));
            mTvStaffCode.setText(mItemView.getResources().getString(R.string.TEXT_STAFF_CODE));
        }

        public void setData(final NotePromotionEntities item) {
            // A null item shows the same labels as setTitle, so a recycled row never keeps the
            // previous row's values.
            if (item != null) {
                mTvDate.setText(item.getCREATE_DATE());
                mTvNote.setText(item.getNOTE());
                mTvStaffName.setText(item.getSTAFF_NAME());
                mTvStaffCode.setText(item.getSTAFF_CODE());
            } else {
                mTvDate.setText(mItemView.getResources().getString(R.string.TEXT_LABLE_CREATE_DATE_COLON));
                mTvNote.setText(mItemView.getResources().getString(R.string.TEXT_NOTE));
                mTvStaffName.setText(mItemView.getResources().getString(R.string.TEXT_STAFF_NAME));
                mTvStaffCode.setText(mItemView.getResources().getString(R.string.TEXT_STAFF_CODE));
            }
        }
    }
}
