/*
 * Shows one report row: a sequence number and the six DTO strings placed into the text views of a
 * row layout. The constructor inflates that layout and finds the views. renderLayout must be
 * called afterwards to fill them. The report table uses a row built with a null listener as its
 * header template.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.content.Context;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class ReportCollectingMoneyRow extends DMSTableRow {

    private TextView tvSTT;
    private TextView tvSPX;
    private TextView tvDate;
    private TextView tvLine;
    private TextView tvCustomerCode;
    private TextView tvCustomerName;
    private TextView tvTT;

    /**
     * Starts as an empty DTO and is replaced by the one passed to renderLayout.
     */
    ReportCollectingMoneyDTO reportCollectingMoneyDTO = new ReportCollectingMoneyDTO();

    public ReportCollectingMoneyRow(Context context,
                                    VinamilkTableListener listen) {
        super(context, R.layout.layout_collection_money_row);
        // listener is inherited from DMSTableRow. It may be null, as it is for the header template
        // row.
        this.listener = listen;

        tvSTT = (TextView) this.findViewById(R.id.tvSTT);
        tvSPX = (TextView) this.findViewById(R.id.tvSPX);
        tvDate = (TextView) this.findViewById(R.id.tvDate);
        tvLine = (TextView) this.findViewById(R.id.tvLine);
        tvCustomerCode = (TextView) this.findViewById(R.id.tvCustomerCode);
        tvCustomerName = (TextView) this.findViewById(R.id.tvCustomerName);
        tvTT = (TextView) this.findViewById(R.id.tvTT);

    }

    public void renderLayout(int pos, ReportCollectingMoneyDTO dto) {
        this.reportCollectingMoneyDTO = dto;
        // The sequence number comes from the caller's running count, not from the DTO. It is
        // handed to the inherited display method.
        display(tvSTT, pos);
        tvSPX.setText(dto.spx);
        tvDate.setText(dto.ngay_giao);
        tvLine.setText(dto.tuyen);
        tvCustomerCode.setText(dto.ma_khach_hang);
        tvCustomerName.setText(dto.khach_hang);
        tvTT.setText(dto.thanh_tien);

    }
}
