/*
 * Runs the store-visit audit screen for one customer passed in the launching intent. On start it
 * fetches the store's display list and a sample image list from the server in background tasks,
 * and shows the first image once it loads. Check-in only unlocks the checkout and display buttons.
 * Checkout runs as a chain: a location check, a fresh display-list fetch, a confirmation dialog
 * through a handler, then a task that checks distance to the store, posts the checkout and
 * finishes. The customer, the display list and the best known location are fields that the tasks,
 * handlers and child-screen results all read and replace.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.adapter.ArrayDisplayAdapter;
import com.seldatix.dmshyperion.checker.entities.CustomerAuditByUserEntities;
import com.seldatix.dmshyperion.checker.entities.DisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.checker.entities.ListImageEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.global.GlobalInfo;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.items.ChangeGiftItem;
import com.seldatix.dmshyperion.checker.items.GiftItem;
import com.seldatix.dmshyperion.checker.utils.Common;
import com.seldatix.dmshyperion.checker.utils.Constants;
import com.seldatix.dmshyperion.checker.utils.DateUtils;
import com.seldatix.dmshyperion.checker.utils.MyListener;
import com.seldatix.dmshyperion.checker.utils.StringUtil;
import com.seldatix.dmshyperion.checker.utils.image.LoadImageTask;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Acts as the click listener for its own buttons and as the listener that LoadImageTask reports
 * back to.
 */
public class StoreMainAuditActivity extends BaseActivity implements View.OnClickListener, LoadImageTask.Listener{
	/**
	 * Request code sent with the storage read permission request in requestStoragePermission.
	 */
	private static final int STORAGE_PERMISSION_CODE = 123;
	/**
	 * Request codes that tag each child-screen launch so onActivityResult can tell which screen
	 * returned. GETGPS and CLOSE bring back an updated customer; DISPLAY and REWARD bring back the
	 * display list.
	 */
	public final static int REQUEST_GETGPS = 1;
	public final static int REQUEST_DISPLAY = 2;
	public final static int REQUEST_REWARD = 3;
	public final static int REQUEST_CHECKOUT = 4;
	public final static int REQUEST_CLOSE = 5;
	
	
	/**
	 * Null until DisplayListTask fills it. After that, the display and reward screens may replace
	 * it, and it is handed to those screens when they open. canCheckout treats null as nothing to
	 * confirm.
	 */
	ListDisplayEntities listEntities;
	/**
	 * Filled in the background by ImageListTask; only its first entry's url is ever loaded.
	 */
	ListImageEntities listImages;
    //----------------------------------
	private CustomerAuditByUserEntities customer;
	/**
	 * Intent extra keys used both to send data to child screens and to read their results.
	 */
	public static final String LIST_DISPLAY_ENTITIES = "list_display_entities";
	public static final String CUSTOMER_ENTITY = "customer_entity";
	public static final String SHOP_ENTITY = "shop_entity";
	private TextView txt_header = null;
    private ImageButton btn_back = null;
    private TextView txt_listgift = null;
    private TextView txt_name_customer = null;
    private TextView txt_phone = null;
    private TextView txt_point = null;
    private TextView txt_from_date = null;
    private TextView txt_to_date = null;
    private Button btn_save = null;
    private Button btn_search_history = null;
    private int i_Pid = 0;
    private int product_id = 0;
    private ProgressDialog progressDialog = null;
    private boolean bl_search_success = false;
    private String phone_number = "";
    private GiftItem giftItem = new GiftItem();
    private GiftItem giftItem_forchange = null;
    private EditText edt_number = null;
    private ListView lv_changeGift = null;
    private boolean bl_change_gift_success = false;
    private ArrayList<ChangeGiftItem> listChangeGiftHistory = new ArrayList<ChangeGiftItem>();
    
    
    
  //----------------------------------
    
    private GlobalInfo globalInfo = null;
    private Button btn_checkin = null;
    private Button btn_storeclosed = null;
    private Button btn_getgps = null;
    private Button btn_checkout = null;
    private Button btn_display = null;
    private Button btn_reward = null;
    private TextView header = null;
    /**
     * Evaluated when the activity object is constructed, before onCreate. A staff id that is not a
     * valid long makes Long.parseLong throw at that point.
     */
    private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
    private ListView lvDisplay;
    private ImageViewTouch ivSample;
	private TextView tvSample;
	
	/**
	 * Copied from the customer in init and given to every background task, so it stays as the
	 * launch value even if a child screen returns a new customer.
	 */
	private String customerId;
	
	/**
	 * Static, so it is shared by every instance of this screen and outlives it. CheckoutListTask
	 * sets it to true as soon as it obtains a location fix.
	 */
	public static boolean isCheckin = false;


	/**
	 * Holds the last fix, written in two ways: the listener keeps a fix only if isBetterLocation
	 * approves it, while checkLocation and CheckoutListTask overwrite it outright with the newest
	 * last-known fix.
	 */
	private Location currentBestLocation = null;
 
	
	/**
	 * Set in init and fetched again at the start of each checkout task.
	 */
	public LocationManager mLocationManager; // Location Manager.
 
	
	// Định nghĩa một listener
	private final LocationListener mLocationListener = new LocationListener() {
		
		// Passes each fix through makeUseOfNewLocation, which keeps it only if it beats the stored
		// one.
		@Override
		public void onLocationChanged(final Location location) {
			// Override phương thức này để lăng nghe sự thay đổi vị trí mới.
			makeUseOfNewLocation(location);
			if (currentBestLocation == null) {
				currentBestLocation = location;
			}
			if(isCheckin){
				
			}
		}
 
		@Override
		public void onProviderDisabled(final String provider) {
		}
 
		@Override
		public void onProviderEnabled(final String provider) {
		}
 
		@Override
		public void onStatusChanged(final String provider, final int status,
				Bundle extras) {
		}
	};
	 

    
    
	/**
	 * Latest instance of each task. All three task classes clear mAuthTask when they finish or are
	 * cancelled.
	 */
	private DisplayListTask mDisplayTask = null;
	private ImageListTask mImageListTask = null;
	private CheckoutListTask mAuthTask = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main_audit);
        // The up arrow shown here is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }
    
    /**
     * Wires the screen once. Checkout and display stay disabled and dimmed to 40% opacity until
     * check-in. Network loading starts only when the intent carried a customer; without one the
     * header stays as in the layout and no task runs. Any exception is printed and swallowed, so a
     * partly wired screen can still appear.
     */
    private void init(){
    	try{
	    	btn_checkin = (Button) findViewById(R.id.store_main_btn_checkin);
	    	btn_checkin.setOnClickListener(this);
	    	btn_storeclosed = (Button) findViewById(R.id.store_main_btn_storeclosed);
	    	btn_storeclosed.setOnClickListener(this);
	    	btn_getgps = (Button) findViewById(R.id.store_main_btn_getgps);
	    	btn_getgps.setOnClickListener(this);
	    	btn_checkout = (Button) findViewById(R.id.store_main_btn_checkout);
	    	btn_checkout.setOnClickListener(this);
	    	btn_display = (Button) findViewById(R.id.store_main_btn_display);
	    	btn_display.setOnClickListener(this);
	        lvDisplay = (ListView)findViewById(R.id.lvDisplay1);
	        
	        // The permission request is asynchronous, so init carries on without waiting for the
	        // user's answer.
	        requestStoragePermission();
	
	    	mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	    	
	    	btn_checkout.setEnabled(false);
	    	btn_display.setEnabled(false);
	    	btn_checkout.setAlpha(0.4f);
	    	btn_display.setAlpha(0.4f);
	        customer = (CustomerAuditByUserEntities) getIntent().getSerializableExtra(CUSTOMER_ENTITY);
	    	header = (TextView)findViewById(R.id.store_main_header);
	    	if (customer != null) {
				header.setText(customer.getShortCode() + "-" + customer.getCustomerName());
				customerId = customer.getCustomerId();
				try{
					Float.parseFloat(customer.getLat());
					
				}catch(Exception e){
					
				}
				// Passing false makes this first load fill the list only, without starting the
				// checkout confirmation.
				mDisplayTask = new DisplayListTask(this, staffId, customerId, false);
				mDisplayTask.execute((Void) null);
				
				
				// Looked up before the image task starts because its callbacks write to these
				// views. The task only runs in this branch, so the callbacks never fire while the
				// views are unset.
				ivSample = (ImageViewTouch) findViewById(R.id.ivSample);
				tvSample = (TextView)findViewById(R.id.tvSample);
				mImageListTask = new ImageListTask(this, staffId, customerId);
				mImageListTask.execute((Void) null);


			} 
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    
    /**
     * Hands the url to LoadImageTask with this activity as listener; the outcome returns through
     * onImageLoaded or onError.
     */
    public void loadImage(String url) {
        // Không nên thực hiện các tác vụ nặng trong onCreate
        // Vì vậy ta thực hiện nó trong AsyncTask.
    	try{
    		LoadImageTask task = new LoadImageTask(this);
            task.execute(url); 
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
    	try{
    		// Swaps the placeholder text for the loaded image.
    		ivSample.setImageBitmap(bitmap);
            ivSample.setVisibility(View.VISIBLE);
        	tvSample.setVisibility(View.GONE);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onError() {
        // Xử lý lỗi load image ở đây
    	try{
    		// On a failed load the image is hidden and the placeholder text is shown instead.
    		ivSample.setVisibility(View.GONE);
    		tvSample.setVisibility(View.VISIBLE);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        
    }
    
    @Override
    public void finish() {
 
    	// Returns RESULT_OK with the launching intent on every exit, whether the user checked out
    	// or simply backed out.
    	setResult(RESULT_OK, getIntent());
        super.finish();
    }
    
    //We are calling this method to check the permission status
    private void requestStoragePermission() {
        //If the app has already the required permission return
        //that means we have the read storage permission
        //if the app does not have the permission then the if statement will be executed
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // The result of this call is discarded; the permission request below runs either way.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //This method will ask for permission
        //and also the requestCode which we have passed as the second argument is an integer constant
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each branch reads extras from data. A null data intent throws, and the catch below
    	// swallows it, leaving the fields unchanged.
    	try{
    		if (requestCode == REQUEST_GETGPS) {
				if (resultCode == RESULT_OK) {
					customer = (CustomerAuditByUserEntities) data.getSerializableExtra(CUSTOMER_ENTITY);
					// A location counts as saved only if latitude is non-null and not "0" and
					// longitude is not "-1". For example, lat "10.7" with lng "-1" reports
					// failure, and lat "0" fails whatever lng is.
					if (customer.getLat() != null && !"0".equals(customer.getLat()) && !"-1".equals(customer.getLng())) {
						showMessage("Cập nhật vị trí thành công");
					} else {
						showMessage("Cập nhật vị trí không thành công");
					}
				}
			}
			if (requestCode == REQUEST_CLOSE) {
				if (resultCode == RESULT_OK) {
					customer = (CustomerAuditByUserEntities) data.getSerializableExtra(CUSTOMER_ENTITY);
				}
			}
			if (requestCode == REQUEST_DISPLAY) {
				// Both OK and CANCELED are accepted, so edits made in the display or reward screen
				// are kept even when the user backs out of it.
				if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
					listEntities = (ListDisplayEntities) data.getSerializableExtra(LIST_DISPLAY_ENTITIES);
				}
			}
			if (requestCode == REQUEST_REWARD) {
				if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
					listEntities = (ListDisplayEntities) data.getSerializableExtra(LIST_DISPLAY_ENTITIES);
				}
			}
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action-bar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    

	/**
	 * Kiểm tra Provider và trả về Location tốt nhất
	 * 
	 * @return
	 */
	private Location getLastBestLocation() {
		// Needs either fine or coarse location permission; with neither it shows a toast and
		// returns null.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), R.string.ERROR_PERMISSION_GRANTED_LOCATION, Toast.LENGTH_SHORT).show();
			return null;
		}
		Location locationGPS = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		Location locationNet = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		long GPSLocationTime = locationGPS != null ? locationGPS.getTime() : 0;
		long NetLocationTime = locationNet != null ? locationNet.getTime() : 0;
		// The GPS fix wins only when it is strictly newer than the network fix. On a tie,
		// including both fixes missing (0 - 0 = 0), the network fix is returned, and it may be
		// null. For example, GPS time 1000 and network time 900 gives the GPS fix.
		if (0 < GPSLocationTime - NetLocationTime) {
			return locationGPS;
		} else {
			return locationNet;
		}
	}

	/** If the provider is the same (or both are null), this is true */
	private boolean isSameProvider(String provider1, String provider2) {

		// Two null providers count as the same; one null and one named provider do not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	/**
	 * Kiểm tra vị trí hiện tại có chính xác hơn vị trí trước đó không.
	 * 
	 * @param location
	 *            vị trí hiện tại
	 * @param currentBestLocation
	 *            vị trí trước đó
	 * @return
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// Vị trí mới gửi tới luôn luôn tốt hơn là hư vô.
			return true;
		}

		// Kiểm tra sự khác biệt về thời gian.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Location.getTime is in milliseconds, so "significantly" here means more than 10 ms
		// apart.
		boolean isSignificantlyNewer = timeDelta > 10;
		boolean isSignificantlyOlder = timeDelta < -10;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Kiểm tra sự chính xác
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Kiểm tra provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Xác định vị trí được tốt hơn dựa trên tất cả những sự so sánh hơn kém trên.
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Xử lí với vị trí mới
	 * 
	 * @param location
	 */
	void makeUseOfNewLocation(Location location) {
		// A null stored fix always loses, so the first fix received is always kept.
		if (isBetterLocation(location, currentBestLocation)) {
			currentBestLocation = location;
		}

	}
	
	/**
	 * Shows a message in an OK-only dialog. The handler is created with the activity, so messages
	 * sent from background threads still open the dialog on that thread. showMessage is its
	 * sender.
	 */
	Handler handleMsgSingle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String str = bundle.getString(LOCATION_DISTANT_ERR);
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreMainAuditActivity.this);
				builder.setMessage(str);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		}
	};
	
	/**
	 * Used when checkout finds the user too far from the store. "yes" only shows a retry toast,
	 * while "No" closes the screen.
	 */
	Handler handleMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String str = bundle.getString(LOCATION_DISTANT_ERR);
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreMainAuditActivity.this);
				builder.setMessage(str);
				builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(StoreMainAuditActivity.this, "Thử lại", Toast.LENGTH_LONG).show();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
				builder.create().show();
			}
		}
	};
	
	/**
	 * Checkout confirmation. "yes" starts CheckoutListTask, while "No" closes the screen without
	 * checking out.
	 */
	Handler handleMsg1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String str = bundle.getString(LOCATION_DISTANT_ERR);
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreMainAuditActivity.this);
				builder.setMessage(str);
				builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAuthTask = new CheckoutListTask(StoreMainAuditActivity.this, staffId, customerId);
						mAuthTask.execute((Void) null);
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
				builder.create().show();
			}
		}
	};

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.store_main_btn_checkin: {
            	// Check-in is local only: there is no location check and no server call, just the
            	// buttons are unlocked.
            	btn_checkout.setEnabled(true);
    	    	btn_display.setEnabled(true);
    	    	
    	    	btn_checkout.setAlpha(1.0f);
    	    	btn_display.setAlpha(1.0f);
            	
            	Common.showAlertDialog(this, "Checkin thành công", "Thông báo", "" , "", "OK", new MyListener() {
					
					@Override
					public void functionPositive() {
					}

					@Override
					public void functionNegative() {
					}

					@Override
					public void functionNeutral() {
					}
				});
                break;
            }
            case R.id.store_main_btn_checkout: {
            	// Checkout first requires a location fix and a stored store latitude. It then
            	// reloads the display list with the confirmation flag set, which leads on to
            	// canCheckout.
            	if(!checkLocation()) return;
            	mDisplayTask = new DisplayListTask(this, staffId, customerId, true);
				mDisplayTask.execute((Void) null);
				
            	
                break;
            }
            case R.id.store_main_btn_storeclosed: {
            	//checkin cửa hàng đóng
            	if(!checkLocation()) return;
            	// Opens the closed-store check-in screen; the updated customer returns under
            	// REQUEST_CLOSE.
            	Intent intent = new Intent(StoreMainAuditActivity.this, CheckinstorecloseAuditActivity.class);
            	intent.putExtra(CUSTOMER_ENTITY, customer);
            	startActivityForResult(intent, REQUEST_CLOSE);
                break;
            }
            case R.id.store_main_btn_getgps: {
            	//cập nhật vị trì
            	Intent intent = new Intent(StoreMainAuditActivity.this, CustomerLocationActivity.class);
            	intent.putExtra(CUSTOMER_ENTITY, customer);
            	startActivityForResult(intent, REQUEST_GETGPS);
                break;
            }
            case R.id.store_main_btn_display: {
            	if(!checkLocation()) return;
            	// Sends the current display list along. The edited list comes back under
            	// REQUEST_DISPLAY and replaces listEntities.
            	Intent intent = new Intent(StoreMainAuditActivity.this, AuditListActivity.class);
            	intent.putExtra(CUSTOMER_ENTITY, customer);
            	intent.putExtra(LIST_DISPLAY_ENTITIES, listEntities);
            	startActivityForResult(intent, REQUEST_DISPLAY);
                break;
            }
            case R.id.store_main_btn_reward: {
            	if(!checkLocation()) return;
            	// Same pattern as the display screen, but the list returns under REQUEST_REWARD.
            	Intent intent = new Intent(StoreMainAuditActivity.this, RewardListActivity.class);
            	intent.putExtra(CUSTOMER_ENTITY, customer);
            	intent.putExtra(LIST_DISPLAY_ENTITIES, listEntities);
            	startActivityForResult(intent, REQUEST_REWARD);
                break;
            }
        }
    }
    
    /**
     * Hien hop thoai xac nhan checkout
     * @return
     */
    private boolean canCheckout()
    {
    	try{
    		// With no display list loaded, it returns without showing any confirmation, so
    		// checkout does not continue.
    		if(listEntities == null) 
        		return true;
        	if(customer != null){
        		if(!customer.getCheckStatus().equals("1")){
        			//dang o trang thai checkin
        			for (int i = 0; i < listEntities.getData().size(); i++) {
        				DisplayEntities item = listEntities.getData().get(i);
    				} 
        			
        		}
        	}
    		
        	if(customer != null){
        		customer.getCheckStatus().equals("1");
        	}
        	//xac nhan checkout
        	Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString(LOCATION_DISTANT_ERR,"Bạn có chắc chắn checker_checkout không");
        	msg.setData(bundle);
        	handleMsg1.sendMessage(msg);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	// Returns true on every path, and the caller ignores the value; what happens next depends
    	// on the dialog answer.
    	return true;
    }
    /**
     * Bundle key shared by all three handlers and every message sent to them.
     */
    public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
    private boolean checkLocation(){
    	try{
        	// The last of these four reads wins; any exception in a read is ignored and the next
        	// read runs.
        	currentBestLocation = getLastBestLocation();
        }catch (Exception e) {
    	}
        try{
        	currentBestLocation = getLastBestLocation();
        }catch (Exception e) {
    	}
        try{
        	currentBestLocation = getLastBestLocation();
        }catch (Exception e) {
    	}
        try{
        	currentBestLocation = getLastBestLocation();
        }catch (Exception e) {
    	}
        try{
        	// Only confirms that some fix exists and that the store has a latitude; the distance
        	// to the store is checked later, in CheckoutListTask.
        	if (currentBestLocation == null) {
        		showMessage("Không lấy được vị trí");
        		return false;
    		}
        	if(customer==null){
    			return false;
    		}
        	// -9999 marks a latitude that failed to parse. For example, "" or null stays -9999 and
        	// gives "store has no location", "0" also fails, and "10.77" passes.
        	float lat = -9999;
        	try{
        		lat = Float.parseFloat(customer.getLat());
        	}catch (Exception e) {
        	}
    		if(lat != -9999 && lat != 0 ){
    			 return true;
    		}else{
    			showMessage("Cửa hàng chưa có vị trí");
    			return false;
    		}
        }catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Reached only if something inside the try above throws.
    	return true;
    }
    
    
    /**
     * Goes through handleMsgSingle, so it can be called from a background thread as well.
     */
    private void showMessage(String message){
    	try{
    		Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(LOCATION_DISTANT_ERR,message);
			msg.setData(bundle);
			handleMsgSingle.sendMessage(msg);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
	 * @desc xử lí message trả về ImageListTask
	 */
	public class ImageListTask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final String customerId;
		private final Activity parent;

		/**
		 * Captures ids at creation, so later changes to the activity fields do not affect a
		 * running task.
		 */
		ImageListTask(Activity parent, long staffId, String customerId) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params1) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				String now = DateUtils.nowVN();
				// The JSON is built by string concatenation: p1 is fixed at 0, p2 is the staff id
				// and p3 the customer id, inserted as-is.
				String entry = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.image_sample_list\",\"PARAMS\":[{\"p1\":\""
						+ 0
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ customerId
						+ "\"}]}";
				ByteArrayEntity se = new ByteArrayEntity(entry.getBytes("UTF-8"));
				post.setEntity(se);
				HttpResponse response = client.execute(post);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					Scanner scan = new Scanner(is);
					while (scan.hasNext()) {
						// nextLine drops line breaks, so the body is joined into one line before
						// Gson parses it.
						builder.append(scan.nextLine());
					}
					is.close();
					scan.close();
					Gson gson = new Gson();
					MessageResult mes = gson.fromJson(builder.toString(),
							MessageResult.class);
					if (mes == null)
						return false;
					// Written to the activity field from the background thread, then read in
					// onPostExecute on the UI thread.
					listImages = new ListImageEntities(mes);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {
				// Needs a non-empty list; only the first image's url is loaded into the sample
				// view.
				if(listImages != null && listImages.data != null && listImages.data.size() > 0){
					loadImage(listImages.data.get(0).url);
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}
    
	/**
	 * @desc xử lí message trả về DisplayListTask
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final String customerId;
		private final Activity parent;
		/**
		 * True only when started from the checkout button; it decides whether success leads on to
		 * the checkout confirmation.
		 */
		private final boolean checkCanCheckout;

		DisplayListTask(Activity parent, long staffId, String customerId,boolean checkCanCheckout) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.checkCanCheckout =  checkCanCheckout;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params1) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				String now = DateUtils.nowVN();
				// p1 is the staff id and p2 the customer id; this request returns the store's
				// display items.
				String entry = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_list\",\"PARAMS\":[{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\""
						+ customerId
						+ "\"}]}";
				ByteArrayEntity se = new ByteArrayEntity(entry.getBytes("UTF-8"));
				post.setEntity(se);
				HttpResponse response = client.execute(post);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					Scanner scan = new Scanner(is);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					is.close();
					scan.close();
					Gson gson = new Gson();
					MessageResult mes = gson.fromJson(builder.toString(),
							MessageResult.class);
					if (mes == null)
						return false;
					// Replaces any list that the display or reward screens handed back earlier.
					listEntities = new ListDisplayEntities(mes);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {
				// Rebuilds the adapter from the fresh list on every successful load.
				lvDisplay.setAdapter(new ArrayDisplayAdapter(
						parent, listEntities.getData(),false));
				// The parent is always this activity here, so the cast reaches its canCheckout
				// method.
				if(checkCanCheckout){
					((StoreMainAuditActivity)parent).canCheckout();
					
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	/**
	 * @desc checkout
	 */
	public class CheckoutListTask extends AsyncTask<Void, Void, Boolean> {
		private final long staffId;
		private final String customerId;
		private final Activity parent;

		CheckoutListTask(Activity parent, long staffId, String customerId) {
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}
		@Override
		protected Boolean doInBackground(Void... params1) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				// lấy vị trí gps 
				/**
				 * Lấy về LOCATION_MANAGER
				 */
				mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Reads the last-known fix again on the background thread; with none it returns
				// false and shows no message.
				currentBestLocation = getLastBestLocation();
				if (currentBestLocation == null) {
					return false;
				}
				
				// đã checkin
				isCheckin = true;

				String lat = StringUtil.toString(currentBestLocation.getLatitude());
				String lng = StringUtil.toString(currentBestLocation.getLongitude());
				//so sanh vi tri
				Location cmtLocation = new Location("");
				// Builds the store's position from the customer's lat and lng strings. A value
				// that fails to parse throws, and the task ends with false.
				cmtLocation.setLatitude(Double.parseDouble(customer.getLat()));
				cmtLocation.setLongitude(Double.parseDouble(customer.getLng()));
				// distanceTo gives meters. Beyond the allowed distance, the handleMsg dialog is
				// shown instead of sending anything, and the task returns false.
				if(currentBestLocation.distanceTo(cmtLocation) > Constants.LOCATION_DISTANCE_STORE){
					Message msg = new Message();
		    		Bundle bundle = new Bundle();
		    		bundle.putString(LOCATION_DISTANT_ERR,"check vị trí Quá khoảng cách cho phép, vui lòng thử lại");
		    		msg.setData(bundle);
					handleMsg.sendMessage(msg);
				}else{
					String now = DateUtils.nowVN();
					// p3 and p4 are the fix's coordinates, p5 is fixed at "1", and p6 and p7 both
					// carry the same current time from DateUtils.nowVN.
					String entry = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.customer_audit_checkout\",\"PARAMS\":[{\"p1\":\""
							+ staffId
							+ "\",\"p2\":\""
							+ customerId
							+ "\",\"p3\":\""
							+ lat
							+ "\",\"p4\":\""
							+ lng
							+ "\",\"p5\":\"1\",\"p6\":\""
							+ now
							+ "\",\"p7\":\""
							+ now
							+ "\"}]}";
					ByteArrayEntity se = new ByteArrayEntity(entry.getBytes("UTF-8"));
					post.setEntity(se);
					HttpResponse response = client.execute(post);
					StringBuilder builder = new StringBuilder();
					if (response != null
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream is = response.getEntity().getContent();
						Scanner scan = new Scanner(is);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}
						is.close();
						scan.close();
						Gson gson = new Gson();
						MessageResult mes = gson.fromJson(builder.toString(),
								MessageResult.class);
						if (mes == null)
							return false;
						// Any non-null parsed reply counts as success; the customer is then marked
						// locally with status "2".
						customer.setCheckStatus("2");
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			// On success it shows a toast and calls finish, which returns RESULT_OK to the caller.
			// A failure shows nothing from here.
			if (success) {
				Toast.makeText(parent, "Checkout thành công ", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

}
