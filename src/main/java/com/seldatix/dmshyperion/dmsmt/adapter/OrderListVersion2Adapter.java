/*
 * Lists order lines showing product id, name, quantity, price, amount and expiry date, with a
 * delete icon on each row when editing is allowed. The constructor copies each OrderDetailEntities
 * into a ListItem in myItems, and getView binds the row from that copy. A tap on the delete icon
 * hands the row's product name, id and quantity to the hosting OrderListVersion2Activity for
 * confirmation. canEdit is fixed at construction and decides only whether the delete icon is
 * hidden.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.activity.OrderListVersion2Activity;
import com.seldatix.dmshyperion.dmsmt.entities.OrderDetailEntities;

import java.util.ArrayList;
import java.util.List;

public class OrderListVersion2Adapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailEntities> listEntities;
    /**
     * When false, the delete icon is hidden on each newly inflated row.
     */
    private boolean canEdit;

    public class ViewHolder {
        public TextView tvProductId;
        public TextView tvProductName;
        public EditText etQuantity;
        public TextView tvPrice;
        public TextView tvAmount;
        public TextView tvExpiryDate;
        public ImageView ivDelete;
    }

    private LayoutInflater mInflater;
    private ArrayList<ListItem> myItems = new ArrayList<>();

    private String displayName = "";
    private String displayLevelAmount = "";

    /**
     * String copy of one order line; the constructor does not set expiryDate.
     */
    public class ListItem {
        String productId;
        String productName;
        String quantity;
        String price;
        public String expiryDate;
        String amount;
    }

    /**
     * listEntities must be non-null because the loop calls size() on it.
     */
    public OrderListVersion2Adapter(Context context, List<OrderDetailEntities> listEntities, boolean canEdit) {
        this.context = context;
        this.listEntities = listEntities;
        this.canEdit = canEdit;
        for (int i = 0; i < listEntities.size(); i++) {
            ListItem li = new ListItem();
            li.productId = listEntities.get(i).getPRODUCT_ID();
            li.productName = listEntities.get(i).getPRODUCT_NAME();
            li.quantity = listEntities.get(i).getQUANTITY();
            li.price = listEntities.get(i).getPRICE();
            li.amount = listEntities.get(i).getAMOUNT();
            myItems.add(li);
        }
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.mt_layout_order_item, parent, false);

                holder.tvProductId = (TextView) convertView.findViewById(R.id.tvProductId);
                holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                holder.etQuantity = (EditText) convertView.findViewById(R.id.etQuantity);
                // Limits typed input to numbers.
                holder.etQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.tvExpiryDate = (TextView) convertView.findViewById(R.id.tvExpiryDate);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                // Visibility is set only at inflation; because canEdit never changes, recycled
                // rows already have the right state.
                if (!canEdit) {
                    holder.ivDelete.setVisibility(View.GONE);
                }
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvProductId.setText(myItems.get(position).productId);
            holder.tvProductId.setId(position);

            holder.tvProductName.setText(myItems.get(position).productName);
            holder.tvProductName.setId(position);

            holder.etQuantity.setText(myItems.get(position).quantity);
            holder.etQuantity.setId(position);
            // Places the cursor after the text just set; for example, "12" gives a selection at 2.
            final int pos = holder.etQuantity.length();
            holder.etQuantity.setSelection(pos);

            holder.tvPrice.setText(myItems.get(position).price);
            holder.tvPrice.setId(position);

            holder.tvAmount.setText(myItems.get(position).amount);
            holder.tvAmount.setId(position);

            holder.tvExpiryDate.setText(myItems.get(position).expiryDate);
            holder.tvExpiryDate.setId(position);

            // The row position is stored in the icon's id so the click handler can read it back
            // through v.getId().
            holder.ivDelete.setId(position);

            // The quantity field does not take focus, so it shows the value but does not take
            // typed input in the list.
            holder.etQuantity.setFocusable(false);

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an OrderListVersion2Activity host receives the confirmation request;
                    // with any other context the tap does nothing.
                    if (context instanceof OrderListVersion2Activity) {
                        // the view id holds the row position
                        int position = v.getId();
                        // The Vietnamese prompt asks the user to confirm deleting the named
                        // product; the product id and quantity are passed alongside it.
                        String message = "Bạn có đồng ý xóa sản phẩm: "
                                + myItems.get(position).productName + "?";
                        ((OrderListVersion2Activity) context).showMessageClearSingleCheckStock(
                                message,
                                myItems.get(position).productId,
                                myItems.get(position).quantity
                        );
                    }
                }
            });
        } catch (Exception ex) {
            // Binding errors are printed and the row view is still returned.
            ex.printStackTrace();
        }
        return convertView;
    }
}
