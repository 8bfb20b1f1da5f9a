/*
 * Shows one customer with photos (code, name, street, photo count) and sends taps on the album and
 * program icons to the listener inherited from DMSTableRow, each with the rendered
 * ImageListItemDTO.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageListItemDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

/**
 * One customer with photos: the album icon opens its albums (456), the program icon its photos
 * of the chosen display program (457).
 */
public class SupervisorImageListRow extends DMSTableRow implements View.OnClickListener {
    TextView tvSTT;
    TextView tvCusCode;
    TextView tvCusName;
    TextView tvAddress;
    TextView tvImageNumber;
    ImageView ivAlbum;
    ImageView ivPrograme;
    private ImageListItemDTO item;

    public SupervisorImageListRow(Context context) {
        super(context, R.layout.layout_supervisor_image_list_row);
        tvSTT = (TextView) findViewById(R.id.tvSTT);
        tvCusCode = (TextView) findViewById(R.id.tvCusCode);
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvImageNumber = (TextView) findViewById(R.id.tvImageNumber);
        ivAlbum = (ImageView) findViewById(R.id.ivAlbum);
        ivPrograme = (ImageView) findViewById(R.id.ivPrograme);
        // Only the two icons are clickable; the listener itself is not set here, so the owning
        // table must provide it.
        ivAlbum.setOnClickListener(this);
        ivPrograme.setOnClickListener(this);
    }

    /**
     * Stores the item for onClick, so a reused row sends whatever was rendered last.
     */
    public void renderLayout(int pos, ImageListItemDTO item) {
        this.item = item;
        display(tvSTT, pos);
        display(tvCusCode, item.customerCode);
        display(tvCusName, item.customerName);
        display(tvAddress, item.street);
        display(tvImageNumber, item.imageNumber);
    }

    @Override
    public void onClick(View v) {
        // DMSTableRow.onClick is not called here; taps are dropped when no listener is set or
        // before renderLayout has run.
        if (listener == null || item == null) {
            return;
        }
        if (v == ivAlbum) {
            listener.handleVinamilkTableRowEvent(ActionEventConstant.ACTION_VIEW_ALBUM, v, item);
        } else if (v == ivPrograme) {
            // Both branches pass the same item, so only the action code tells the listener which
            // icon was tapped.
            listener.handleVinamilkTableRowEvent(ActionEventConstant.ACTION_VIEW_FULL_ALBUM, v, item);
        }
    }
}
