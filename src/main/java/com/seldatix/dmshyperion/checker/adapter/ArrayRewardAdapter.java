/*
 * Binds a list of DisplayEntities to reward rows that show the display text, a result icon and a
 * gift icon, both driven by the entity's integer status compared against DisplayEntities
 * constants. Each call inflates a new row, so icon visibility always starts from the layout and is
 * then adjusted by a series of status checks. Odd rows are tinted gray. A tap opens the camera
 * screen in the hosting RewardListActivity only for rows whose status passes the same test that
 * shows the checked icon.
 */
package com.seldatix.dmshyperion.checker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.activity.RewardListActivity;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;

import java.util.List;

public class ArrayRewardAdapter extends BaseAdapter {
    private Context context;
    private List<DisplayEntities> listEntities;
    private int[] imageId;
    private String displayName = "";
    private String displayLevelAmount = "";

    public ArrayRewardAdapter(Context context, List<DisplayEntities> listStore) {
        this.context = context;
        this.listEntities = listStore;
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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.reward_list_item, parent,
                false);

        LinearLayout llRow = (LinearLayout) rowView.findViewById(R.id.reward_list_layout);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.reward_list_item_display);
        ImageView checkedImage = (ImageView) rowView.findViewById(R.id.reward_list_item_btn_display_result);
        ImageView giftImage = (ImageView) rowView.findViewById(R.id.reward_list_item_btn_gift);

        if (listEntities != null && listEntities.get(position) != null) {

            DisplayEntities entitiesItem = listEntities.get(position);
            displayName = entitiesItem.getDisplay();
            displayLevelAmount = entitiesItem.getDisplayLevelAmount();

            txtTitle.setText(displayName);


            // The four checks are not exclusive and run in order, so a later matching block
            // overrides the drawable or visibility an earlier one set; the STATUS_REWARD_GIFTED
            // block, for instance, makes the gift icon visible again after any earlier block hid
            // it.
            if (entitiesItem.getStatus() < DisplayEntities.STATUS_DISPLAY_PASS) {
                checkedImage.setVisibility(View.GONE);
                giftImage.setVisibility(View.GONE);
            }

            // A failed display gets the delete drawable on the result icon, and its gift icon is
            // hidden.
            if (entitiesItem.getStatus() == DisplayEntities.STATUS_DISPLAY_FAIL) {
                checkedImage.setImageDrawable(context.getResources().getDrawable(R.drawable.delete));
                giftImage.setVisibility(View.GONE);
            }
            // Any status at or above STATUS_DISPLAY_PASS other than STATUS_DISPLAY_FAIL shows the
            // checked drawable with the gift icon hidden.
            if (entitiesItem.getStatus() != DisplayEntities.STATUS_DISPLAY_FAIL && entitiesItem.getStatus() >= DisplayEntities.STATUS_DISPLAY_PASS) {
                Drawable image = context.getResources().getDrawable(R.drawable.checked);
                checkedImage.setImageDrawable(image);
                giftImage.setVisibility(View.GONE);
            }
            // A gifted reward shows the same checked drawable on both icons.
            if (entitiesItem.getStatus() == DisplayEntities.STATUS_REWARD_GIFTED) {
                Drawable image = context.getResources().getDrawable(R.drawable.checked);
                checkedImage.setImageDrawable(image);
                giftImage.setImageDrawable(image);
                giftImage.setVisibility(View.VISIBLE);
            }
        }

        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entity is read again when tapped, so the test uses its status at tap time
                // rather than when the row was drawn; the context must be a RewardListActivity or
                // the cast throws.
                if (listEntities != null) {
                    if (listEntities.get(position) != null) {
                        DisplayEntities entitiesItem = listEntities.get(position);
                        if (entitiesItem.getStatus() != DisplayEntities.STATUS_DISPLAY_FAIL && entitiesItem.getStatus() >= DisplayEntities.STATUS_DISPLAY_PASS) {
                            ((RewardListActivity) context).showCameraActivity(position);
                        }
                    }
                }
            }
        });
        return rowView;
    }
}
