/*
 * Draws one line of the order's product table and checks the quantity typed into it. render copies
 * entry pos into the text views and locks the row when its status is "0". A click on the confirm
 * icon sends the checked amount to the listener, which starts the add call.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class AddProductToPORow extends DMSTableRow {


    private TextView tvIDOrder;
    private TextView tvOrderCode;
    private TextView tvProductCode;
    private TextView tvProductName;
    private TextView tvConvfact;
    private TextView tvQuantity;
    private EditText edtQuantity;
    private LinearLayout llSuccess;
    private ImageView ivSuccess;

    /**
     * listen may be null, as it is for the header template row the fragment builds.
     */
    public AddProductToPORow(Context context,
                             VinamilkTableListener listen) {
        super(context, R.layout.layout_list_add_product_row);

        this.listener = listen;
        tvIDOrder = (TextView) this.findViewById(R.id.tvIDOrder);
        tvOrderCode = (TextView) this.findViewById(R.id.tvOrderCode);
        tvProductCode = (TextView) this.findViewById(R.id.tvProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        tvConvfact = (TextView) this.findViewById(R.id.tvConvfact);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        edtQuantity = (EditText) this.findViewById(R.id.edtQuanlity);
        llSuccess = (LinearLayout) this.findViewById(R.id.llSuccess);
        ivSuccess = (ImageView) this.findViewById(R.id.ivSuccess);
        ivSuccess.setOnClickListener(this);
    }
    /**
     * pos indexes the whole list, not the page, so the caller must keep it below the list size.
     */
    public void render(int pos, ProductAddListDTO dto) {

        tvIDOrder.setText(dto.listProductPODTO.get(pos).id_so);
        tvOrderCode.setText(dto.listProductPODTO.get(pos).orderCode);
        tvProductName.setText(dto.listProductPODTO.get(pos).productName);
        tvProductCode.setText(dto.listProductPODTO.get(pos).productCode);
        tvConvfact.setText(dto.listProductPODTO.get(pos).convfact);
        tvQuantity.setText(dto.listProductPODTO.get(pos).quantity);
        ivSuccess.setOnClickListener(this);

        // Status "0" lines can't be confirmed: the field is disabled and dimmed and the icon
        // removed; nothing restores them, as the fragment builds new rows on each render.
        if(dto.listProductPODTO.get(pos).status.equals("0")){
            edtQuantity.setEnabled(false);
            edtQuantity.setAlpha(0.5f);
            ivSuccess.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With "12" shown, typing "5" sends "5" and typing "15" sends ""; text that is not an
        // integer makes parseInt throw.
        if (v == ivSuccess) {
            // an empty string tells the listener the entered quantity is invalid
            String quantity = (!edtQuantity.getText().toString().equals("") && Integer.parseInt(edtQuantity.getText().toString()) <= Integer.parseInt(tvQuantity.getText().toString())) ? edtQuantity.getText().toString() : "";
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_CHECKER_ADD_PRODUCT_TO_PO_ROW, ivSuccess, quantity);
        }

    }
}
