/*
 * Table row view that shows one entry of a parsed ListPOChangeDetailDTO in five text views from
 * the change-detail layout. The constructor binds the views once. render is then called with the
 * container DTO and a row index, and copies that entry's fields into the views.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ListPOChangeDetailRow extends DMSTableRow implements View.OnClickListener
{
    public ListPOChangeDetailDTO listPOChangeDetailDTO = new ListPOChangeDetailDTO();
    public int position;
    public TextView tvSOCode;
    public TextView tvProductCode;
    public TextView tvProductName;
    public TextView tvQuantity;
    public TextView tvStatus;
    public ListPOChangeDetailRow(Context context, VinamilkTableListener listenerEven) {
        super(context, R.layout.layout_list_change_detail_row);
        // listener is inherited from DMSTableRow.
        this.listener = listenerEven;
        tvSOCode = (TextView) this.findViewById(R.id.tvSOCode);
        // In this layout the product code view has the id tvShProductCode.
        tvProductCode = (TextView) this.findViewById(R.id.tvShProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        tvStatus = (TextView) this.findViewById(R.id.tvStatus);
    }
    /**
     * layoutId is the index of the entry in item's listPOChangeDetailDTOArrayList, not a layout
     * resource. It must lie in 0..size-1, otherwise get throws IndexOutOfBoundsException.
     */
    public void render(int layoutId, ListPOChangeDetailDTO item) {
        this.listPOChangeDetailDTO = item;
        // Each line fetches the same list entry again. The row keeps a reference to the whole
        // container, not only to the entry it shows.
        tvSOCode.setText(listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.get(layoutId).so_code);
        tvProductCode.setText(listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.get(layoutId).product_code);
        tvProductName.setText(listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.get(layoutId).product_name);
        tvQuantity.setText(listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.get(layoutId).quantity);
        tvStatus.setText(listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.get(layoutId).status);
    }
}
