/*
 * A table row with two cells for the catalog grid, each showing one entry's name and a picture
 * that Picasso fetches and scales to 200 by 200 pixels. renderLayout1 fills the left cell and
 * renderLayout2 the right one. Each stores its entry in currentDTO, so a row filled by both holds
 * the second entry. The row registers itself as its own click listener when it is built.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.catalog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;

public class CatalogRow extends DMSTableRow implements View.OnClickListener {
    TextView tvValueDayPlan, tvName1, tvName2;
    CatalogDTO currentDTO;
    ImageView img1;
    ImageView img2;

    public CatalogRow(Context context) {
        super(context, R.layout.catalog_view_sale_row);
        this.context = context;
        setOnClickListener(this);

        // The views are looked up once in the constructor, after the layout is inflated, and
        // reused by both render methods.
        tvName1 = (TextView) findViewById(R.id.tvNameProduct1);
        tvName2 = (TextView) findViewById(R.id.tvNameProduct2);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);

    }


    public void renderLayout1(int pos, CatalogDTO dto) {
        currentDTO = dto;

        tvName1.setText(dto.name);


        // Picasso loads and decodes the image off the UI thread and sets it on img1 when it is
        // ready, so the text appears before the picture.
        Picasso.get()
                .load(dto.url)
                .resize(200, 200)
                .into(img1);
    }


    public void renderLayout2(int pos, CatalogDTO dto) {
        currentDTO = dto;

        tvName2.setText(dto.name);


        Picasso.get()
                .load(dto.url)
                .resize(200, 200)
                .into(img2);
    }
}
