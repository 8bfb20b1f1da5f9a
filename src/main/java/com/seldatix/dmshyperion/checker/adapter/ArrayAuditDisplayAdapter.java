/*
 * Binds a list of AuditEntities to ListView rows, one new row per entry, showing its display name
 * and a status icon picked from its string status code. getCount reports the list size, or zero
 * when the list is null. getItem and getItemId both return the position itself, not the entity.
 * Odd rows get a gray background, and when editing is allowed a tap hands the row's position back
 * to the hosting AuditListActivity.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.AuditListActivity;
import com.seldatix.dmshyperion.checker.entities.AuditEntities;

import java.util.List;

public class ArrayAuditDisplayAdapter extends BaseAdapter {
    private Context context;
    private List<AuditEntities> listEntities;
    private int[] imageId;
    private String displayName = "";
    private String displayLevelAmount = "";
    private boolean canEdit;

    /**
     * The list is held by reference, and can_edit decides for the adapter's whole lifetime whether
     * row taps do anything.
     */
    public ArrayAuditDisplayAdapter(Context context, List<AuditEntities> listStore, boolean can_edit) {
        this.context = context;
        this.listEntities = listStore;
        this.canEdit = can_edit;
    }

    @Override
    public int getCount() {
        if (listEntities == null) {
            return 0;
        } else {
            return listEntities.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the gray background
        // and hidden icon set below never carry over to another position.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.checker_display_list_item, parent,
                false);

        LinearLayout llRow = (LinearLayout) rowView.findViewById(R.id.display_list_layout);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.display_list_item_display);
        ImageView imgStatus = (ImageView) rowView.findViewById(R.id.display_list_item_btn_confirm);

        if (listEntities != null && listEntities.get(position) != null) {

            AuditEntities entitiesItem = listEntities.get(position);

            displayName = entitiesItem.getDisplayName();
            displayLevelAmount = entitiesItem.getDisplayLevelAmount();

            txtTitle.setText(displayName);

            // An empty status leaves the icon as the layout defines it, and any other status must
            // parse as an integer or parseInt throws: "22" or "32" shows the visited drawable,
            // "23" the delete drawable, and "5" hides the icon.
            if (!entitiesItem.getStatus().equals("")) {
                if (Integer.parseInt(entitiesItem.getStatus()) == 22
                        || Integer.parseInt(entitiesItem.getStatus()) == 32) {
                    imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.checker_visited));
                } else if (Integer.parseInt(entitiesItem.getStatus()) == 23) {
                    imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
                } else {
                    imgStatus.setVisibility(View.GONE);
                }
            }
        }

        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be the AuditListActivity hosting this list or the cast throws;
                // the position it receives indexes listEntities.
                if (canEdit) {
                    ((AuditListActivity) context).showCameraActivity(position);
                }
            }
        });
        return rowView;
    }
}
