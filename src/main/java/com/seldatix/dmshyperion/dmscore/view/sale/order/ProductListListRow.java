/*
 * Shows one product as a table row in the order product list: code, name, prices, stock,
 * conversion factor and the entered loose and case quantities. renderLayout copies a
 * FindProductSaleOrderDetailViewDTO into the cells and keeps it in myData. When registered as a
 * text watcher, afterTextChanged compares the typed quantity with that data's stock and recolours
 * the row. Clicks and focus on etNumber ask the listener to show the custom keyboard, and losing
 * focus reformats the typed quantity.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

public class ProductListListRow extends DMSTableRow implements
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    public TextView tvMHName;
    TextView tvSTT;
    TextView tvMMH;
    TextView tvPrice;
    TextView tvAmount;
    TextView tvConvfactName;
    TextView tvConvfact;
    TextView tvStockTotal;
    public EditText etNumber;
    EditText edtSLThung;
    /**
     * Starts as an empty DTO so the text watcher has an object to read before the first
     * renderLayout.
     */
    FindProductSaleOrderDetailViewDTO myData;
    private boolean isAllowNegativeOrder = false;
    TextView tvStockTotalReal;
    LinearLayout llEditText;
    TextView tvPackagePrice;
    LinearLayout llCTDetail;
    LinearLayout llEditTextThung;
    LinearLayout llCTKM;
    TextView tvCTDetail;
    TextView tvKM;
    ImageView ivCTKM;
    EditText edtSLLe;

    /**
     * The base row receives weight 1.2 when prices are visible and 1.0 when they are not, and
     * receives the two price column ids only when prices are hidden.
     */
    public ProductListListRow(Context con, View aRow,
                              boolean isVisiblePrice, boolean isAllowNegativeOrder) {
        super(con, R.layout.layout_product_list_view_row, isVisiblePrice ? 1.2 : 1.0,
                isVisiblePrice ? null : new int[]{R.id.tvPrice, R.id.tvPackagePrice});
        this.isAllowNegativeOrder = isAllowNegativeOrder;
        setOnClickListener(this);
        tvSTT = (TextView) this.findViewById(R.id.tvSTT);
        tvMMH = (TextView) this.findViewById(R.id.tvMMH);
        tvMHName = (TextView) this.findViewById(R.id.tvMHName);
        tvPrice = (TextView) this.findViewById(R.id.tvPrice);
        tvPackagePrice = (TextView) this.findViewById(R.id.tvPackagePrice);
        tvAmount = (TextView) this.findViewById(R.id.tvAmount);
        tvConvfactName = (TextView) this.findViewById(R.id.tvConvfactName);

        tvStockTotal = (TextView) this.findViewById(R.id.tvStockTotal);
        tvConvfact = (TextView) findViewById(R.id.tvConvfact);
        etNumber = (EditText) findViewById(R.id.etNumber);
        // Both quantity fields start disabled; the shown code never enables them.
        etNumber.setEnabled(false);
        edtSLThung = (EditText) findViewById(R.id.etNumberThung);
        edtSLThung.setEnabled(false);
        llEditText = (LinearLayout) findViewById(R.id.llEditText);
        llEditTextThung = (LinearLayout) findViewById(R.id.llEditTextThung);
        myData = new FindProductSaleOrderDetailViewDTO();
        GlobalInfo.getInstance().isUsingCustomKeyboard();
    }

    /**
     * position is shown as is; isRequestFocus moves focus to the loose quantity field after
     * filling.
     */
    public void renderLayout(int position, FindProductSaleOrderDetailViewDTO item, boolean isRequestFocus) {
        // Any exception while filling the fields stops rendering at that point and is only
        // printed, so later cells keep their old values.
        try {
            myData = item;
            display(tvSTT, String.valueOf(position));
            String strPromotionProgrameCode = "";
            // Red superscript markers follow the product code: "*" for mhTT 1, "GS" for
            // gsnppRequest 1, and "*,GS" when both hold, so "P01" with only mhTT 1 shows as P01
            // with "*".
            if (item.mhTT == 1 && item.gsnppRequest == 1) {
                strPromotionProgrameCode = "*,GS";
            } else if (item.mhTT == 1) {
                strPromotionProgrameCode = "*";
            } else if (item.gsnppRequest == 1) {
                strPromotionProgrameCode = "GS";
            }
            if (!StringUtil.isNullOrEmpty(strPromotionProgrameCode)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        item.productCode);
                builder.append(StringUtil.superScript(
                        strPromotionProgrameCode,
                        ImageUtil.getColor(R.color.RED)));
                tvMMH.setText(builder, TextView.BufferType.SPANNABLE);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        item.productCode);
                tvMMH.setText(builder, TextView.BufferType.SPANNABLE);
            }
            display(tvMHName, item.productName);
            // Unit and package prices are shown only when the detail has a positive priceId, and
            // are blank otherwise.
            if (item.saleOrderDetail.priceId > 0) {
                display(tvPrice, item.saleOrderDetail.price);
                display(tvPackagePrice, item.saleOrderDetail.packagePrice);
            } else {
                display(tvPrice, "");
                display(tvPackagePrice, "");
            }
            etNumber.setText(item.number_le);
            edtSLThung.setText(item.number_thung);

            tvAmount.setText(item.amount);
            display(tvConvfactName, item.uom2.trim());
            display(tvStockTotal, item.available_quantity_format);

            tvPrice.setText(item.price);

            boolean hasIcon = item.hasPromotionProgrameCode;
            int programeType = item.mhTT;
            // A non-empty numProduct other than "0" replaces the loose quantity just set from
            // number_le.
            if (!StringUtil.isNullOrEmpty(item.numProduct)
                    && !item.numProduct.equals("0")) {
                etNumber.setText(String.valueOf(item.numProduct));
            }
            // Products with no quantity or no available stock are drawn in red.
            if (item.quantity <= 0 || item.available_quantity <= 0) {
                updateColorForTextRow(ImageUtil.getColor(R.color.RED));
            }
            if (isRequestFocus) {
                etNumber.requestFocus();
            }
            display(tvConvfact, item.convfact);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * update color for text
     *
     * @param color
     */
    public void updateColorForTextRow(int color) {
        setTextColor(color, tvSTT, tvMMH, tvMHName, tvPrice, tvStockTotal,
                tvConvfactName, etNumber, tvConvfact);
    }

    /**
     * update layout status header
     *
     * @param item
     */
    public void updateLayout(FindProductSaleOrderDetailViewDTO item) {
        if (item.hasSelectPrograme) {
        }
    }

    /**
     * With a listener, a tap on the row hides the soft keyboard and a tap on etNumber asks for the
     * custom keyboard; without a listener the base class handles the click.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == this && context != null) {
                GlobalUtil.forceHideKeyboard((GlobalBaseActivity) context);
            } else if (v == etNumber) {
                listener.handleVinamilkTableRowEvent(
                        ActionEventConstant.SHOW_KEYBOARD_CUSTOM, v, null);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The typed text and convfact are turned into a real quantity by calRealOrder. The row turns
     * orange when that quantity exceeds available stock and black otherwise, but only when both
     * quantity and stock are positive, so an out-of-stock red row stays red.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        int quantity = GlobalUtil.calRealOrder(etNumber.getText().toString().trim(), myData.convfact);

        if (myData.quantity > 0 && myData.available_quantity > 0) {
            if (quantity > myData.available_quantity) {
                updateColorForTextRow(ImageUtil.getColor(R.color.OGRANGE));
            } else {
                updateColorForTextRow(ImageUtil.getColor(R.color.BLACK));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus asks the listener for the custom keyboard; losing it normalises the typed
        // quantity.
        if (v == etNumber) {
            if (hasFocus) {
                if (listener != null) {
                    listener.handleVinamilkTableRowEvent(
                            ActionEventConstant.SHOW_KEYBOARD_CUSTOM, v, null);
                }
            } else {
                changeQuantityFormat();
            }
        }
    }

    /**
     * format so luong nhap theo so
     */
    public void changeQuantityFormat() {
        String quantity = etNumber.getText().toString();
        String productValue = GlobalUtil.getTextQuantity(quantity);
        // The field is rewritten only when both the input and its formatted form are non-empty and
        // differ, which avoids setting the same text again.
        if (!StringUtil.isNullOrEmpty(quantity)
                && !StringUtil.isNullOrEmpty(productValue)) {
            if (!quantity.equals(productValue)) {
                display(etNumber, productValue);
            }
        }
    }
}
