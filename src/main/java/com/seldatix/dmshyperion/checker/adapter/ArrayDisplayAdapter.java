/*
 * Binds a list of DisplayEntities to list rows, each showing the entity's display text and an icon
 * picked by comparing its integer status with DisplayEntities constants. A row is inflated fresh
 * for every position and odd positions are tinted gray. When editing is enabled, a tap passes the
 * row position to the hosting DisplayListActivity.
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
import com.seldatix.dmshyperion.checker.activity.DisplayListActivity;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;

import java.util.List;

public class ArrayDisplayAdapter extends BaseAdapter {
    private Context context;
    private List<DisplayEntities> listEntities;
    private int[] imageId;
    private String displayName = "";
    private String displayLevelAmount = "";
    private boolean canEdit;

    public ArrayDisplayAdapter(Context context, List<DisplayEntities> listStore, boolean can_edit) {
        this.context = context;
        this.listEntities = listStore;
        this.canEdit = can_edit;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than throwing.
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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each row starts from the layout's defaults, and the GONE
        // visibility or gray tint set for one position cannot leak into another.
        final View rowView = inflater.inflate(R.layout.checker_display_list_item, parent,
                false);

        LinearLayout llRow = (LinearLayout) rowView.findViewById(R.id.display_list_layout);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.display_list_item_display);
        ImageView imgStatus = (ImageView) rowView.findViewById(R.id.display_list_item_btn_confirm);

        if (listEntities != null && listEntities.get(position) != null) {

            DisplayEntities entitiesItem = listEntities.get(position);

            displayName = entitiesItem.getDisplay();
            displayLevelAmount = entitiesItem.getDisplayLevelAmount();

            txtTitle.setText(displayName);

            // STATUS_DISPLAY_PASS and STATUS_REWARD_GIFTED share the checked drawable,
            // STATUS_DISPLAY_FAIL shows the delete drawable, and every other status hides the icon
            // entirely.
            if (entitiesItem.getStatus() == DisplayEntities.STATUS_DISPLAY_PASS || entitiesItem.getStatus() == DisplayEntities.STATUS_REWARD_GIFTED) {
                imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
            } else if (entitiesItem.getStatus() == DisplayEntities.STATUS_DISPLAY_FAIL) {
                imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
            } else {
                imgStatus.setVisibility(View.GONE);
            }
        }

        // position % 2 is nonzero for positions 1, 3, 5 and so on, so the stripes alternate
        // starting with the second row.
        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless can_edit was true at construction; when it was, the
                // context must be a DisplayListActivity or the cast throws.
                if (canEdit) {
                    ((DisplayListActivity) context).showCameraActivity(position);
                }
            }
        });
        return rowView;
    }
}
