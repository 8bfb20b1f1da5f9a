/*
 * Shows one product row from layout_list_product_no_change_po_row. The constructor binds four
 * TextViews, and render fills them from the entry at a given index of a parsed
 * ListProductNoChangeCheckerDTO.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListProductNoChangeCheckerRow extends DMSTableRow implements View.OnClickListener {

    public int position;
    public TextView tvProdutCode;
    public TextView tvProductName;
    public TextView tvConvfact;
    public TextView tvQuantity;


    public ListProductNoChangeCheckerDTO listProductNoChangeCheckerDTO = new ListProductNoChangeCheckerDTO();


    public ListProductNoChangeCheckerRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_list_product_no_change_po_row);
        // listener is inherited from DMSTableRow; this constructor registers no click handlers on
        // its views.
        listener =listen;
        tvProdutCode = (TextView) findViewById(R.id.tvProductCode);
        tvProductName= (TextView) findViewById(R.id.tvProductName);
        // The CONVFACT view's id is the lowercase tvconvfact.
        tvConvfact= (TextView) findViewById(R.id.tvconvfact);
        tvQuantity = (TextView) findViewById(R.id.tvQuantity);
    }

    /**
     * The object passed in is the container whose list parseFromMessage filled. position must be a
     * valid index in that list, or get throws IndexOutOfBoundsException.
     */
    public void render(int position, ListProductNoChangeCheckerDTO listProductNoChangeCheckerDTO) {
        this.listProductNoChangeCheckerDTO = listProductNoChangeCheckerDTO;
        tvProdutCode.setText(listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.get(position).product_code);
        tvProductName.setText(listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.get(position).product_name);
        tvQuantity.setText(listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.get(position).quantity);
        tvConvfact.setText(listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.get(position).convfact);

    }
}
