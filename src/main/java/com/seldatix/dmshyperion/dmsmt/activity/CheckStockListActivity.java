/*
 * Runs a stock-check screen for one customer. It shows the customer from intent extras, loads
 * brand and unit lookups into two spinners and the saved stock rows for a chosen date, and lets
 * the user save or delete those rows. Every server call is an AsyncTask that POSTs a JSON message
 * naming a procedure, with positional p1..pN parameters, to ServerPath.API_URL, then parses the
 * reply with Gson into a MessageResult. Saving, deleting and changing the brand or unit each queue
 * their write tasks first and, when they reload, the list request after them, so the serial
 * AsyncTask queue sends the reload after the writes. The date, brand and unit chosen on screen
 * live in activity fields that the list, save and delete requests send, and dialogs are raised by
 * posting messages to Handlers that also carry the delete confirm callbacks.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListBrand;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListUom;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.BrandEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListBrandEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListUomEntities;
import com.seldatix.dmshyperion.dmsmt.entities.UomEntities;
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
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckStockListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single non-cancelable progress dialog, created in init. Each list load shows it in
     * onPreExecute and dismisses it in onPostExecute, so overlapping loads share the same dialog.
     */
    private ProgressDialog progressDialog = null;
    private Button btnSave = null;
    private Button btnDelete = null;
    private TextView tvSelectDate = null;
    private TextView tvCustomer = null;
    private TextView tvAddress = null;
    private Spinner spBrand = null;
    private Spinner spUom = null;
    /**
     * Holds one header view, added on the first successful list load, above the CheckStockAdapter
     * rows. Row counting in saveCheckStock subtracts that header.
     */
    private ListView lvCheckStock = null;
    private LinearLayout llTopLayout = null;

    /**
     * Brand and unit lookups filled by the background tasks. The spinner listeners index into
     * getData() with the selected position, which lines up because each spinner adapter is built
     * from the same list.
     */
    ListBrandEntities listBrandEntities;
    ListUomEntities listUomEntities;

    /**
     * Rows from the last successful list load. They are written in doInBackground and turned into
     * a new adapter in onPostExecute.
     */
    ListCheckStockEntities listCheckStockEntities;

    /**
     * Each field holds the task most recently started for that request and is reset to null when
     * it finishes or is cancelled. A new request overwrites it without cancelling or waiting for
     * the old one.
     */
    private BrandListTask mBrandListTask = null;
    private UomListTask mUomListTask = null;
    private CheckStockListTask mCheckStockListTask = null;
    private SaveCheckStockListTask mSaveCheckStockListTask = null;

    /**
     * Date in dd/MM/yyyy form, set to today in init and replaced by the date picker. It is sent as
     * the list date and as the clear date.
     */
    private String createDate = "";
    /**
     * Filter values sent with every list load. Both stay empty strings until a spinner changes,
     * then hold the selected BRAND_NAME and UOM_CODE.
     */
    private String brand = "";
    private String uom = "";

    /**
     * Parsed from login info in init, which stops early if either value is not a number.
     */
    private long shopId;
    private long staffId;
    /**
     * Taken from the CUSTOMER_ID extra. If the extra is absent it is null, and buildRequestJson
     * then sends the text "null".
     */
    private String customerId;

    // enter info
    private String shortCodeData = "";
    /**
     * Used only for the two header texts. An absent extra shows as "null" because of string
     * concatenation.
     */
    private String customerNameData = "";
    private String channelTypeCodeData = "";
    private String addressData = "";

    /**
     * Bundle key for every one-button notice, whatever its text.
     */
    public static final String LOCATION_DISTANT_ERR = "LOCATION_DISTANT_ERR";
    /**
     * Product id given by the latest single-delete prompt. It is read only when the user confirms,
     * so a newer prompt replaces an earlier unanswered one.
     */
    private String productIdDeleteSingle = "";

    /**
     * Bundle keys for the two delete-confirmation dialogs.
     */
    public static final String CLEAR_CHECK_STOCK = "CLEAR_CHECK_STOCK";
    public static final String CLEAR_SINGLE_CHECK_STOCK = "CLEAR_SINGLE_CHECK_STOCK";

    /**
     * Spinner selections are ignored while this is true. It is cleared when the first list load
     * finishes, whether or not that load succeeded.
     */
    private boolean isFirstLoad = true;

    // thong bao loi
    Handler handleMsgSingle = new Handler() {
        // handle message
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // showMessage stores each notice under LOCATION_DISTANT_ERR, validation and save
            // failures included, so this reads whatever text was sent.
            Bundle data = msg.getData();

            if (data != null && !isFinishing()) {

                String message = data.getString(LOCATION_DISTANT_ERR);

                AlertDialog.Builder builder = new AlertDialog.Builder(CheckStockListActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                builder.create().show();
            }
        }
    };

    Handler handleMsgClearCheckStock = new Handler() {
        // handle message
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (data != null) {
                String message = data.getString(CLEAR_CHECK_STOCK);
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckStockListActivity.this);
                builder.setMessage(message);
                // Only the positive button starts the delete; the negative button just closes the
                // dialog.
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Runs on the main thread; clearCheckStock queues the clear and then the
                        // reload.
                        clearCheckStock();
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    };

    Handler handleMsgClearSingleCheckStock = new Handler() {
        // handle message
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (data != null) {

                String message = data.getString(CLEAR_SINGLE_CHECK_STOCK);

                AlertDialog.Builder builder = new AlertDialog.Builder(CheckStockListActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deletes the product stored in productIdDeleteSingle when the prompt was
                        // raised.
                        clearSingleCheckStock();
                    }
                });
                builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Latest delete tasks, reset to null by their own callbacks.
     */
    ClearCheckStockListTask mClearCheckStockListTask = null;
    ClearSingleCheckStockListTask mClearSingleCheckStockListTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which finds every view by id.
        setContentView(R.layout.mt_check_stock_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    private void init() {
        try {
            progressDialog = new ProgressDialog(CheckStockListActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            Intent intent = getIntent();
            customerId = intent.getStringExtra("CUSTOMER_ID");
            shortCodeData = intent.getStringExtra("SHORT_CODE");
            customerNameData = intent.getStringExtra("CUSTOMER_NAME");
            channelTypeCodeData = intent.getStringExtra("CHANNEL_TYPE_CODE");
            addressData = intent.getStringExtra("ADDRESS");

            // Long.parseLong throws on a null or non-numeric id. The catch below then ends init,
            // so no listeners are set and nothing is loaded.
            shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
            staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));

            btnSave = (Button) findViewById(R.id.btnSave);
            btnDelete = (Button) findViewById(R.id.btnDelete);
            tvSelectDate = (TextView) findViewById(R.id.tvSelectDate);
            tvCustomer = (TextView) findViewById(R.id.tvCustomer);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            spBrand = (Spinner) findViewById(R.id.spBrand);
            spUom = (Spinner) findViewById(R.id.spUom);
            lvCheckStock = (ListView) findViewById(R.id.lvCheckStock);
            llTopLayout = (LinearLayout) findViewById(R.id.llTopLayout);

            tvCustomer.setText(shortCodeData + " - " + customerNameData + " - " + channelTypeCodeData);
            tvAddress.setText(addressData);

            final Calendar c = Calendar.getInstance();
            SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
            tvSelectDate.setTextColor(Color.GRAY);

            btnSave.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            tvSelectDate.setOnClickListener(this);

            // Changing the brand first saves the rows on screen, which were loaded with the old
            // filter, and saveCheckStock then reloads with the new brand if validation passes. If
            // validation fails, brand still holds the new value but the list stays as it was until
            // the next reload.
            spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (!isFirstLoad) {
                        // Takes focus away from any row field before the rows are read.
                        llTopLayout.requestFocus();
                        // The selected position indexes listBrandEntities directly, because
                        // BrandListTask built the spinner adapter from that same list.
                        brand = ((BrandEntities) listBrandEntities.getData().get(spBrand.getSelectedItemPosition())).getBRAND_NAME();

                        saveCheckStock();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            spUom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (!isFirstLoad) {
                        llTopLayout.requestFocus();
                        // The unit filter sends UOM_CODE, while the brand filter sends BRAND_NAME.
                        uom = ((UomEntities) listUomEntities.getData().get(spUom.getSelectedItemPosition())).getUOM_CODE();

                        saveCheckStock();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The three loads are queued in this order. With serial AsyncTask execution, the list
            // request runs after both lookups have returned.
            renderListBrand();
            renderListUom();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = sdf.format(new Date());
            createDate = currentDate;
            tvSelectDate.setText(createDate);
            // The first load sends empty brand and unit filters.
            renderListCheckStock(createDate, "", "");
        } catch (Exception e) {
            // Failures are only logged through logMobile; the user sees nothing.
            logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker at the date in c. Choosing a date sets createDate and the label, then
     * reloads the list with the current brand and unit. Unlike a spinner change, no save runs
     * first, so values typed into rows but not saved are not sent before the new adapter replaces
     * the rows.
     */
    private void showDatePickerDialog(Calendar c, final boolean from) {

        new DatePickerDialog(CheckStockListActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                  int selectedDay) {
                Calendar calendar = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so it passes straight
                // through.
                calendar.set(selectedYear, selectedMonth, selectedDay);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvSelectDate.setText(dateFormat.format(calendar.getTime()));
                createDate = dateFormat.format(calendar.getTime());
                renderListCheckStock(createDate, brand, uom);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Date picker used by list rows. The chosen date is written both to the row's TextView and to
     * the expiryDate of the item at position in myItems, so the item holds the new date, not only
     * the view.
     */
    public void showDatePickerDialogAdapter(Calendar c, final TextView tvData, final int position, final ArrayList<CheckStockAdapter.ListItem> myItems) {

        new DatePickerDialog(CheckStockListActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                  int selectedDay) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                tvData.setText(dateFormat.format(calendar.getTime()));
                myItems.get(position).expiryDate = tvData.getText().toString();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Returns the view for list position pos: the on-screen child when pos is visible, otherwise a
     * fresh view from the list's adapter. Example: with first visible position 3 and 5 children,
     * positions 3 to 7 map to children 0 to 4, so pos 5 gives child 2 and pos 9 gets a new view.
     * Positions include header views because the ListView's own adapter is used.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    // message
    private void showMessage(String message) {
        // Shows a one-button notice. It is posted through a Handler created with the activity, so
        // the dialog is built on the main thread's queue. A notice that arrives after the screen
        // was left (a late save reply) shows nothing.
        try {

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(LOCATION_DISTANT_ERR, message);
            msg.setData(bundle);
            handleMsgSingle.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the delete-all confirmation; the delete runs only if the user accepts.
     */
    private void showMessageClearCheckStock(String message) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(CLEAR_CHECK_STOCK, message);
            msg.setData(bundle);
            handleMsgClearCheckStock.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers pro_id for the confirm callback, then raises the single-row delete prompt.
     */
    public void showMessageClearSingleCheckStock(String message, String pro_id) {
        try {
            productIdDeleteSingle = pro_id;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(CLEAR_SINGLE_CHECK_STOCK, message);
            msg.setData(bundle);
            handleMsgClearSingleCheckStock.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each data row, checks it, and queues one save task per complete row. Rows missing both
     * quantity and expiry are skipped silently. A quantity counts as missing when it is "0" or the
     * label text "Số lượng", and an expiry when it is empty or the label text "Hạn sử dụng".
     * Example: rows A (5, a date), B (0, no date) and C (3, no date) queue a save for A, skip B,
     * then stop at C with a message, and no reload follows.
     */
    private void saveCheckStock() {
        try {

            boolean isCheck = true;

            // getCount includes the header view, so subtracting the header count leaves the number
            // of data rows. With no adapter yet, both are zero and nothing is read.
            for (int i = 0; i < lvCheckStock.getCount() - lvCheckStock.getHeaderViewsCount(); i++) {

                // This cast relies on the header added by the list load, which makes the ListView
                // wrap CheckStockAdapter in a HeaderViewListAdapter.
                CheckStockAdapter csa = (CheckStockAdapter) ((HeaderViewListAdapter) lvCheckStock.getAdapter()).getWrappedAdapter();
                // Builds a new view for row i with no convertView or parent and reads values from
                // its ViewHolder tag. The values therefore come from whatever the adapter binds
                // into a fresh view, not from the row currently displayed.
                View getView = csa.getView(i, null, null);
                CheckStockAdapter.ViewHolder viewHolder = (CheckStockAdapter.ViewHolder) getView.getTag();

                String productId = viewHolder.tvProductId.getText().toString();
                String productName = viewHolder.tvProductName.getText().toString();
                String quantity = viewHolder.etQuantity.getText().toString();
                String expiryDate = viewHolder.tvExpiryDate.getText().toString();
                // Each save uses the label's date, which always matches createDate.
                String createDateSave = tvSelectDate.getText().toString();

                if (quantity.equals("0") || quantity.equals("Số lượng") || expiryDate.equals("") || expiryDate.equals("Hạn sử dụng")) {

                    // Quantity present but expiry missing: shows a message and breaks out of the
                    // loop. Rows after this one are not checked or saved, while saves already
                    // queued still run.
                    if (!quantity.equals("0") && !quantity.equals("Số lượng") && (expiryDate.equals("") || expiryDate.equals("Hạn sử dụng"))) {

                        String message = "Hạn sử dụng không được để trống, sản phẩm: " + productName;
                        showMessage(message);
                        isCheck = false;
                        break;
                    } else if (!expiryDate.equals("") && !expiryDate.equals("Hạn sử dụng") && (quantity.equals("0") || quantity.equals("Số lượng"))) {

                        // Expiry present but quantity missing: shows a message but keeps looping,
                        // so later complete rows are still saved and more messages may appear. No
                        // reload or success toast follows.
                        String message = "Số lượng không được để trống, sản phẩm: " + productName;
                        showMessage(message);
                        isCheck = false;
                    }
                } else {
                    // Each task overwrites mSaveCheckStockListTask, but every queued task still
                    // runs, one after another.
                    mSaveCheckStockListTask = new SaveCheckStockListTask(productId, quantity, createDateSave, expiryDate);
                    mSaveCheckStockListTask.execute((Void) null);

                }
            }

            // The reload and the toast depend only on validation, because each save task reports
            // only its own failure in onPostExecute. AsyncTask.execute runs tasks one at a time in submission
            // order, so the list request queued here runs after the save requests.
            if (isCheck) {
                renderListCheckStock(createDate, brand, uom);
                Toast.makeText(CheckStockListActivity.this, "Lưu thành công", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSave: {
                llTopLayout.requestFocus();
                saveCheckStock();

                break;
            }

            case R.id.tvSelectDate: {
                // The picker always opens at today, not at the date already chosen.
                showDatePickerDialog(Calendar.getInstance(), true);
                break;
            }

            case R.id.btnDelete: {
                String message = "Bạn có đồng ý xóa kiểm tồn?";
                showMessageClearCheckStock(message);
                break;
            }

            default:
                break;
        }

    }


    /**
     * Builds {"MESSAGE":procedure,"PARAMS":[{"p1":...,"pN":...}]} with values in the given order,
     * so the server matches them by position. Example: ("X", "7", "a") gives
     * {"MESSAGE":"X","PARAMS":[{"p1":"7","p2":"a"}]}. A null value becomes the text "null" through
     * String.valueOf.
     */
    private static String buildRequestJson(String procedure, String... values) {
        JsonObject paramObject = new JsonObject();
        for (int i = 0; i < values.length; i++) {
            paramObject.addProperty("p" + (i + 1), String.valueOf(values[i]));
        }
        JsonArray paramArray = new JsonArray();
        paramArray.add(paramObject);
        JsonObject request = new JsonObject();
        request.addProperty("MESSAGE", procedure);
        request.add("PARAMS", paramArray);
        return request.toString();
    }

    /**
     * Each render method starts a new task and keeps it in its field; it does not cancel one
     * already running.
     */
    private void renderListBrand() {
        mBrandListTask = new BrandListTask();
        mBrandListTask.execute((Void) null);
    }

    private void renderListUom() {
        mUomListTask = new UomListTask();
        mUomListTask.execute((Void) null);
    }

    private void renderListCheckStock(String createDate, String brand, String uom) {
        mCheckStockListTask = new CheckStockListTask(createDate, brand, uom);
        mCheckStockListTask.execute((Void) null);
    }

    /**
     * Queues the clear, then a reload. With serial execution, the reload request is sent after the
     * clear has finished, whether the clear succeeded or not.
     */
    private void clearCheckStock() {
        try {
            mClearCheckStockListTask = new ClearCheckStockListTask(shopId, staffId, customerId, createDate);
            mClearCheckStockListTask.execute((Void) null);

            renderListCheckStock(createDate, brand, uom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearSingleCheckStock() {
        try {
            // Uses the current createDate and the product id saved by the last prompt.
            mClearSingleCheckStockListTask = new ClearSingleCheckStockListTask(shopId, staffId, customerId, createDate, productIdDeleteSingle);
            mClearSingleCheckStockListTask.execute((Void) null);

            renderListCheckStock(createDate, brand, uom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one product's stock-check entry for the customer on one date, then toasts the
     * outcome.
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

        /**
         * Returns true only when the server answers HTTP 200 with a body that Gson parses to a
         * non-null MessageResult. The result's content is not inspected, so any parseable 200
         * reply counts as success. Timeouts, I/O errors and bad JSON are caught and give false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                // The socket and connect timeouts both use APIUtils.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // Positional parameters: p1 shop, p2 staff, p3 customer, p4 date, p5 product.
                String jsonString = buildRequestJson("DMS.pkg_mt_api.stock_customer_clear2", String.valueOf(shopId), String.valueOf(staffId), customerId, clearDate, productId);
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    // Reads the body line by line and joins the lines without separators. Line
                    // breaks between JSON tokens carry no meaning, so dropping them leaves the
                    // parse unchanged.
                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    // An empty body makes Gson return null, which counts as failure.
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mClearSingleCheckStockListTask = null;

            if (success) {
                Toast.makeText(CheckStockListActivity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CheckStockListActivity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearSingleCheckStockListTask = null;
        }
    }

    /**
     * Deletes every stock-check entry for the customer on one date. The request and reply handling
     * match the single delete, minus the product parameter.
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
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // Positional parameters: p1 shop, p2 staff, p3 customer, p4 date.
                String jsonString = buildRequestJson("DMS.pkg_mt_api.stock_customer_clear", String.valueOf(shopId), String.valueOf(staffId), customerId, clearDate);
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mClearCheckStockListTask = null;

            if (success) {
                Toast.makeText(CheckStockListActivity.this, "Xóa thành công", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CheckStockListActivity.this, "Xóa thất bại", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            mClearCheckStockListTask = null;
        }
    }

    /**
     * Saves one row's quantity and expiry; saveCheckStock creates one per complete row.
     */
    public class SaveCheckStockListTask extends AsyncTask<Void, Void, Boolean> {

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
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // The staff id fills both p2 and p3; then p4 customer, p5 product, p6 quantity, p7
                // check date, p8 expiry. Shop, staff and customer are read from the activity when
                // the task runs, while the rest were fixed at construction.
                String jsonString = buildRequestJson("DMS.pkg_mt_api.stock_customer_save", String.valueOf(shopId), String.valueOf(staffId), String.valueOf(staffId), customerId, productId, quantity, createDateSave, expiryDate);
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A failed save is reported to the user.
            mSaveCheckStockListTask = null;

            if (!success) {
                // The message shows the product id, not the product name.
                showMessage("Lưu thất bại, sản phẩm: " + productId);
            }
        }

        @Override
        protected void onCancelled() {
            mSaveCheckStockListTask = null;
        }
    }

    /**
     * Loads the rows for one date and filter, shows a blocking progress dialog meanwhile, and
     * replaces the list adapter with the result.
     */
    public class CheckStockListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Copies of the activity fields, taken when the task is built. Later changes to the date
         * or filters do not alter this request.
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
            // progressDialog is not cancelable, so the screen takes no input until onPostExecute
            // dismisses it.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // Both p2 and p3 carry the staff id; then p4 customer, p5 date, p6 brand, p7 unit.
                // Brand and unit are empty strings until a spinner is changed.
                String jsonString = buildRequestJson("DMS.pkg_mt_api.stock_customer_list", String.valueOf(shopId), String.valueOf(staffId), String.valueOf(staffId), customerId, createDate, brand, uom);
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                    // Stored on the activity. AsyncTask makes the value visible to onPostExecute
                    // on the main thread.
                    listCheckStockEntities = new ListCheckStockEntities(res);
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCheckStockListTask = null;
            // Set even on failure, so spinner changes start acting after the first attempt.
            isFirstLoad = false;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                try {
                    // The header is inflated on each success but added only once, so repeated
                    // loads do not stack headers.
                    View vi = getLayoutInflater().inflate(R.layout.mt_layout_check_stock_header, null);

                    if (lvCheckStock.getHeaderViewsCount() == 0) {
                        lvCheckStock.addHeaderView(vi);
                    }

                    // Each load builds a new adapter from the fresh rows, and setAdapter replaces
                    // whatever the list showed before.
                    CheckStockAdapter csa = new CheckStockAdapter(CheckStockListActivity.this, listCheckStockEntities.getData(), true);

                    lvCheckStock.setAdapter(csa);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCheckStockListTask = null;
        }
    }

    /**
     * Fetches the unit list and fills the unit spinner.
     */
    public class UomListTask extends AsyncTask<Void, Void, Boolean> {

        UomListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // A fixed request with an empty parameter object, the same text buildRequestJson
                // would produce with no values.
                String jsonString = "{\"MESSAGE\":\"DMS.pkg_mt_api.uom_list\", \"PARAMS\": [{}]}";
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                    // Replaces listUomEntities, which the unit listener indexes by spinner
                    // position.
                    listUomEntities = new ListUomEntities(res);
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUomListTask = null;

            if (success) {
                // Built with the application context. A failed load leaves the spinner's adapter
                // unchanged.
                ArrayAdapterListUom arrAdapterUom = new ArrayAdapterListUom(CheckStockListActivity.this.getApplicationContext(), listUomEntities.getData());
                spUom.setAdapter(arrAdapterUom);
            }
        }

        @Override
        protected void onCancelled() {
            mUomListTask = null;
        }
    }

    /**
     * Fetches the brand list and fills the brand spinner, in the same way as the unit task.
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {

        BrandListTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams connectionParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(connectionParameters, APIUtils.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(connectionParameters);
                HttpPost httpPost = new HttpPost(url);
                // A fixed request with an empty parameter object, like the unit request.
                String jsonString = "{\"MESSAGE\":\"DMS.pkg_mt_api.brand_list\", \"PARAMS\": [{}]}";
                HttpEntity httpEntity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse response = client.execute(httpPost);

                StringBuilder responseBuilder = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();

                    Scanner scanner = new Scanner(stream);
                    while (scanner.hasNext())
                        responseBuilder.append(scanner.nextLine());
                    stream.close();
                    scanner.close();

                    Gson gson = new Gson();
                    MessageResult res = gson.fromJson(responseBuilder.toString(), MessageResult.class);
                    if (res == null) {
                        return false;
                    }
                    // Replaces listBrandEntities, which the brand listener indexes by spinner
                    // position.
                    listBrandEntities = new ListBrandEntities(res);
                } else {
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mBrandListTask = null;

            if (success) {
                // Built with the application context. A failed load leaves the spinner's adapter
                // unchanged.
                ArrayAdapterListBrand arrAdapterBrand = new ArrayAdapterListBrand(CheckStockListActivity.this.getApplicationContext(), listBrandEntities.getData());
                spBrand.setAdapter(arrAdapterBrand);
            }
        }

        @Override
        protected void onCancelled() {
            mBrandListTask = null;
        }
    }
}
