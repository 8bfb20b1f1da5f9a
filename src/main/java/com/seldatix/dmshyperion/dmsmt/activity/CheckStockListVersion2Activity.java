/*
 * Runs a stock-check screen for one customer: it loads brand, unit, stock-state and product lists,
 * lets the user record a counted quantity for a product picked from a drop-down or found by
 * barcode scan, saves or clears counts, and reloads the lists after each change. Every server call
 * is an AsyncTask whose doInBackground posts a JSON body naming a procedure in MESSAGE and its
 * arguments in PARAMS to ServerPath.API_URL. A 200 reply is parsed with Gson into MessageResult
 * and stored in an activity field, which onPostExecute then binds to a spinner, the product field
 * or lvCheckStock. Tasks are started with execute, so they run one at a time in the order queued,
 * and a reload queued after a save or clear reaches the server after it. Shared state includes
 * createDate, the brand and uom filters, the selected product, and counters that group the row
 * saves of one Save press into a batch with a single result toast.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterAutocompleteListProduct;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListBrand;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListUom;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockVersion2Adapter;
import com.seldatix.dmshyperion.dmsmt.entities.BrandEntities;
import com.seldatix.dmshyperion.dmsmt.entities.CheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListBrandEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListProductBarcodeEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListUomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ProductBarcodeEntities;
import com.seldatix.dmshyperion.dmsmt.entities.UomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Kiểm hàng tồn kho
 */
public class CheckStockListVersion2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Each of the three constants is the Bundle key that one showMessage variant writes and the
     * matching Handler reads back. LOCATION_DISTANT_ERR is used for every plain alert on this
     * screen, whatever the text says.
     */
    public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
    public static final String CLEAR_CHECK_STOCK = "CLEAR_CHECK_STOCK";
    public static final String CLEAR_SINGLE_CHECK_STOCK = "CLEAR_SINGLE_CHECK_STOCK";
    /**
     * The list holders are written in doInBackground and read in onPostExecute, where AsyncTask
     * makes the background writes visible on the main thread. Each one stays null until its task
     * first succeeds, and each later success replaces it rather than merging into it.
     */
    ListBrandEntities listBrandEntities;
    ListUomEntities listUomEntities;
    /**
     * Products for the current createDate, brand and uom filters. This list also fills the product
     * drop-down and is searched when a barcode lookup returns.
     */
    ListCheckStockEntities listCheckStockEntities;
    /**
     * Already-counted rows for createDate. The checked-list task binds them to lvCheckStock
     * through CheckStockVersion2Adapter.
     */
    ListCheckStockEntities listCheckStockCheckedEntities;
    /**
     * The reply of the last barcode lookup. The text watcher on actvProduct reads its first entry
     * while barcode mode is on.
     */
    ListProductBarcodeEntities listProductBarcodeEntities;
    /**
     * The product that btnAdd saves. It is set by a drop-down pick or, in barcode mode, by the
     * text watcher, and btnAdd refuses to save while it is null.
     */
    CheckStockEntities checkStockEntitiesProduct;
    /**
     * A single dialog shared by the barcode, product-list and checked-list tasks. Whichever of
     * them finishes first hides it, even while another is still queued.
     */
    private ProgressDialog progressDialog = null;
    /**
     * customerId comes from the launching Intent. shopId and staffId are parsed in init, and the
     * three values go into every request.
     */
    private String customerId;
    private long shopId;
    private long staffId;
    private Button btnSave = null;
    private Button btnDelete = null;
    private Button btnAdd = null;
    private Button sellout_btn_barcode = null;
    private TextView tvAddExpiryDate = null;
    private TextView tvCustomer = null;
    private TextView tvAddress = null;
    private EditText etAddQuantity = null;
    private Spinner spBrand = null, spUom = null, spStateStock = null;
    private VNMEditTextClearable actvProduct = null;
    private ListView lvCheckStock = null;
    private LinearLayout llTopLayout = null;
    /**
     * Nothing in this class reads or fills this list.
     */
    List<CheckStockEntities> checkStockEntitiesList = new ArrayList<>();
    private BrandListTask mBrandListTask = null;
    private UomListTask mUomListTask = null;
    private CheckStockListTask mCheckStockListTask = null;
    private CheckStocCheckedkListTask mCheckStocCheckedkListTask = null;
    private SaveCheckStockListTask mSaveCheckStockListTask = null;
    /**
     * Today's date as dd/MM/yyyy in the default locale, set once in init. It is the date sent by
     * the list loads, by btnAdd's save and by both clears.
     */
    private String createDate = "";
    /**
     * Both filters start empty, so the first product load is unfiltered. brand holds a brand name
     * and uom holds a unit code. Every reload sends both, so changing one spinner keeps the
     * other's last pick.
     */
    private String brand = "", uom = "";
    /**
     * The state spinner is set to this position after it loads. Nothing in this class changes it
     * from 0.
     */
    private int indexStateStock = 0;
    /**
     * Intent extras used only for the customer and address header lines.
     */
    private String shortCodeData = "", customerNameData = "", channelTypeCodeData = "", addressData = "";
    /**
     * Set by showMessageClearSingleCheckStock and read when its confirm dialog is accepted. It
     * carries the product id across the wait for the user's answer.
     */
    private String productIdDeleteSingle = "";
    /**
     * isFirstLoad stays true until the first list or barcode task finishes, and the spinner
     * listeners ignore selections until then. isSearchProductBarcode decides whether a text change
     * in actvProduct replaces the selected product.
     */
    private boolean isFirstLoad = true, isSearchProductBarcode = false;
    /**
     * pendingSaves counts batch saves still running. saveBatchFailed records any failure in the
     * current batch. saveBatchToast says whether the last save to finish should show the result
     * toast.
     */
    private int pendingSaves = 0;
    private boolean saveBatchFailed = false, saveBatchToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_check_stock_list_version2);
        // Add back arrow to action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init queues the brand, unit, product-list and checked-list loads. The stock-state load
        // is queued after them, so the state spinner fills last, and until it does btnAdd's zero
        // check treats the state as the normal one.
        init();
        getApiListStateStock();
    }

    private void init() {
        // Any exception is logged and skips the rest of init. For example, a stored shop or staff
        // id that Long.parseLong cannot read leaves the views unbound and starts no list load.
        try {
            progressDialog = new ProgressDialog(this);
            // A non-cancellable dialog cannot be dismissed with back or an outside touch while a
            // load runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            Intent i = getIntent();
            customerId = i.getStringExtra("CUSTOMER_ID");
            shortCodeData = i.getStringExtra("SHORT_CODE");
            customerNameData = i.getStringExtra("CUSTOMER_NAME");
            channelTypeCodeData = i.getStringExtra("CHANNEL_TYPE_CODE");
            addressData = i.getStringExtra("ADDRESS");
            shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
            staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
            btnSave = (Button) findViewById(R.id.btnSave);
            btnDelete = (Button) findViewById(R.id.btnDelete);
            btnAdd = (Button) findViewById(R.id.btnAdd);
            sellout_btn_barcode = (Button) findViewById(R.id.sellout_btn_barcode);
            tvAddExpiryDate = (TextView) findViewById(R.id.tvAddExpiryDate);
            tvCustomer = (TextView) findViewById(R.id.tvCustomer);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            etAddQuantity = (EditText) findViewById(R.id.etAddQuantity);
            spBrand = (Spinner) findViewById(R.id.spBrand);
            spStateStock = (Spinner) findViewById(R.id.spState);
            spUom = (Spinner) findViewById(R.id.spUom);
            actvProduct = (VNMEditTextClearable) findViewById(R.id.actvProduct);
            lvCheckStock = (ListView) findViewById(R.id.lvCheckStock);
            llTopLayout = (LinearLayout) findViewById(R.id.llTopLayout);

            // Produces one header line such as "S01 - name - channel" from the three extras. A
            // missing extra appears as the text "null".
            tvCustomer.setText(shortCodeData + " - " + customerNameData + " - " + channelTypeCodeData);
            tvAddress.setText(addressData);

            // config for Calendar
            Calendar newCalendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormatDDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");

            btnSave.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
            sellout_btn_barcode.setOnClickListener(this);

            createDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

            // The cast needs the drop-down adapter's items to be CheckStockEntities. That holds
            // because CheckStockListTask builds the adapter from listCheckStockEntities, so a pick
            // selects that product row directly.
            actvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    checkStockEntitiesProduct = (CheckStockEntities) parent.getAdapter().getItem(position);
                }
            });
            // Tapping the field leaves barcode mode, so later typing or picking no longer lets the
            // text watcher replace the selection. The tap also opens the drop-down.
            actvProduct.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    isSearchProductBarcode = false;
                    actvProduct.showDropDown();
                }
            });
            // Returning false passes the touch on to the view's normal handling. The click
            // listener above therefore still runs on release after the drop-down has been opened.
            actvProduct.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    actvProduct.showDropDown();
                    return false;
                }
            });
            actvProduct.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only in barcode mode does a text change pick the product. The first barcode
                    // result becomes the selection, with empty strings for the other fields.
                    // Outside barcode mode, text changes leave the selection untouched and only a
                    // drop-down pick sets it. Nothing changes until the barcode task has set
                    // listProductBarcodeEntities.
                    if (isSearchProductBarcode && listProductBarcodeEntities != null) {
                        if (listProductBarcodeEntities.getData().size() > 0) {
                            checkStockEntitiesProduct = new CheckStockEntities(
                                    listProductBarcodeEntities.getData().get(0).getPRODUCT_ID(),
                                    listProductBarcodeEntities.getData().get(0).getPRODUCT_CODE(),
                                    listProductBarcodeEntities.getData().get(0).getPRODUCT_NAME(),
                                    "", "", "", "", "");
                        } else {
                            checkStockEntitiesProduct = null;
                        }
                    }
                }
            });
            spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The first list or barcode task to finish clears isFirstLoad. This guard
                    // keeps any selection the spinner reports before then from starting an extra
                    // product reload.
                    if (!isFirstLoad) {
                        llTopLayout.requestFocus();
                        // The spinner position indexes listBrandEntities directly. That is valid
                        // only because BrandListTask builds the spinner adapter from the same
                        // list, in the same order.
                        brand = listBrandEntities.getData().get(spBrand.getSelectedItemPosition()).getBRAND_NAME();
                        renderListCheckStock(createDate, brand, uom);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            spUom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (!isFirstLoad) {
                        llTopLayout.requestFocus();
                        // The unit spinner sends the unit code, while the brand spinner sends the
                        // brand name. Both reloads keep today's createDate.
                        uom = listUomEntities.getData().get(spUom.getSelectedItemPosition()).getUOM_CODE();
                        renderListCheckStock(createDate, brand, uom);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // These four tasks run one after another in this order. The product list is requested
            // with empty brand and uom. When both list loads succeed, the checked list's
            // onPostExecute runs last, so its adapter is the one lvCheckStock shows after
            // start-up.
            renderListBrand();
            renderListUom();
            renderListCheckStock(createDate, "", "");
            renderListCheckStockChecked(createDate);
        } catch (Exception ex) {
            logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    /**
     * Opens a date picker preset to the given calendar's day. Calendar.MONTH is zero-based, the
     * same convention DatePickerDialog uses, so the value passes through unchanged.
     */
    private void showDatePickerDialog(Calendar newCalendar, boolean isAdd) {
        Calendar c = newCalendar;
        int year, month, day;
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormatx = new SimpleDateFormat("dd/MM/yyyy");
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Lets a list row pick an expiry date. The chosen day is written as dd/MM/yyyy into the row's
     * TextView and into the matching ListItem, so the value survives when the row view is rebuilt.
     */
    public void showDatePickerDialogAdapter(Calendar newCalendar, final TextView tvData, final int position, final ArrayList<CheckStockAdapter.ListItem> myItems) {
        Calendar c = newCalendar;
        int year, month, day;
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                // Calendar.set changes only year, month and day and keeps the current time of day,
                // which the date-only format then drops. Day 5 with month index 2 gives "05/03/"
                // followed by the four-digit year.
                myCalendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormatx = new SimpleDateFormat("dd/MM/yyyy");
                tvData.setText(dateFormatx.format(myCalendar.getTime()));
                // The item is updated from the text just set, so the view and the data hold the
                // same string. position indexes myItems.
                myItems.get(position).expiryDate = tvData.getText().toString();
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Returns the row view for a list position, using the live child when the row is on screen.
     * Example: first visible position 5 with 4 children covers 5 to 8. Position 7 returns child 2,
     * and position 10 gets a newly built view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // An off-screen row gets a new, detached view from the adapter, and changes to it
            // never reach the screen. ListView.getAdapter returns the header-wrapping adapter once
            // a header is added, so pos counts the header as position 0.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Posts the text to handleMsgSingle rather than building the dialog here. The alert is
     * therefore created later from the main thread's queue, after the current callback returns.
     */
    private void showMessage(String msg) {
        try {
            Message message = new Message();
            Bundle b = new Bundle();
            b.putString(LOCATION_DISTANT_ERR, msg);
            message.setData(b);
            handleMsgSingle.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clear itself runs only from the positive button of the dialog this message raises.
     */
    private void showMessageClearCheckStock(String msg) {
        try {
            Message message = new Message();
            Bundle b = new Bundle();
            b.putString(CLEAR_CHECK_STOCK, msg);
            message.setData(b);
            handleMsgClearCheckStock.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessageClearSingleCheckStock(String msg, String productId) {
        try {
            // The id is stored before posting because the dialog's positive button reads
            // productIdDeleteSingle later. A second call before the user answers replaces the id
            // that the earlier dialog will clear.
            productIdDeleteSingle = productId;
            Message message = new Message();
            Bundle b = new Bundle();
            b.putString(CLEAR_SINGLE_CHECK_STOCK, msg);
            message.setData(b);
            handleMsgClearSingleCheckStock.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posting here defers the dialog to the UI thread. A message that arrives after the
     * screen was left (a late barcode reply) shows nothing.
     */
    Handler handleMsgSingle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // The isFinishing check keeps a late message, posted while the activity is closing,
            // from building a dialog on it.
            if (b != null && !isFinishing()) {
                String message = b.getString(LOCATION_DISTANT_ERR);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CheckStockListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        }
    };


    /**
     * Confirm dialog for clearing all of today's counts. The positive button runs clearCheckStock,
     * and the negative button only closes the dialog.
     */
    Handler handleMsgClearCheckStock = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            if (b != null) {
                String message = b.getString(CLEAR_CHECK_STOCK);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CheckStockListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearCheckStock();
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        }
    };

    /**
     * Confirm dialog for clearing one product's count. The positive button runs
     * clearSingleCheckStock, which uses the id saved in productIdDeleteSingle.
     */
    Handler handleMsgClearSingleCheckStock = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            if (b != null) {
                String message = b.getString(CLEAR_SINGLE_CHECK_STOCK);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CheckStockListVersion2Activity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearSingleCheckStock();
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        }
    };

    /**
     * Saves every row whose quantity and expiry are both filled, one SaveCheckStockListTask per
     * row, and tracks them as one batch so that a single toast reports the outcome. Each row is
     * read from a freshly built view, so rows scrolled off screen are read as well.
     */
    private void saveCheckStock() {
        try {
            // The local createDate hides the field. Below it takes each row's expiry text, which
            // is what the save sends as its date. The reload after the loop uses this.createDate
            // instead.
            String productId = "", quantity = "", productName = "", expiryDate = "", createDate = "";
            boolean shouldUpdate = true;
            // The flags are reset only when no save from an earlier press is still running. A
            // press during a running batch joins that batch, so one failure anywhere in it makes
            // the final toast report failure.
            if (pendingSaves == 0) {
                saveBatchFailed = false;
                saveBatchToast = false;
            }
            // getCount includes header rows, so subtracting getHeaderViewsCount leaves the wrapped
            // adapter's own rows. With one header and 5 products, i runs from 0 to 4.
            for (int i = 0; i < lvCheckStock.getCount() - lvCheckStock.getHeaderViewsCount(); i++) {
                // ListView wraps its adapter in a HeaderViewListAdapter once a header is added, so
                // the row adapter is unwrapped first. The ViewHolder is then taken from the tag of
                // the newly built view.
                View v = ((CheckStockAdapter) ((HeaderViewListAdapter) lvCheckStock.getAdapter()).getWrappedAdapter()).getView(i, null, null);
                CheckStockAdapter.ViewHolder holder = (CheckStockAdapter.ViewHolder) v.getTag();
                productId = holder.tvProductId.getText().toString();
                productName = holder.tvProductName.getText().toString();
                quantity = holder.etQuantity.getText().toString();
                expiryDate = holder.tvExpiryDate.getText().toString();
                createDate = holder.tvExpiryDate.getText().toString();
                // A quantity of "0" or the placeholder "Số lượng" counts as empty, and so does an
                // expiry of "" or the placeholder "Hạn sử dụng". A row with both values empty is
                // skipped with no message.
                if (quantity.equals("0") || quantity.equals("Số lượng") || expiryDate.equals("") || expiryDate.equals("Hạn sử dụng")) {
                    // A quantity without an expiry raises an alert and ends the loop. Example:
                    // rows A (5, date), B (5, no date), C (7, date). A is queued, B alerts, and C
                    // is never saved.
                    if (!quantity.equals("0") && !quantity.equals("Số lượng") && (expiryDate.equals("") || expiryDate.equals("Hạn sử dụng"))) {
                        showMessage("Hạn sử dụng không được để trống" + ", sản phẩm: " + productName);
                        shouldUpdate = false;
                        break;
                    } else if (!expiryDate.equals("") && !expiryDate.equals("Hạn sử dụng") && (quantity.equals("0") || quantity.equals("Số lượng"))) {
                        showMessage("Số lượng không được để trống" + ", sản phẩm: " + productName);
                        shouldUpdate = false;
                    }
                } else {
                    // The row's save is marked as part of the batch and counted before it starts.
                    // Its fourth argument is empty, and its date slot carries the row's expiry
                    // text.
                    mSaveCheckStockListTask = new SaveCheckStockListTask(productId, quantity, createDate, "");
                    mSaveCheckStockListTask.inSaveBatch = true;
                    // pendingSaves rises here and falls in each task's onPostExecute. Both run on
                    // the main thread, so the counter needs no locking.
                    pendingSaves++;
                    mSaveCheckStockListTask.execute((Void) null);
                }
            }
            // shouldUpdate turns false only through a validation message. The reload runs as soon
            // as the saves are queued, while the result toast waits until the last queued save
            // has finished. The reload task is queued
            // after the saves on the same serial executor, so its request goes out only after
            // theirs.
            if (shouldUpdate) {
                renderListCheckStock(this.createDate, brand, uom);
                // Zero means no save is queued or still running, so success is shown at once.
                // Otherwise the flag hands the toast to the last save to finish. Example: 3 rows
                // queued, the count goes 3, 2, 1, 0, and the third to finish shows the toast,
                // reporting failure if any of the three failed.
                if (pendingSaves == 0) {
                    Toast.makeText(this, "Lưu thành công", Toast.LENGTH_LONG).show();
                } else {
                    saveBatchToast = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the ZXing scan activity through IntentIntegrator. The scanned code comes back in
     * onActivityResult, while barcode mode stays on as set by the button.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        new IntentIntegrator(this).initiateScan();
    }

    private String barCodeResult = "";
    private int barCodeNumber = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner. A null
        // or empty content means nothing was read. Only a non-empty code starts a product lookup,
        // and barCodeResult keeps it.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null && !scanResult.getContents().equals("")) {
                barCodeResult = scanResult.getContents();
                mBarcodeProductTask = new BarcodeProductTask(barCodeResult);
                mBarcodeProductTask.execute((Void) null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the buttons registered in init by view id.
        switch (view.getId()) {
            case R.id.btnAdd:
                String quantityx = etAddQuantity.getText().toString();
                // Checks run in this order: empty quantity, then zero quantity, then a missing
                // product. Zero is rejected when no stock state is selected or the selected one is
                // "Mã hàng bình thường", and is accepted for any other state. New entries are saved under
                // createDate with an empty expiry date.
                if (quantityx.equals("")) {
                    showMessage("Bạn chưa nhập số lượng");
                } else if (quantityx.equals("0") && (mArrStateStock == null || spStateStock.getSelectedItemPosition() < 0 || mArrStateStock.get(spStateStock.getSelectedItemPosition()).equalsIgnoreCase("Mã hàng bình thường"))) {
                    showMessage(" Số lượng kiểm tồn phải lớn hơn 0");
                } else if (checkStockEntitiesProduct == null) {
                    showMessage("Bạn chưa chọn sản phẩm");
                } else {
                    // A single save is not marked inSaveBatch, so it leaves the batch counters
                    // alone. Only a failure is toasted, and a success shows only through the
                    // checked-list reload its task starts.
                    mSaveCheckStockListTask = new SaveCheckStockListTask(checkStockEntitiesProduct.getPRODUCT_ID(), quantityx, createDate, "");
                    mSaveCheckStockListTask.execute((Void) null);
                }
                break;
            case R.id.btnDelete:
                showMessageClearCheckStock("Bạn có đồng ý xóa kiểm tồn?");
                break;
            case R.id.btnSave:
                // Focus moves to the top layout before the rows are read and saved.
                llTopLayout.requestFocus();
                saveCheckStock();
                break;
            case R.id.sellout_btn_barcode:
                // Barcode mode is turned on before scanning. When the lookup writes a product name
                // into actvProduct, the text watcher then makes the scanned product the selection.
                isSearchProductBarcode = true;
                barcodeAction();
                break;
            case R.id.tvAddExpiryDate:
                showDatePickerDialog(Calendar.getInstance(), true);
                break;
            default:
                break;
        }
    }

    private void renderListBrand() {
        mBrandListTask = new BrandListTask();
        mBrandListTask.execute((Void) null);
    }

    private void renderListUom() {
        mUomListTask = new UomListTask();
        mUomListTask.execute((Void) null);
    }

    /**
     * Each call creates a new task because an AsyncTask instance can run only once. The field
     * keeps only the newest task.
     */
    private void renderListCheckStock(String createDateP, String brandP, String uomP) {
        mCheckStockListTask = new CheckStockListTask(createDateP, brandP, uomP);
        mCheckStockListTask.execute((Void) null);
    }

    private void renderListCheckStockChecked(String createDateP) {
        mCheckStocCheckedkListTask = new CheckStocCheckedkListTask(createDateP);
        mCheckStocCheckedkListTask.execute((Void) null);
    }

    private void clearCheckStock() {
        try {
            // The product-list reload is queued after the clear on the same serial executor, so
            // the list is fetched after the server has handled the clear. The clear task's own
            // onPostExecute then reloads the checked list.
            mClearCheckStockListTask = new ClearCheckStockListTask(shopId, staffId, customerId, createDate);
            mClearCheckStockListTask.execute((Void) null);
            renderListCheckStock(createDate, brand, uom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearSingleCheckStock() {
        try {
            // Same order as the full clear: the single-product clear runs first, then the product
            // list reloads. The product id is the one stored when the confirm message was posted.
            mClearSingleCheckStockListTask = new ClearSingleCheckStockListTask(shopId, staffId, customerId, createDate, productIdDeleteSingle);
            mClearSingleCheckStockListTask.execute((Void) null);
            renderListCheckStock(createDate, brand, uom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stock-state labels in the order of the server's rows. Spinner positions index this list, and
     * each save sends the selected label. It stays null until StateStockListTask succeeds.
     */
    private ArrayList<String> mArrStateStock;
    StateStockListTask mStateStockListTask;

    private void getApiListStateStock() {
        mStateStockListTask = new StateStockListTask(this, shopId, staffId);
        mStateStockListTask.execute((Void) null);
    }

    /**
     * Loads the stock-state labels into spStateStock. It keeps its own copies of the shop and
     * staff ids, taken when it is created.
     */
    public class StateStockListTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final Activity activity;

        StateStockListTask(Activity activity, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                // Both the read timeout and the connect timeout use APIUtils.TIMEOUT_TIME. When
                // either expires, execute throws, the catch prints the trace and the task returns
                // false.
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // Asks the common parameter-list procedure for the list named by the third value.
                // The rows of the reply become the spinner labels.
                String method = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + "MT_TINHTRANG_TONKHO" + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    // Only a 200 reply is read. Any other status, like any exception, ends in the
                    // false at the bottom.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        // The lines are joined without separators. That keeps a JSON reply intact
                        // because JSON needs no line breaks between tokens.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        // Gson returns null for an empty body, and that is treated as failure.
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        List<DataResult> listData = rsMsg.getData();
                        // A null or empty data list, or an empty row set, returns false. The
                        // spinner then has no adapter, and later saves fail when they read the
                        // state.
                        if (listData == null || (listData != null && listData.size() == 0)) {
                            return false;
                        }
                        DataResult dataRs = listData.get(0);
                        List<List<Object>> rows = dataRs.getResultData();
                        if (rows == null || (rows != null && rows.size() == 0)) {
                            return false;
                        }
                        mArrStateStock = new ArrayList<String>();
                        // Only the VALNAME column of each row is kept, so a spinner position
                        // equals the server row index.
                        for (int i = 0; i < rows.size(); i++) {
                            String value = dataRs.getValByColName(i, "VALNAME");
                            mArrStateStock.add(value);
                        }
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
            // On failure the spinner is left as it was, without an adapter.
            if (success) {
                ArrayAdapter adapter = new ArrayAdapter(GlobalInfo.getContext(), R.layout.mt_layout_spinner_item, mArrStateStock);
                adapter.setDropDownViewResource(R.layout.mt_layout_spinner_item);
                spStateStock.setAdapter(adapter);
                // Selects the first label, since indexStateStock is 0.
                spStateStock.setSelection(indexStateStock);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private BarcodeProductTask mBarcodeProductTask;

    /**
     * Looks up the scanned barcode on the server for this shop, staff and customer, then writes a
     * matching product name into actvProduct.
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
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // the scanned barcode is escaped as a JSON string value
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.product_barcode\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":" + new Gson().toJson(barcode) + "}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        // Any parsed reply is accepted, even an empty one. onPostExecute tells
                        // "not found" apart by the size of the data.
                        listProductBarcodeEntities = new ListProductBarcodeEntities(rsMsg);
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
            mBarcodeProductTask = null;
            // Finishing a lookup also ends the first-load period, so spinner picks start
            // triggering reloads.
            isFirstLoad = false;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                try {
                    // define product
                    if (listProductBarcodeEntities.getData().size() != 0) {
                        int index = 0;
                        for (int i = 0; i < listCheckStockEntities.getData().size(); i++) {
                            String barcode = String.valueOf(listCheckStockEntities.getData().get(i).getPRODUCT_CODE());
                            String barcodeProduct = String.valueOf(listProductBarcodeEntities.getData().get(0).getPRODUCT_CODE());
                            if (barcode.contains(barcodeProduct)) {
                                index = i;
                            }
                        }
                        // Setting the text fires the text watcher, which in barcode mode makes the
                        // first barcode result the selected product. If the product list is null
                        // or empty, the exception is caught and neither the text nor the selection
                        // changes.
                        actvProduct.setText(listCheckStockEntities.getData().get(index).getPRODUCT_NAME());
                    } else {
                        showMessage("Sản phẩm không tồn tại");
                        // Clearing the text with an empty result makes the text watcher reset the
                        // selection to null, so btnAdd asks for a product.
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

    // brand
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loads every brand for the brand spinner. The brand_list call takes no parameters.
         */
        BrandListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.brand_list\", \"PARAMS\": [{}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        listBrandEntities = new ListBrandEntities(rsMsg);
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
            mBrandListTask = null;
            if (success) {
                // The spinner adapter is built from listBrandEntities.getData(), which keeps
                // spinner positions aligned with the indexes the brand listener reads.
                ArrayAdapterListBrand arrayAdapterListBrand = new ArrayAdapterListBrand(getApplicationContext(), listBrandEntities.getData());
                spBrand.setAdapter(arrayAdapterListBrand);
            }
        }

        @Override
        protected void onCancelled() {
            mBrandListTask = null;
        }
    }

    /**
     * Loads every unit for the unit spinner. The call takes no parameters, and the spinner
     * positions index listUomEntities.
     */
    public class UomListTask extends AsyncTask<Void, Void, Boolean> {
        UomListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.uom_list\", \"PARAMS\": [{}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        listUomEntities = new ListUomEntities(rsMsg);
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
            mUomListTask = null;
            if (success) {
                // The spinner adapter is built from the same list that the unit listener indexes,
                // so a position maps to the right unit code.
                ArrayAdapterListUom arrayAdapterListUom = new ArrayAdapterListUom(getApplicationContext(), listUomEntities.getData());
                spUom.setAdapter(arrayAdapterListUom);
            }
        }

        @Override
        protected void onCancelled() {
            mUomListTask = null;
        }
    }

    // kiem tra ton kho'
    public class CheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loads the products for a date, brand and unit, binds them to the product drop-down, and
         * shows them in lvCheckStock. Empty brand and uom are sent on the first load.
         */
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
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // p2 and p3 both carry staffId. p5 to p7 are the date and the two filters, exactly
                // as given to the constructor.
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + customerId + "\",\"p5\":\"" + createDate + "\",\"p6\":\"" + brand + "\",\"p7\":\"" + uom + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        listCheckStockEntities = new ListCheckStockEntities(rsMsg);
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
            mCheckStockListTask = null;
            // Finishing this load ends the first-load period, so later spinner picks reload the
            // list.
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                try {
                    // The drop-down is rebuilt from the new product list, so products hidden by
                    // the current filters cannot be picked until the filters change.
                    ArrayAdapterAutocompleteListProduct arrayAdapterAutocompleteListProduct = new ArrayAdapterAutocompleteListProduct(getApplicationContext(), R.layout.mt_layout_spinner_item, listCheckStockEntities.getDataArrayList());
                    actvProduct.setAdapter(arrayAdapterAutocompleteListProduct);
                    View header = (View) getLayoutInflater().inflate(R.layout.mt_layout_check_stock_header, null);
                    // A new header is inflated on every load but added only once. On the first
                    // load it is added before setAdapter, and ListView then wraps the adapter in a
                    // HeaderViewListAdapter.
                    if (lvCheckStock.getHeaderViewsCount() == 0) {
                        lvCheckStock.addHeaderView(header);
                    }
                    CheckStockAdapter checkStockAdapter = new CheckStockAdapter(CheckStockListVersion2Activity.this, listCheckStockEntities.getData(), true);
                    // Setting the adapter replaces whatever lvCheckStock was showing, including
                    // the checked-list adapter.
                    lvCheckStock.setAdapter(checkStockAdapter);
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

    // kiem tra ton kho'
    public class CheckStocCheckedkListTask extends AsyncTask<Void, Void, Boolean> {
        private final String createDate;

        /**
         * Loads the rows already counted for a date and shows them in lvCheckStock through
         * CheckStockVersion2Adapter.
         */
        CheckStocCheckedkListTask(String createDate) {
            this.createDate = createDate;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // Same arguments as the product list except the brand and unit filters, so the
                // checked list always covers every brand and unit for the date.
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_list_checked\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + customerId + "\",\"p5\":\"" + createDate + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
                        listCheckStockCheckedEntities = new ListCheckStockEntities(rsMsg);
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
            mCheckStocCheckedkListTask = null;
            isFirstLoad = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                try {
                    View header = (View) getLayoutInflater().inflate(R.layout.mt_layout_check_stock_header, null);
                    // Shares the header rule of CheckStockListTask, so the list carries a single
                    // header whichever load adds it first.
                    if (lvCheckStock.getHeaderViewsCount() == 0) {
                        lvCheckStock.addHeaderView(header);
                    }
                    CheckStockVersion2Adapter checkStockAdapter = new CheckStockVersion2Adapter(CheckStockListVersion2Activity.this, listCheckStockCheckedEntities.getData(), true);
                    lvCheckStock.setAdapter(checkStockAdapter);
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
     * Saves one product's counted quantity with the currently selected stock state. When its
     * inSaveBatch flag is set, it also reports to the batch counters.
     */
    public class SaveCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        private final String productId;
        private final String quantity;
        private final String createDateSave;
        private final String expiryDate;
        /**
         * Set by saveCheckStock after construction and before execute. When false, the task only
         * toasts a failure.
         */
        private boolean inSaveBatch = false;

        SaveCheckStockListTask(String productId, String quantity, String createDate, String expiryDate) {
            this.productId = productId;
            this.quantity = quantity;
            this.createDateSave = createDate;
            this.expiryDate = expiryDate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // The selected state label, held in phone, is read from the spinner on the
                // background thread. If mArrStateStock is still null or nothing is selected, the
                // lookup throws, the catch returns false, and the save is reported as failed.
                String phone = mArrStateStock.get(spStateStock.getSelectedItemPosition());
                // p2 and p3 both carry staffId. p7 is the date given to the constructor, and p8 is
                // the state label. The expiryDate field is not part of the request.
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_save\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + customerId + "\",\"p5\":\"" + productId + "\",\"p6\":\"" + quantity + "\",\"p7\":\"" + createDateSave + "\",\"p8\":\"" + phone + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        Log.d("SSS", "stock_customer_save: " + method);
                        // Any reply that parses counts as success. Its contents are not checked.
                        if (rsMsg == null) {
                            return false;
                        }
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
            mSaveCheckStockListTask = null;
            // A batch save decrements the counter and records a failure. Only the save that brings
            // the count to zero can toast, and only if Save asked for a toast or any save in the
            // batch failed.
            if (inSaveBatch) {
                pendingSaves--;
                if (!success) {
                    saveBatchFailed = true;
                }
                if (pendingSaves == 0 && (saveBatchToast || saveBatchFailed)) {
                    Toast.makeText(CheckStockListVersion2Activity.this, saveBatchFailed ? "Lưu thất bại" : "Lưu thành công", Toast.LENGTH_LONG).show();
                }
            } else if (!success) {
                Toast.makeText(CheckStockListVersion2Activity.this, "Lưu thất bại", Toast.LENGTH_LONG).show();
            }
            // Every save, batched or not, queues a checked-list reload for the activity's
            // createDate rather than createDateSave. A batch of three rows therefore triggers
            // three reloads.
            renderListCheckStockChecked(createDate);
        }

        @Override
        protected void onCancelled() {
            mSaveCheckStockListTask = null;
        }
    }

    /**
     * Each field holds the latest clear task of its kind and is reset to null when that task ends
     * or is cancelled.
     */
    ClearCheckStockListTask mClearCheckStockListTask = null;
    ClearSingleCheckStockListTask mClearSingleCheckStockListTask = null;

    // xoa kiem ton kho
    public class ClearCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Clears every count for this shop, staff, customer and date, then reloads the checked
         * list and toasts the result.
         */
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
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // p4 is the date given to the constructor. The clear is not limited by the brand
                // or unit filters.
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_clear\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + clearDate + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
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
            mClearCheckStockListTask = null;
            // The checked list reloads whether or not the clear succeeded, so the screen shows
            // what the server now holds.
            renderListCheckStockChecked(createDate);
            if (success) {
                Toast.makeText(CheckStockListVersion2Activity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CheckStockListVersion2Activity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearCheckStockListTask = null;
        }
    }

    // xoa kiem ton kho
    public class ClearSingleCheckStockListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Clears one product's count for this shop, staff, customer and date, then reloads the
         * checked list and toasts the result.
         */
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
        protected Boolean doInBackground(Void... params) {
            try {
                String URL_API = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient __httpclient = new DefaultHttpClient(httpParameters);
                HttpPost __httppost = new HttpPost(URL_API);
                // Same arguments as the full clear plus the product id in p5.
                String method = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_clear2\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + clearDate + "\",\"p5\":\"" + productId + "\"}]}";
                ByteArrayEntity byteArr = new ByteArrayEntity(method.getBytes("UTF-8"));
                __httppost.setEntity(byteArr);
                HttpResponse response = __httpclient.execute(__httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner sc = new Scanner(inputStream);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        inputStream.close();
                        sc.close();
                        MessageResult rsMsg = new Gson().fromJson(builder.toString(), MessageResult.class);
                        if (rsMsg == null) {
                            return false;
                        }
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
            mClearSingleCheckStockListTask = null;
            // As with the full clear, the reload runs even on failure, before the result toast.
            renderListCheckStockChecked(createDate);
            if (success) {
                Toast.makeText(CheckStockListVersion2Activity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CheckStockListVersion2Activity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearSingleCheckStockListTask = null;
        }
    }

}
