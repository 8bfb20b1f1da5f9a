/*
 * A table row that shows one keyshop level's from value, to value and level text, with an icon
 * that reports the level chosen. The fragment builds one row per entry and calls render with the
 * index and the whole container, then sets the tick or the empty icon. A tap on the icon sends the
 * displayed level text back through the listener.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

public class RegisterListKeyshopRow extends DMSTableRow implements View.OnClickListener {

    public TextView tvFromValue, tvToValue, tvLevelKeyshop;
    public LinearLayout llChoose;
    public ImageView ivChoose;
    public int position;
    public ListKeyshopDTO listKeyshopDTO = new ListKeyshopDTO();

    public RegisterListKeyshopRow(Context context, VinamilkTableListener listen) {
        super(context, R.layout.layout_register_keyshop_row);
        // listener may be null, as for the header row; onClick then ignores taps.
        this.listener = listen;
        tvFromValue = (TextView) findViewById(R.id.tvFromValue);
        tvLevelKeyshop = (TextView) findViewById(R.id.tvLevelKeyshop);
        tvToValue = (TextView) findViewById(R.id.tvToValue);
        llChoose = (LinearLayout) findViewById(R.id.llChoose);
        ivChoose = (ImageView) findViewById(R.id.ivChoose);
        ivChoose.setOnClickListener(this);
    }

    public void render(int pos, ListKeyshopDTO listKeyshopDTO) {
        // Keeps the whole container, not just the entry at pos.
        this.listKeyshopDTO = listKeyshopDTO;
        tvFromValue.setText(listKeyshopDTO.lsKeyshop.get(pos).fromValue);
        tvToValue.setText(listKeyshopDTO.lsKeyshop.get(pos).toValue);
        tvLevelKeyshop.setText(listKeyshopDTO.lsKeyshop.get(pos).levelKeyshop);
    }

    public void renderButtonTick() {
        ivChoose.setImageResource(R.drawable.dms_tick_success);
    }

    public void renderButtonMissTick() {
        ivChoose.setImageResource(R.drawable.dms_tick_miss);
    }

    @Override
    public void onClick(View v) {
        if (v == ivChoose && listener != null) {
            // The level is read from the label that render set, so the fragment matches rows by
            // this text.
            String level = tvLevelKeyshop.getText().toString();
            // 716: keyshop level chosen
            listener.handleVinamilkTableRowEvent(ActionEventConstant.GO_TO_KEYSHOP_ROW, ivChoose, level);
        }
    }
}
