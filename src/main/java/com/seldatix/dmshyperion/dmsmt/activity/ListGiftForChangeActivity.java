/*
 * Shows the gifts a customer can get, fetched for the "customer_id" intent extra, and returns the
 * tapped gift to the caller. init binds the views and starts the request; the success callback
 * parses the reply into listGiftItems, and uiEnd binds that list to the ListView. A tap reads
 * listGiftItems at the clicked position, returns it as the "gift_item" extra with RESULT_OK, and
 * finishes. The caller must start this screen for a result to receive the gift.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListGiftCanGet;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APICallBack;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.items.GiftItem;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListGiftForChangeActivity extends Activity implements View.OnClickListener{

	private TextView txt_header=null;  
	
	private ImageButton btn_back=null;
	private ImageView btn_search=null;
	
	private ListView lv_gift_for_change=null;
	
	private ProgressDialog progressDialog=null;
	
	/**
	 * Filled by the API success callback and read by both the adapter and the item-click handler,
	 * so its order defines the list positions.
	 */
	private ArrayList<GiftItem> listGiftItems=new ArrayList<GiftItem>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mt_activity_list_gift_for_change);
		
		init();
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only back is handled; btn_search is registered with this listener but falls to the
		// default case.
		case R.id.btn_back:
            this.finish();
			break;

		default:
			break;
		}

	}
	
	/**
	 * init
	 */
	private void init()
	{
		btn_search=(ImageView) findViewById(R.id.listgift_img_search);
		
		txt_header=(TextView) findViewById(R.id.txt_title_header);
		
		txt_header.setText(R.string.changegift_changegift);
		
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		
		lv_gift_for_change=(ListView) findViewById(R.id.listgift_lv_changegift);
		
		progressDialog=new ProgressDialog(ListGiftForChangeActivity.this);
		
		this.callAPIGetListGiftForChange();
		
		this.btn_back.setOnClickListener(this);
		
		btn_search.setOnClickListener(this);
		
		this.lv_gift_for_change.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i = new Intent();
				// The cast requires GiftItem to implement Serializable, or a ClassCastException is
				// thrown on tap.
				i.putExtra("gift_item", (Serializable) listGiftItems.get(position));
				
			    ListGiftForChangeActivity.this.setResult(RESULT_OK, i);
			    
				ListGiftForChangeActivity.this.finish();
			 
			}
		});
		
	}
	
	/**
	 * Call api for get list gift for user can change
	 */
	private void callAPIGetListGiftForChange()
	{
	    HashMap<String, String> prs2=new HashMap<String, String>();
	    
	    // Without the extra the id is 0, and it is still sent as "0".
	    int i_customer_id=this.getIntent().getIntExtra("customer_id", 0);
	    
	    Log.e("i_customer_id", i_customer_id+"");
		prs2.put("id",""+i_customer_id);	
		
		String url="http://server.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo";
		
		Log.e("url", url);
		
		APIUtils.LoadJSON(ListGiftForChangeActivity.this, prs2, url,new APICallBack() {
						
			@Override
			public void uiStart() {
				Common.showProgressDialog(progressDialog, "Please wait!", "Loading...");
			}
				
			@Override
			public void success(String result,int call_back_type) {
				
				try {
		  	          
		  	          JSONObject jsonObject=new JSONObject(result);
		  	          
		  	            if(jsonObject.has("status")){
		  	            	
		  	            	if(jsonObject.getInt("status")==Constants.RESULTAPI_SUCCESS)
		  	            	{
		  	            		
		  	            	  if(jsonObject.has("data"))
		  	            	  {
		  	            		  JSONArray jArremp=jsonObject.getJSONArray("data");
		  	            		  
		  	            		  // Cleared only on a success reply with data, so other replies
		  	            		  // keep whatever the list held.
		  	            		  listGiftItems.clear();
		  	            		  
		  	        	          for (int i=0; i<jArremp.length();i++)
		  	        	          {
		  	        	            JSONObject emp=jArremp.getJSONObject(i);
		  	        	            
		  	        	            GiftItem obj_gi=new GiftItem();
		  	        	            
		  	        	            obj_gi.partJSON(emp);
		  	        	            
		  	        	            listGiftItems.add(obj_gi);
		  	        	          }
		  	            			
		  	            	  }
		  	            		
		  	            	}
		  	            	
		  	            }
		  	          
		  	    } catch (Exception e) {
		  	    	e.printStackTrace();
		  	    }    
				
			}
			
			@Override
			public void fail(final String message) {
				// Posting the toast keeps it on the UI thread, whichever thread calls fail.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ListGiftForChangeActivity.this, String.valueOf(message), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void uiEnd() {
				
				// Binds even when nothing was loaded, giving an empty list.
				loadListGift();
				Common.FinishProgressDialog(progressDialog);
			}
		});	
		
	}
	
	/**
	 * load list gift for change
	 */
	private void loadListGift()
	{
		
        ArrayAdapterListGiftCanGet adt=new ArrayAdapterListGiftCanGet(this, this.listGiftItems);
        
		this.lv_gift_for_change.setAdapter(adt);
		
	}
	
	
}
