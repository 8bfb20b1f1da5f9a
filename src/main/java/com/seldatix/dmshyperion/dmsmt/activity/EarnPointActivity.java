/*
 * Records a sale for one customer and shows the staff user's order history on one screen. onCreate
 * fills the purpose spinner, sets both date fields to today, then requests the product list and
 * the order list with no date filter. Product rows go into listItemProduct, which backs sp_product
 * and is also indexed by the spinner's selected position when an order is saved. Order rows go
 * into the static list_sell_out, which feeds the history ListView. Each request's callbacks share
 * state through fields: success writes a list, id_order or bl_load_list_order_success, and uiEnd
 * reads it to decide what to show.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListProduct;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListViewSellOut;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APICallBack;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.items.OrderClass;
import com.seldatix.dmshyperion.dmsmt.items.ProductItem;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnPointActivity extends Activity implements View.OnClickListener{

    /**
     * Static, so the rows outlive this activity instance and are shared by every instance; a
     * successful load with data clears and refills it.
     */
    public static ArrayList<OrderClass> list_sell_out=new ArrayList<OrderClass>();
	
	private String[] str_purpose={"Mua dùng","Làm quà","Bán lại"};
	
	private Spinner sp_product=null;
	private Spinner sp_purpose=null;
	private EditText edt_number=null;
	
	private Button btn_save=null;
	private Button btn_reset=null;
	private Button btn_image=null;
	
	private TextView txt_from_date=null;
	private TextView txt_to_date=null;
	
	private Button btn_search_history=null;
	
	private ListView lv_sell_out=null;
	
	private ImageButton btn_back=null;
	
	/**
	 * Set true by the order-list success callback only when the reply status equals
	 * RESULTAPI_SUCCESS. uiEnd rebinds the history list only when it is true, so a failed refresh
	 * leaves the previous rows on screen.
	 */
	private boolean bl_load_list_order_success=false;
	
	private ProgressDialog progressDialog=null;
	/** danh sach chua cac san pham **/
	private ArrayList<ProductItem> listItemProduct=new ArrayList<ProductItem>();
	
	/** adapter cho listview ban hang **/
	private ArrayAdapterListViewSellOut adt_list_view=null;
	
	/** gia tri return sau khi callapi o ban hang **/
	private int id_order=0;
	/**
	 * Staff id from GlobalInfo as text. It is sent as both update_user and id_user in new orders,
	 * and as id_user when loading history.
	 */
	private String user_id="";
	
	private GlobalInfo globalInfo = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_activity_sell_out);
		// Spinner rows use the app's own item layout; the open dropdown uses the platform's simple
		// dropdown layout.
		ArrayAdapter<String> arr_purpose=new ArrayAdapter<String>(this,R.layout.mt_layout_sp_item,str_purpose);
		arr_purpose.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_product=(Spinner) findViewById(R.id.sellout_sp_choose_product);
		sp_purpose=(Spinner) findViewById(R.id.sellout_sp_choose_purpose);
		sp_purpose.setAdapter(arr_purpose);
		edt_number=(EditText) findViewById(R.id.sellout_edt_munber);
		
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		
		btn_save=(Button) findViewById(R.id.sellout_btn_save);
		
		btn_reset=(Button) findViewById(R.id.sellout_btn_reset);
		
		btn_image=(Button) findViewById(R.id.sellout_btn_image);
		
		btn_search_history=(Button) findViewById(R.id.sellout_btn_search_history);
		
		txt_from_date=(TextView) findViewById(R.id.sellout_txt_from_date);
		txt_to_date=(TextView) findViewById(R.id.sellout_txt_to_date);
		
		// Both range ends start as today in dd/MM/yyyy, the same pattern
		// handleSearchHistoryChangeGift parses back. If the two patterns drift apart, parsing
		// fails and the search falls back to today.
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	    String formattedDate = df.format(c.getTime());
	    
	    txt_from_date.setText(formattedDate);
	    txt_to_date.setText(formattedDate);
		
	    // The application object is cast to GlobalInfo, so the app's application class must be
	    // GlobalInfo or a subclass, or this throws ClassCastException.
	    globalInfo = (GlobalInfo) getApplicationContext();
        long staffId =globalInfo.getStaffId();
        this.user_id= StringUtil.toString(staffId);
        
		// One dialog instance is reused by the product load and order creation through Common's
		// show and finish helpers.
		this.progressDialog=new ProgressDialog(this);
		
	    btn_search_history.setOnClickListener(this);
	    
	    txt_from_date.setOnClickListener(this);
	    txt_to_date.setOnClickListener(this);
	    
	    btn_back.setOnClickListener(this);
	    
	    btn_save.setOnClickListener(this);
	    
	    btn_reset.setOnClickListener(this);
	    
	    btn_image.setOnClickListener(this);
		
		lv_sell_out=(ListView) findViewById(R.id.sellout_lv_show_sell_out);
		
		// Both requests start together. The history call passes 0 for both dates, which
		// loadListOrderFromServer treats as no date filter.
		loadProductList();
		
		loadListOrderFromServer(user_id, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.sellout_btn_search_history:
			
			this.handleSearchHistoryChangeGift();
			
			break;
			
		case R.id.sellout_txt_from_date:
			
			// The picker always opens on today's date, not on the date already shown in the field.
			this.showDatePickerDialog(Calendar.getInstance(), true);
			
			break;
			
		case R.id.sellout_txt_to_date:
			
			this.showDatePickerDialog(Calendar.getInstance(), false);
			
			break;
			
		case R.id.btn_back:
			
			this.finish();
			
			break;
			
	    case R.id.sellout_btn_save:
			
			this.__save_info_sell_out();
			
			break;
			
	    case R.id.sellout_btn_reset:
			
	       // Setting the quantity to "0" means a save straight after reset is rejected by the
	       // positive-quantity check in __save_info_sell_out.
	       this.sp_product.setSelection(0);
	       this.sp_purpose.setSelection(0);
	       this.edt_number.setText("0");
			
			break;
			
	    case R.id.sellout_btn_image:
			
	    	Toast.makeText(this, "Chon Image!", Toast.LENGTH_SHORT).show();	
			
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * handleSearchHistoryChangeGift
	 **/
	private void handleSearchHistoryChangeGift()
	{
		// Both fields hold dd/MM/yyyy text written by onCreate or by the date picker.
		String str_from_date=this.txt_from_date.getText().toString();
		String str_to_date=this.txt_to_date.getText().toString();
		
		SimpleDateFormat parser=new SimpleDateFormat("dd/MM/yyyy");
		
		Date date_from=Calendar.getInstance().getTime();
		Date date_to=Calendar.getInstance().getTime();
		
		Calendar calendarFD = Calendar.getInstance();
		
		// On a parse error a toast is shown and any date not yet parsed keeps the current time. A
		// bad from-date leaves both ends at today; a bad to-date moves only the end of the range
		// to today.
		try {
			
			 date_from=parser.parse(str_from_date);
			 date_to=parser.parse(str_to_date);
			
		} catch (Exception e) {
			Toast.makeText(this, "Error Date!", Toast.LENGTH_LONG).show();
		}
		
		// The range is widened to whole days in the device time zone, from 00:00:00 of the first
		// day to 23:59:59 of the last, as Unix seconds. Picking the same day for both gives
		// to_date − from_date = 86399, so the filter is applied.
		calendarFD.setTime(date_from);
		calendarFD.set(Calendar.HOUR_OF_DAY, 0); 
		calendarFD.set(Calendar.MINUTE, 0); 
		calendarFD.set(Calendar.SECOND, 0);
		long from_date = calendarFD.getTimeInMillis()/1000;
		
		calendarFD.setTime(date_to);
		calendarFD.set(Calendar.HOUR_OF_DAY, 23); 
		calendarFD.set(Calendar.MINUTE, 59); 
		calendarFD.set(Calendar.SECOND, 59);
		long to_date = calendarFD.getTimeInMillis()/1000;
		
		// If the from day is later than the to day, from_date exceeds to_date and
		// loadListOrderFromServer drops both dates, so the request has no date filter.
		loadListOrderFromServer(StringUtil.toString(globalInfo.getStaffId()), from_date, to_date);
    			
	}
	
	/**
	 * Open DatePickerDialog
	 * @param call_by true is call for from_date, false is call for to_date
	 */
	private void showDatePickerDialog(final Calendar mySelectedCalendar, final boolean call_by) {
		
	    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	        	Calendar newDate = Calendar.getInstance();
	        	 
	        	if(call_by)
	        	{
	        		// The time set here is lost because only the date is formatted; the day bounds
	        		// are applied again when the search runs.
	        		newDate.set(year, monthOfYear, dayOfMonth,0,0,0);
		        	SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		        	txt_from_date.setText(dateFormatter.format(newDate.getTime()));
	        	}
	        	else
	        	{
	        		newDate.set(year, monthOfYear, dayOfMonth,23,59,59);
		        	SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
		        	txt_to_date.setText(dateFormatter.format(newDate.getTime()));
	        	}
	            
	        }

	    },  mySelectedCalendar.get(Calendar.YEAR), mySelectedCalendar.get(Calendar.MONTH), mySelectedCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Load product List for choose
	 */
	private void loadProductList()
	{
		HashMap<String, String> prs2=new HashMap<String, String>();
		// %2F is the URL-encoded slash, so the route value is api/viewproductslist.
		prs2.put("r", "api%2Fviewproductslist");
		
		APIUtils.LoadJSONGet(EarnPointActivity.this, prs2, null,"http://server.example:8680/thsams/web/index.php" ,new APICallBack() {
						
					@Override
					public void uiStart() {
						Common.showProgressDialog(progressDialog, "", "");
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
				  	            			// The list is cleared only on a success status with a
				  	            			// data array, so any other reply leaves earlier rows
				  	            			// in place.
				  	            			listItemProduct.clear();
				  	            			
				  	            			JSONArray jArrFea=jsonObject.getJSONArray("data");
				  	            			
				  	        	            for (int i=0; i<jArrFea.length();i++)
				  	        	            {
				  	        	            	 JSONObject ord=jArrFea.getJSONObject(i);

			  	        	            		 ProductItem obj_pro=new ProductItem();
			  	        	            		 
			  	        	            		 obj_pro.partJSON(ord);
				  	        	            	 	
			  	        	            		listItemProduct.add(obj_pro);
			  	        	            	 
				  	        	            }
				  	            			
				  	            		}
				  	            		
				  	            	}
				  	            	
				  	            }
				  	          
				  	    	} catch (Exception e) {
				  	    		// A malformed reply is only logged; uiEnd then decides from the
				  	    		// list size.
				  	    		e.printStackTrace();
				  	    	}    
          
						
						}
						
						@Override
						public void fail(String message) {
							
							Log.e("@@@@@@@@@@", message);
							
						}
						
						@Override
						public void uiEnd() {
							
							// An empty product list shows an alert whose positive button closes
							// the activity, because __save_info_sell_out indexes listItemProduct
							// by the spinner position. Otherwise the spinner is bound to the list.
							if(listItemProduct.size()<=0)
							{
								Common.showAlertDialog(EarnPointActivity.this, "Can not get list product, Please Try Again!", "Fail", "", "", "Ok",new MyListener() {
									
									@Override
									public void functionPositive() {
										finish();
									}
									
									@Override
									public void functionNegative() {
									}
									
									@Override
									public void functionNeutral() {
									}
								});
									
								
							}
							else
							{
								setValuesListProduct(listItemProduct);
							}
							
							Common.FinishProgressDialog(progressDialog);
						}
					});	
	
	}
	
	/**
	 * set value for list order item
	 * */
	private void setValuesListProduct(ArrayList<ProductItem> list)
	{
		// __save_info_sell_out reads listItemProduct at the spinner's selected position, so the
		// adapter is built from that same list.
		ArrayAdapterListProduct adt=new ArrayAdapterListProduct(this, list);
		
		sp_product.setAdapter(adt);
	}

	/**
	 * Call API for create order
	 * 
	 */
	private void __save_info_sell_out()
	{
		int number_input=0;
		try {
			// Text such as "", "abc" or "99999999999" (beyond int range) throws and becomes 0, so
			// it is rejected like a zero or negative quantity. "3" passes and sends an order for 3
			// units.
			number_input=Integer.parseInt(this.edt_number.getText().toString());
		} catch (NumberFormatException e) {
			number_input=0;
		}
		if(this.edt_number.getText().toString().equals("") || number_input<=0)
		{
			Toast.makeText(this, "Nhap so luong!", Toast.LENGTH_SHORT).show();
		}
		else
		{
   		     Calendar newDate = Calendar.getInstance();
   		     final String str_time=newDate.get(Calendar.DAY_OF_MONTH)+"/"+newDate.get(Calendar.MONTH)+"/"+newDate.get(Calendar.YEAR);
   		     
   		     // The text is parsed a second time here; it cannot throw, because reaching this
   		     // branch required the first parse to succeed.
   		     callAPICreateOrder(this.listItemProduct.get(this.sp_product.getSelectedItemPosition()),Integer.parseInt(this.edt_number.getText().toString()));
   		     
		}
		
	}
	
	/**
	 * call api create order
	 * 
	 * params Item is order information
	 */
	private void callAPICreateOrder(ProductItem item,int number)
	{
		
		HashMap<String, String> prs2=new HashMap<String, String>();
		
		// The customer id comes from the launching intent's "Pid" extra. Without it the id is 0,
		// no request is made, and the save shows nothing.
		int customer=getIntent().getIntExtra("Pid", 0);
		
		// Cleared first so uiEnd never reports an id left over from an earlier order.
		this.id_order=0;
		
		if(customer>0)
		{
			APIUtils.LoadJSONGet(EarnPointActivity.this, getDataForCreateOrder(customer, item,number), prs2,"http://server.example:8680/thsams/web/index.php?r=api/createpesorder&data=" ,new APICallBack() {
							
							@Override
							public void uiStart() {
								Common.showProgressDialog(progressDialog, "", "");
							}
							
							@Override
							public void success(String message,int call_back_type) {
								
								Log.e("Order created:", message);
								
				                 try {
							  	          
							  	          JSONObject jsonObject=new JSONObject(message);
							  	          
							  	          if(jsonObject.has("status")){
								  	          
							  	        	if(jsonObject.getInt("status")==Constants.RESULTAPI_SUCCESS)
							  	        	{
							  	        		// Only a success status with data.id_order sets the
							  	        		// id. Any other status, a missing data object, or a
							  	        		// parse error leaves it at 0, which uiEnd treats as
							  	        		// failure.
							  	        		JSONObject ord=jsonObject.getJSONObject("data");
							  	        		
							  	            	if(ord.has("id_order"))
							  	            	{
							  	            		id_order=ord.getInt("id_order");
							  	            	}
							  	            	
							  	        	}
							  	        	else {
							  	        		id_order=0;
											}
							  	        
							  	    	  }
							  	          
							  	    	} catch (Exception e) {
							  	    	}    
						    		
							
							}
							
							@Override
							public void fail(String message) {
																
								Log.e("Error!", message);
								
							}
							
							@Override
							public void uiEnd() {
								Common.FinishProgressDialog(progressDialog);
								
								// A positive id reloads the unfiltered history and shows the id.
								// In either dialog the positive button closes the activity.
								if(id_order>0)
								{
									loadListOrderFromServer(user_id, 0, 0);
									
									Common.showAlertDialog(EarnPointActivity.this, "Create success. Id order: "+id_order, "Success!", "", "Continue", "End",new MyListener() {
										
										@Override
										public void functionPositive() {
											finish();
										}
										
										@Override
										public void functionNegative() {
										}
										
										@Override
										public void functionNeutral() {
											
										}
									});
								}
								else
								{
									Common.showAlertDialog(EarnPointActivity.this, "Create oder Fail", "Fail!", "", "Try again", "End",new MyListener() {
										
										@Override
										public void functionPositive() {
											finish();
										}
										
										@Override
										public void functionNegative() {
											
										}
										
										@Override
										public void functionNeutral() {
											
										}
									});
								}
									
								
							}
						});	
	
		 }
		
	}
	
	/**
	 * Load order list from server for show history tran sale
	 * 
	 */
	private void loadListOrderFromServer(String id_user,long from_date,long to_date)
	{
		
		HashMap<String, String> prs2=new HashMap<String, String>();
		prs2.put("r", "api%2Fvieworder");
		prs2.put("id_user", id_user);
		
		// Dates are sent only when both are non-zero and from_date is before to_date. The 0,0 call
		// from onCreate, or a reversed range, sends only id_user.
		if(from_date==0 || to_date==0 || from_date>=to_date)
		{}
		else
		{
			prs2.put("from_date", from_date+"");
			prs2.put("to_date", to_date+"");
		}
		
		APIUtils.LoadJSONGet(EarnPointActivity.this, prs2, null,"http://server.example:8680/thsams/web/index.php" ,new APICallBack() {
						
					@Override
					public void uiStart() {
						
						// Reset before each request so an earlier success cannot trigger a rebind.
						bl_load_list_order_success=false;
												
					}
						
					@Override
					public void success(String result,int call_back_type) {
						
						try {
				  	          
				  	          JSONObject jsonObject=new JSONObject(result);
				  	          
				  	          if(jsonObject.has("status"))
				  	          {
				  	        	  if(jsonObject.getInt("status")==Constants.RESULTAPI_SUCCESS)
				  	        	  {
				  	        		  
				  	        		  // Set before the data check, so a success reply without data
				  	        		  // still rebinds the view over the existing rows.
				  	        		  bl_load_list_order_success=true;
				  	        		  
				  	        		  if(jsonObject.has("data"))
				  	        		  {
				  	        			  // Cleared only when data is present; an empty array
				  	        			  // leaves the list empty and the ListView blank.
				  	        			  list_sell_out.clear();
				  	        			 
				  	        			  JSONArray jArremp=jsonObject.getJSONArray("data");
				  	        			  
				  	        			  if(jArremp.length()>0)
				  	        			  {
				  	        				  for(int i=0;i<jArremp.length();i++)
				  	        				  {
				  	        					  JSONObject t=jArremp.getJSONObject(i);
				  	        					  
				  	        					  OrderClass obj_order=new OrderClass();
				  	        					  
				  	        					  obj_order.partJSON(t);
				  	        					  
				  	        					  list_sell_out.add(obj_order);
				  	        				  }
				  	        				  
				  	        			  }
				  	        			  
				  	        		  }
				  	        		  
				  	        	  }
				  	        	  else
				  	        	  {
				  	        		  bl_load_list_order_success=false;
				  	        	  }
				  	          }
				  	          
				  	    	} catch (Exception e) {
				  	    		e.printStackTrace();
				  	    	}    
          
						
						}
						
						@Override
						public void fail(String message) {
							
						}
						
						@Override
						public void uiEnd() {
							
							// A failed or non-success reply skips the rebind and leaves the
							// current rows shown.
							if(bl_load_list_order_success)
							   setAdapterListSellOut();
							
						}
						
					});
			
	}
	
	/**
	 * set adapter cho listview danh sach ban hang
	 */
	private void setAdapterListSellOut() {
		
		// A new adapter is created on each successful load, replacing the previous one.
		this.adt_list_view=new ArrayAdapterListViewSellOut(this, list_sell_out);
		
		this.lv_sell_out.setAdapter(adt_list_view);
		
	}
			
	/**
	 * Get JSON Data for create order from item information
	 * @param number,customer_id ,item and number is product information,customer_id is customer id
	 * 
	 * @return JSONObject include order information
	 * */
	private JSONObject getDataForCreateOrder(int customer_id,ProductItem item,int number)
	{
		
		/**  information order **/
		
		JSONObject order=new JSONObject();
		
		try {
			
			// Status, store and order-type values are fixed literals, so every order from this
			// screen carries the same values in these fields.
			order.put("id_order_status", "1");
			
			order.put("update_user", this.user_id);
			
			order.put("store_id", "2115");
			
			order.put("id_store", "23");
			
			order.put("id_customer", customer_id+"");
			
			order.put("id_order_type", "1");
			
			order.put("id_user", this.user_id);
			
			// Totals are base price times quantity. For example, base price 12000.0 and quantity 3
			// give 36000.0, sent as the string "36000.0". The same value fills the total, taxed
			// total and grand total, and tax is 0.
			Double price=item.getBase_price()*number;
						
			order.put("total_price", price.toString());
							
			order.put("total_price_tax", price.toString());
					
			order.put("grand_total", price.toString());
						
			/** product in order  **/
			
			JSONArray id_product=new JSONArray();
			
			JSONObject json_product=new JSONObject();
			
			// One cart entry describes the chosen product. Quantity and prices are numbers here,
			// while the order totals above are strings.
			json_product.put("id_product", item.getId_product());
			
			json_product.put("id_product_feature", "");
			
			json_product.put("id", "p1");
			
			json_product.put("id_customization_group", "");
			
			json_product.put("id_customization", "");
			
			json_product.put("customization_name", "");
			
			json_product.put("name", item.getName()+"");
			
			json_product.put("quantity", number);
			
			json_product.put("price_tax",item.getBase_price());
			
			json_product.put("price", item.getBase_price());
			
			json_product.put("tax", 0);
			
			json_product.put("product_note", "");
			
			id_product.put(json_product);
			
			// The cart array's key includes the customer id; customer 57 gives "cart_list_57".
			order.put("cart_list_"+customer_id, id_product);
			
			    
			
		} catch (Exception e) {
			// A JSONException is only logged, and the partly filled object is still returned.
			e.printStackTrace();
		}
		
		
		return order;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	
	

}
