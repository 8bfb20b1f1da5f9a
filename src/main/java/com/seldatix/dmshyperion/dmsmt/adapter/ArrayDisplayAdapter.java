/*
 * Lists display entries in a ListView, one newly inflated row per position, showing the display
 * name, a status icon and an alternating background. The caller's list is read directly, and
 * getItem and getItemId both return the position rather than the entry. When the adapter was built
 * with canEdit set, tapping a row asks the hosting DisplayListActivity to open its camera screen
 * for that position. In that case the context has to be that activity.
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
import com.seldatix.dmshyperion.dmsmt.activity.DisplayListActivity;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;

import java.util.List;

public class ArrayDisplayAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        if (listEntities == null)
            return 0;
        else
            return listEntities.size();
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

        // A new row is inflated for every position
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.mt_display_list_item, parent, false);

        // Getting current position layout in list view
        final LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.display_list_layout);
        final TextView productTv = (TextView) row.findViewById(R.id.display_list_item_display);
        
        final ImageView imvState = (ImageView) row.findViewById(R.id.display_list_item_btn_confirm);

        // getCount already returns 0 for a null list, so this guard mostly covers null entries,
        // which keep the layout's default text and icon.
        if (listEntities != null && listEntities.get(position) != null) {
            DisplayEntities displayEntities = listEntities.get(position);

            displayName = displayEntities.getDisplay();
            displayLevelAmount = displayEntities.getDisplayLevelAmount();

            productTv.setText(displayName);

            // Visibility for image
            if (displayEntities.getStatus() == 22 || displayEntities.getStatus() == 32) {
                imvState.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.checked));
            }else if (displayEntities.getStatus() == 23) {
                imvState.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.delete));
            }
            else {
                imvState.setVisibility(View.GONE);
            }
        }



        // Set background for row in list view via position value
        if (position % 2 != 0) {
            // Odd positions (1, 3, 5...) get the gray line color; even positions keep the layout's
            // background.
            linearLayout.setBackgroundResource(R.color.gray_line_list_item);
        }

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With canEdit false the row ignores taps. The position is captured when the row
                // is built.
                if (canEdit)
                    ((DisplayListActivity) context).showCameraActivity(position);

            }
        });

        return row;
    }

    private Context context;
    private String displayName = "";
    private String displayLevelAmount = "";
    private List<DisplayEntities> listEntities;

    private int[] imageId;
    private boolean canEdit;
    /**
     * Stores the list reference as given, so entries the caller changes show up after
     * notifyDataSetChanged.
     */
    public ArrayDisplayAdapter(Context context, List<DisplayEntities> listEntities, boolean canEdit) {
        this.context = context;
        this.listEntities = listEntities;
        this.canEdit = canEdit;
    }
}
