/*
 * Builds an order for one customer: the customer comes from the launching intent, and the order is
 * tagged with a request id made from the current time and the customer's short code. The user
 * picks a product by typing against server suggestions (filtered by brand and unit spinners) or by
 * scanning a barcode, then adds or removes order lines and finally accepts the order. Every server
 * call is an AsyncTask that posts a JSON message to ServerPath.API_URL and reads the reply with
 * Gson; the list loads keep their parsed wrapper in an activity field, and onPostExecute rebinds a
 * spinner, the suggestions or the shared ListView. Dialogs go through Handlers, and one
 * ProgressDialog is shared by the four tasks that show it. requestIdData links the detail, add,
 * delete and accept requests to one order until a successful accept replaces it, and isFirstLoad
 * keeps the spinner callbacks idle until a list task has finished.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterAutocompleteListProductVersion2;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListBrand;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListUom;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockVersion2Adapter;
import com.seldatix.dmshyperion.dmsmt.adapter.OrderListVersion2Adapter;
import com.seldatix.dmshyperion.dmsmt.entities.CheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListBrandEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListOrderEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListProductBarcodeEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListUomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.OrderEntities;
import com.seldatix.dmshyperion.dmsmt.entities.OrderListDetailEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity is its own click listener for the buttons, the expiry label and the report-date
 * label; onClick branches on the view id.
 */
public class OrderListVersion2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle keys: each message helper stores its text under one of these keys, and the matching
     * Handler reads it back. LOCATION_DISTANT_ERR is the key for the plain dialog that has only an
     * OK button.
     */
    public static final String CLEAR_CHECK_STOCK = "CLEAR_CHECK_STOCK";
    public static final String CLEAR_SINGLE_CHECK_STOCK = "CLEAR_SINGLE_CHECK_STOCK";
    public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
    public static final String SAVE_ORDER = "SAVE_ORDER";

    /**
     * Server results, each replaced as a whole by its task's doInBackground and read on the main
     * thread in onPostExecute or in later callbacks. Each stays null until its first successful
     * load, so code that reads one earlier throws.
     */
    ListBrandEntities listBrandEntities;
    ListUomEntities listUomEntities;
    ListOrderEntities listOrderEntities;
    ListCheckStockEntities listCheckStockEntities;
    ListCheckStockEntities listCheckStockCheckedEntities;
    OrderListDetailEntities orderListDetailEntities;

    /**
     * One dialog is shared by OrderListDetailTask, CheckStocCheckedkListTask, CheckStockListTask
     * and BarcodeProductTask. The first of these to finish dismisses it, even while another is
     * still running, because each dismisses whenever it is showing.
     */
    private ProgressDialog progressDialog = null;
    private Button btnSave = null;
    private Button btnDelete = null;
    private Button btnAdd = null;
    private Button btnSaveOrder = null;
    private Button sellout_btn_barcode = null;
    private TextView tvAddExpiryDate = null;
    private TextView tvCustomer = null;
    private TextView tvAddress = null;
    private TextView tvReportDate = null;
    private TextView tvTotalAmount = null;

    private EditText etAddQuantity = null;
    private Spinner spBrand = null;
    private Spinner spUom = null;
    private AutoCompleteTextView actvProduct = null;
    private ListView lvCheckStock = null;
    private LinearLayout llTopLayout = null;

    List<CheckStockEntities> checkStockEntitiesList = new ArrayList<CheckStockEntities>();

    /**
     * Each reference is set when its task starts and set back to null in onPostExecute or
     * onCancelled. Nothing checks them before a new task is started, so several tasks of one kind
     * can run at once.
     */
    private BrandListTask mBrandListTask = null;
    private UomListTask mUomListTask = null;
    private CheckStockListTask mCheckStockListTask = null;
    private SaveCheckStockListTask mSaveCheckStockListTask = null;
    private CheckStocCheckedkListTask mCheckStocCheckedkListTask;

    /**
     * Shop and staff ids come from the login state and are parsed in init; every request sends
     * them as quoted strings in p1 and p2.
     */
    private long shopId;
    private long staffId;
    /**
     * createDate is today as dd/MM/yyyy. brand holds a brand name and uom holds a unit code; both
     * stay empty until the user changes a spinner, and empty values are sent as they are in the
     * product-list request.
     */
    private String customerId, createDate = "", brand = "", uom = "";
    private String shortCodeData = "", customerNameData = "", channelTypeCodeData = "", addressData = "";
    /**
     * Id of the order being built. It is set by generateRequestId and sent as p4 by the detail,
     * add, delete and accept requests, so all order-line changes go to the same order until a
     * successful accept makes a new id.
     */
    private String requestIdData = "";
    /**
     * The last suggestion the user tapped. Clearing the product text on a spinner change leaves it
     * set, and the barcode path never sets it.
     */
    OrderEntities orderEntitiesProduct;
    /**
     * Set only in barcode mode, from the first barcode result, and only when the product text
     * changes.
     */
    CheckStockEntities checkStockEntitiesProduct;
    /**
     * Stays true until a list, detail or barcode task finishes. While it is true, the spinner
     * selection callbacks do nothing.
     */
    private boolean isFirstLoad = true;

    /**
     * True from the moment the scan button is pressed until the user clicks the product field;
     * while it is true, text changes in the product field refresh checkStockEntitiesProduct.
     */
    private boolean isSearchProductBarcode = false;
    ListProductBarcodeEntities listProductBarcodeEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init() looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_order_list_version2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    /**
     * Builds yyyyMMddHHmmss_shortCode from one Calendar snapshot and also stores it in
     * requestIdData. Calendar months start at zero, hence the +1. For example, month 3, day 7,
     * hour 9, minute 45 and second 2 become 03, 07, 09, 45 and 02. Two calls in the same second
     * with the same short code give the same id.
     */
    private String generateRequestId() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        String requestId = "";
        String yearStr = Integer.toString(year);
        String monthStr = Integer.toString(month);
        String dayStr = Integer.toString(day);
        String hourStr = Integer.toString(hour);
        String minuteStr = Integer.toString(minute);
        String secondStr = Integer.toString(second);

        String monthCheckStr = "";
        String dayCheckStr = "";
        String hourCheckStr = "";
        String minuteCheckStr = "";
        String secondCheckStr = "";

        // The padding keeps every part at two digits, so the prefix always has fourteen digits for
        // a four-digit year and sorts in time order as text.
        if ((c.get(Calendar.MONTH) + 1) < 10) {
            monthCheckStr = "0" + monthStr;
        } else {
            monthCheckStr = monthStr;
        }
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            dayCheckStr = "0" + dayStr;
        } else {
            dayCheckStr = dayStr;
        }
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            hourCheckStr = "0" + hourStr;
        } else {
            hourCheckStr = hourStr;
        }
        if (c.get(Calendar.MINUTE) < 10) {
            minuteCheckStr = "0" + minuteStr;
        } else {
            minuteCheckStr = minuteStr;
        }
        if (c.get(Calendar.SECOND) < 10) {
            secondCheckStr = "0" + secondStr;
        } else {
            secondCheckStr = secondStr;
        }

        // shortCodeData must already be set from the intent. If the extra was absent it is null,
        // and string concatenation makes the id end in "_null".
        requestId = yearStr + monthCheckStr + dayCheckStr + hourCheckStr + minuteCheckStr + secondCheckStr + "_" + shortCodeData;
        requestIdData = requestId;
        return requestId;
    }

    /**
     * Sets up the screen in a fixed order: intent extras first (generateRequestId needs the short
     * code), then the login ids, views and listeners, and last the four loads. Any exception, such
     * as a non-numeric shop or staff id rejected by Long.parseLong, is logged and skips the rest
     * of the setup, so later views stay unbound and no load starts.
     */
    private void init() {
        try {
            // Because the dialog cannot be cancelled by back or by an outside touch, it closes
            // only when a task dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            Intent intent = getIntent();
            // Missing extras come back as null. escapeJson passes null through, so such a value
            // reaches the server as the text null inside quotes.
            customerId = intent.getStringExtra("CUSTOMER_ID");
            shortCodeData = intent.getStringExtra("SHORT_CODE");
            customerNameData = intent.getStringExtra("CUSTOMER_NAME");
            channelTypeCodeData = intent.getStringExtra("CHANNEL_TYPE_CODE");
            addressData = intent.getStringExtra("ADDRESS");
            requestIdData = generateRequestId();

            // Both ids must be numeric strings; anything else throws here and ends init through
            // the catch below.
            shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
            staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

            btnSave = (Button) findViewById(R.id.btnSave);
            btnDelete = (Button) findViewById(R.id.btnDelete);
            btnAdd = (Button) findViewById(R.id.btnAdd);
            btnSaveOrder = (Button) findViewById(R.id.btnSaveOrder);
            sellout_btn_barcode = (Button) findViewById(R.id.sellout_btn_barcode);
            tvAddExpiryDate = (TextView) findViewById(R.id.tvAddExpiryDate);
            tvCustomer = (TextView) findViewById(R.id.tvCustomer);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvReportDate = (TextView) findViewById(R.id.tvReportDate);
            tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
            etAddQuantity = (EditText) findViewById(R.id.etAddQuantity);
            spBrand = (Spinner) findViewById(R.id.spBrand);
            spUom = (Spinner) findViewById(R.id.spUom);
            actvProduct = (AutoCompleteTextView) findViewById(R.id.actvProduct);
            lvCheckStock = (ListView) findViewById(R.id.lvCheckStock);
            llTopLayout = (LinearLayout) findViewById(R.id.llTopLayout);

            tvCustomer.setText(shortCodeData + " - " + customerNameData);
            tvAddress.setText(addressData);

            final Calendar c = Calendar.getInstance();
            SimpleDateFormat initDate = new SimpleDateFormat("dd/MM/yyyy");

            // The expiry label starts gray and shows today's date until a date is picked.
            tvAddExpiryDate.setTextColor(Color.GRAY);

            // All seven views go to this activity's onClick, which branches on their ids.
            tvReportDate.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
            btnSaveOrder.setOnClickListener(this);
            sellout_btn_barcode.setOnClickListener(this);
            tvAddExpiryDate.setOnClickListener(this);

            // Today's date in the device's default locale. It is the check date for the stock
            // requests and the first text of the expiry label.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date = new Date();
            createDate = dateFormat.format(date);

            // Tapping a suggestion is the only way orderEntitiesProduct is set; the Add and Save
            // Order buttons both require it.
            actvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    orderEntitiesProduct = (OrderEntities) adapterView.getAdapter().getItem(i);
                }
            });

            // Clicking the product field ends barcode mode, so the text the user types afterwards
            // no longer refreshes checkStockEntitiesProduct.
            actvProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSearchProductBarcode = false;
                }
            });

            // Opening the suggestion list on every touch lets the user browse without typing.
            // Returning false leaves the touch to normal handling, so focus and the click listener
            // above still run.
            actvProduct.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    actvProduct.showDropDown();
                    return false;
                }
            });

            actvProduct.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only text set while in barcode mode counts, which includes the setText from
                    // BarcodeProductTask. An empty or missing barcode result clears the product
                    // instead of keeping an older one.
                    if(isSearchProductBarcode) {
                        if(listProductBarcodeEntities != null && listProductBarcodeEntities.getData().size() > 0) {
                            // Only the product id, code and name come from the barcode result; the
                            // five remaining fields are empty strings.
                            checkStockEntitiesProduct = new CheckStockEntities(listProductBarcodeEntities.getData().get(0).getPRODUCT_ID(), listProductBarcodeEntities.getData().get(0).getPRODUCT_CODE(), listProductBarcodeEntities.getData().get(0).getPRODUCT_NAME(), "", "", "", "", "");
                        } else {
                            checkStockEntitiesProduct = null;
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Ignored while isFirstLoad is true, so selections made before any list task
                    // has finished do not reset the form or start requests.
                    if (!isFirstLoad) {
                        // Clears the product text and quantity and moves focus to the top layout
                        // before the filter changes.
                        actvProduct.setText("");
                        etAddQuantity.setText("");
                        llTopLayout.requestFocus();
                        // The brand is read by the spinner's position in listBrandEntities, so the
                        // spinner's items must come from that same list; the brand name, not an
                        // id, becomes the filter.
                        brand = listBrandEntities.getData().get(spBrand.getSelectedItemPosition()).getBRAND_NAME();

                        // The rows are saved under the old filter before the list is reloaded with
                        // the new brand and the current unit. When saveCheckStock succeeds it has
                        // already started one reload, so this line starts a second one with the
                        // same values.
                        saveCheckStock();
                        renderListCheckStock(createDate, brand, uom);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spUom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!isFirstLoad) {
                        actvProduct.setText("");
                        etAddQuantity.setText("");
                        llTopLayout.requestFocus();
                        // Unlike brand, the unit filter keeps the unit code, read by position from
                        // listUomEntities.
                        uom = listUomEntities.getData().get(spUom.getSelectedItemPosition()).getUOM_CODE();

                        saveCheckStock();
                        renderListCheckStock(createDate, brand, uom);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The four loads start together and may finish in any order. The product list starts
            // with empty brand and unit filters, and the order detail uses the request id made
            // above.
            renderListBrand();
            renderListUom();
            tvAddExpiryDate.setText(createDate);
            renderListCheckStock(createDate, "", "");
            renderOrderListDetail(requestIdData);
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    /**
     * Opens a date picker preset to c and writes the chosen day to tvAddExpiryDate as dd/MM/yyyy.
     * The picker reports a zero-based month, which is what Calendar.set expects, so choosing the
     * third month gives "/03/" in the text.
     */
    private void showDatePickerDialog(Calendar c, final boolean isExpiryDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // Only the year, month and day are replaced; the time of day stays as it is now,
                // and the day-only format drops it.
                newDate.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvAddExpiryDate.setText(dateFormat.format(newDate.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePickerDialog.show();
    }

    /**
     * Same picker for a list row: it writes the chosen date both to the row's TextView and to the
     * ListItem at position in myItems. position must be a valid index in myItems, or the callback
     * throws when the date is set.
     */
    public void showDatePickerDialogAdapter(Calendar calendar, final TextView tvData, final int position, final ArrayList<CheckStockAdapter.ListItem> myItems) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvData.setText(dateFormat.format(newDate.getTime()));
                // The item's value is read back from the TextView, so both hold exactly the same
                // dd/MM/yyyy string.
                myItems.get(position).expiryDate = tvData.getText().toString();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();
    }

    /**
     * Returns the on-screen row view when pos is visible, otherwise a new view built by the
     * adapter. Positions count header views, as ListView positions do. For example, with first
     * visible position 5 and 4 children, positions 5 to 8 are visible: pos 7 returns child 2, and
     * pos 10 asks the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // A row that is off screen gets a new view that is not attached to the list, so
            // changes made to it do not appear on screen.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * The plain OK dialog is built by handleMsgSingle. Its Handler was created with the activity
     * on the main thread, so the dialog is shown on that thread after the current callback
     * returns.
     */
    private void showMessage(String message) {
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString(LOCATION_DISTANT_ERR, message);
            msg.setData(b);
            handleMsgSingle.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm; a confirmation sends the order_product_delete request built in
     * handleMsgClearCheckStock.
     */
    private void showMessageClearCheckStock(String message) {
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString(CLEAR_CHECK_STOCK, message);
            msg.setData(b);
            handleMsgClearCheckStock.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm; a confirmation starts OrderAcceptTask.
     */
    private void showMessageSaveOrder(String message) {
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString(SAVE_ORDER, message);
            msg.setData(b);
            handleMsgSaveOrder.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values for the pending single-line delete. They are read when the user confirms, not when
     * the dialog is posted, so a second request before confirming replaces them.
     */
    private String productIdDeleteSingle = "", productQuantityDeleteSingle = "";
    /**
     * The product id and quantity are stored before the message is posted, because the confirm
     * button reads them from these fields.
     */
    public void showMessageClearSingleCheckStock(String message, String productId, String productQuantity) {
        try {
            productIdDeleteSingle = productId;
            productQuantityDeleteSingle = productQuantity;
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString(CLEAR_SINGLE_CHECK_STOCK, message);
            msg.setData(b);
            handleMsgClearSingleCheckStock.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every list row and saves each row that has both a quantity and an expiry date as its
     * own request. A row with only one of the two shows a message and stops the reload and the
     * toast. It requires the ListView to have a header whose wrapped adapter is a
     * CheckStockAdapter; otherwise the cast throws, the catch ends the method, and nothing is
     * saved.
     */
    private void saveCheckStock() {
        boolean canCallApi = true;

        try {
            String productId = "", quantity = "", createDateSave = "", expiryDate = "", productName = "";

            // getCount on a list with a header includes the header rows, so i runs over header and
            // data positions together.
            for (int i = 0; i < lvCheckStock.getCount(); i++) {
                CheckStockAdapter myItems = (CheckStockAdapter) ((HeaderViewListAdapter) lvCheckStock.getAdapter()).getWrappedAdapter();
                // With a null convertView the adapter builds a new view for position i, so the
                // values read are what the adapter puts into a new row, not the view on screen.
                View view = myItems.getView(i, null, null);
                CheckStockAdapter.ViewHolder holder = (CheckStockAdapter.ViewHolder) view.getTag();
                productId = holder.tvProductId.getText().toString();
                productName = holder.tvProductName.getText().toString();
                quantity = holder.etQuantity.getText().toString();
                expiryDate = holder.tvExpiryDate.getText().toString();
                createDateSave = holder.tvExpiryDate.getText().toString();

                // Any value other than "0" and the fixed label text counts as a quantity,
                // including an empty string.
                boolean hasQuantity = !quantity.equals("0") && !quantity.equals("Số lượng");
                // An empty text or the label text means no expiry date; anything else is sent as
                // it is.
                boolean hasExpiryDate = !expiryDate.equals("") && !expiryDate.equals("Hạn sử dụng");

                // Each complete row starts its own SaveCheckStockListTask, and each of those
                // reloads the checked list when it finishes.
                if (hasQuantity && hasExpiryDate) {
                    mSaveCheckStockListTask = new SaveCheckStockListTask(productId, quantity, createDateSave, expiryDate);
                    mSaveCheckStockListTask.execute((Void) null);
                } else if (hasQuantity) {
                    showMessage("Hạn sử dụng không được để trống, sản phẩm: " + productName);
                    canCallApi = false;
                    break;
                } else if (hasExpiryDate) {
                    showMessage("Số lượng không được để trống, sản phẩm: " + productName);
                    canCallApi = false;
                }

                productId = "";
                quantity = "";
                createDateSave = "";
                expiryDate = "";
            }

            // The reload and the success toast follow as soon as the save tasks have been started,
            // not after they finish. They are skipped when a row failed a check, even if other
            // rows were sent.
            if(canCallApi) {
                renderListCheckStock(createDate, brand, uom);
                Toast.makeText(this, "Lưu thành công", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the message with an OK button that does nothing else. A message that arrives after the
     * screen was left (a late barcode reply) shows nothing.
     */
    Handler handleMsgSingle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null && !isFinishing()) {
                String message = bundle.getString(LOCATION_DISTANT_ERR);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog aler = builder.create();
                aler.show();
            }
        }
    };

    /**
     * Yes/No dialog for removing the order. Declining does nothing.
     */
    Handler handleMsgClearCheckStock = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String message = bundle.getString(CLEAR_CHECK_STOCK);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends order_product_delete with product id "0" and the
                        // quantity stored by the last single-line request, which is empty if there
                        // was none.
                        mOrderProductDeleteTask = new OrderProductDeleteTask("0", productQuantityDeleteSingle);
                        mOrderProductDeleteTask.execute((Void) null);
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog aler = builder.create();
                aler.show();
            }
        }
    };

    /**
     * Yes/No dialog for accepting the order. Only the positive button does anything.
     */
    Handler handleMsgSaveOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String message = bundle.getString(SAVE_ORDER);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Luu don hang
                        mOrderAcceptTask = new OrderAcceptTask();
                        mOrderAcceptTask.execute((Void) null);
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog aler = builder.create();
                aler.show();
            }
        }
    };

    /**
     * Yes/No dialog for removing one order line. It uses the id and quantity stored by
     * showMessageClearSingleCheckStock.
     */
    Handler handleMsgClearSingleCheckStock = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String message = bundle.getString(CLEAR_SINGLE_CHECK_STOCK);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time, so the values are those of the most
                        // recent request.
                        mOrderProductDeleteTask = new OrderProductDeleteTask(productIdDeleteSingle, productQuantityDeleteSingle);
                        mOrderProductDeleteTask.execute((Void) null);
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog aler = builder.create();
                aler.show();
            }
        }
    };

    /**
     * The scanned text is kept here and is cleared before each scan; barCodeNumber is reset there
     * too.
     */
    private String barCodeResult = "";
    private int barCodeNumber = 0;

    /**
     * Starts the scanner activity through the ZXing IntentIntegrator. The result arrives later in
     * onActivityResult, not here.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for request codes that are not the scanner's, so
        // results from other activities are skipped.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // A cancelled scan gives null contents, and an empty one is skipped too; only real text
        // starts a product lookup.
        if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().equals("")) {
            String scanContent = scanResult.getContents();
            barCodeResult = scanContent;

            mBarcodeProductTask = new BarcodeProductTask(barCodeResult);
            mBarcodeProductTask.execute((Void) null);
        }
    }

    @Override
    public void onClick(View view) {
        // Now, used as the first date shown by the expiry picker.
        Calendar c = Calendar.getInstance();

        Intent i;
        switch (view.getId()) {
            // Adds a line to the current order from the typed quantity and the tapped suggestion.
            case R.id.btnAdd:
                String quantity = etAddQuantity.getText().toString();

                // The quantity is checked before the product, so when both are missing only the
                // quantity message shows. Any non-empty text is accepted and sent exactly as
                // typed.
                if(quantity.equals("")) {
                    showMessage("Bạn chưa nhập số lượng");
                    break;
                } else {
                    if(orderEntitiesProduct == null) {
                        showMessage("Bạn chưa chọn sản phẩm");
                        break;
                    }
                }

                // The reply is not shown; the order detail is simply reloaded when the task ends.
                mOrderProductAddTask = new OrderProductAddTask(orderEntitiesProduct.getPRODUCT_ID(), quantity);
                mOrderProductAddTask.execute((Void) null);
                break;
            case R.id.btnDelete:
                showMessageClearCheckStock("Bạn có đồng ý xóa đơn hàng?");
                break;
            case R.id.btnSave:
                // Moving focus to the top layout takes it away from whichever field had it before
                // the rows are read.
                llTopLayout.requestFocus();
                saveCheckStock();
                break;
            case R.id.btnSaveOrder:
                // Accepting needs a tapped suggestion, even though the accept request itself sends
                // only the shop, staff, customer and request id.
                if(orderEntitiesProduct == null) {
                    showMessage("Bạn chưa chọn sản phẩm");
                    break;
                }

                showMessageSaveOrder("Bạn có đồng ý lưu đơn hàng?");
                break;
            case R.id.sellout_btn_barcode:
                // Barcode mode must be on before the scan so that the text set from the result
                // fills checkStockEntitiesProduct.
                isSearchProductBarcode = true;
                barcodeAction();
                break;
            case R.id.tvAddExpiryDate:
                showDatePickerDialog(c, true);
                break;
            case R.id.tvReportDate:
                // Opens the daily sales report for this customer, always for today's date; SHOP_ID
                // is passed as a long.
                String reportDate;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date todate = new Date();
                reportDate = sdf.format(todate);
                i = new Intent(this, ReportDailySaleDetailActivity.class);
                i.putExtra("CUSTOMER_ID", customerId);
                i.putExtra("SHORT_CODE", shortCodeData);
                i.putExtra("CUSTOMER_NAME", customerNameData);
                i.putExtra("ADDRESS", addressData);
                i.putExtra("REPORT_DATE", reportDate);
                i.putExtra("SHOP_ID", shopId);
                startActivity(i);
                break;
        }
    }

    // Escapes a value for embedding inside a JSON string literal
    private static String escapeJson(String value) {
        // Null passes through unchanged; when concatenated into the JSON it becomes the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example a"b\c becomes a\"b\\c. No other characters are changed.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //-------------------------------------------------------------LIST BRAND
    private void renderListBrand() {
        // Runs in the background; the brand spinner stays empty until the task succeeds.
        mBrandListTask = new BrandListTask();
        mBrandListTask.execute((Void) null);
    }

    /**
     * Fetches the brand list with no parameters and, on success, binds it to the brand spinner.
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {
        BrandListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // The message name picks the server operation, and PARAMS holds one empty object
                // because this list takes no inputs.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.brand_list\", \"PARAMS\": [{}]" +
                        "}";

                // The body is sent as UTF-8 bytes, so non-ASCII characters in values reach the
                // server intact.
                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                // A null response or a non-200 status skips parsing and ends in the final return
                // false.
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        // Lines are joined without separators. JSON does not allow raw line breaks
                        // inside strings, so removing them leaves the text parseable.
                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        // Gson returns null for an empty body, which gives false; malformed JSON
                        // throws, and the catch also gives false.
                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            listBrandEntities = new ListBrandEntities(messageResultRs);

                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mBrandListTask = null;

            // On failure the spinner keeps whatever it had before, and the user sees no message.
            if (success) {
                ArrayAdapterListBrand arrayAdapterListBrand = new ArrayAdapterListBrand(getApplicationContext(), listBrandEntities.getData());
                spBrand.setAdapter(arrayAdapterListBrand);
            }
        }

        @Override
        protected void onCancelled() {
            mBrandListTask = null;
        }
    }

    //-------------------------------------------------------------LIST UOM
    private void renderListUom() {
        // Runs in the background; the unit spinner stays empty until the task succeeds.
        mUomListTask = new UomListTask();
        mUomListTask.execute((Void) null);
    }

    /**
     * Same request and parsing as BrandListTask, for the unit list.
     */
    public class UomListTask extends AsyncTask<Void, Void, Boolean> {
        UomListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.uom_list\", \"PARAMS\": [{}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            listUomEntities = new ListUomEntities(messageResultRs);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUomListTask = null;

            if (success) {
                ArrayAdapterListUom arrayAdapterListUom = new ArrayAdapterListUom(getApplicationContext(), listUomEntities.getData());
                // The spinner's positions match listUomEntities, which the unit selection callback
                // depends on.
                spUom.setAdapter(arrayAdapterListUom);
            }
        }

        @Override
        protected void onCancelled() {
            mUomListTask = null;
        }
    }

    //-------------------------------------------------------------LIST CHECK STOCK
    private void renderListCheckStock(String createDate, String brand, String uom) {
        // Each call starts a new task and replaces the reference. Earlier tasks still run, and the
        // one that finishes last sets the suggestions.
        mCheckStockListTask = new CheckStockListTask(createDate, brand, uom);
        mCheckStockListTask.execute((Void) null);
    }

    private void renderOrderListDetail(String requestId) {
        // Loads the lines of the order with the given request id into the shared ListView.
        mOrderListDetailTask = new OrderListDetailTask(requestId);
        mOrderListDetailTask.execute((Void) null);
    }

    private OrderListDetailTask mOrderListDetailTask = null;
    /**
     * Fetches the current order's lines, shows the total and binds the lines to lvCheckStock with
     * an order header.
     */
    public class OrderListDetailTask extends AsyncTask<Void, Void, Boolean> {
        private final String requestId;

        OrderListDetailTask(String requestId) {
            this.requestId = requestId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p1 shop, p2 staff, p3 customer, p4 request id; every value is sent as a quoted
                // string.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.order_detail\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(requestId) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            orderListDetailEntities = new OrderListDetailEntities(messageResultRs);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mOrderListDetailTask = null;
            // Finishing this task, even when it fails, lets the spinner callbacks act.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    // The total is taken from the first line's TOTAL_AMOUNT; an order with no
                    // lines shows an empty total.
                    if (orderListDetailEntities.getData().size() > 0) {
                        tvTotalAmount.setText(orderListDetailEntities.getData().get(0).getTOTAL_AMOUNT());
                    } else {
                        tvTotalAmount.setText("");
                    }

                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.mt_layout_order_header, null);

                    // A header is added only when the list has none. If the checked-stock task
                    // added its header first, that header stays and the order header is not added.
                    if (lvCheckStock.getHeaderViewsCount() == 0) {
                        lvCheckStock.addHeaderView(view);
                    }
                    // Replacing the adapter drops whatever the list showed before, including the
                    // checked-stock rows.
                    OrderListVersion2Adapter orderListVersion2Adapter = new OrderListVersion2Adapter(OrderListVersion2Activity.this, orderListDetailEntities.getData(), true);
                    lvCheckStock.setAdapter(orderListVersion2Adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mOrderListDetailTask = null;
        }
    }

    /**
     * Loads the stock rows already recorded for this customer on the given date into the shared
     * ListView.
     */
    private void renderListCheckStockChecked(String createDate) {
        mCheckStocCheckedkListTask = new CheckStocCheckedkListTask(createDate);
        mCheckStocCheckedkListTask.execute((Void) null);
    }

    /**
     * Fetches the checked stock rows and binds them to lvCheckStock with a check-stock header.
     */
    public class CheckStocCheckedkListTask extends AsyncTask<Void, Void, Boolean> {
        private final String createDate;

        CheckStocCheckedkListTask(String createDate) {
            this.createDate = createDate;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p2 and p3 both carry staffId; p4 is the customer and p5 the check date as
                // dd/MM/yyyy.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_list_checked\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + staffId + "\"," +
                        "\"p4\":\"" + escapeJson(customerId) + "\"," +
                        "\"p5\":\"" + escapeJson(createDate) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            listCheckStockCheckedEntities = new ListCheckStockEntities(messageResultRs);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCheckStocCheckedkListTask = null;
            // Finishing this task, even when it fails, lets the spinner callbacks act.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.mt_layout_check_stock_header, null);

                    // A header is added only when the list has none, so an order header added
                    // earlier stays in place.
                    if (lvCheckStock.getHeaderViewsCount() == 0) {
                        lvCheckStock.addHeaderView(view);
                    }
                    // This replaces the order lines shown by OrderListDetailTask with the checked
                    // stock rows.
                    CheckStockVersion2Adapter checkStockVersion2Adapter = new CheckStockVersion2Adapter(OrderListVersion2Activity.this, listCheckStockCheckedEntities.getData(), true);
                    lvCheckStock.setAdapter(checkStockVersion2Adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCheckStocCheckedkListTask = null;
        }
    }

    /**
     * Both p2 and p3 carry staffId. The result feeds the product suggestions and the barcode name
     * match, not the ListView.
     */
    public class CheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        private final String createDate;
        private final String brand;
        private final String uom;

        CheckStockListTask(String createDate, String brand, String uom) {
            this.createDate = createDate;
            this.brand = brand;
            this.uom = uom;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p5 is the check date, p6 the brand name and p7 the unit code; on the first load
                // p6 and p7 are empty strings.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.order_product_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                                                                                  "\"p2\":\"" + staffId + "\"," +
                                                                                  "\"p3\":\"" + staffId + "\"," +
                                                                                  "\"p4\":\"" + escapeJson(customerId) + "\"," +
                                                                                  "\"p5\":\"" + escapeJson(createDate) + "\"," +
                                                                                  "\"p6\":\"" + escapeJson(brand) + "\"," +
                                                                                  "\"p7\":\"" + escapeJson(uom) + "\"}]" +
                                                                                  "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            // The same reply is read twice: once for the suggestion adapter and
                            // once for the name lookup in BarcodeProductTask.
                            listOrderEntities = new ListOrderEntities(messageResultRs);
                            listCheckStockEntities = new ListCheckStockEntities(messageResultRs);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCheckStockListTask = null;
            // Finishing this task, even when it fails, lets the spinner callbacks act.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    // Only the suggestions change here; the ListView is left as it was.
                    ArrayAdapterAutocompleteListProductVersion2 autoCompleteProductAdapter = new ArrayAdapterAutocompleteListProductVersion2(getApplicationContext(), R.layout.mt_layout_spinner_item, listOrderEntities.getDataArrayList());
                    actvProduct.setAdapter(autoCompleteProductAdapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCheckStockListTask = null;
        }
    }

    //-------------------------------------------------------------CLEAR  CHECK STOCK
    ClearCheckStockListTask mClearCheckStockListTask = null;
    /**
     * Starts the removal of this customer's stock rows for today, then starts a product-list
     * reload right away.
     */
    private void clearCheckStock() {
        try {
            // The ids, customer and date are copied into the task when it is created, so later
            // changes to these fields do not affect it.
            mClearCheckStockListTask = new ClearCheckStockListTask(shopId, staffId, customerId, createDate);
            mClearCheckStockListTask.execute((Void) null);

            // The reload does not wait for the removal, so its result may come from before the
            // removal.
            renderListCheckStock(createDate, brand, uom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends stock_customer_clear for one customer and date, then reloads the checked list and
     * shows the outcome as a toast.
     */
    public class ClearCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String customerId;
        private final String clearDate;

        ClearCheckStockListTask(long shopId, long staffId, String customerId, String clearDate) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.clearDate = clearDate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_clear\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(clearDate) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        // Success only means the reply parsed to a non-null object; none of its
                        // fields are read.
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mClearCheckStockListTask = null;
            // The checked list is reloaded for today's createDate whether or not the removal
            // succeeded, before the toast is shown.
            renderListCheckStockChecked(createDate);
            if (success) {
                Toast.makeText(OrderListVersion2Activity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderListVersion2Activity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearCheckStockListTask = null;
        }
    }

    //-------------------------------------------------------------CLEAR  SINGLE CHECK STOCK
    ClearSingleCheckStockListTask mClearSingleCheckStockListTask = null;
    /**
     * Starts removing the stock row for the product stored in productIdDeleteSingle, then starts a
     * product-list reload right away.
     */
    private void clearSingleCheckStock() {
        try {
            // productIdDeleteSingle is copied now, so a later single-line request does not change
            // this task's product.
            mClearSingleCheckStockListTask = new ClearSingleCheckStockListTask(shopId, staffId, customerId, createDate, productIdDeleteSingle);
            mClearSingleCheckStockListTask.execute((Void) null);

            renderListCheckStock(createDate, brand, uom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as ClearCheckStockListTask, but sends stock_customer_clear2 with the product id in p5.
     */
    public class ClearSingleCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final String customerId;
        private final String clearDate;
        private final String productId;

        ClearSingleCheckStockListTask(long shopId, long staffId, String customerId, String clearDate, String productId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.clearDate = clearDate;
            this.productId = productId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_clear2\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(clearDate) + "\"," +
                        "\"p5\":\"" + escapeJson(productId) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mClearSingleCheckStockListTask = null;
            // The checked list is reloaded whether or not the removal succeeded, before the toast
            // is shown.
            renderListCheckStockChecked(createDate);
            if (success) {
                Toast.makeText(OrderListVersion2Activity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderListVersion2Activity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearSingleCheckStockListTask = null;
        }
    }

    private OrderProductDeleteTask mOrderProductDeleteTask = null;
    /**
     * Removes a line from the current order and reloads the order detail afterwards.
     */
    public class OrderProductDeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final String productId;
        private final String quantity;

        OrderProductDeleteTask(String productId, String quantity) {
            this.productId = productId;
            this.quantity = quantity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // requestIdData is read when the request is built on the background thread, so it
                // targets whichever order is current at that moment.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.order_product_delete\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(requestIdData) + "\"," +
                        "\"p5\":\"" + escapeJson(productId) + "\"," +
                        "\"p6\":\"" + escapeJson(quantity) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mOrderProductDeleteTask = null;
            // The detail is reloaded whether or not the delete succeeded, and no message is shown
            // either way.
            renderOrderListDetail(requestIdData);
        }

        @Override
        protected void onCancelled() {
            mOrderProductDeleteTask = null;
        }
    }

    private OrderProductAddTask mOrderProductAddTask = null;
    /**
     * Adds a product with a quantity to the current order, then reloads the order detail.
     */
    public class OrderProductAddTask extends AsyncTask<Void, Void, Boolean> {
        private final String productId;
        private final String quantity;

        OrderProductAddTask(String productId, String quantity) {
            this.productId = productId;
            this.quantity = quantity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p5 is the product id from the tapped suggestion; p6 is the quantity text as
                // typed.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.order_product_add\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(requestIdData) + "\"," +
                        "\"p5\":\"" + escapeJson(productId) + "\"," +
                        "\"p6\":\"" + escapeJson(quantity) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mOrderProductAddTask = null;
            // The detail is reloaded whether or not the add succeeded, and no message is shown
            // either way.
            renderOrderListDetail(requestIdData);
        }

        @Override
        protected void onCancelled() {
            mOrderProductAddTask = null;
        }
    }

    private OrderAcceptTask mOrderAcceptTask = null;
    /**
     * Sends order_accept for the current request id; the reply's fields are not read.
     */
    public class OrderAcceptTask extends AsyncTask<Void, Void, Boolean> {
        OrderAcceptTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.order_accept\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(requestIdData) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * This runs whether success is true or false. The success toast and finish() happen only on
         * success.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mOrderAcceptTask = null;
            if (!success) {
                Toast.makeText(OrderListVersion2Activity.this, "Lưu đơn hàng thất bại", Toast.LENGTH_LONG).show();
                return;
            }
            // A new id means any later add or delete would go to a new order; the detail reload
            // started here runs for that new id.
            requestIdData = generateRequestId();
            renderOrderListDetail(requestIdData);
            Toast.makeText(OrderListVersion2Activity.this, "Lưu đơn hàng thành công", Toast.LENGTH_LONG).show();
            // The screen closes right after a successful accept.
            finish();
        }

        @Override
        protected void onCancelled() {
            mOrderAcceptTask = null;
        }
    }

    //-------------------------------------------------------------SAVE  CHECK STOCK
    public class SaveCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * One row's values, read by saveCheckStock when the row is checked.
         */
        private final String productId;
        private final String quantity;
        private final String createDateSave;
        private final String expiryDate;

        SaveCheckStockListTask(String productId, String quantity, String createDateSave, String expiryDate) {
            this.productId = productId;
            this.quantity = quantity;
            this.createDateSave = createDateSave;
            this.expiryDate = expiryDate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p2 and p3 both carry staffId; p5 to p8 are the product id, quantity, date and
                // expiry date as read from the row.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_save\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                                                                                   "\"p2\":\"" + staffId + "\"," +
                                                                                   "\"p3\":\"" + staffId + "\"," +
                                                                                   "\"p4\":\"" + escapeJson(customerId) + "\"," +
                                                                                   "\"p5\":\"" + escapeJson(productId) + "\"," +
                                                                                   "\"p6\":\"" + escapeJson(quantity) + "\"," +
                                                                                   "\"p7\":\"" + escapeJson(createDateSave) + "\"," +
                                                                                   "\"p8\":\"" + escapeJson(expiryDate) + "\"}]" +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSaveCheckStockListTask = null;
            // Every row task reloads the checked list when it finishes, whether or not it
            // succeeded, so saving N rows starts N reloads.
            renderListCheckStockChecked(createDate);
        }

        @Override
        protected void onCancelled() {
            mSaveCheckStockListTask = null;
        }
    }

    private BarcodeProductTask mBarcodeProductTask = null;
    /**
     * Looks up the scanned barcode and fills the product field with the matching product name.
     */
    public class BarcodeProductTask extends AsyncTask<Void, Void, Boolean> {
        private final String barcode;

        BarcodeProductTask(String barcode) {
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlString);

                // p4 is the scanned text; the other parameters match the other order requests.
                String jsonSend = "{" +
                        "\"MESSAGE\":\"DMS.pkg_mt_api.product_barcode\", \"PARAMS\": [{\"p1\":\"" + shopId + "\"," +
                        "\"p2\":\"" + staffId + "\"," +
                        "\"p3\":\"" + escapeJson(customerId) + "\"," +
                        "\"p4\":\"" + escapeJson(barcode) + "\"}]"
                        +
                        "}";

                httpPost.setEntity(new ByteArrayEntity(jsonSend.getBytes("UTF8")));
                HttpResponse response = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                        InputStream contents = response.getEntity().getContent();
                        Scanner scan = new Scanner(contents);

                        while (scan.hasNext()) {
                            builder.append(scan.nextLine());
                        }
                        contents.close();
                        scan.close();

                        MessageResult messageResultRs = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (messageResultRs != null) {
                            // The result is kept in a field because the product field's text
                            // watcher reads its first item.
                            listProductBarcodeEntities = new ListProductBarcodeEntities(messageResultRs);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mBarcodeProductTask = null;
            // Finishing this task, even when it fails, lets the spinner callbacks act.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    // Only the first barcode result is used; an empty result shows a message and
                    // clears the product text.
                    if(listProductBarcodeEntities.getData().size() != 0) {

                        int index = 0;

                        // The loop keeps the last row whose name equals the barcode product's
                        // name, so with names A, B, A and a barcode for A it picks index 2. When
                        // no name matches, index stays 0 and the first row's name is shown.
                        for(int i = 0; i < listCheckStockEntities.getData().size(); i++) {
                            if(listCheckStockEntities.getData().get(i).getPRODUCT_NAME().equals(listProductBarcodeEntities.getData().get(0).getPRODUCT_NAME())) {
                                index = i;
                            }
                        }

                        // Setting the text fires the text watcher, which in barcode mode builds
                        // checkStockEntitiesProduct from the first barcode result. If
                        // listCheckStockEntities has no rows, get(0) throws and the catch leaves
                        // the field unchanged.
                        actvProduct.setText(listCheckStockEntities.getData().get(index).getPRODUCT_NAME());
                    } else {
                        // The message appears in the plain OK dialog, which is skipped if the
                        // screen is already closing.
                        showMessage("Sản phẩm không tồn tại");
                        actvProduct.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mBarcodeProductTask = null;
        }
    }
}
