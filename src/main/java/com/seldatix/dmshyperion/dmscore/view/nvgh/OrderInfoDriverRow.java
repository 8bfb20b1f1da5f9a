/*
 * Table row that reuses the change-detail layout and view ids of ListPOChangeDetailRow but renders
 * a single ListPOChangeDetailDTO directly, not an entry of its parsed list. renderLayout stores
 * the DTO and copies its five scalar fields into the views.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class OrderInfoDriverRow extends DMSTableRow
{
    public ListPOChangeDetailDTO listPOChangeDetailDTO = new ListPOChangeDetailDTO();
    public int position;
    public TextView tvSOCode;
    public TextView tvProductCode;
    public TextView tvProductName;
    public TextView tvQuantity;
    public TextView tvStatus;
    public OrderInfoDriverRow(Context context, VinamilkTableListener listenerEven) {
        super(context, R.layout.layout_list_change_detail_row);
        this.listener = listenerEven;
        tvSOCode = (TextView) this.findViewById(R.id.tvSOCode);
        tvProductCode = (TextView) this.findViewById(R.id.tvShProductCode);
        tvProductName = (TextView) this.findViewById(R.id.tvProductName);
        tvQuantity = (TextView) this.findViewById(R.id.tvQuantity);
        tvStatus = (TextView) this.findViewById(R.id.tvStatus);

    }
    /**
     * position is never read. Pass an entry taken from a parsed list: the container filled by
     * parseFromMessage has these fields null, so the views would show blank text.
     */
    public void renderLayout(int position, ListPOChangeDetailDTO item)
    {
        this.listPOChangeDetailDTO = item;
        // item and listPOChangeDetailDTO are the same object at this point, so reading from either
        // gives the same values.
        tvSOCode.setText(item.so_code);
        tvProductCode.setText(listPOChangeDetailDTO.product_code);
        tvProductName.setText(listPOChangeDetailDTO.product_name);
        tvQuantity.setText(listPOChangeDetailDTO.quantity);
        tvStatus.setText(listPOChangeDetailDTO.status);

    }
}
