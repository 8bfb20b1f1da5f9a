/*
 * Shows one customer's daily sales report: header labels from the launching intent, then a
 * stock-check table, an order table with its total, and three image grids, each filled by its own
 * background request. init reads the intent and the login ids, binds the views and starts five
 * AsyncTasks. Each task posts a hand-built JSON message to ServerPath.API_URL, turns the parsed
 * MessageResult into an entity field, and then binds that field to its list or grid in
 * onPostExecute on the UI thread. All tasks read the activity's id and date fields, so those must
 * be set before any task starts. The image grids use the inner OrderListImageAdapter, which builds
 * each cell in code and opens a full-size viewer on tap.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.CheckStockAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.OrderListVersion2Adapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCheckStockEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.OrderListDetailEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.Constants;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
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
 * Its fields are written once in init or by a task's background step, and are read on the UI
 * thread afterwards.
 */
public class ReportDailySaleDetailActivity extends BaseActivity {
    private TextView tvCustomer;
    private TextView tvAddress;
    private TextView tvReportDate;
    private TextView tvReportTime;
    private TextView tvSLSP;
    private TextView tvDOPHU;
    private TextView tvTYLEPHU;
    private TextView tvTotalAmount;
    private ListView lvCheckStock;
    private ListView lvOrderList;
    private GridView gvOrderAlbum;
    private GridView gvDisplayInlineAlbum;
    private GridView gvDisplayOutlineAlbum;
    /**
     * Raw intent extras, any of which is null when the caller leaves it out; the header labels
     * then show the word null, and jsonValue sends the text null in the requests.
     */
    private String customerIdData;
    private String shortCodeData;
    private String customerNameData;
    private String addressData;
    private String reportDateData;
    private String shopIdData;
    private String checkin_time;
    private String checkout_time;
    private String staff_sale_id;
    /**
     * Parsed from the login session in init. They are longs, so they are spliced into the request
     * bodies as plain digits and need no escaping.
     */
    private long shopId;
    private long staffId;
    /**
     * Written by OrderListDetailTask in the background and read only in that task's onPostExecute.
     */
    OrderListDetailEntities orderListDetailEntities;

    /**
     * Each task reference is set when its task starts and cleared in onPostExecute or onCancelled,
     * so a non-null value means that request is still pending.
     */
    private CheckStockListTask mCheckStockListTask;
    private OrderListImageAdapter orderListImageAdapter;
    private DisplayInlineAlbumTask mDisplayInlineAlbumTask = null;
    private DisplayOutlineAlbumTask mDisplayOutlineAlbumTask = null;
    private OrderAlbumTask mOrderAlbumTask = null;
    private OrderListDetailTask mOrderListDetailTask;
    private HorizontalScrollView horizontalScrollViewCheckStock;
    /**
     * Result holders, one per task: each is assigned in exactly one doInBackground and read only
     * in the same task's onPostExecute, which AsyncTask runs on the UI thread after the background
     * step finishes.
     */
    private ListCheckStockEntities listCheckStockEntities;
    private ListCustomerAlbumImageEntities displayInlineAlbumImageEntities;
    private ListCustomerAlbumImageEntities displayOutlineAlbumImageEntities;
    private ListCustomerAlbumImageEntities listCustomerAlbumImageEntities;
    private ScrollView svParent;
    private NestedScrollView nsvDisplayInlineAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up every view by id in it.
        setContentView(R.layout.mt_report_daily_sale_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();

    }

    private void init() {
        try {
            // The session ids come back as strings. A null or non-numeric value throws here, the
            // catch below logs it, and nothing after this point runs, so no views are bound and no
            // request is sent.
            shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
            staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(GlobalInfo.getContext()));
            Intent intent = getIntent();
            customerIdData = intent.getStringExtra("CUSTOMER_ID");
            shortCodeData = intent.getStringExtra("SHORT_CODE");
            customerNameData = intent.getStringExtra("CUSTOMER_NAME");
            addressData = intent.getStringExtra("ADDRESS");
            reportDateData = intent.getStringExtra("REPORT_DATE");
            shopIdData = intent.getStringExtra("SHOP_ID");
            checkin_time = intent.getStringExtra("CHECKIN_TIME");
            checkout_time = intent.getStringExtra("CHECKOUT_TIME");
            staff_sale_id = intent.getStringExtra("STAFF_ID");
            // Views are bound before any task starts, because every onPostExecute writes to these
            // fields.
            tvCustomer = (TextView) findViewById(R.id.tvCustomer);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvReportDate = (TextView) findViewById(R.id.tvReportDate);
            tvReportTime = (TextView) findViewById(R.id.tvReportTime);
            tvSLSP = (TextView) findViewById(R.id.tvSLSP);
            tvDOPHU = (TextView) findViewById(R.id.tvDOPHU);
            tvTYLEPHU = (TextView) findViewById(R.id.tvTYLEPHU);
            tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
            lvCheckStock = (ListView) findViewById(R.id.lvCheckStock);
            lvOrderList = (ListView) findViewById(R.id.lvOrderList);
            gvOrderAlbum = (GridView) findViewById(R.id.gvOrderAlbum);
            gvDisplayInlineAlbum = (GridView) findViewById(R.id.gvDisplayInlineAlbum);

            gvDisplayOutlineAlbum = (GridView) findViewById(R.id.gvDisplayOutlineAlbum);
            // The header labels are filled straight from the intent, before any request returns.
            tvCustomer.setText("Khách hàng : " + customerNameData);
            tvAddress.setText("Địa chỉ : " + addressData);
            tvReportDate.setText("Ngày : " + reportDateData);
            tvReportTime.setText("Giờ : " + checkin_time + " - " + checkout_time);
            // With the default executor, AsyncTask.execute runs tasks one after another in
            // submission order. The display grids therefore load first and the order album last,
            // and the screen fills in as each task completes.
            renderDisplayInlineAlbum();
            renderDisplayOutlineAlbum();
            renderListCheckStock();
            renderListOrder();
            renderOrderAlbum();
        } catch (Exception ex) {
            // Any exception while reading extras or binding views ends init here. Tasks that have
            // already started keep running.
            logMobile(BaseActivity.LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(ex));
            ex.printStackTrace();
        }
    }

    private static String jsonValue(Object value) {
        String quoted = new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Starts the stock-check request; CheckStockListTask fills lvCheckStock and the three summary
     * labels when it completes.
     */
    private void renderListCheckStock() {
        mCheckStockListTask = new CheckStockListTask();
        // The cast makes the varargs call pass one null element rather than a null array.
        mCheckStockListTask.execute((Void) null);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts the request for the grid the DisplayInlineAlbumTask result is bound to; the grid is
     * hidden if no images come back.
     */
    private void renderDisplayInlineAlbum() {
        mDisplayInlineAlbumTask = new DisplayInlineAlbumTask(this);
        mDisplayInlineAlbumTask.execute((Void) null);
    }

    /**
     * Same as above for the outline grid, which differs only in the p6 value its task sends.
     */
    private void renderDisplayOutlineAlbum() {
        mDisplayOutlineAlbumTask = new DisplayOutlineAlbumTask(this);
        mDisplayOutlineAlbumTask.execute((Void) null);
    }

    /**
     * Starts the album request whose images go to gvOrderAlbum.
     */
    private void renderOrderAlbum() {
        mOrderAlbumTask = new OrderAlbumTask(this);
        mOrderAlbumTask.execute((Void) null);
    }

    /**
     * Starts the order-line request that fills lvOrderList and tvTotalAmount.
     */
    private void renderListOrder() {
        mOrderListDetailTask = new OrderListDetailTask();
        mOrderListDetailTask.execute((Void) null);

    }

    /**
     * Grid adapter for album images. Each cell is a ConstraintLayout 200 pixels high, holding a
     * 150x150 image with its creation time below it. Tapping the image opens
     * PhotoViewImageActivity with that image's URL.
     */
    private class OrderListImageAdapter extends BaseAdapter {
        private Context context;
        private List<CustomerAlbumImageEntities> listEntities;

        /**
         * Keeps the caller's list reference as is; the shown code makes no copy of it.
         */
        public OrderListImageAdapter(Context context, List<CustomerAlbumImageEntities> listEntities) {
            this.context = context;
            this.listEntities = listEntities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing instead of throwing.
            if (listEntities == null) {
                return 0;
            } else {
                return listEntities.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ConstraintLayout constraintLayoutRow = null;
            ConstraintSet set = null;

            // When there is no recycled cell, the layout is built in code. It reuses existing
            // resource ids so that the recycled branch can find the image and date views by id
            // again.
            if (convertView == null) {
                constraintLayoutRow= new ConstraintLayout(context);
                // The row needs an id because ConstraintSet.connect refers to the parent by id.
                constraintLayoutRow.setId(R.id.tvExpiryDate);
                ConstraintSet currentSet = new ConstraintSet();
                ConstraintSet previousSet = new ConstraintSet();
                set = new ConstraintSet();

                // Width matches the grid column and height is fixed at 200 pixels.
                constraintLayoutRow.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 200));

                ImageView image = new ImageView(context);
                image.setId(R.id.ivImage);
                // The 150-pixel image plus its top margin of 5 leaves 45 pixels of the 200-pixel
                // row; the date needs its own 5-pixel margin within that, leaving 40 for its text.
                image.setLayoutParams(new ConstraintLayout.LayoutParams(150, 150));
                String file = listEntities.get(position).getIMAGE_URL();
                // Picasso loads the image asynchronously, resizes it to 100x100 with a centre
                // crop, and shows alert_icon if the load fails.
                Picasso.get().load(listEntities.get(position).getIMAGE_URL()).error(R.drawable.alert_icon).resize(100, 100).centerCrop().into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent i;
                        i = new Intent(ReportDailySaleDetailActivity.this, PhotoViewImageActivity.class);
                        i.putExtra("IMAGE_URL", listEntities.get(position).getIMAGE_URL());
                        startActivityForResult(i, 1);
                    }
                });
                constraintLayoutRow.addView(image);

                // The first set pins the image to the row's start, end and top with a margin of 5.
                // Joining both start and end centres it horizontally.
                currentSet.clone(constraintLayoutRow);
                currentSet.connect(image.getId(), ConstraintSet.END, constraintLayoutRow.getId(), ConstraintSet.END,5);
                currentSet.connect(image.getId(), ConstraintSet.START, constraintLayoutRow.getId(), ConstraintSet.START,5);
                currentSet.connect(image.getId(), ConstraintSet.TOP, constraintLayoutRow.getId(), ConstraintSet.TOP,5);
                currentSet.applyTo(constraintLayoutRow);

                // The date is added after the image constraints are applied, so it needs a second
                // set of its own.
                TextView tvDate = new TextView(context);
                tvDate.setId(R.id.tvDate);
                tvDate.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                        , ConstraintLayout.LayoutParams.WRAP_CONTENT));
                tvDate.setText(listEntities.get(position).getCREATE_TIME());
                tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                constraintLayoutRow.addView(tvDate);

                // This set is cloned again after the date view is added so that it contains that
                // view. The date sits 5 below the image and is centred between the row's start and
                // end.
                set.clone(constraintLayoutRow);
                set.connect(tvDate.getId(), ConstraintSet.TOP, image.getId(), ConstraintSet.BOTTOM, 5);
                set.connect(tvDate.getId(), ConstraintSet.START, constraintLayoutRow.getId(), ConstraintSet.START);
                set.connect(tvDate.getId(), ConstraintSet.END, constraintLayoutRow.getId(), ConstraintSet.END);
                set.applyTo(constraintLayoutRow);

            } else {
                // For a recycled cell only the image, its click target and the date text change;
                // the layout and constraints built earlier are kept.
                constraintLayoutRow=(ConstraintLayout)convertView;
                ImageView image = (ImageView) constraintLayoutRow.findViewById(R.id.ivImage);
                // Picasso cancels any earlier request into the same ImageView, so fast scrolling
                // does not leave an older image in a reused cell.
                Picasso.get().load(listEntities.get(position).getIMAGE_URL()).error(R.drawable.alert_icon).resize(100, 100).centerCrop().into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent i = new Intent(ReportDailySaleDetailActivity.this, PhotoViewImageActivity.class);
                        i.putExtra("IMAGE_URL", listEntities.get(position).getIMAGE_URL());
                        startActivityForResult(i, 1);
                    }
                });
                ((TextView) constraintLayoutRow.findViewById(R.id.tvDate)).setText(listEntities.get(position).getCREATE_TIME());
            }

            return constraintLayoutRow;
        }
    }

    /**
     * Fetches the order lines for this customer and report date, then shows them in lvOrderList
     * and shows the total in tvTotalAmount.
     */
    public class OrderListDetailTask extends
            AsyncTask<Void, Void, Boolean> {

        OrderListDetailTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Every task posts to the same URL; the MESSAGE field in the body chooses the
                // server procedure.
                String URL = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Set the socket timeout (SO_TIMEOUT) and the connection timeout.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                // Each request gets a new client, so the five tasks share no connection state.
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                // Create a new HttpPost request
                HttpPost httpRequest = new HttpPost(URL);

                // PARAMS holds one object of positional values p1 to p4: session shop id, session
                // staff id, customer id and report date. The longs go in directly; the intent
                // strings pass through jsonValue so any quotes or backslashes in them are escaped.
                String requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.order_list_detail\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\""
                        + staffId + "\",\"p3\":\"" + jsonValue(customerIdData) + "\",\"p4\":\"" + jsonValue(reportDateData) + "\"}]}";
                // The body is encoded explicitly as UTF-8 rather than in the platform default
                // charset.
                httpRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse pResponse = httpClient.execute(httpRequest);

                StringBuilder sResponse = new StringBuilder();
                // Any status other than 200 gives false; a null response falls through to the
                // final return false.
                if (null != pResponse) {
                    if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream instream = pResponse.getEntity()
                                .getContent();
                        Scanner inStrS = new Scanner(instream);
                        // Lines are joined without separators, so line breaks are dropped; in JSON
                        // that only removes whitespace between tokens.
                        while (inStrS.hasNext()) {
                            sResponse.append(inStrS.nextLine());
                        }

                        // Close the input stream
                        instream.close();
                        inStrS.close();
                        // Parse the JSON response
                        String jObject = sResponse.toString();

                        // Gson returns null for an empty body, which is reported as failure.
                        // Malformed JSON throws and is caught below.
                        MessageResult result = new Gson().fromJson(jObject,
                                MessageResult.class);

                        if (result == null) {
                            return false;
                        }

                        // The entity is built here in the background, so onPostExecute only has to
                        // touch views.
                        orderListDetailEntities = new OrderListDetailEntities(result);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                // Timeouts, I/O errors and parse errors all end here and become false; the section
                // then keeps its layout defaults.
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the reference marks the task as finished, whether or not it succeeded.
            mOrderListDetailTask = null;

            if (success) {
                try {
                    // The total comes from the first order row. If the data list is empty this
                    // line throws, and the catch skips the header and adapter, so the table stays
                    // unset.
                    tvTotalAmount.setText(orderListDetailEntities.getData().get(0).getTOTAL_AMOUNT());
                    // The header's delete column is hidden on this screen.
                    View tableHeader = getLayoutInflater().inflate(R.layout.mt_layout_order_header, null);
                    View delete = tableHeader.findViewById(R.id.tvDelete);
                    delete.setVisibility(View.GONE);
                    // The header is added only when the list has none, so running the task again
                    // does not stack duplicate headers.
                    if (lvOrderList.getHeaderViewsCount() == 0) {
                        lvOrderList.addHeaderView(tableHeader);
                    }
                    // addHeaderView runs before setAdapter. The adapter gets the same list the
                    // total was read from.
                    lvOrderList.setAdapter(new OrderListVersion2Adapter(ReportDailySaleDetailActivity.this,
                            orderListDetailEntities.getData(), false));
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
     * Fetches the customer's album images for the report date into gvOrderAlbum, and hides the
     * grid when none come back.
     */
    public class OrderAlbumTask extends
            AsyncTask<Void, Void, Boolean> {
        private final Activity parent;

        OrderAlbumTask(Activity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String URL = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Set the socket timeout (SO_TIMEOUT) and the connection timeout.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                // Create a new HttpPost request
                HttpPost httpRequest = new HttpPost(URL);

                String toDate = reportDateData;
                // Both range bounds, p2 and p3, are the report date, so the request covers that
                // single day. p4 to p6 are fixed values sent as they are.
                String requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_customer_album_image\",\"PARAMS\":[{\"p1\":\"" + jsonValue(customerIdData) + "\",\"p2\":\"" + jsonValue(reportDateData) + "\",\"p3\":\""
                        + jsonValue(toDate) + "\",\"p4\":\"9\",\"p5\":\"0\",\"p6\":\"0\"}]}";
                httpRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse pResponse = httpClient.execute(httpRequest);

                StringBuilder sResponse = new StringBuilder();
                if (null != pResponse) {
                    if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream instream = pResponse.getEntity()
                                .getContent();
                        Scanner inStrS = new Scanner(instream);
                        while (inStrS.hasNext()) {
                            sResponse.append(inStrS.nextLine());
                        }

                        // Close the input stream
                        instream.close();
                        inStrS.close();
                        // Parse the JSON response
                        String jObject = sResponse.toString();

                        MessageResult result = new Gson().fromJson(jObject,
                                MessageResult.class);

                        if (result == null) {
                            return false;
                        }

                        // Stored for onPostExecute, which decides from its size whether to show
                        // the grid.
                        listCustomerAlbumImageEntities = new ListCustomerAlbumImageEntities(result);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mOrderAlbumTask = null;

            if (success) {
                try {
                    // An empty result hides the grid rather than leaving a blank area.
                    if (listCustomerAlbumImageEntities.getData().size() == 0) {
                        gvOrderAlbum.setVisibility(View.GONE);
                    } else {
                        gvOrderAlbum.setAdapter(new OrderListImageAdapter(ReportDailySaleDetailActivity.this,
                                listCustomerAlbumImageEntities.getData()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mOrderAlbumTask = null;
        }
    }

    /**
     * Sends the same request as DisplayInlineAlbumTask except that p6 is 66 instead of 65, and
     * binds the result to gvDisplayOutlineAlbum.
     */
    public class DisplayOutlineAlbumTask extends
            AsyncTask<Void, Void, Boolean> {
        private final Activity parent;

        DisplayOutlineAlbumTask(Activity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String URL = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Set the socket timeout (SO_TIMEOUT) and the connection timeout.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                // Create a new HttpPost request
                HttpPost httpRequest = new HttpPost(URL);

                String fromDate = reportDateData;
                DateUtils.getCurrentDate();
                // From and to are both the report date. p7 is the session shop id and p8 the staff
                // id taken from the intent.
                String requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_customer_album_image2\", \"PARAMS\": [{\"p1\":\"" + jsonValue(customerIdData) + "\",\"p2\":\"" + jsonValue(fromDate) + "\",\"p3\":\""
                        + jsonValue(reportDateData) + "\",\"p4\":\"0\",\"p5\":\"0\",\"p6\":\"66\",\"p7\":\"" + shopId + "\",\"p8\":\"" + jsonValue(staff_sale_id) + "\"}]}";
                httpRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse pResponse = httpClient.execute(httpRequest);

                StringBuilder sResponse = new StringBuilder();
                if (null != pResponse) {
                    if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream instream = pResponse.getEntity()
                                .getContent();
                        Scanner inStrS = new Scanner(instream);
                        while (inStrS.hasNext()) {
                            sResponse.append(inStrS.nextLine());
                        }

                        // Close the input stream
                        instream.close();
                        inStrS.close();
                        // Parse the JSON response
                        String jObject = sResponse.toString();

                        MessageResult result = new Gson().fromJson(jObject,
                                MessageResult.class);

                        if (result == null) {
                            return false;
                        }

                        displayOutlineAlbumImageEntities = new ListCustomerAlbumImageEntities(result);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDisplayOutlineAlbumTask = null;

            if (success) {
                try {
                    if (displayOutlineAlbumImageEntities.getData().size() == 0) {
                        gvDisplayOutlineAlbum.setVisibility(View.GONE);
                    } else {
                        // Grow the grid by one row height per 4 images
                        ViewGroup.LayoutParams params = gvDisplayOutlineAlbum.getLayoutParams();
                        // The factor is size / 4 + 1 with integer division, and it multiplies
                        // whatever height the grid has now. For example, 3 images give 3/4+1 = 1,
                        // so the height is unchanged; 4 images give 2; 9 images give 3, tripling
                        // it. Because it scales the current height, running this again on the same
                        // grid would enlarge it again.
                        params.height = params.height * (displayOutlineAlbumImageEntities.getData().size() / 4 + 1);
                        gvDisplayOutlineAlbum.setLayoutParams(params);
                        gvDisplayOutlineAlbum.setAdapter(new OrderListImageAdapter(ReportDailySaleDetailActivity.this,
                                displayOutlineAlbumImageEntities.getData()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mDisplayOutlineAlbumTask = null;
        }
    }

    /**
     * Fetches the p6 = 65 images for gvDisplayInlineAlbum; apart from that value and its target
     * field, the body is the same as in DisplayOutlineAlbumTask.
     */
    public class DisplayInlineAlbumTask extends
            AsyncTask<Void, Void, Boolean> {
        private final Activity parent;

        DisplayInlineAlbumTask(Activity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String URL = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Set the socket timeout (SO_TIMEOUT) and the connection timeout.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                // Create a new HttpPost request
                HttpPost httpRequest = new HttpPost(URL);

                String fromDate = reportDateData;
                DateUtils.getCurrentDate();
                // Parameters match the outline request one for one: customer, from date, to date,
                // two zeros, the 65 value, session shop id and intent staff id.
                String requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_customer_album_image2\", \"PARAMS\": [{\"p1\":\"" + jsonValue(customerIdData) + "\",\"p2\":\"" + jsonValue(fromDate) + "\",\"p3\":\""
                        + jsonValue(reportDateData) + "\",\"p4\":\"0\",\"p5\":\"0\",\"p6\":\"65\",\"p7\":\"" + shopId + "\",\"p8\":\"" + jsonValue(staff_sale_id) + "\"}]}";
                httpRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse pResponse = httpClient.execute(httpRequest);

                StringBuilder sResponse = new StringBuilder();
                if (null != pResponse) {
                    if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream instream = pResponse.getEntity()
                                .getContent();
                        Scanner inStrS = new Scanner(instream);
                        while (inStrS.hasNext()) {
                            sResponse.append(inStrS.nextLine());
                        }

                        // Close the input stream
                        instream.close();
                        inStrS.close();
                        // Parse the JSON response
                        String jObject = sResponse.toString();

                        MessageResult result = new Gson().fromJson(jObject,
                                MessageResult.class);

                        Log.d("SSS", "rpt_customer_album_image2: " + requestBody);
                        if (result == null) {
                            return false;
                        }
                        displayInlineAlbumImageEntities = new ListCustomerAlbumImageEntities(result);

                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDisplayInlineAlbumTask = null;


            if (success) {
                try {
                    if (displayInlineAlbumImageEntities.getData().size() == 0) {
                        gvDisplayInlineAlbum.setVisibility(View.GONE);
                    } else {
                        // Grow the grid by one row height per 4 images
                        ViewGroup.LayoutParams params = gvDisplayInlineAlbum.getLayoutParams();
                        // Same sizing rule as the outline grid: 5 images give 5/4+1 = 2 times the
                        // current height.
                        params.height = params.height * (displayInlineAlbumImageEntities.getData().size() / 4 + 1);
                        gvDisplayInlineAlbum.setLayoutParams(params);
                        gvDisplayInlineAlbum.setAdapter(new OrderListImageAdapter(ReportDailySaleDetailActivity.this,
                                displayInlineAlbumImageEntities.getData()));
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mDisplayInlineAlbumTask = null;
        }
    }

    /**
     * Fetches the stock-check rows for this customer and date into lvCheckStock, and fills the
     * three summary labels from the first row.
     */
    public class CheckStockListTask extends
            AsyncTask<Void, Void, Boolean> {

        CheckStockListTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String URL = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Set the socket timeout (SO_TIMEOUT) and the connection timeout.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                // Create a new HttpPost request
                HttpPost httpRequest = new HttpPost(URL);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String currentDate = simpleDateFormat.format(new Date());

                // ASM users query the shop passed in the intent, others their own shop
                String requestBody;
                // Constants.ROLE_CODE is read when the request is built. If it is null, this
                // equals call throws, the catch below handles it, and the task returns false.
                if(Constants.ROLE_CODE.equals("ASM")) {
                    // Both branches send the same seven parameters and differ only in p1. p2 is
                    // the staff id from the intent, p3 the session staff id, p4 and p5 the
                    // customer and date, and p6 and p7 are sent empty.
                    requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_list\", \"PARAMS\": [{\"p1\":\"" + jsonValue(shopIdData) + "\",\"p2\":\"" + jsonValue(staff_sale_id) + "\",\"p3\":\""
                            + staffId + "\",\"p4\":\"" + jsonValue(customerIdData) + "\",\"p5\":\"" + jsonValue(reportDateData) + "\",\"p6\":\"\",\"p7\":\"\"}]}";
                } else {
                    requestBody = "{\"MESSAGE\":\"DMS.pkg_mt_api.stock_customer_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + jsonValue(staff_sale_id) + "\",\"p3\":\""
                            + staffId + "\",\"p4\":\"" + jsonValue(customerIdData) + "\",\"p5\":\"" + jsonValue(reportDateData) + "\",\"p6\":\"\",\"p7\":\"\"}]}";
                }
                httpRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));

                HttpResponse pResponse = httpClient.execute(httpRequest);

                StringBuilder sResponse = new StringBuilder();
                if (null != pResponse) {
                    if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream instream = pResponse.getEntity()
                                .getContent();
                        Scanner inStrS = new Scanner(instream);
                        while (inStrS.hasNext()) {
                            sResponse.append(inStrS.nextLine());
                        }

                        // Close the input stream
                        instream.close();
                        inStrS.close();
                        // Parse the JSON response
                        String jObject = sResponse.toString();

                        MessageResult result = new Gson().fromJson(jObject,
                                MessageResult.class);

                        if (result == null) {
                            return false;
                        }

                        // Built in the background like the other results, so onPostExecute only
                        // binds it.
                        listCheckStockEntities = new ListCheckStockEntities(result);


                        Log.d("SSS", "doInBackground: " + requestBody);
                        return true;
                    } else {
                        return false;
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

            if (success) {
                // As in the order table, the header's delete column is hidden and the header is
                // added only once.
                View tableHeader = getLayoutInflater().inflate(R.layout.mt_layout_check_stock_header, null);
                View delete = tableHeader.findViewById(R.id.tvDelete);
                delete.setVisibility(View.GONE);
                if (lvCheckStock.getHeaderViewsCount() == 0) {
                    lvCheckStock.addHeaderView(tableHeader);
                }
                lvCheckStock.setAdapter(new CheckStockAdapter(ReportDailySaleDetailActivity.this,
                        listCheckStockEntities.getData(), false));
                // When no rows come back, the summary labels keep their layout text. Otherwise all
                // three values are taken from the first row only.
                if (listCheckStockEntities.getData().size() > 0) {
                    tvSLSP.setText("Số lượng SP : " + listCheckStockEntities.getData().get(0).getSLSP());
                    tvDOPHU.setText("Độ phủ : " + listCheckStockEntities.getData().get(0).getDOPHU());
                    tvTYLEPHU.setText("Tỷ lệ phủ : " + listCheckStockEntities.getData().get(0).getTILEPHU());
                }
            }
        }

        /**
         * A cancelled task skips onPostExecute, so the list and labels stay untouched; only the
         * reference is cleared.
         */
        @Override
        protected void onCancelled() {
            mCheckStockListTask = null;
        }
    }

}
