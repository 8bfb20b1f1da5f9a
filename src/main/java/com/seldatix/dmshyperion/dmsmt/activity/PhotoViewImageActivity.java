/*
 * Shows one image in a zoomable PhotoView, loaded by Picasso from the "IMAGE_URL" intent extra,
 * with an up button in the action bar.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

public class PhotoViewImageActivity extends  BaseActivity {
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_layout_photo_view_image);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	
		
		init();
	}
	
	/**
	 * init 
	 */
	private void init(){
		// Any exception from finding the view or starting the load is logged through logMobile and
		// printed, and the screen stays open.
		try {
			
			String pathImage = getIntent().getStringExtra("IMAGE_URL");
			
			PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
			Picasso.get().load(pathImage).into(photoView);
			
		} catch (Exception e) {
			logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
			e.printStackTrace();
		}
		
	}
}
