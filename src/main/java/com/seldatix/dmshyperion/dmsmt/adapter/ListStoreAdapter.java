/*
 * Shows a list of stores, one row each with a visit mark, customer code, name, channel group and
 * address. Tapping the customer code opens a store screen chosen by the user's role. The
 * constructor copies each StoreEntities into a ListItem kept in myItems, and getView reads those
 * copies to fill the row. The click handler reads the original listEntities instead, to build the
 * Intent extras. Rows are counted from listEntities but bound from myItems by the same index, so
 * the two stay aligned only because the constructor builds exactly one ListItem per entity, in
 * order.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainActivity;
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainAsmActivity;
import com.seldatix.dmshyperion.dmsmt.activity.StoreMainSupervisorActivity;
import com.seldatix.dmshyperion.dmsmt.entities.StoreEntities;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ListStoreAdapter extends BaseAdapter {
    private Context context;
    private List<StoreEntities> listEntities;

    /**
     * Caches a row's child views so a recycled row can skip the findViewById lookups; it is
     * attached to the row with setTag and read back with getTag.
     */
    public class ViewHolder {
        public ImageView ivVisit;
        public TextView tvCustomerCode;
        public TextView tvCustomerName;
        public TextView tvStoreGroup;
        public TextView tvAddress;
    }

    private LayoutInflater mInflater;
    private ArrayList<ListItem> myItems = new ArrayList<ListItem>();

    /**
     * String snapshot of one store taken at construction; getView displays only numVisit,
     * customerCode, customerName, storeGroup and address.
     */
    public class ListItem {
        String numVisit;
        String customerCode;
        String customerName;
        String storeGroup;
        String address;
        String noInline;
        String noOutline;
        String noOrder;
        String minNoInline;
        String minNoOutline;
        String minNoOrder;
        String distanceOrder;
        String isOr;
    }

    /**
     * listStore must be non-null because the loop calls size() on it. The adapter keeps a
     * reference to the caller's list, not a copy, so later changes to that list alter getCount and
     * the click extras but not myItems.
     */
    public ListStoreAdapter(Context context, List<StoreEntities> listStore) {
        this.context = context;
        this.listEntities = listStore;
        for (int i = 0; i < listStore.size(); i++) {
            ListItem li = new ListItem();
            li.numVisit = listEntities.get(i).getNUM_VISIT();
            li.customerCode = listEntities.get(i).getSHORT_CODE();
            li.customerName = listEntities.get(i).getCUSTOMER_NAME();
            li.address = listEntities.get(i).getADDRESS();
            // The row's group column shows the channel type code.
            li.storeGroup = listEntities.get(i).getCHANNEL_TYPE_CODE();
            li.address = listEntities.get(i).getADDRESS();
            li.noInline = listEntities.get(i).getNO_INLINE();
            li.noOutline = listEntities.get(i).getNO_OUTLINE();
            li.noOrder = listEntities.get(i).getNO_ORDER();
            li.minNoInline = listEntities.get(i).getMIN_NO_INLINE();
            li.minNoOutline = listEntities.get(i).getMIN_NO_OUTLINE();
            li.minNoOrder = listEntities.get(i).getMIN_NO_ORDER();
            li.distanceOrder = listEntities.get(i).getDISTANCE_ORDER();
            li.isOr = listEntities.get(i).getIS_OR();

            myItems.add(li);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows listEntities rather than myItems; a null list yields zero rows.
        if (listEntities == null) {
            return 0;
        } else {
            return listEntities.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the StoreEntities at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            final int m_position = position;
            // A new row is inflated and its children are looked up once; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.layout_list_store_item, parent, false);

                holder.ivVisit = (ImageView) convertView.findViewById(R.id.ivVisit);
                holder.tvCustomerCode = (TextView) convertView.findViewById(R.id.tvCustomerCode);
                holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
                holder.tvStoreGroup = (TextView) convertView.findViewById(R.id.tvStoreGroup);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the exact string "1" shows the checked drawable. Null or any other value, such
            // as "0" or "2", sets resource 0 to clear the image, which is needed because a
            // recycled row may still show the previous row's mark.
            if (myItems.get(position).numVisit != null &&
                    myItems.get(position).numVisit.equals("1"))
                holder.ivVisit.setImageResource(R.drawable.checked);
            else
                holder.ivVisit.setImageResource(0);
            // Each child's id is overwritten with the row position; the holder already keeps the
            // view references, so later binds do not look them up again.
            holder.ivVisit.setId(position);

            holder.tvCustomerCode.setText(myItems.get(position).customerCode);
            holder.tvCustomerCode.setTextColor(Color.BLUE);
            holder.tvCustomerCode.setId(position);

            holder.tvCustomerName.setText(myItems.get(position).customerName);
            holder.tvCustomerName.setId(position);

            holder.tvStoreGroup.setText(myItems.get(position).storeGroup);
            holder.tvStoreGroup.setId(position);

            holder.tvAddress.setText(myItems.get(position).address);
            holder.tvAddress.setId(position);

            // A new listener is set on every bind and replaces the one left from the row's
            // previous position. It captures m_position, so a tap always opens the store bound to
            // this row.
            holder.tvCustomerCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nextScreen = null;
                    // Role "NVBH" opens StoreMainActivity, "GS" opens the supervisor screen and
                    // "ASM" opens the ASM screen.
                    if (Constants.ROLE_CODE.equals("NVBH")) {
                        nextScreen = new Intent(context, StoreMainActivity.class);
                    } else if (Constants.ROLE_CODE.equals("GS")) {
                        nextScreen = new Intent(context, StoreMainSupervisorActivity.class);
                    } else if (Constants.ROLE_CODE.equals("ASM")) {
                        nextScreen = new Intent(context, StoreMainAsmActivity.class);
                    }
                    // The extras come from listEntities, not myItems, and include CUSTOMER_ID, LAT
                    // and LNG, which ListItem does not hold.
                    nextScreen.putExtra("CUSTOMER_ID", listEntities.get(m_position).getCUSTOMER_ID());
                    nextScreen.putExtra("SHORT_CODE", listEntities.get(m_position).getSHORT_CODE());
                    nextScreen.putExtra("CUSTOMER_NAME", listEntities.get(m_position).getCUSTOMER_NAME());
                    nextScreen.putExtra("ADDRESS", listEntities.get(m_position).getADDRESS());
                    nextScreen.putExtra("LAT", listEntities.get(m_position).getLAT());
                    nextScreen.putExtra("LNG", listEntities.get(m_position).getLNG());
                    nextScreen.putExtra("CHANNEL_TYPE_CODE",
                            listEntities.get(m_position).getCHANNEL_TYPE_CODE());
                    nextScreen.putExtra("NO_INLINE", listEntities.get(m_position).getNO_INLINE());
                    nextScreen.putExtra("NO_OUTLINE", listEntities.get(m_position).getNO_OUTLINE());
                    nextScreen.putExtra("NO_ORDER", listEntities.get(m_position).getNO_ORDER());
                    nextScreen.putExtra("MIN_NO_INLINE", listEntities.get(m_position).getMIN_NO_INLINE());
                    nextScreen.putExtra("MIN_NO_OUTLINE", listEntities.get(m_position).getMIN_NO_OUTLINE());
                    nextScreen.putExtra("MIN_NO_ORDER", listEntities.get(m_position).getMIN_NO_ORDER());
                    nextScreen.putExtra("DISTANCE_ORDER", listEntities.get(m_position).getDISTANCE_ORDER());
                    nextScreen.putExtra("IS_OR", listEntities.get(m_position).getIS_OR());

                    context.startActivity(nextScreen);
                }
            });
        } catch (Exception ex) {
            // Any exception during binding is only printed; the row is still returned, possibly
            // partly bound.
            ex.printStackTrace();
        }
        return convertView;
    }
}
