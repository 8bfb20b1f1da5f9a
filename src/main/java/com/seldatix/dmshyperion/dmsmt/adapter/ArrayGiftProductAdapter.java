/*
 * Shows reward gift products, each with a quantity the user can raise or lower with plus and minus
 * buttons. The buttons are hidden when the adapter was built with hasImportProductReward set.
 * Quantities are written straight onto the ProductEntities objects in the caller's list, so the
 * caller reads the chosen amounts from its own list. Rows are recycled through convertView, so
 * every listener is rebound on each getView call. GenericTextWatcher holds a second path that
 * parses typed text into the same objects and into textValues.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.ProductEntities;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ArrayGiftProductAdapter extends BaseAdapter implements  View.OnClickListener {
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
    /**
     * Maps each product code to the last quantity text that GenericTextWatcher parsed
     * successfully.
     */
    private HashMap<String, String> textValues = new HashMap<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.mt_reward_gift_item, parent, false);
        }

        // Getting current position layout in list view
        final LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.reward_gift_layout);
        final TextView productTv = (TextView) row.findViewById(R.id.reward_gift_item_product);
        final TextView etQuantity = (TextView) row.findViewById(R.id.reward_gift_item_quantity);
        final LinearLayout actionLinear = (LinearLayout) row.findViewById(R.id.reward_gift_action);

        final Button btnUp = (Button) row.findViewById(R.id.reward_gift_btn_add);
        final Button btnDown = (Button) row.findViewById(R.id.reward_gift_btn_subtract);
        // hasImportProductReward is fixed at construction, so every row of one adapter shows or
        // hides the buttons alike.
        if (hasImportProductReward) {
            actionLinear.setVisibility(View.GONE);
        } else {
            actionLinear.setVisibility(View.VISIBLE);

        }
        if (listEntities != null && listEntities.get(position) != null) {
            ProductEntities productEntities = listEntities.get(position);

            displayName = productEntities.getProductName();

            productTv.setText(displayName);
            // Appending "" turns the int into text, so a quantity of 3 shows as "3".
            etQuantity.setText(productEntities.getQuantity()+"");

        }
        // Listeners are bound on every call so recycled rows act on their current position
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);

        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the entry at click time, so the increment lands on the object the list
                // holds for this row now. The plus button has no upper limit.
                ProductEntities entities = (ProductEntities) listEntities.get(position);
                if (entities != null) {
                    entities.setQuantity(entities.getQuantity() + 1);
                    // set() puts back the same object, so the change was already visible in the
                    // caller's list before this call.
                    listEntities.set(position, entities);
                    etQuantity.setText(entities.getQuantity() + "");
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductEntities entities = (ProductEntities) listEntities.get(position);
                if (entities != null) {
                    // Floors the quantity at zero: from 1 a tap gives 0, and from 0 a further tap
                    // still gives 0 instead of -1.
                    if (entities.getQuantity() - 1 >= 0) {
                        entities.setQuantity(entities.getQuantity() - 1);
                    } else {
                        entities.setQuantity(0);
                    }

                    listEntities.set(position, entities);
                    etQuantity.setText(entities.getQuantity() + "");
                }
            }
        });





        // Set background for row in list view via position value
        if (position % 2 != 0) {
            linearLayout.setBackgroundResource(R.color.gray_line_list_item);
        }

        return row;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    private class GenericTextWatcher implements TextWatcher {

        private View view;
        private int index;
        private GenericTextWatcher(int index, View view) {

            this.view = view;
            this.index = index;
        }

        public void afterTextChanged(Editable editable) {
            String value = StringUtil.toString(editable.toString());
            // The size checks keep index inside the list; on an empty or shorter list the typed
            // text is ignored.
            if (listEntities != null
                    && listEntities.size() > 0 && listEntities.size() > index) {
                ProductEntities productEntities = (ProductEntities) listEntities.get(index);

                try {
                    // Empty or non-numeric text such as "" or "2a" makes parseInt throw, and the
                    // catch leaves both the quantity and textValues unchanged. Text "5" sets
                    // quantity 5 and stores "5" under the product code.
                    productEntities.setQuantity(Integer.parseInt(value));
                    textValues.put(productEntities.getProductCode(), value);
                    listEntities.set(index, productEntities);

                } catch (Exception exception) {

                }

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private Context context;
    private String displayName = "";
    private List<ProductEntities> listEntities;

    private int[] imageId;
    private boolean hasImportProductReward;
    /**
     * Keeps the caller's list reference, which is what lets quantity edits be seen outside the
     * adapter.
     */
    public ArrayGiftProductAdapter(Context context, List<ProductEntities> listEntities, boolean hasImportProductReward) {
        this.context = context;
        this.listEntities = listEntities;
        this.hasImportProductReward = hasImportProductReward;
    }
}
