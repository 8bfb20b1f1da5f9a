/*
 * Backs a list of display entries shown in a DisplayListActivity: each row shows the entry's
 * display text, a pass or fail icon chosen from its status and, when the entry allows it, a red
 * delete icon. Clicking the text or the status icon asks the activity to open its camera screen
 * for that position, and clicking the delete icon asks it to confirm deleting the entry's
 * customer, display and level combination. The adapter never modifies the list it is given.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;

import java.util.List;

public class ArrayDisplayAdapter extends BaseAdapter {
    private List<DisplayEntities> listEntities;
    /**
     * Overwritten by each getView call with the values of the row just built, so these hold the
     * last rendered row, not a selected one.
     */
    private String displayName = "";
    private String displayLevelAmount = "";
    private DisplayListActivity context;
    private int[] imageId;

    public ArrayDisplayAdapter(DisplayListActivity context,  List<DisplayEntities> listStore) {
        this.context = context;
        this.listEntities = listStore;
    }

    /**
     * A null list counts as empty, so the list view draws no rows instead of failing.
     */
    public int getCount() {
        if(listEntities == null)
            return 0;

        return listEntities.size();
    }

    /**
     * Returns the position itself, not the entity, and the same number serves as the item id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each returned view
        // carries its own listeners bound to this position.
        View rowView = inflater.inflate(R.layout.display_list_item, parent, false);
        View myView = rowView;

        LinearLayout layout = (LinearLayout)myView.findViewById(R.id.display_list_layout);
        TextView txtView = (TextView) myView.findViewById(R.id.display_list_item_display);
        ImageView imgConfirm = (ImageView) myView.findViewById(R.id.display_list_item_btn_confirm);
        ImageView imgDelete = (ImageView) myView.findViewById(R.id.display_list_item_btn_delete);

        // A null entry yields the bare inflated row with no text, icons or listeners.
        if(listEntities != null && listEntities.get(position) != null) {
            DisplayEntities entities = listEntities.get(position);
            displayName = entities.getDisplay();
            displayLevelAmount = entities.getDisplayLevelAmount();

            txtView.setText(displayName);
            txtView.setTextSize(12);
            // Status 22 or 32 shows the pass icon and 23 the fail icon; any other value clears the
            // icon.
            if(entities.getStatus() == 22 || entities.getStatus() == 32) {
                imgConfirm.setImageDrawable(context.getResources().getDrawable(R.drawable.display_pass));
            }else if(entities.getStatus() == 23) {
                imgConfirm.setImageDrawable(context.getResources().getDrawable(R.drawable.display_fail));
            } else {
                imgConfirm.setImageDrawable(null);
            }

            // Only the exact string "1" shows the delete icon; any other value leaves it empty.
            if(listEntities.get(position).canApproveDisplay.equals("1")){
                imgDelete.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_delete_red));
            } else{
                imgDelete.setImageDrawable(null);
            }

            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    context.showCameraActivity(position);
                }
            });

            imgConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    context.showCameraActivity(position);
                }
            });

            // The delete listener depends on the drawable set just above, so rows without the icon
            // get no delete click.
            if(imgDelete.getDrawable() != null){
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ids are read from the list when the click happens, using the
                        // position captured when the row was built.
                        context.showMessageDeleteCustomerKsLevel("Bạn có muốn chắc chắn muốn xóa?",
                                listEntities.get(position).getCustomerId(),
                                listEntities.get(position).getDisplayId(),
                                listEntities.get(position).getDisplayLevelId());
                    }
                });
            }

        }
        return rowView;
    }
}
