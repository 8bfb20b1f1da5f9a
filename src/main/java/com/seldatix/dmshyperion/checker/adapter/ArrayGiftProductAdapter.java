/*
 * Binds a list of ProductEntities to rows that show each product's name and quantity, with add and
 * subtract buttons that change the quantity in place. getView reuses convertView when one is
 * passed in, so each bind sets the title, the quantity and the button listeners again for the
 * current position. The buttons modify the ProductEntities objects in the shared list and write
 * the new count straight into that row's quantity text. When hasImportProductReward is true, the
 * button bar is hidden for every row.
 */
package com.seldatix.dmshyperion.checker.adapter;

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
import com.seldatix.dmshyperion.checker.entities.ProductEntities;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ArrayGiftProductAdapter extends BaseAdapter implements
        View.OnClickListener {
    private Context context;

    private List<ProductEntities> listEntities;
    private int[] imageId;
    private String displayName = "";
    /**
     * Latest successfully parsed text per product, keyed by product code and filled only by
     * GenericTextWatcher.
     */
    private HashMap<String, String> textValues = new HashMap<String, String>();

    private boolean hasImportProductReward;

    public ArrayGiftProductAdapter(Context context,
                                   List<ProductEntities> listStore, boolean hasImportProductReward) {
        super();
        this.context = context;
        this.listEntities = listStore;
        this.hasImportProductReward = hasImportProductReward;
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

        boolean shouldAttachToParentImmediately = false;
        boolean newView = false;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row arrives with the previous position's texts and listeners, which is why
        // everything below is set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reward_gift_item, parent,
                    shouldAttachToParentImmediately);
            newView = true;
        }

        LinearLayout llRow = (LinearLayout) convertView.findViewById(R.id.reward_gift_layout);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.reward_gift_item_product);
        final TextView tvQuantity = (TextView) convertView.findViewById(R.id.reward_gift_item_quantity);
        LinearLayout gift_action = (LinearLayout) convertView.findViewById(R.id.reward_gift_action);
        Button btnAdd = (Button) convertView.findViewById(R.id.reward_gift_btn_add);
        Button btnSubtract = (Button) convertView.findViewById(R.id.reward_gift_btn_subtract);

        if (hasImportProductReward) {
            gift_action.setVisibility(View.GONE);
        } else {
            gift_action.setVisibility(View.VISIBLE);
        }

        if (listEntities != null && listEntities.get(position) != null) {

            ProductEntities entitiesItem = listEntities.get(position);

            displayName = entitiesItem.getProductName();

            txtTitle.setText(displayName);

            tvQuantity.setText(entitiesItem.getQuantity() + "");

        }

        // Listeners are attached on every bind so they use the current position
        {

            btnAdd.setOnClickListener(this);
            btnSubtract.setOnClickListener(this);

            // Each tap adds one to the entity's quantity, so 2 becomes 3, and shows the new value
            // in this row's quantity view; the list object changes but notifyDataSetChanged is not
            // called.
            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProductEntities newProduct = null;

                    newProduct = listEntities.get(position);
                    if (newProduct != null) {
                        newProduct.setQuantity(newProduct.getQuantity() + 1);
                        listEntities.set(position, newProduct);

                        tvQuantity.setText(newProduct.getQuantity() + "");
                    }

                }
            });

            // Each tap lowers the quantity by one but never below zero: 1 becomes 0, 0 stays 0
            // because 0 - 1 is -1, and a stored -3 is reset to 0.
            btnSubtract.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProductEntities newProduct = null;

                    newProduct = listEntities.get(position);
                    if (newProduct != null) {
                        if (newProduct.getQuantity() - 1 >= 0) {
                            newProduct.setQuantity(newProduct.getQuantity() - 1);
                        } else {
                            newProduct.setQuantity(0);
                        }

                        listEntities.set(position, newProduct);
                        tvQuantity.setText(newProduct.getQuantity() + "");
                    }

                }
            });
        }

        // Positions 1, 3, 5 and so on get the gray stripe.
        if (position % 2 != 0) {
            llRow.setBackgroundResource(R.color.gray_line_list_item);
        }

        return convertView;
    }

    /**
     * Keeps a product's quantity in step with an editable text field for the row at index. After
     * each edit the text is parsed, and when it is a whole number it is stored on the entity and
     * recorded in textValues.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;
        private int index;

        private GenericTextWatcher(int index, View view) {
            this.view = view;
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = StringUtil.toString(s.toString());

            // The size checks keep index within the list, so a watcher for a row past the end of
            // the list does nothing.
            if (listEntities != null && listEntities.size() > 0 && listEntities.size() > index) {
                ProductEntities calculatorProduct = listEntities.get(index);
                // If parseInt rejects the value, the exception is swallowed and quantity and
                // textValues stay unchanged; a value of "7" sets quantity 7 and maps the product
                // code to "7".
                try {
                    calculatorProduct.setQuantity(Integer.parseInt(value));
                    textValues.put(calculatorProduct.getProductCode(), value);
                    listEntities.set(index, calculatorProduct);

                } catch (Exception exc) {
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
