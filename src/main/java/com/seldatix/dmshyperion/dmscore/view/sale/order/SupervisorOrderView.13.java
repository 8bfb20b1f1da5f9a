package com.seldatix.dmshyperion.dmscore.view.sale.order;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.api.APIUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.SortedMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Supervisor screen that lists displays and display levels, registers or deletes a customer's
 * display level, and shows or recalculates an order. Each server call is its own AsyncTask that
 * posts a {"MESSAGE","PARAMS"} JSON body to ServerPath.API_URL and keeps results in this
 * fragment's fields.
 */
public class SupervisorOrderView extends BaseFragment implements
		View.OnClickListener, OnEventControlListener,
		AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

	SupervisorActivity parent;
	private VNMEditTextClearable edLevelDisplay;
	private Spinner spDisplayLevel;
	/**
	 * Set by ViewOrderTask and CalPromotionTask from the order_cal style reply, keyed by a Long.
	 */
	public	  SortedMap<Long,ArrayList<OrderDetailViewDTO>> mSortListOutPut;
	private int indexListDisplayId = 0;
	private int indexListDisplayLevelName = 0;
	private int indexListDisplayLevelId = 0;
	private String displayListLevelId;
	private String displayLevelId;
	private String displayListId;
	private String dispplayId;
	private String displayListLevelName;
	private String displayListName;
	private String[] mArrayListDisplayLevelName;
	private String[] mArrayListDisplayLevelId;
	private String[] mArrayListDisplayId;
	private String[] mArrayListDisplayName;
	/**
	 * Rows parsed from the server. Each row is a SupervisorOrderView used only for its display id,
	 * name and level fields.
	 */
	private ArrayList<SupervisorOrderView> mDisplayList;	
	public OrderViewDTO orderDTO = new OrderViewDTO();
	private String mesDelDisplay;
	private String mesResgisDisplay;
	private int statusDelDisplay;
	private int statusRegisDisplay;
	private SupervisorOrderView supervisorOrderView;
	String shopId ="";
	
	/**
	 * Field values written in doInBackground are read in onPostExecute on the UI thread, which
	 * AsyncTask orders after the background work.
	 */
	public class DeleteDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerid;
		private final  SupervisorOrderView parent;
		
		DeleteDisplay(SupervisorOrderView parent, long shopId,long staffId,long customerid) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerid = customerid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.del_customer_display_level\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamCustomer;
		     	 String wsParamDisplay;
		     	 String wsParamDisplay_level;
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 wsParamCustomer = String.valueOf(customerid);
		     	 // These come from the outer fields at the moment the background thread runs, not
		     	 // from the constructor arguments. A selection change after execute() changes what
		     	 // gets deleted.
		     	 wsParamDisplay = dispplayId;
		     	 wsParamDisplay_level =displayLevelId;
		 		 jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamCustomer +"\",\"p4\":\"" + wsParamDisplay +"\",\"p5\":\"" + wsParamDisplay_level +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				// A non-200 status or a missing response falls through to false. For delete and
				// register, false shows no dialog at all.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					// Lines are joined without separators, which is harmless for a JSON body but
					// drops any newlines inside string values.
					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);
					if (result == null)
						return false;
					// STATUS and MES are read from row 0 of the first DataResult. An empty data
					// list or a non-numeric STATUS throws and ends in false. A missing STATUS
					// still returns true, and statusDelDisplay keeps its value from an earlier
					// run.
					if (((DataResult) result
							.getData()
							.get(0))
							.getValByColName(0,
									"STATUS") != null) {

						statusDelDisplay = Integer
								.parseInt(((DataResult) result
										.getData()
										.get(0))
										.getValByColName(
												0, "STATUS"));
						mesDelDisplay = ((DataResult) result
								.getData()
								.get(0))
								.getValByColName(0,
										"MES");

				}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			try {
				
				if (success) {
					// Only status 1 counts as success. Any other status shows a fixed text instead
					// of the server's MES message.
					if (statusDelDisplay == 1) {
						// parent is the fragment, so parent.parent is the SupervisorActivity that
						// shows the dialog.
						parent.parent.showDialog(mesDelDisplay);
						getDiplayShop();
						
						
					}else
					{
						// Fixed text shown for any status other than 1, replacing the server's MES
						// message.
						parent.parent.showDialog("Xóa thất bại!");
					}
				} 
				
				} catch (Exception e) {
					e.printStackTrace();
				} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	public class RegisterDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final long customerid;
		private final SupervisorOrderView parent;
		
		RegisterDisplay(SupervisorOrderView parent, long shopId,long staffId,long customerid) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerid = customerid;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.register_customer_display_level\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamCustomer;
		     	 String wsParamDisplay;
		     	 String wsParamDisplay_level;
		     	 String wsParamLevel;
		     	 edLevelDisplay.getText().toString();
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 wsParamCustomer = String.valueOf(customerid);
		     	 // Both arrays are filled only by the onPostExecute of ListDisplay and
		     	 // ListDisplayLevel, so those must finish first. Otherwise the null or
		     	 // out-of-range read is caught below, the task returns false and no dialog
		     	 // appears.
		     	 wsParamDisplay = mArrayListDisplayId[indexListDisplayId];
		     	 wsParamDisplay_level =mArrayListDisplayLevelId[indexListDisplayLevelId];
		     	 // The level parameter p6 is always sent as "1". Only the display and level ids
		     	 // vary.
		     	 wsParamLevel = "1";
		 		 jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamCustomer +"\",\"p4\":\"" + wsParamDisplay +"\",\"p5\":\"" + wsParamDisplay_level +"\",\"p6\":\"" + wsParamLevel +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;
					// As in DeleteDisplay, a missing STATUS leaves statusRegisDisplay as it was
					// from an earlier run, and onPostExecute acts on that old value.
					if (((DataResult) result
							.getData()
							.get(0))
							.getValByColName(0,
									"STATUS") != null) {

						statusRegisDisplay = Integer
								.parseInt(((DataResult) result
										.getData()
										.get(0))
										.getValByColName(
												0, "STATUS"));
						mesResgisDisplay = ((DataResult) result
								.getData()
								.get(0))
								.getValByColName(0,
										"MES");

				}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			try {
				if (success) {
					// Only status 1 counts as success and triggers getDiplayShop. Any other status
					// shows the server's MES message.
					if (statusRegisDisplay == 1) {
						parent.parent.showDialog(mesResgisDisplay);
						getDiplayShop();
					}else
					{
						parent.parent.showDialog(mesResgisDisplay);
					}
				} 
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	public class ListDisplayLevel extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ListDisplayLevel(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = "";
				 jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_level_list\", \"PARAMS\": [";
		     	 String wsParamStaffId;
		     	 String wsParamShopId;
		     	 String wsParamDisplay;
		     	 wsParamShopId = String.valueOf(shopId);
		     	 wsParamStaffId = String.valueOf(staffId);
		     	 // The levels requested depend on which display is currently selected, so
		     	 // ListDisplay must have filled mArrayListDisplayId first.
		     	 wsParamDisplay =mArrayListDisplayId[indexListDisplayId];
		     	 
		     	  
		 		jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\",\"p3\":\"" + wsParamDisplay +"\"}";
				
		 		
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;
					// A throwaway instance is created only to call the parser. Each returned row
					// is a SupervisorOrderView used as a record carrying displayListLevelName and
					// displayListLevelId.
					supervisorOrderView = new SupervisorOrderView();
					// mDisplayList is shared with ListDisplay. If the two tasks overlap, whichever
					// finishes last overwrites the other's rows.
					mDisplayList = new ArrayList<SupervisorOrderView>();
					mDisplayList = supervisorOrderView.parseDisplayLevelFromMessage(result);
				
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			try {
				if (success) {
					// On an empty result the arrays keep their previous contents, so the spinner
					// below is rebuilt from the last non-empty list.
					if (mDisplayList.size() > 0) {
						mArrayListDisplayLevelId = new String[mDisplayList
								.size()];
						mArrayListDisplayLevelName = new String[mDisplayList.size()];
						for (int i = 0; i < mDisplayList.size(); i++) {
							mArrayListDisplayLevelName[i] = mDisplayList.get(i).displayListLevelName;
							mArrayListDisplayLevelId[i] = mDisplayList.get(i).displayListLevelId;
						}
					}
					
					SpinnerAdapter adapterShopName = new SpinnerAdapter(
							parent.parent, R.layout.simple_spinner_item,
							mArrayListDisplayLevelName);
					
					spDisplayLevel.setAdapter(adapterShopName);
					// indexListDisplayLevelName must stay below the new list's length, or
					// setSelection fails and the exception is caught here.
					spDisplayLevel.setSelection(indexListDisplayLevelName);
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	public class ListDisplay extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ListDisplay(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String orderId = parent.orderDTO.orderInfo.saleOrderId + ""; 
				String jsonParam = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_list\", \"PARAMS\": [";
		     	 String wsParamStaffId = "";
		     	 String wsParamShopId = ""; 
		     	 wsParamStaffId = String.valueOf(staffId) ;
		     	 wsParamShopId  = String.valueOf(shopId);
		 		jsonParam += "{\"p1\":\"" + wsParamShopId +"\",\"p2\":\"" + wsParamStaffId +"\"}";
				  
		 		jsonParam = jsonParam + "]}";
				httpPost.setEntity(new ByteArrayEntity(jsonParam
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;	
					supervisorOrderView = new SupervisorOrderView();
					mDisplayList = supervisorOrderView.parseDisplayListFromMessage(result);
				
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					// Names and ids are filled in step at the same index, so position i in the
					// spinner maps to mArrayListDisplayId[i].
					if (mDisplayList.size() > 0) {
						mArrayListDisplayName = new String[mDisplayList.size()];
						mArrayListDisplayId   = new String[mDisplayList.size()];
						
						for (int i = 0; i < mDisplayList.size(); i++) {
							mArrayListDisplayName[i] = mDisplayList.get(i).displayListName;
							mArrayListDisplayId[i]= mDisplayList.get(i).displayListId;
						}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			
		}
	}

	public class ViewOrderTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		ViewOrderTask(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String mInput = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_view_detail\", \"PARAMS\": [{";
				String orderId = parent.orderDTO.orderInfo.saleOrderId + ""; 
				
		     	 String wsParamStaffId =  String.valueOf(staffId) ;
		     	 String wsParamShopId  = String.valueOf(shopId);
		 		// The PARAMS object is closed inline here, so nothing may be appended after this
		 		// line. p2 is always sent as the literal "5".
		 		mInput += "\"p1\":\"" + wsParamStaffId +"\",\"p2\":\"" + "5" +"\",\"p3\":\""  +wsParamShopId+"\",\"p4\":\""+orderId+"\"}]}";
				  
				httpPost.setEntity(new ByteArrayEntity(mInput
						.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);

					if (result == null)
						return false;

					// The parse uses this fragment's orderDTO and replaces mSortListOutPut as a
					// whole. CalPromotionTask writes the same field.
					mSortListOutPut = APIUtils
							.parseCalPromotionMsg(result,orderDTO);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return false;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (success) {
					 // Rendering runs only when the reply parsed. A failed or non-200 request
					 // leaves the previous view as it is.
					 parent.renderLayoutViewOrder();
					
					}
				} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	public class CalPromotionTask extends AsyncTask<Void, Void, Boolean> {
		private final long shopId;
		private final long staffId;
		private final SupervisorOrderView parent;
		
		CalPromotionTask(SupervisorOrderView parent, long shopId,long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				MessageResult result = null;

				String url = ServerPath.API_URL;

				BasicHttpParams httpParameters = new BasicHttpParams();
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						Constants.TIMEOUT_TIME);
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.TIMEOUT_TIME);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				String jsonParam = buildParamStr();
				httpPost.setEntity(new ByteArrayEntity(jsonParam.getBytes("UTF-8")));
				HttpResponse response = httpClient.execute(httpPost);
				StringBuilder stringBuilder = new StringBuilder();

				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					InputStream content = response.getEntity().getContent();
					Scanner scan = new Scanner(content);

					while (scan.hasNext()) {
						stringBuilder.append(scan.nextLine());
					}
					content.close();
					scan.close();

					String sJson = stringBuilder.toString();

					// populate data to object
					result = new Gson().fromJson(sJson, MessageResult.class);
					
					if (result == null) 
						return false;
					
					mSortListOutPut =  APIUtils.parseCalPromotionMsg(result,orderDTO);
					
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Unlike the other tasks, there is no try/catch here, so an exception from rendering
			// is not swallowed.
			if (success) {
				parent.renderLayoutAfterCalPromotion();
 			}
		}
		
		
		public String buildParamStr() {
			String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal\", \"PARAMS\": \n    \t{";

			// Returns null when there is no order or no bought lines. doInBackground then fails in
			// getBytes, the exception is caught and the task returns false without rendering.
			if (parent.orderDTO == null)
				return null;
			if (parent.orderDTO.listBuyOrders == null)
				return null;
			if (parent.orderDTO.listBuyOrders.size() == 0)
				return null;

			

			try {
				json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_cal\", \"PARAMS\": \n    \t{";
				
				json += "\"BAN\":[ \n ";
				int count = 0;
				for (OrderDetailViewDTO od : parent.orderDTO.listBuyOrders) {
					// Lines without an orderDetailDTO are skipped. Comma placement therefore
					// follows count, not the loop position: for three lines with the middle one
					// null, the output is {A},{C}.
					if (od.orderDetailDTO == null)
						continue;
					String orderCalID = "";
					String staffIDCal = "" + staffId;
					String productCal = "" + od.orderDetailDTO.productId;
					String customerCal = "0";
					// Customer is sent as "0" unless a positive customerId is set. The check reads
					// the outer orderDTO, while the lines come from parent.orderDTO.
					if (orderDTO != null && orderDTO.orderInfo != null
							&& orderDTO.orderInfo.customerId > 0) {
						customerCal = "" + orderDTO.orderInfo.customerId;
					}
					// The quantity is truncated toward zero, so 2.9 is sent as "2".
					String quantityCal = "" + (int) od.orderDetailDTO.quantity;
					if (count > 0) {
						json = json + ",";
					}
					// ORDER_ID is always sent as an empty string.
					json = json + "{\"ORDER_ID\":\"" + orderCalID
							+ "\",\"STAFF_ID\":\"" + staffIDCal
							+ "\",\"PRODUCT_ID\":\"" + productCal
							+ "\",\"CUSTOMER_ID\":\"" + customerCal
							+ "\",\"QUANTITY\":\"" + quantityCal + "\"}";
					count++;
				}

				json += " \n] ";


			} catch (Exception e) {
				e.printStackTrace();
			}

			json += "\t}\n}";
			return json;
		}

		@Override
		protected void onCancelled() {
			
		}
	}

}
