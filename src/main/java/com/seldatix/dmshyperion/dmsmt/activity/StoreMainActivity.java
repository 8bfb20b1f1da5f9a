/*
 * Drives one store visit on a single screen. It reads the customer's details from the launching
 * intent, shows them, and starts AsyncTask subclasses that each POST a hand-built JSON message to
 * ServerPath.API_URL; the message names a server procedure in MESSAGE and passes positional p1..pN
 * values. Workers write their parsed results into activity fields (function flags, image counts,
 * note lists, location), and the matching onPostExecute applies them to views or starts the next
 * step. Check-in and checkout run tap, getApiValidCheck, ValidVisit, checkin or checkout,
 * LogPositionTask, then CheckinCheckoutTask. Saving notes runs DeleteNote, one outside UpdateNote,
 * one UpdateNote per ticked work note, then ViewNote, and dialogs raised from any thread go
 * through the Handler fields.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayDisplayAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.ListNoteWorkAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListNoteWorkEntities;
import com.seldatix.dmshyperion.dmsmt.entities.NoteEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.items.ChangeGiftItem;
import com.seldatix.dmshyperion.dmsmt.items.GiftItem;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;
import com.seldatix.dmshyperion.dmsmt.utils.image.LoadImageTask;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Implements View.OnClickListener so every tile registered in init reaches onClick, and
 * LoadImageTask.Listener so a downloaded sample image comes back through onImageLoaded or onError.
 */
public class StoreMainActivity extends
		BaseActivity implements View.OnClickListener, LoadImageTask.Listener {
	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult. The display,
	 * order and location screens are all launched with REQUEST_GETGPS, so each of their OK results
	 * goes through the location branch there.
	 */
	public static final int REQUEST_GETGPS = 1;
	public static final int REQUEST_DISPLAY = 2;
	public static final int REQUEST_REWARD = 3;
	public static final int REQUEST_CHECKOUT = 4;
	public static final int REQUEST_CLOSE = 5;
	public static final String SHOP_ENTITY = "shop_entity";
	public static final String CUSTOMER_ENTITY = "customer_entity";
	/**
	 * Bundle key under which every Handler message carries its dialog text, including the plain
	 * notices sent by showMessage, not only distance errors.
	 */
	public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
	public static final String LIST_DISPLAY_ENTITIES = "list_display_entities";
	/* Api Validate */
	private int statusValid = 0;
	/**
	 * Server text from the ERRMSG column, shown in the alert when validation returns any status
	 * other than 1.
	 */
	private String errorMessenger = "";
	private ValidVisit mValidVisit;
	/**
	 * Raw string extras from the launching intent, kept as strings and forwarded unchanged to the
	 * display, stock and order screens. customerIdData must parse as a long, because init,
	 * checkinCheckoutTime, countCustomerImage and customerFunctionStatus all call Long.parseLong
	 * on it.
	 */
	private String customerIdData;
	private String shortCodeData;
	private String customerNameData;
	private String addressData;
	/**
	 * Start as the intent's coordinates and are replaced after the location screen returns a
	 * usable position; checkin and checkout measure distance from these, and ValidVisit sends them
	 * as p6 and p7.
	 */
	private String customerLatData;
	private String customerLngData;
	private String channelTypeCodeData;
	private String noInlineData;
	private String noOutlineData;
	private String noOrderData;
	/**
	 * Minimum image counts that checkout compares against the counted images, parsed with
	 * Integer.parseInt on every checkout; a missing or non-numeric value throws inside checkout's
	 * try, which prints the trace and shows nothing.
	 */
	private String minNoInlineData;
	private String minNoOutlineData;
	private String minNoOrderData;
	/**
	 * Allowed distance in metres for check-in and checkout; the limit actually applied is this
	 * value plus the accuracy of the current fix, as traced at checkin.
	 */
	private String distanceOrderData;
	/**
	 * Passed through untouched as the p5, p6 or p8 value of the location-update, visit and
	 * validation messages, always escaped with jsonString.
	 */
	private String isOrData;
	Button btnCancle;
	Spinner spNote;
	DMSTableView tbNote;
	LinearLayout layoutParent;
	private ListView lvDisplay;
	/* Variable Check status */
	private String countCustomerInlineImage = "0";
	private String countCustomerOutlineImage = "0";
	private String countCustomerOrderImage = "0";
	/* Customer */
	private CustomerEntities customer;
	/**
	 * Parsed once in init from customerIdData and passed to the validation and
	 * checkout-confirmation tasks.
	 */
	private long customerId;
	/* Gift */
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
	private ArrayList<ChangeGiftItem> listChangeGiftHistory = new ArrayList<>();
	private GlobalInfo globalInfo = null;
	/* Header */
	private LinearLayout llCheckin = null;
	private LinearLayout llDisplay = null;
	private LinearLayout llReward = null;
	private LinearLayout llOrder = null;
	private LinearLayout llCheckout = null;
	private LinearLayout llGetGPS = null;
	private Button btn_storeclosed = null;
	private LinearLayout llNote = null;
	private TextView tvCustomer = null;
	private TextView tvAddress = null;
	private TextView tvStoreGroup = null;
	private TextView tvDate = null;
	private TextView tvNoteOutside = null;
	private TextView tvNoteWork = null;
	private TextView header = null;
	private ImageViewTouch ivSample;
	private TextView tvSample;
	/**
	 * Login values from GlobalInfo, read while the activity object is constructed, before onCreate
	 * runs; a non-numeric shop or staff id makes Long.parseLong throw and construction fails.
	 */
	private long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
	private long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));;
	/**
	 * Sent as p9 of the validation request; the local distance checks in checkin and checkout use
	 * distanceOrderData instead.
	 */
	private long distance = GlobalInfo.getDistanceAfterLogin(GlobalInfo.getContext());
	/* Data */
	private String checkinTimeCheck = "";
	/**
	 * Filled by CheckinCheckoutTimeTask with the last row's CHECKIN_TIME and CHECKOUT_TIME values.
	 */
	private String checkoutTimeCheck = "";
	/**
	 * Per-function flags from customer_function_status, all "0" until the first reply.
	 * enableDisableFunctionStatus enables a tile on "1", dims and disables it on "0", and leaves
	 * it as it is for any other value.
	 */
	private String statusCheckin = "0";
	private String statusDisplay = "0";
	private String statusStock = "0";
	private String statusSaleOrder = "0";
	private String statusCheckout = "0";
	private String statusLocation = "0";
	private String statusNote = "0";
	/**
	 * Static, so it is shared by every instance of this screen and outlives it; CheckoutListTask
	 * sets it to true as soon as it has a location fix.
	 */
	public static boolean isCheckin = false;
	/**
	 * Static flag that tells ValidVisit and enableTappedVisitButton which of the two visit actions
	 * is running; onClick sets it before each validation, so the value always belongs to the last
	 * visit tap.
	 */
	private static boolean isCheckout = false;
	/**
	 * 8 for check-in and 0 for checkout. It is set just before LogPositionTask starts, and that
	 * task reads it only when it finishes, so the value at that moment decides which visit code
	 * CheckinCheckoutTask sends.
	 */
	private int objectTypeData = 0;
	/**
	 * Names of the work notes ticked when the popup was saved; UpdateNote sends one request per
	 * entry after the outside note is stored.
	 */
	ArrayList<String> mArrNotWork = new ArrayList<>();
	/**
	 * Outside note choices from ListNoteOutSide, null until that request succeeds. The popup
	 * spinner is built from this array, so UpdateNote can index it with the spinner's selected
	 * position.
	 */
	String[] mArrNote;
	/**
	 * Today's work notes as returned by ViewNote, rebuilt on every reply that has rows.
	 */
	ArrayList<String> mArrViewNoteWork = new ArrayList<>();
	private String note = "";
	private String note_type = "";
	private String noteOutside = "";
	/**
	 * Static list of work-note choices from ListNoteWork; the isChoose flag on each entry is what
	 * the popup's save button collects, and ViewNote clears all of them after a refresh.
	 */
	public static ListNoteWorkEntities listNoteWorkEntities;
	/**
	 * Spinner position preselected each time the note popup opens.
	 */
	int indexNote = 0;
	/**
	 * Best known fix, reassigned both on the UI thread and inside the doInBackground of
	 * CheckinCheckoutTimeTask, CheckinCheckoutTask and CheckoutListTask through
	 * getLastBestLocation.
	 */
	private Location currentBestLocation = null;
	/**
	 * Each update passes through makeUseOfNewLocation, which keeps it only when isBetterLocation
	 * prefers it over the stored fix.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			makeUseOfNewLocation(location);
			if (currentBestLocation == null) {
				currentBestLocation = location;
			}
			if (isCheckin) {
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Obtained in init; the background tasks fetch it again before calling getLastBestLocation.
	 */
	public LocationManager mLocationManager;
	/**
	 * Display data returned by the display or stock screens or loaded by DisplayListTask;
	 * canCheckout skips its confirmation while this is null.
	 */
	ListDisplayEntities listEntities;
	/**
	 * Sample images loaded by ImageListTask; only the first entry's url is displayed.
	 */
	ListImageEntities listImages;
	private DisplayListTask mDisplayTask = null;
	private ImageListTask mImageListTask = null;
	/**
	 * Handlers created at field initialisation bind to the looper of the thread that builds the
	 * activity, the main thread. showMessage and background tasks can therefore post here and have
	 * the dialog shown on the UI thread. This one shows a single OK button that only closes the
	 * dialog. A message that arrives after the screen was left (a late server reply) shows nothing.
	 */
	Handler handleMsgSingle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null && !isFinishing()) {
				String lblStr = bundle.getString(LOCATION_DISTANT_ERR);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						StoreMainActivity.this);
				builder.setMessage(lblStr);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};
	/**
	 * Two-button dialog posted by CheckoutListTask when the position is too far: the first button
	 * only shows a toast and leaves the screen open, the second closes the screen through finish,
	 * which reports RESULT_OK.
	 */
	Handler handleMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String lblStr = bundle.getString(LOCATION_DISTANT_ERR);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						StoreMainActivity.this);
				builder.setMessage(lblStr);
				builder.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(StoreMainActivity.this,
										"Thử lại", Toast.LENGTH_LONG).show();
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};
	/**
	 * Checkout confirmation posted by canCheckout: the first button starts CheckoutListTask, which
	 * does its own distance check before sending the visit, and the second closes the screen
	 * without checking out.
	 */
	Handler handleMsg1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String lblStr = bundle.getString(LOCATION_DISTANT_ERR);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						StoreMainActivity.this);
				builder.setMessage(lblStr);
				builder.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mAuthTask = new CheckoutListTask(
										StoreMainActivity.this, staffId,
										customerId);
								mAuthTask.execute((Void) null);
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};

	/**
	 * Holds the CheckoutListTask started from the confirmation dialog; the onPostExecute and
	 * onCancelled of several other tasks also set it to null.
	 */
	private CheckoutListTask mAuthTask = null;
	private CheckinCheckoutTask mCheckinCheckoutTask = null;

	/**
	 * Both note lists are requested first, so they are loading while init reads the intent and
	 * starts the status, visit-time, image-count and note-view requests. Everything after
	 * setContentView relies on the views of mt_store_main.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.mt_store_main);
		// getSupportActionBar returns null when the theme has no action bar, so this line needs a
		// theme that provides one.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getApiListNoteWork();
		getApiListNoteOutside();
		init();
	}

	/**
	 * Refreshes the image counts whenever the screen comes back, for example after a child screen
	 * closes, so checkout compares against current numbers. On the first start init has already
	 * requested a count, so two count requests run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		countCustomerImage();
	}

	/**
	 * Maps the flags from CustomerFunctionStatusTask onto six tiles; for example statusDisplay "0"
	 * gives a disabled llDisplay at 0.4 alpha and "1" an enabled one at full alpha. llGetGPS and
	 * the closed-store button are not driven by any flag.
	 */
	private void enableDisableFunctionStatus() {

		if (statusCheckin.equals("0")) {
			llCheckin.setEnabled(false);
			llCheckin.setAlpha(0.4f);
		} else if (statusCheckin.equals("1")) {
			llCheckin.setEnabled(true);
			llCheckin.setAlpha(1f);
		}

		if (statusDisplay.equals("0")) {
			llDisplay.setEnabled(false);
			llDisplay.setAlpha(0.4f);
		} else if (statusDisplay.equals("1")) {
			llDisplay.setEnabled(true);
			llDisplay.setAlpha(1f);
		}

		if (statusStock.equals("0")) {
			llReward.setEnabled(false);
			llReward.setAlpha(0.4f);
		} else if (statusStock.equals("1")) {
			llReward.setEnabled(true);
			llReward.setAlpha(1f);
		}

		if (statusSaleOrder.equals("0")) {
			llOrder.setEnabled(false);
			llOrder.setAlpha(0.4f);
		} else if (statusSaleOrder.equals("1")) {
			llOrder.setEnabled(true);
			llOrder.setAlpha(1f);
		}

		if (statusCheckout.equals("0")) {
			llCheckout.setEnabled(false);
			llCheckout.setAlpha(0.4f);
		} else if (statusCheckout.equals("1")) {
			llCheckout.setEnabled(true);
			llCheckout.setAlpha(1f);
		}

		if (statusNote.equals("0")) {
			llNote.setEnabled(false);
			llNote.setAlpha(0.4f);
		} else if (statusNote.equals("1")) {
			llNote.setEnabled(true);
			llNote.setAlpha(1f);
		}

	}

	/**
	 * The view lookups come first because later steps and the click handlers use these fields. Any
	 * exception, such as a missing CUSTOMER_ID failing Long.parseLong, is caught and printed, and
	 * every step after it is skipped, so the header texts and the status, time, count and note
	 * requests may never start.
	 */
	private void init() {
		try {
			llCheckin = (LinearLayout) this.findViewById(R.id.llCheckin);
			llCheckin.setOnClickListener(this);
			llDisplay = (LinearLayout) this.findViewById(R.id.llDisplay);
			llDisplay.setOnClickListener(this);
			llNote = (LinearLayout) this.findViewById(R.id.llNote);
			llNote.setOnClickListener(this);
			llReward = (LinearLayout) this.findViewById(R.id.llReward);
			llReward.setOnClickListener(this);
			llOrder = (LinearLayout) this.findViewById(R.id.llOrder);
			llOrder.setOnClickListener(this);
			llCheckout = (LinearLayout) this.findViewById(R.id.llCheckout);
			llCheckout.setOnClickListener(this);
			llGetGPS = (LinearLayout) this.findViewById(R.id.llGetGPS);
			llGetGPS.setOnClickListener(this);
			btn_storeclosed = (Button) this
					.findViewById(R.id.store_main_btn_storeclosed);
			btn_storeclosed.setOnClickListener(this);
			this.lvDisplay = (ListView) this.findViewById(R.id.lvDisplay1);
			tvCustomer = (TextView) this.findViewById(R.id.tvCustomer);
			tvAddress = (TextView) this.findViewById(R.id.tvAddress);
			tvStoreGroup = (TextView) this.findViewById(R.id.tvStoreGroup);
			tvDate = (TextView) this.findViewById(R.id.tvDate);
			tvNoteOutside = (TextView) this.findViewById(R.id.tvNoteOutside);
			tvNoteWork = (TextView) this.findViewById(R.id.tvNoteWork);
			// Asked for on every start unless READ_EXTERNAL_STORAGE is already granted.
			requestStoragePermission();
			mLocationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			layoutParent = (LinearLayout) findViewById(R.id.llAllLayout);
			// All values arrive as string extras; an absent key yields null.
			Intent intent = getIntent();
			customerIdData = intent.getStringExtra("CUSTOMER_ID");
			shortCodeData = intent.getStringExtra("SHORT_CODE");
			customerNameData = intent.getStringExtra("CUSTOMER_NAME");
			addressData = intent.getStringExtra("ADDRESS");
			customerLatData = intent.getStringExtra("LAT");
			customerLngData = intent.getStringExtra("LNG");
			channelTypeCodeData = intent.getStringExtra("CHANNEL_TYPE_CODE");
			noInlineData = intent.getStringExtra("NO_INLINE");
			noOutlineData = intent.getStringExtra("NO_OUTLINE");
			noOrderData = intent.getStringExtra("NO_ORDER");
			minNoInlineData = intent.getStringExtra("MIN_NO_INLINE");
			minNoOutlineData = intent.getStringExtra("MIN_NO_OUTLINE");
			minNoOrderData = intent.getStringExtra("MIN_NO_ORDER");
			distanceOrderData = intent.getStringExtra("DISTANCE_ORDER");
			isOrData = intent.getStringExtra("IS_OR");

			// String concatenation turns a null extra into the text "null" in the header.
			tvCustomer.setText(shortCodeData + " - " + customerNameData);
			tvAddress.setText(addressData);
			tvStoreGroup.setText(channelTypeCodeData);

			// Today's date in the device's default locale as day, month and year separated by
			// slashes.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.getDefault());
			final String currentDateandTime = sdf.format(new Date());
			tvDate.setText(currentDateandTime);

			// Parsed once here and reused by the tasks; CUSTOMER_ID must be a plain decimal long.
			customerId = Long.parseLong(customerIdData);
			// Initial customer object handed to the location and closed-store screens;
			// onActivityResult replaces it with the one they return.
			customer = new CustomerEntities(Long.parseLong(customerIdData),
					shortCodeData, customerNameData, addressData, "",
					BigDecimal.ZERO, "", customerLatData, customerLngData,
					Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo
							.getContext())));

			header = (TextView) findViewById(R.id.store_main_header);
			// true marks the first load, so ViewNote shows the notes without the success alert it
			// shows after a save.
			getApiViewNote(true);
			customerFunctionStatus();
			checkinCheckoutTime();
			countCustomerImage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the note popup only once both note lists have loaded; before that a message asks the
	 * user to try again and nothing else happens.
	 */
	private void showDialogFilter() {
		if (mArrNote == null || listNoteWorkEntities == null
				|| listNoteWorkEntities.getData() == null) {
			showMessage("Đang tải ghi chú, vui lòng thử lại");
			return;
		}

		// inflate the layout of the popup window
		View popupView = getLayoutInflater().inflate(
				R.layout.dialog_choose_note_mt, null);
		popupView.setBackgroundResource(R.drawable.boder_dialog_note);
		// create the popup window
		Display display = getWindowManager().getDefaultDisplay();
		// The popup takes the screen size minus 100 pixels each way, for example 980 by 1820 on a
		// 1080 by 1920 display.
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		final PopupWindow popupWindow = new PopupWindow(popupView, width - 100,
				height - 100, true);
		LinearLayout llFilter = (LinearLayout) popupView
				.findViewById(R.id.popupFilter);

		// spNote must point at this popup's spinner before the adapter is set; UpdateNote later
		// reads its selection to pick the outside note.
		initPopup(popupView);
		SpinnerAdapter adapterVisitQC = new SpinnerAdapter(this,
				R.layout.simple_spinner_item, mArrNote);
		spNote.setAdapter(adapterVisitQC);
		// The adapter lists the choices in mArrNote order, which keeps spinner positions and array
		// indexes aligned.
		spNote.setSelection(indexNote);

		ListView lv = (ListView) popupView.findViewById(R.id.lvListNoteWork);

		View viewHeader = getLayoutInflater().inflate(
				R.layout.list_note_row_header, null);
		// Adds the column header only to a list that has none yet.
		if (lv.getHeaderViewsCount() == 0) {
			lv.addHeaderView(viewHeader);
		}
		// The adapter receives the shared note list itself; the save button reads each entry's
		// isChoose flag from that same list.
		lv.setAdapter(new ListNoteWorkAdapter(GlobalInfo.getContext(),
				listNoteWorkEntities.getData()));
		// Treats the layout height as one row's height and scales it by the number of notes, e.g.
		// 60 px and 5 notes give 300 px, so all rows are laid out at once.
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = params.height * listNoteWorkEntities.getData().size();
		lv.setLayoutParams(params);
		Button btnSave = (Button) popupView.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each name is added and removed again when its entry is not ticked, leaving the
				// ticked names. With duplicate names, remove drops the first equal string, so the
				// number of copies still equals the number of ticked entries.
				mArrNotWork = new ArrayList<String>();
				for (int i = 0; i < listNoteWorkEntities.getData().size(); i++) {
					mArrNotWork.add(((NoteEntities) listNoteWorkEntities.getData().get(i))
							.getNote_name());
					if (!((NoteEntities) listNoteWorkEntities.getData().get(i)).isChoose()) {
						mArrNotWork.remove(((NoteEntities) listNoteWorkEntities.getData()
								.get(i)).getNote_name());
					}

				}
				// Starts the save chain: DeleteNote sends customer_note_del for today, then
				// UpdateNote stores the outside choice and each ticked work note, then ViewNote
				// reloads.
				getApiDelete();
				popupWindow.dismiss();
			}
		});

		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// show the popup window

		popupWindow.showAtLocation(layoutParent, Gravity.CENTER, 0, 0);
		// Set after showing; the constructor's last argument already made the popup focusable.
		popupWindow.setFocusable(true);
	}

	private void initPopup(View popView) {
		spNote = (Spinner) popView.findViewById(R.id.spNote);
	}

	public void loadImage(String url) {
		try {
			// LoadImageTask reports back through onImageLoaded or onError; a failure to start it
			// is only printed.
			new LoadImageTask(this).execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		try {
			// Replaces the placeholder text with the loaded image.
			ivSample.setImageBitmap(bitmap);
			ivSample.setVisibility(View.VISIBLE);
			tvSample.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError() {
		try {
			// Shows the placeholder text instead of the image when loading fails.
			ivSample.setVisibility(View.GONE);
			tvSample.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Every call to finish, including the dialog buttons and a successful checkout, returns
		// RESULT_OK with the launching intent as data.
		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	private static final int STORAGE_PERMISSION_CODE = 123;

	/**
	 * Returns at once when READ_EXTERNAL_STORAGE is already granted; otherwise the permission is
	 * requested under STORAGE_PERMISSION_CODE whether or not a rationale would be due, since the
	 * rationale branch is empty.
	 */
	private void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			return;

		if (ActivityCompat
				.shouldShowRequestPermissionRationale(
						this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {

		}
		ActivityCompat
				.requestPermissions(
						this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						STORAGE_PERMISSION_CODE);
	}

	/**
	 * Each branch reads the child's returned data; a null data intent makes the cast line throw,
	 * the catch prints it, and customerFunctionStatus is skipped for that result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_GETGPS && resultCode == RESULT_OK) {
				this.customer = (CustomerEntities) data
						.getSerializableExtra(CUSTOMER_ENTITY);
				// A returned position counts as usable when lat is present and not "0" and lng is
				// not "-1"; only then are the copies used by checkin, checkout and ValidVisit
				// replaced.
				if (this.customer.getLat() != null
						&& !"0".equals(this.customer.getLat())
						&& !"-1".equals(this.customer.getLng())) {
					showMessage("Cập nhật vị trí thành công");
					customerLatData = this.customer.getLat();
					customerLngData = this.customer.getLng();
				} else {
					showMessage("Cập nhật vị trí không thành công");
				}
			}
			// The closed-store screen returns an updated customer, kept for the next location or
			// closed-store launch.
			if (requestCode == REQUEST_CLOSE && resultCode == RESULT_OK) {
				this.customer = (CustomerEntities) data
						.getSerializableExtra(CUSTOMER_ENTITY);

			}
			// Cancelled results are read too, so a back press from these screens also replaces
			// listEntities.
			if (requestCode == REQUEST_DISPLAY
					&& (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
				listEntities = (ListDisplayEntities) data
						.getSerializableExtra(LIST_DISPLAY_ENTITIES);
			}
			if (requestCode == REQUEST_REWARD
					&& (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
				listEntities = (ListDisplayEntities) data
						.getSerializableExtra(LIST_DISPLAY_ENTITIES);
			}
			// Refreshes the tile flags after any handled result, so the tiles follow the server
			// state once the child screen has closed.
			customerFunctionStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the newer of the two last-known fixes without waiting for a new one. For example GPS
	 * at 1000 ms and network at 900 ms picks GPS; equal times, or no GPS fix, pick network; with
	 * neither fix both times are 0 and null comes back.
	 */
	private Location getLastBestLocation() {

		// Khai báo cần check 2 loại quyền:
		int locationFinePermissionCheck = ContextCompat.checkSelfPermission(
				StoreMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
		int locationCoursePermissionCheck = ContextCompat.checkSelfPermission(
				StoreMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

		// Either permission is enough; with neither a toast appears and null is returned, which
		// callers treat as having no fix.
		if (!(locationFinePermissionCheck == PackageManager.PERMISSION_GRANTED)
				&& !(locationCoursePermissionCheck == PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(
					getApplicationContext(),
					R.string.ERROR_PERMISSION_GRANTED_LOCATION,
					Toast.LENGTH_SHORT).show();
			return null;
		}

		Location gpslocation = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// A missing fix counts as time 0, so any real fix from the other provider is newer.
		long timegps = gpslocation != null ? gpslocation.getTime() : 0;
		long timeNetwork = networkLocation != null ? networkLocation.getTime()
				: 0;

		// take the more recent of the two fixes
		if (0 < timegps - timeNetwork) {
			return gpslocation;
		} else {
			return networkLocation;
		}
	}

	/**
	 * Null-aware equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Decides whether a new fix should replace the stored one. Fix times are in milliseconds, so a
	 * fix more than 10 ms newer always wins and one more than 10 ms older always loses; within
	 * that window accuracy decides. For example a fix 5 ms newer with accuracy 15 m against 40 m
	 * gives a delta of -25 and wins, while one 5 ms newer at 250 m against 20 m loses even from
	 * the same provider, since 230 exceeds 200.
	 */
	protected boolean isBetterLocation(Location newLocation,
			Location curBestLocation) {
		if (curBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - curBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 10;
		boolean isSignificantlyOlder = timeDelta < -10;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - curBestLocation
				.getAccuracy());
		// Accuracy is a radius in metres where smaller is better, and the int cast drops
		// fractions, so a difference of 0.7 m counts as equal.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
				curBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			// Within the window a more accurate fix wins, a newer fix that is no less accurate
			// wins, and a newer, somewhat less accurate fix wins only from the same provider.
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
	 * Keeps the given location if it is better than the current best one.
	 *
	 * @param location
	 *            The new location.
	 */
	void makeUseOfNewLocation(Location location) {
		// Used by mLocationListener for every update it receives.
		if (isBetterLocation(location, this.currentBestLocation)) {
			this.currentBestLocation = location;
		}
	}

	/**
	 * The check-in and checkout tiles share the validation path and differ only in the static
	 * isCheckout flag; the other cases open child screens or the note popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both visit tiles are disabled inside getApiValidCheck, so further taps are ignored until
		// validation ends.
		case R.id.llCheckin:
			isCheckout = false;
			getApiValidCheck();
			break;
		case R.id.llCheckout:
			isCheckout = true;
			getApiValidCheck();
			break;
		// The display screen is launched with REQUEST_GETGPS, so its result goes through the
		// location branch of onActivityResult.
		case R.id.llDisplay:
			Intent i;
			i = new Intent(StoreMainActivity.this,
					DisplayViewListActivity.class);
			i.putExtra("CUSTOMER_ID", customerIdData);
			i.putExtra("SHORT_CODE", shortCodeData);
			i.putExtra("CUSTOMER_NAME", customerNameData);
			i.putExtra("ADDRESS", addressData);
			i.putExtra("LAT", customerLatData);
			i.putExtra("LNG", customerLngData);
			i.putExtra("NO_INLINE", noInlineData);
			i.putExtra("NO_OUTLINE", noOutlineData);
			i.putExtra("MIN_NO_INLINE", minNoInlineData);
			i.putExtra("MIN_NO_OUTLINE", minNoOutlineData);
			i.putExtra("DISTANCE_ORDER", distanceOrderData);
			startActivityForResult(i, REQUEST_GETGPS);

			break;
		// Launched with REQUEST_REWARD; its result replaces listEntities.
		case R.id.llReward:
			i = new Intent(StoreMainActivity.this,
					CheckStockListVersion2Activity.class);
			i.putExtra("CUSTOMER_ID", customerIdData);
			i.putExtra("SHORT_CODE", shortCodeData);
			i.putExtra("CUSTOMER_NAME", customerNameData);
			i.putExtra("ADDRESS", addressData);
			i.putExtra("CHANNEL_TYPE_CODE", channelTypeCodeData);
			startActivityForResult(i, REQUEST_REWARD);
			break;
		// Tries the last-known fix four times; each successful call replaces the stored fix, and a
		// call that throws keeps the previous one.
		case R.id.llGetGPS:
			try {
				this.currentBestLocation = getLastBestLocation();
			} catch (Exception ex) {
			}
			try {
				this.currentBestLocation = getLastBestLocation();
			} catch (Exception ex) {
			}
			try {
				this.currentBestLocation = getLastBestLocation();
			} catch (Exception ex) {
			}
			try {
				this.currentBestLocation = getLastBestLocation();
			} catch (Exception ex) {
			}

			try {
				// The location screen opens only when some fix exists; it receives the current
				// customer object, and its result is read back under CUSTOMER_ENTITY.
				if (this.currentBestLocation == null) {
					showMessage("Không lấy được vị trí");
					return;
				}
				i = new Intent(StoreMainActivity.this,
						CustomerLocationActivity.class);
				i.putExtra(CUSTOMER_ENTITY, this.customer);
				startActivityForResult(i, REQUEST_GETGPS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Also launched with REQUEST_GETGPS; it passes the order image counts and the distance
		// limit as extras.
		case R.id.llOrder:
			i = new Intent(StoreMainActivity.this,
					OrderListVersion2Activity.class);
			i.putExtra("CUSTOMER_ID", customerIdData);
			i.putExtra("SHORT_CODE", shortCodeData);
			i.putExtra("CUSTOMER_NAME", customerNameData);
			i.putExtra("ADDRESS", addressData);
			i.putExtra("LAT", customerLatData);
			i.putExtra("LNG", customerLngData);
			i.putExtra("NO_ORDER", noOrderData);
			i.putExtra("MIN_NO_ORDER", minNoOrderData);
			i.putExtra("DISTANCE_ORDER", distanceOrderData);
			startActivityForResult(i, REQUEST_GETGPS);
			break;

		// Opens the note popup, which stays closed until both note lists have loaded.
		case R.id.llNote:
			showDialogFilter();
			break;

		// The closed-store screen opens only after checkLocation finds a fix and a stored shop
		// position; most refusals show a message from checkLocation.
		case R.id.store_main_btn_storeclosed:
			if (!checkLocation()) {
				return;
			}
			i = new Intent(StoreMainActivity.this,
					CheckinstoreclosedActivity.class);
			i.putExtra(CUSTOMER_ENTITY, this.customer);
			startActivityForResult(i, REQUEST_CLOSE);
			break;
		}
	}

	/**
	 * Every path returns true. With no display list loaded it returns without asking; otherwise it
	 * posts the checkout confirmation to handleMsg1, whose first button starts CheckoutListTask.
	 */
	private boolean canCheckout() {
		try {
			if (this.listEntities == null)
				return true;
			if (this.customer != null && !this.customer.isClose) {
				for (int i = 0; i < this.listEntities.getData().size(); i++) {
					DisplayEntities display = (DisplayEntities) this.listEntities.getData().get(i);
				}
			}
			if (this.customer != null) {
				if (this.customer.isClose) {

				}
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(LOCATION_DISTANT_ERR,
					"Bạn có chắc chắn mt_checkout không");
			msg.setData(bundle);
			this.handleMsg1.sendMessage(msg);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Reports whether a visit action may go on: false with a message when no fix can be read or
	 * the shop has no position, false silently when customerIdData is null, and true otherwise,
	 * including when an unexpected exception is caught.
	 */
	private boolean checkLocation() {
		// Four tries; each success replaces the stored fix and a throw keeps the previous one.
		try {
			this.currentBestLocation = getLastBestLocation();
		} catch (Exception ex) {
		}
		try {
			this.currentBestLocation = getLastBestLocation();
		} catch (Exception ex) {
		}
		try {
			this.currentBestLocation = getLastBestLocation();
		} catch (Exception ex) {
		}
		try {
			this.currentBestLocation = getLastBestLocation();
		} catch (Exception ex) {
		}
		try {

			if (this.currentBestLocation == null) {
				showMessage("Không lấy được vị trí");
				return false;
			}
			if (this.customerIdData == null)
				return false;
			// -9999 marks a lat that is missing or not a number. A lat of "10.77" passes; null, ""
			// or "abc" leave -9999, and "0" gives 0; both of these show the no-position message.
			float lat = -9999;
			try {
				lat = Float.parseFloat(this.customer.getLat());
			} catch (Exception ex) {
			}
			if (lat == -9999 || lat == 0) {
				showMessage("Cửa hàng chưa có vị trí");
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return true;
	}

	/**
	 * Routes the message through handleMsgSingle, so it can be called from any thread. Each call
	 * made while the screen is open opens its own dialog, so several calls stack several dialogs.
	 */
	private void showMessage(String message) {
		try {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(LOCATION_DISTANT_ERR, message);
			msg.setData(bundle);
			this.handleMsgSingle.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Escapes a value for splicing between the quotes of the hand-built JSON: Gson quotes and
	 * escapes it, then the outer quotes are cut off. For example a"b becomes a\"b; null becomes
	 * the bare text null, which between quotes reaches the server as the string "null".
	 */
	private static String jsonString(String value) {
		if (value == null) {
			return "null";
		}
		String quoted = new Gson().toJson(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	private LogPositionTask logPositionTask;
	// Addition Location custom
	private UpdateLocationCustomerTask updateLocationCustomerTask;
	public LocationManager mLocationManagerCustom;
	private Location currentBestLocationCustom = null;

	/**
	 * Same selection as getLastBestLocation, the newer of the GPS and network fixes, but it
	 * fetches its own LocationManager and returns null without a toast when neither location
	 * permission is granted.
	 */
	private Location getLastBestLocationCustom() {

		// Khai báo cần check 2 loại quyền:
		int locationFinePermissionCheck = ContextCompat.checkSelfPermission(
				StoreMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
		int locationCoursePermissionCheck = ContextCompat.checkSelfPermission(
				StoreMainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

		if (!(locationFinePermissionCheck == PackageManager.PERMISSION_GRANTED)
				&& !(locationCoursePermissionCheck == PackageManager.PERMISSION_GRANTED))
			return null;

		mLocationManagerCustom = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Location gpslocation = mLocationManagerCustom
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mLocationManagerCustom
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		long timegps = gpslocation != null ? gpslocation.getTime() : 0;
		long timeNetwork = networkLocation != null ? networkLocation.getTime()
				: 0;

		// take the more recent of the two fixes
		if (0 < timegps - timeNetwork) {
			return gpslocation;
		} else {
			return networkLocation;
		}
	}

	/**
	 * Starts LogPositionTask only when a fix exists. Its completion is what sends the visit
	 * record, so without a fix neither the position nor the visit is sent and nothing is shown.
	 */
	public void logCurrentPositionToServer() {
		try {
			this.currentBestLocationCustom = this.getLastBestLocationCustom();
			if (this.currentBestLocationCustom != null) {
				String lat = StringUtil.toString(this.currentBestLocationCustom
						.getLatitude());
				String lng = StringUtil.toString(this.currentBestLocationCustom
						.getLongitude());

				logPositionTask = new LogPositionTask(
						StoreMainActivity.this,
						Long.parseLong(GlobalInfo
								.getshopidfafterlogin(GlobalInfo
										.getContext())),
						Long.parseLong(GlobalInfo
								.getstaffidafterlogin(GlobalInfo.getContext())),
						lat, lng);
				logPositionTask.execute((Void) null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts UpdateLocationCustomerTask with the current fix, the customer id, isOrData and
	 * addressData; the task replaces the address with a geocoded one before sending, and nothing
	 * waits on its result.
	 */
	public void logCurrentPositionToServerCustom() {
		try {
			this.currentBestLocationCustom = this.getLastBestLocationCustom();
			if (this.currentBestLocationCustom != null) {
				String lat = StringUtil.toString(this.currentBestLocationCustom
						.getLatitude());
				String lng = StringUtil.toString(this.currentBestLocationCustom
						.getLongitude());

				updateLocationCustomerTask = new UpdateLocationCustomerTask(
						StoreMainActivity.this,
						Long.parseLong(GlobalInfo
								.getshopidfafterlogin(GlobalInfo
										.getContext())),
						Long.parseLong(GlobalInfo
								.getstaffidafterlogin(GlobalInfo.getContext())),
						lat, lng, isOrData, customerIdData, addressData);
				updateLocationCustomerTask.execute((Void) null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts update_location_customer2 with the shop, staff, fix and customer. Its onPostExecute
	 * ignores the outcome, so a failure leaves no trace beyond the printed stack.
	 */
	public class UpdateLocationCustomerTask extends AsyncTask<Void, Void, Boolean> {
		private final StoreMainActivity parent;
		private final long shopId;
		private final long staffId;
		private final String lat;
		private final String lng;
		private final String isOr;
		private final String customerId;
		private final String location;

		UpdateLocationCustomerTask(StoreMainActivity _parent, long _shopId,
				long _staffId, String _lat, String _lng, String _isOr,
				String _customerId, String _location) {
			shopId = _shopId;
			staffId = _staffId;
			lat = _lat;
			lng = _lng;
			isOr = _isOr;
			customerId = _customerId;
			location = _location;
			parent = _parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String charset = "UTF-8";
			// Every task posts to the same ServerPath.API_URL; only the MESSAGE value inside the
			// body selects what the server runs.
			String requestURL = ServerPath.API_URL;

			try {
				InputStream inputStream = null;

				// Both the connect and read timeouts come from APIUtils.TIMEOUT_TIME, so a silent
				// server ends the task through the catch with false.
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				// Reverse geocoding runs on the worker thread because it can block on the network;
				// the lat and lng strings must parse back as doubles, and an empty address list
				// makes get(0) throw, which ends the task with false before anything is sent.
				Geocoder geocoder = new Geocoder(parent, Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(
						Double.parseDouble(lat), Double.parseDouble(lng), 1);
				Address obj = addresses.get(0);
				String addressVal = obj.getAddressLine(0);
				// Numeric ids and coordinates are spliced in raw, free text goes through
				// jsonString, and p7 carries the geocoded first address line rather than the
				// address passed in.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.update_location_customer2\", \"PARAMS\": [{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ lat
						+ "\",\"p4\":\""
						+ lng
						+ "\",\"p5\":\""
						+ jsonString(isOr)
						+ "\",\"p6\":\""
						+ jsonString(customerId)
						+ "\",\"p7\":\""
						+ jsonString(addressVal) + "\"}]}";
				// The body is encoded as UTF-8 bytes so non-ASCII address and note text keeps its
				// characters.
				httppost.setEntity(new ByteArrayEntity(message.getBytes(charset)));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				// Only an HTTP 200 reply is read. Scanner joins the lines without separators,
				// which keeps JSON valid because a JSON string cannot hold a raw line break.
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						inputStream = response.getEntity().getContent();
						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						// Any body Gson can parse into a MessageResult counts as success; no
						// status column is inspected.
						if (result == null) {
							return false;
						}

						return true;
			}
					return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Posts the staff id and current fix to log_position and, when that succeeds, starts the visit
	 * record; the activity's customerIdData and objectTypeData are read on completion.
	 */
	public class LogPositionTask extends AsyncTask<Void, Void, Boolean> {
		private final StoreMainActivity parent;
		private final long shopId;
		private final long staffId;
		private final String lat;
		private final String lng;

		LogPositionTask(StoreMainActivity _parent, long _shopId, long _staffId,
				String _lat, String _lng) {
			shopId = _shopId;
			staffId = _staffId;
			lat = _lat;
			lng = _lng;
			parent = _parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String charset = "UTF-8";
			String requestURL = ServerPath.API_URL;

			try {
				InputStream inputStream = null;

				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				// lat and lng are the decimal strings from StringUtil.toString, spliced between
				// quotes.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.log_position\", \"PARAMS\": [{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\""
						+ lat
						+ "\",\"p3\":\""
						+ lng + "\"}]}";
				httppost.setEntity(new ByteArrayEntity(message.getBytes(charset)));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

						return true;
			}
					return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {


			// Chooses the visit code from objectTypeData at the moment the log finishes: 8 sends a
			// check-in, 0 a checkout. A failed log starts no visit request and shows no message,
			// and any other objectTypeData value does nothing.
			if (success) {
				if (objectTypeData == 8) {
					mCheckinCheckoutTask = new CheckinCheckoutTask(parent,
							staffId, Long.parseLong(customerIdData), 8);
					mCheckinCheckoutTask.execute((Void) null);
				} else if (objectTypeData == 0) {
					mCheckinCheckoutTask = new CheckinCheckoutTask(parent,
							staffId, Long.parseLong(customerIdData), 0);
					mCheckinCheckoutTask.execute((Void) null);
				}

			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	private CheckinCheckoutTimeTask mCheckinCheckoutTimeTask = null;
	private CountCustomerImage mCountCustomerImage = null;
	private CustomerFunctionStatusTask mCustomerFunctionStatusTask = null;
	private ListNoteOutSide mlistNoteOutSide = null;
	private ListNoteWork mListNoteWork = null;
	private DeleteNote mDeleteNote = null;
	private UpdateNote mUpdateNote = null;
	private ViewNote mViewNote = null;

	/**
	 * Asks the server whether the tapped visit action is allowed, using the procedure named in
	 * valid_check. The progress dialog is built in the constructor on the UI thread, shown in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	public class ValidVisit extends AsyncTask<Void, Void, Boolean>{
		private ProgressDialog progressDialog;
		private final Activity parent;
		private long shopId;
		private long staffId;
		private long customerId;
		private String lat;
		private String lng;
		private String latCus;
		private String lngCus;
		private String is_or;
		private long distance;
		private String valid_check;

		ValidVisit(final Activity parent, long shopId, long staffId, long customerId, String lat, String lng,
				   String latCus, String lngCus, String is_or, long distance, String valid_check) {
			this.parent = parent;
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.lat = lat;
			this.lng = lng;
			this.latCus = latCus;
			this.lngCus = lngCus;
			this.is_or = is_or;
			this.distance = distance;
			this.valid_check = valid_check;
			progressDialog = new ProgressDialog(this.parent);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Đang xử lý ...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				// valid_check becomes MESSAGE, so the same task serves customer_valid_checkin and
				// customer_valid_checkout. p4 and p5 are the current fix, p6 and p7 the shop's
				// stored position, and p9 the allowed distance from login.
				String message = "{\"MESSAGE\":\""+valid_check+"\", \"PARAMS\": [{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\""
						+ this.customerId
						+ "\",\"p4\":\""
						+ this.lat
						+ "\",\"p5\":\""
						+ this.lng
						+ "\",\"p6\":\""
						+ jsonString(this.latCus)
						+ "\",\"p7\":\""
						+ jsonString(this.lngCus)
						+ "\",\"p8\":\""
						+ jsonString(this.is_or)
						+ "\",\"p9\":\""
						+ this.distance + "\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
					}
						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						// STATUS and ERRMSG come from row 0 of the first result set and land in
						// activity fields read by onPostExecute; a reply without them throws here
						// and the task ends with false.
						statusValid = Integer.parseInt(result.getData().get(0)
								.getValByColName(0, "STATUS"));
						errorMessenger = result.getData().get(0)
								.getValByColName(0, "ERRMSG");
					if (result == null)
						return false;

					return true;
				}
				return false;

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		/**
		 * On failure only the tapped tile comes back. On success a status of 1 continues to
		 * checkin or checkout, which do their own location and distance checks; any other status
		 * shows the server's message and re-enables the tapped tile when OK is pressed.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (!success) {
				enableTappedVisitButton();
			}
			if (success) {

				if(statusValid == 1) {
					if (!isCheckout) {
						checkin();
					} else {
						checkout();
					}
				} else {
					Common.showAlertDialog(StoreMainActivity.this,
							errorMessenger, "Thông báo", "",
							"", "OK", new MyListener() {

								@Override
								public void functionPositive() {
									enableTappedVisitButton();
								}

								@Override
								public void functionNeutral() {

								}


								@Override
								public void functionNegative() {

								}
							});

				}}

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Re-checks location, then compares the distance from the current fix to the stored shop
	 * position with distanceOrderData plus the fix accuracy. For example a limit of 50 and an
	 * accuracy of 12 allow 62 m: at 70 m a message appears and both tiles come back, at 55 m
	 * check-in continues.
	 */
	private void checkin() {
		if (!checkLocation()) {
			return;
		}
		Location oldLocation = new Location("");
		oldLocation.setLatitude(Double
				.parseDouble(customerLatData));
		oldLocation.setLongitude(Double
				.parseDouble(customerLngData));
		float distance = this.currentBestLocation
				.distanceTo(oldLocation);
		if (distance > Long.parseLong(distanceOrderData)
				+ this.currentBestLocation.getAccuracy()) {
			showMessage("Check vị trí " + distance
					+ "m, Quá " + distanceOrderData
					+ "m, vui lòng thử lại");
			llCheckin.setEnabled(true);
			llCheckin.setAlpha(1f);
			llCheckout.setEnabled(true);
			llCheckout.setAlpha(1f);
		} else {
			// Must be set before the position is logged, since LogPositionTask reads it when it
			// finishes to send visit code 8.
			objectTypeData = 8;
			// Two independent requests: the position log that leads to the visit record, and the
			// customer location update with a geocoded address.
			logCurrentPositionToServer();
			logCurrentPositionToServerCustom();
		}
	}

	/**
	 * Checkout requires enough images before the distance check: inline, then outline, then order
	 * counts are compared with their minimums, and the first shortfall is shown and stops the
	 * checkout. With all counts met, the same distance rule as checkin applies, and only the
	 * position log is started, not the customer location update.
	 */
	private void checkout(){
		Log.d("SSS", "checkout: "+distanceOrderData);
		if (!checkLocation()) {
			return;
		}
		// Empty counts are treated as zero so Integer.parseInt does not throw on them.
		if(countCustomerInlineImage.equals("")){
			countCustomerInlineImage = "0";
		}
		if(countCustomerOutlineImage.equals("")){
			countCustomerOutlineImage = "0";
		}
		if(countCustomerOrderImage.equals("")){
			countCustomerOrderImage = "0";
		}
		try {
			// Example: with 2 inline images and a minimum of 3 the inline message appears, and
			// neither the outline nor the order count is checked.
			if(Integer.parseInt(countCustomerInlineImage)<Integer.parseInt(minNoInlineData)){
				showMessage("Số lượng hình inline tối thiểu là: "+
						minNoInlineData);

			} else
				if(Integer.parseInt(countCustomerOutlineImage)
				<Integer.parseInt(minNoOutlineData)){
					showMessage("Số lượng hình outline tối thiểu là: "+
							minNoOutlineData);

				} else
					if(Integer.parseInt(countCustomerOrderImage)<
							Integer.parseInt(minNoOrderData)){
						showMessage("Số lượng hình đơn hàng tối thiểu là: "+
								minNoOrderData);
					} else
					{
						Location oldLocation = new Location("");
						oldLocation.setLatitude(Double
								.parseDouble(customerLatData));
						oldLocation.setLongitude(Double
								.parseDouble(customerLngData));
						float distance = this.currentBestLocation
								.distanceTo(oldLocation);
						// Same rule as checkin: a distance above distanceOrderData plus the
						// accuracy rejects the checkout and brings both tiles back.
						if (distance > Long.parseLong(distanceOrderData)
								+ this.currentBestLocation.getAccuracy()) {
							showMessage("Check vị trí " + distance
									+ "m, Quá " + distanceOrderData
									+ "m, vui lòng thử lại");
							llCheckin.setEnabled(true);
							llCheckin.setAlpha(1f);
							llCheckout.setEnabled(true);
							llCheckout.setAlpha(1f);
						} else {
							// Visit code 0 tells LogPositionTask to send a checkout when it
							// finishes.
							objectTypeData = 0;
							logCurrentPositionToServer();
					}


			}}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * Both buttons are dimmed and disabled before the validation request, so a second tap cannot
	 * start another validation. They come back when the rejection alert is confirmed, when the
	 * validation request fails, or when checkin or checkout rejects the distance. With no current
	 * location, a message is shown and the tapped button comes back.
	 */
	private void getApiValidCheck() {
		llCheckin.setEnabled(false);
		llCheckin.setAlpha(0.5f);
		llCheckout.setEnabled(false);
		llCheckout.setAlpha(0.5f);
		// Read synchronously so the validation request carries the current position as p4 and p5.
		this.currentBestLocation = getLastBestLocation();
		if (this.currentBestLocation == null) {
			showMessage("Không lấy được vị trí");
			enableTappedVisitButton();
			return;
		}
		String lat = StringUtil.toString(this.currentBestLocation.getLatitude());
		String lng = StringUtil.toString(this.currentBestLocation.getLongitude());
		// The flag set in onClick selects the server procedure; everything else in the two
		// requests is identical.
		if(isCheckout){
			mValidVisit = new ValidVisit(this,
					this.shopId,
					this.staffId,
					this.customerId,
					lat,
					lng,
					this.customerLatData,
					this.customerLngData,
					this.isOrData,
					this.distance,
					"DMS.pkg_mt_api.customer_valid_checkout");
			mValidVisit.execute((Void) null);
		} else {
			mValidVisit = new ValidVisit(this,
					this.shopId,
					this.staffId,
					this.customerId,
					lat,
					lng,
					this.customerLatData,
					this.customerLngData,
					this.isOrData,
					this.distance,
					"DMS.pkg_mt_api.customer_valid_checkin");
			mValidVisit.execute((Void) null);
		}
	}

	/**
	 * Restores only the tile that was tapped, chosen by isCheckout; the other tile stays disabled
	 * until enableDisableFunctionStatus or a distance rejection enables it again.
	 */
	private void enableTappedVisitButton() {
		if (isCheckout) {
			llCheckout.setEnabled(true);
			llCheckout.setAlpha(1f);
		} else {
			llCheckin.setEnabled(true);
			llCheckin.setAlpha(1f);
		}
	}

	/**
	 * Sends today's date as day/month/year text in p4; the reply fills checkinTimeCheck and
	 * checkoutTimeCheck.
	 */
	private void checkinCheckoutTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());

		mCheckinCheckoutTimeTask = new CheckinCheckoutTimeTask(this,
				this.shopId, this.staffId, Long.parseLong(customerIdData),
				currentDateandTime);
		mCheckinCheckoutTimeTask.execute((Void) null);
	}

	/**
	 * Also called from onResume, so the counts are refreshed each time the screen returns.
	 */
	private void countCustomerImage() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());

		mCountCustomerImage = new CountCustomerImage(this, this.shopId,
				this.staffId, Long.parseLong(customerIdData),
				currentDateandTime);
		mCountCustomerImage.execute((Void) null);
	}

	/**
	 * Called at start, after each child screen result and after a successful check-in, so the
	 * tiles follow the server's view of the visit.
	 */
	private void customerFunctionStatus() {
		mCustomerFunctionStatusTask = new CustomerFunctionStatusTask(this,
				this.shopId, this.staffId, Long.parseLong(customerIdData));
		mCustomerFunctionStatusTask.execute((Void) null);
	}

	private void getApiListNoteOutside() {
		mlistNoteOutSide = new ListNoteOutSide(this, this.shopId, this.staffId);
		mlistNoteOutSide.execute((Void) null);
	}

	private void getApiListNoteWork() {
		mListNoteWork = new ListNoteWork(this, this.shopId, this.staffId);
		mListNoteWork.execute((Void) null);
	}

	/**
	 * First request of the save chain triggered by the popup's save button.
	 */
	private void getApiDelete() {
		mDeleteNote = new DeleteNote(this, this.shopId, this.staffId,
				customerIdData);
		mDeleteNote.execute((Void) null);
	}

	/**
	 * stateNote picks the note kind: "ngoaituyen" sends the spinner's outside choice, any other
	 * value sends stateNode as the note text.
	 */
	private void getApiUpdateNote(String stateNote, String stateNode) {
		mUpdateNote = new UpdateNote(this, this.shopId, this.staffId,
				customerIdData, stateNote, stateNode);
		mUpdateNote.execute((Void) null);
	}

	/**
	 * isFirst decides whether a success alert follows the refresh.
	 */
	private void getApiViewNote(boolean isFirst) {
		mViewNote = new ViewNote(this, this.shopId, this.staffId,
				customerIdData, isFirst);
		mViewNote.execute((Void) null);
	}

	/**
	 * Fetches the check-in and check-out times for this customer on the given date. As a side
	 * effect the worker also replaces currentBestLocation with the latest last-known fix.
	 */
	public class CheckinCheckoutTimeTask extends
			AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private long shopId;
		private long staffId;
		private long customerId;
		private String timeDate;

		CheckinCheckoutTimeTask(final Activity parent, long shopId,
				long staffId, long customerId, String timeDate) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.timeDate = timeDate;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				mLocationManager = (LocationManager) StoreMainActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				currentBestLocation = getLastBestLocation();

				String lat = "0";
				String lng = "0";
				if (currentBestLocation != null) {
					lat = StringUtil.toString(currentBestLocation.getLatitude());
					lng = StringUtil.toString(currentBestLocation
							.getLongitude());
				}
				String datetime = DateUtils.nowVN();
				String message = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_checkin_time\",\"PARAMS\":[{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\""
						+ this.customerId
						+ "\",\"p4\":\""
						+ this.timeDate + "\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
					}
						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null)
							return false;
						// Each layer of the reply must be present and non-empty: the data list,
						// then the result rows of its first entry.
						if (result.getData() == null
								|| (result.getData() != null && result.getData()
										.size() == 0))
							return false;

						DataResult dataResult = result.getData().get(0);
						if (dataResult.getResultData() == null
								|| (dataResult.getResultData() != null && dataResult
										.getResultData().size() == 0))
							return false;
						// Every row overwrites the two fields, so the last row's times are the
						// ones kept.
						for (int i = 0; i < dataResult.getResultData().size(); i++) {
							checkinTimeCheck = dataResult.getValByColName(i,
									"CHECKIN_TIME");
							checkoutTimeCheck = dataResult.getValByColName(i,
									"CHECKOUT_TIME");
						}
					return true;
				}
				return false;

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCheckinCheckoutTimeTask = null;
			if ((!checkinTimeCheck.equals("") || !checkoutTimeCheck.equals(""))) {
				if (!checkinTimeCheck.equals("")) {
					checkoutTimeCheck.equals("");
				}
			}
		}

		@Override
		protected void onCancelled() {
			mCheckinCheckoutTimeTask = null;
		}
	}

	/**
	 * Records the visit itself with code 8 for check-in or 0 for checkout. The position is re-read
	 * on the worker thread and sent as "0" and "0" when no fix is available.
	 */
	public class CheckinCheckoutTask extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private ProgressDialog progressDialog;
		private final long staffId;
		private final long customerId;
		private final int objectType;

		CheckinCheckoutTask(final Activity parent, long staffId,
				long customerId, int objectType) {
			progressDialog = new ProgressDialog(parent);
			this.staffId = staffId;
			this.customerId = customerId;
			this.objectType = objectType;
			this.parent = parent;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Đang xử lý ...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				mLocationManager = (LocationManager) StoreMainActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				currentBestLocation = getLastBestLocation();

				String lat = "0";
				String lng = "0";
				if (currentBestLocation != null) {
					lat = StringUtil.toString(currentBestLocation.getLatitude());
					lng = StringUtil.toString(currentBestLocation
							.getLongitude());
				}
				String datetime = DateUtils.nowVN();
				// p5 is the fixed value 100, p7 the visit code, and p8 and p9 both carry the same
				// DateUtils.nowVN timestamp.
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.customer_visit\",\"PARAMS\":[{\"p1\":\""
						+ staffId
						+ "\",\"p2\":\""
						+ customerId
						+ "\",\"p3\":\""
						+ lat
						+ "\",\"p4\":\""
						+ lng
						+ "\",\"p5\":\""
						+ 100
						+ "\",\"p6\":\""
						+ jsonString(isOrData)
						+ "\",\"p7\":\""
						+ objectType
						+ "\",\"p8\":\""
						+ datetime
						+ "\",\"p9\":\""
						+ datetime
						+ "\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null)
							return false;
					return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * A successful check-in shows a message and refreshes the tile flags; a successful
		 * checkout shows a toast and closes the screen with RESULT_OK. Failures only show a
		 * message.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (success) {
				if (objectType == 8) {
					showMessage("Checkin thành công");
					customerFunctionStatus();
				} else if (objectType == 0) {
					Toast.makeText(parent, "Checkout thành công ",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				if (objectType == 8) {
					showMessage("Checkin không thành công");
				} else if (objectType == 0) {
					showMessage("Checkout không thành công");
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;

		}
	}

	/**
	 * Checkout started from the confirmation dialog. Unlike CheckinCheckoutTask it measures
	 * distance on the worker thread from the customer object's own position against
	 * Constants.LOCATION_DISTANCE_STORE, and it sends a different procedure with p7 fixed at 1.
	 */
	public class CheckoutListTask extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long staffId;
		private final long customerId;

		CheckoutListTask(final Activity parent, long staffId, long customerId) {

			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				mLocationManager = (LocationManager) StoreMainActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				currentBestLocation = getLastBestLocation();
				// With no fix the task ends with false, and onPostExecute shows nothing for a
				// failure.
				if (currentBestLocation == null) {
					return false;
				}
				// Set as soon as a fix exists, before the distance check and before the request is
				// sent.
				isCheckin = true;
				String lat = StringUtil.toString(currentBestLocation.getLatitude());
				String lng = StringUtil.toString(currentBestLocation
						.getLongitude());
				Location oldLocation = new Location("");
				// The customer's lat and lng must parse as doubles; a missing value throws, is
				// printed, and ends the task with false.
				oldLocation.setLatitude(Double.parseDouble(customer.getLat()));
				oldLocation.setLongitude(Double.parseDouble(customer.getLng()));
				// distanceTo gives metres, the unit the limit is compared in.
				float distance = currentBestLocation.distanceTo(oldLocation);

				// Too far: the two-button dialog is posted to handleMsg from this worker thread,
				// and the task then ends with false.
				if (distance > Constants.LOCATION_DISTANCE_STORE) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(LOCATION_DISTANT_ERR,
							"check vị trí Quá khoảng cách cho phép, vui lòng thử lại");
					msg.setData(bundle);
					handleMsg.sendMessage(msg);

				} else {
					String datetime = DateUtils.nowVN();
					String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_visit\",\"PARAMS\":[{\"p1\":\""
							+ staffId
							+ "\",\"p2\":\""
							+ customerId
							+ "\",\"p3\":\""
							+ lat
							+ "\",\"p4\":\""
							+ lng
							+ "\",\"p5\":\""
							+ 100
							+ "\",\"p6\":\""
							+ jsonString(isOrData)
							+ "\",\"p7\":\""
							+ 1
							+ "\",\"p8\":\""
							+ datetime
							+ "\",\"p9\":\""
							+ datetime
							+ "\"" + "}]}";

					httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
					HttpResponse response = client.execute(httppost);

					StringBuilder builder = new StringBuilder();
					if (response != null
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream inputStream = null;

							inputStream = response.getEntity().getContent();

							Scanner scan = new Scanner(inputStream);
							while (scan.hasNext()) {
								builder.append(scan.nextLine());
							}

							inputStream.close();
							scan.close();

							Gson gSon = new Gson();
							MessageResult result = gSon.fromJson(
									builder.toString(), MessageResult.class);

							if (result == null) {
								return false;
							}
							// The customer object is marked from this worker thread after a
							// parseable reply.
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
			if (success) {
				Toast.makeText(parent, "Checkout thành công ", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;

		}
	}

	/**
	 * Loads the display list for this customer into listEntities on the worker thread, then fills
	 * lvDisplay; when checkCanCheckout is true it continues into canCheckout, which may post the
	 * checkout confirmation.
	 */
	public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long staffId;
		private final long customerId;
		private final boolean checkCanCheckout;

		DisplayListTask(final Activity parent, long staffId, long customerId,
				boolean checkCanCheckout) {

			this.staffId = staffId;
			this.customerId = customerId;

			this.checkCanCheckout = checkCanCheckout;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String datetime = DateUtils.nowVN();
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_list\",\"PARAMS\":[{\"p1\":\""
						+ staffId + "\",\"p2\":\"" + customerId + "\"}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}
						// Replaces listEntities on the worker thread; onPostExecute reads the new
						// list to fill lvDisplay.
						listEntities = new ListDisplayEntities(result);

						return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {
				lvDisplay.setAdapter(new ArrayDisplayAdapter(
						parent, listEntities.getData(),
						false));
				// parent must be this activity, since it is cast to StoreMainActivity to reach
				// canCheckout.
				if (checkCanCheckout) {
					((StoreMainActivity) this.parent).canCheckout();
				}
			} else {
			}

		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;

		}
	}

	/**
	 * Loads the sample image list for this customer; on success the first entry's url goes to
	 * loadImage.
	 */
	public class ImageListTask extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long staffId;
		private final long customerId;

		ImageListTask(final Activity parent, long staffId, long customerId) {

			this.staffId = staffId;
			this.customerId = customerId;

			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String datetime = DateUtils.nowVN();
				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER2.image_sample_list\",\"PARAMS\":[{\"p1\":\"0\",\"p2\":\""
						+ staffId + "\",\"p3\":\"" + customerId + "\"}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}
						listImages = new ListImageEntities(result);

						return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {
				// A missing list or an empty one shows nothing and leaves the previous image in
				// place.
				if(listImages!=null){
					if(listImages.data!=null){
						if(listImages.data.size()>0){
							loadImage(listImages.data.get(0).url);
						}
					}
				}
			} else {
			}

		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;

		}
	}

	/**
	 * Counts today's images for this customer in three columns; each row overwrites the three
	 * fields, so the last row's values are the ones checkout reads. A failed request leaves the
	 * previous counts in place.
	 */
	public class CountCustomerImage extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;
		private final long customerId;
		private final String timeDate;

		CountCustomerImage(final Activity parent, long shopId, long staffId,
				long customerId, String timeDate) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.timeDate = timeDate;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String message = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_count_image\",\"PARAMS\":[{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\""
						+ this.customerId
						+ "\",\"p4\":\""
						+ this.timeDate + "\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}
						if (result.getData() == null
								|| (result.getData() != null && result.getData()
										.size() == 0)) {
							return false;
						}
						DataResult dataResult = result.getData().get(0);

						if (dataResult.getResultData() == null
								|| (dataResult.getResultData() != null && dataResult
										.getResultData().size() == 0)) {
							
							return false;
						}
						for (int i = 0; i < dataResult.getResultData().size(); i++) {
							countCustomerInlineImage = dataResult.getValByColName(
									i, "NO_INLINE");
							countCustomerOutlineImage = dataResult
									.getValByColName(i, "NO_OUTLINE");
							countCustomerOrderImage = dataResult.getValByColName(i,
									"NO_ORDER");
						}
						return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCountCustomerImage = null;
			if (success) {

			} else {
			}
		}

		@Override
		protected void onCancelled() {
			mCountCustomerImage = null;

		}
	}

	/**
	 * Reads the seven function flags for this customer; the last row wins, and onPostExecute
	 * applies them to the tiles only on success, so a failed refresh leaves the tiles as they
	 * were.
	 */
	public class CustomerFunctionStatusTask extends
			AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;
		private final long customerId;

		CustomerFunctionStatusTask(final Activity parent, long shopId,
				long staffId, long customerId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String message = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_function_status\",\"PARAMS\":[{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\""
						+ this.customerId + "\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

						if (result.getData() == null
								|| (result.getData() != null && result.getData()
										.size() == 0)) {
							return false;
						}

						DataResult dataResult = result.getData().get(0);

						if (dataResult.getResultData() == null
								|| (dataResult.getResultData() != null && dataResult
										.getResultData().size() == 0)) {
							return false;
						}

						for (int i = 0; i < dataResult.getResultData().size(); i++) {
							statusCheckin = dataResult.getValByColName(i,"CHECKIN");
							statusDisplay = dataResult.getValByColName(i,"DISPLAY");
							statusStock = dataResult.getValByColName(i,"STOCK");
							statusSaleOrder = dataResult.getValByColName(i,"SALE_ORDER");
							statusCheckout = dataResult.getValByColName(i,"CHECKOUT");
							statusLocation = dataResult.getValByColName(i,"LOCATION");
							statusNote = dataResult.getValByColName(i,"NOTE");
						}
				return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCustomerFunctionStatusTask = null;
			if (success) {
				enableDisableFunctionStatus();
			} else {
			}
		}

		@Override
		protected void onCancelled() {
			mCustomerFunctionStatusTask = null;

		}
	}

	/**
	 * Loads the outside note choices, the VALNAME column of each row, into mArrNote on the worker
	 * thread. A reply without rows leaves mArrNote as it was, null on the first start, and the
	 * popup then stays closed.
	 */
	public class ListNoteOutSide extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private ProgressDialog progressDialog;
		private final long shopId;
		private final long staffId;

		ListNoteOutSide(final Activity parent, long shopId, long staffId) {
			progressDialog = new ProgressDialog(parent);
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\",\"PARAMS\":[{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\"MT_GHICHU_NGOAITUYEN\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

						if (result.getData() == null
								|| (result.getData() != null && result.getData()
										.size() == 0)) {
							return false;
						}

						DataResult dataResult = result.getData().get(0);
						if (dataResult.getResultData() == null
								|| (dataResult.getResultData() != null && dataResult
										.getResultData().size() == 0)) {
							return false;
						}

						// The array is sized to the row count and filled in row order, which is
						// the order the spinner shows.
						mArrNote = new String[dataResult.getResultData().size()];

						for (int i = 0; i < dataResult.getResultData().size(); i++) {
							String val = dataResult.getValByColName(i, "VALNAME");
							mArrNote[i] = val;
						}

						return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCustomerFunctionStatusTask = null;
			if (success) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else {
			}
		}

		@Override
		protected void onCancelled() {
			mCustomerFunctionStatusTask = null;

		}
	}

	/**
	 * Loads the work-note choices into the static listNoteWorkEntities; unlike ListNoteOutSide it
	 * accepts any parseable reply and builds the list from it without checking for rows.
	 */
	public class ListNoteWork extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;

		ListNoteWork(final Activity parent, long shopId, long staffId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.parent = parent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\",\"PARAMS\":[{\"p1\":\""
						+ this.shopId
						+ "\",\"p2\":\""
						+ this.staffId
						+ "\",\"p3\":\"MT_GHICHU_CONGVIEC\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

					// Assigned on the worker thread; showDialogFilter and ViewNote read it later
					// on the UI thread.
					listNoteWorkEntities = new ListNoteWorkEntities(result);

				return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Sends customer_note_del for this customer, today's date and the type congviec; only on
	 * success does it start the outside UpdateNote that continues the save chain.
	 */
	public class DeleteNote extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;

		DeleteNote(final Activity parent, long shopId, long staffId, String customerId) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.parent = parent;
		}

		/**
		 * Final fields may be declared after the constructor; Java still requires the constructor
		 * to assign them.
		 */
		private final String customerId;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String currentDateandTime = DateUtils.getCurrentDate();

				String message = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_del\",\"PARAMS\":[{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ jsonString(customerId)
						+ "\"," + "\"p4\":\""
						+ currentDateandTime
						+ "\",\"p5\":" + "\"congviec\"" + "}]}";

				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

					return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				getApiUpdateNote("ngoaituyen", "");
			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Stores one note for this customer and today's date. The outside call reads the spinner on
	 * the worker thread and, on success, fans out one work-note call per ticked name, followed by
	 * a ViewNote refresh.
	 */
	public class UpdateNote extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;

		UpdateNote(final Activity parent, long shopId, long staffId,
				String customerId, String stateNote, String stateNoteWork) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.stateNote = stateNote;
			this.stateNoteWork = stateNoteWork;
			this.parent = parent;
		}

		private final String customerId;
		private final String stateNote;
		private final String stateNoteWork;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String currentDateandTime = DateUtils.getCurrentDate();
				// Read for every call, though only the "ngoaituyen" message uses it; the spinner
				// position indexes mArrNote because the spinner adapter was built from that array.
				String val = mArrNote[spNote.getSelectedItemPosition()];

				String message = "";
				// p5 carries the note kind and p6 the text: the chosen outside value, or the
				// work-note name passed in.
				if (stateNote.equals("ngoaituyen")) {
					message = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_upd\",\"PARAMS\":[{\"p1\":\""
							+ shopId
							+ "\",\"p2\":\""
							+ staffId
							+ "\",\"p3\":\""
							+ jsonString(customerId)
							+ "\"," + "\"p4\":\""
							+ currentDateandTime
							+ "\"" + ",\"p5\":\""
							+ jsonString(stateNote)
							+ "\",\"p6\":\""
							+ jsonString(val)
							+ "\"}]}";
				} else {
					message = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_upd\",\"PARAMS\":[{\"p1\":\""
							+ shopId
							+ "\",\"p2\":\""
							+ staffId
							+ "\",\"p3\":\""
							+ jsonString(customerId)
							+ "\"," + "\"p4\":\""
							+ currentDateandTime
							+ "\"" + ",\"p5\":\""
							+ jsonString(stateNote)
							+ "\",\"p6\":\"" + jsonString(stateNoteWork) + "\"}]}";
				}
				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);

				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

					return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Work-note calls finish without further steps because their stateNote is "congviec".
		 * ViewNote is started right after queuing them and does not wait on their replies.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				if (stateNote.equals("ngoaituyen")) {
					for (int i = 0; i < mArrNotWork.size(); i++) {
						getApiUpdateNote("congviec", mArrNotWork.get(i));
					}
					getApiViewNote(false);
				}
			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Reads today's notes for this customer and splits them by NOTE_TYPE: congviec rows collect
	 * into mArrViewNoteWork, while any other type replaces noteOutside, so the last such row wins
	 * and noteOutside keeps its previous value when none arrives.
	 */
	public class ViewNote extends AsyncTask<Void, Void, Boolean> {
		private final Activity parent;
		private final long shopId;
		private final long staffId;
		private boolean isFirst;

		ViewNote(final Activity parent, long shopId, long staffId,
				String customerId, boolean isFirst) {
			this.shopId = shopId;
			this.staffId = staffId;
			this.customerId = customerId;
			this.isFirst = isFirst;
			this.parent = parent;
		}

		private final String customerId;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String requestURL = ServerPath.API_URL;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						APIUtils.TIMEOUT_TIME);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(requestURL);

				String currentDateandTime = DateUtils.getCurrentDate();

				String message = "{\"MESSAGE\":\"DMS.PKG_MT_API.customer_note_list\",\"PARAMS\":[{\"p1\":\""
						+ shopId
						+ "\",\"p2\":\""
						+ staffId
						+ "\",\"p3\":\""
						+ jsonString(customerId)
						+ "\"," + "\"p4\":\""
						+ currentDateandTime
						+ "\"}]}";
				httppost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
				HttpResponse response = client.execute(httppost);
				StringBuilder builder = new StringBuilder();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream inputStream = null;

						inputStream = response.getEntity().getContent();

						Scanner scan = new Scanner(inputStream);
						while (scan.hasNext()) {
							builder.append(scan.nextLine());
						}

						inputStream.close();
						scan.close();

						Gson gSon = new Gson();
						MessageResult result = gSon.fromJson(
								builder.toString(), MessageResult.class);

						if (result == null) {
							return false;
						}

					if (result.getData() == null
							|| (result.getData() != null && result.getData()
							.size() == 0)) {
						return false;
					}

						DataResult dataResult = result.getData().get(0);

						if (dataResult.getResultData() == null
								|| (dataResult.getResultData() != null && dataResult
										.getResultData().size() == 0)) {
							return false;
						}
						// Rebuilt from scratch only once the reply has rows, so an empty reply
						// keeps the earlier list.
						mArrViewNoteWork = new ArrayList<>();
						for (int i = 0; i < dataResult.getResultData().size(); i++) {
							note = dataResult.getValByColName(i, "NOTE");
							note_type = dataResult.getValByColName(i, "NOTE_TYPE");
							if (note_type.equals("congviec")) {
								mArrViewNoteWork.add(note);
							} else {
								noteOutside = note;
							}
						}

						return true;

				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				tvNoteOutside.setText(noteOutside);
				// Joins the work notes with commas and ends with a period and a space, for example
				// A, B and C give "A, B, C. ", and no notes give an empty text.
				String noteWork = "";
				for (int i = 0; i < mArrViewNoteWork.size(); i++) {
					if (i == mArrViewNoteWork.size() - 1) {
						noteWork += mArrViewNoteWork.get(i) + ". ";
					} else {
						noteWork += mArrViewNoteWork.get(i) + ", ";
					}
				}
				tvNoteWork.setText(noteWork);
				// Unticks every work-note choice so the next popup starts clear.
				for (int i = 0; i < listNoteWorkEntities.getData().size(); i++) {
					((NoteEntities) listNoteWorkEntities.getData().get(i)).setChoose(false);
				}
				// The first load stays silent; a refresh after saving shows the success alert.
				if (isFirst) {
					isFirst = false;
				} else {
					Common.showAlertDialog(StoreMainActivity.this,
							"Cập nhật ghi chú thành công.",
							"Thông báo", "", "", "OK",
							new MyListener() {

								@Override
								public void functionPositive() {

								}

								@Override
								public void functionNeutral() {

								}

								@Override
								public void functionNegative() {

								}
							});
				}
			} else {
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
}
