/*
 * Fragment that shows, for one customer, the products and orders last bought plus a visit summary.
 * onCreate copies the customer fields from the arguments into orderDTO and registers with the host
 * SalesPersonActivity. onCreateView binds the views and starts three AsyncTasks, each of which
 * POSTs a JSON message to ServerPath.API_URL and parses the reply on its background thread into a
 * field of this fragment (listMngDTO, listLastMngDTO or customerInfo). Each task's onPostExecute
 * then renders on the UI thread: both list tasks call renderLayout, which rebuilds both tables
 * from whatever the two fields hold at that moment. Tapping a table row opens the order screen
 * through gotoViewOrder and resets currentPage and isBack, so the next render of the products
 * table starts again from page 1.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListOrderMngDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The date, spinner, touch, sort and load-more callbacks have empty bodies; table row taps arrive
 * in handleVinamilkTableRowEvent and menu switches in process.
 */
public class OrderHistory extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener,
        VinamilkTableListener, DatePickerDialog.OnDateSetListener,
        View.OnTouchListener, DMSColSortManager.OnSortChange,
        RoleActivity.PreProcess {
    // shopid , staffid
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData()
            .getShopManaged().shopId;
    public long staffId;
    /**
     * The inherit id of the logged-in user, the same value that getAPIProductList and getApiOrder
     * send to the server as the staff parameter p1.
     */
    public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData()
            .getInheritId();
    public Bundle mBundle;
    DMSTableView tbProducts;
    DMSTableView tbOrder;
    SalesPersonActivity parent;
    private ProductList mProductList;
    private LastOrderList mLastOrder;
    private GetCustomerSummaryTask getCustomerSummaryTask;
    private TextView tvCustInfo;
    private TextView tvTargetDay;
    private TextView tvAmountMonth;
    private CustomerInfo customerInfo;
    private View rootView = null;
    private boolean isVisible;
    private boolean isFirstLoad = true;
    public OrderViewDTO orderDTO = new OrderViewDTO();
    SaleOrderViewDTO saleOrderViewDTO;
    /**
     * A fetched row whose DTO equals an entry here is rendered from that stored entry instead of
     * the fetched one.
     */
    ArrayList<SaleOrderViewDTO> listSelectedOrder = new ArrayList<SaleOrderViewDTO>();
    private CustomerListItem customerItem;
    private String currentDay = "";
    /**
     * Page shown in the products table; -1 means not yet set, which makes addRowLastProducts reset
     * the paging to page 1.
     */
    int currentPage = -1;
    /**
     * Set by a row tap; the first products render that finds currentPage already set uses it to
     * reset the table's total size once before restoring the page.
     */
    boolean isBack = false;
    /**
     * ProductList replaces this with a new object on each successful reply, and LastOrderList does
     * the same with listLastMngDTO; both start empty, so a table can be rendered before its own
     * reply arrives.
     */
    ListOrderMngDTO listMngDTO = new ListOrderMngDTO();
    ListOrderMngDTO listLastMngDTO = new ListOrderMngDTO();
    ListOrderMngDTO listLastMngDTO1 = new ListOrderMngDTO();
    private String textShopId = "";
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private OrderHistory orderHistory;

    /**
     * Callers must supply "cusID" as a numeric string plus "cusName", "customer add", "cusTypeID",
     * "cusCode" and a serializable "CustomerListItem", which onCreate and
     * getAPICustomerSummaryTask read.
     */
    public static OrderHistory newInstance(Bundle b) {
        OrderHistory f = new OrderHistory();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The instance is kept across configuration changes, so the fetched lists and paging
            // fields survive an activity rebuild.
            setRetainInstance(true);
            // The host must be a SalesPersonActivity; any other host throws here, the catch below
            // prints the error, and parent stays null.
            parent = (SalesPersonActivity) getActivity();
            // Registers process() as a hook for menu switches; onDestroy removes it again.
            parent.addPreProcessSwitchMenu(this);
            mBundle = getArguments();
            if (mBundle != null) {
                orderDTO.beginTimeVisit = DateUtils.now();
                // A missing or non-numeric "cusID" throws NumberFormatException, which skips every
                // field below, so customerItem stays null and the summary request later throws
                // inside onCreateView's catch.
                orderDTO.customer.setCustomerId(Long.parseLong(mBundle.getString("cusID")));
                orderDTO.customer.setCustomerName(mBundle.getString("cusName"));
                orderDTO.customer.setAddress(mBundle.getString("customer add"));
                orderDTO.customer.setCustomerTypeId(mBundle.getInt("cusTypeID"));
                orderDTO.customer.setCustomerCode(mBundle.getString("cusCode"));
                customerItem = (CustomerListItem) mBundle.getSerializable("CustomerListItem");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try {
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.layout_list_order_history, container,
                    false);
            v = super.onCreateView(inflater, group, savedInstanceState);
            // Views must be bound before the requests start, since each task's onPostExecute
            // writes into these tables and text views.
            init(group);
            hideHeaderview();
            parent.setTitleName(StringUtil
                    .getString(R.string.TITLE_HISTORY_LIST_ORDER));
            // The three requests run independently and may finish in any order; the summary call
            // comes last, so a null customerItem throwing there cannot stop the two list requests
            // from starting.
            getAPIProductList();
            getApiOrder();
            getAPICustomerSummaryTask();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return v;
    }

    public void renderCustomerSummary(CustomerInfo aInfo) {
        try {
            if (aInfo != null) {
                // Joins the short code, the name and the visit time text as "code - name. time".
                tvCustInfo.setText(aInfo.short_code + " - " + aInfo.customer_name + ". " + aInfo.visit_time_str);
            }

            // The totals come from the CustomerInfo getters, which give "0" when the server sent
            // no value.
            if (tvAmountMonth != null && tvTargetDay != null) {
                tvAmountMonth.setText("Doanh số phát sinh tháng hiện tại: " + aInfo.getAmountMonth());
                tvTargetDay.setText("Mục tiêu ngày: " + aInfo.getTargetDay());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * handleBackPressed always returns false, so this always returns true, after first closing any
     * open visit log.
     */
    @Override
    public boolean process(int action) {
        return !handleBackPressed(action);
    }

    public void init(View v) {
        tbProducts = (DMSTableView) v.findViewById(R.id.tbProducts);
        tbProducts.setListener(this);
        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);
        tvCustInfo = (TextView) v.findViewById(R.id.tvCustInfo);
        tvTargetDay = (TextView) v.findViewById(R.id.tvTargetDay);
        tvAmountMonth = (TextView) v.findViewById(R.id.tvAmountMonth);
    }

    // Closes an open visit action log; the back press itself is never consumed
    private boolean handleBackPressed(int action) {
        try {
            ActionLogDTO actionLog = GlobalInfo.getInstance().getProfile()
                    .getActionLogVisitCustomer();
            // Only an open visit log is updated: one whose isOr equals 1 and that has no end time
            // recorded yet.
            if (actionLog != null && actionLog.isOr == 1
                    && StringUtil.isNullOrEmpty(actionLog.endTime)) {
                parent.requestUpdateActionLog("0", "0", null, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Called by both list tasks; because both tables are rebuilt each time, the first reply also
     * renders the other table from its still-empty or older list, and the second reply leaves both
     * tables current.
     */
    private void renderLayout() {
        addRowLastProducts();
        addRowLastOrder();
    }

    public void addRowLastProducts() {
        // Removes the old rows and header; the header is then rebuilt with the current sort info.
        tbProducts.clearAllDataAndHeader();
        initHeaderTable(tbProducts, new OrderHistoryMngRow(parent), lstSortInfo, this);
        // Trace after a row tap: currentPage is -1 and isBack is true, so the else branch sets the
        // total at page 1 and stores that page. On the next render currentPage is set and isBack
        // is still true, so the total is reset at that page once and isBack is cleared.
        if (currentPage != -1) {
            if (isBack == true) {
                tbProducts.setTotalSize(listMngDTO.total, currentPage);
                isBack = false;
            }
            tbProducts.getPagingControl().setCurrentPage(currentPage);
        } else {
            tbProducts.setTotalSize(listMngDTO.total, 1);
            currentPage = tbProducts.getPagingControl().getCurrentPage();
        }
        if (listMngDTO != null) {
            // Row numbers assume ten rows per page, so on page 3 the first row is numbered 21;
            // every DTO in the list is added and numbered on from there.
            int pos = 1 + 10 * (tbProducts.getPagingControl().getCurrentPage() - 1);
            for (SaleOrderViewDTO dto : listMngDTO.getListDTO()) {
                OrderHistoryMngRow row = new OrderHistoryMngRow(parent);
                row.setClickable(true);
                // contains and indexOf compare with SaleOrderViewDTO.equals, so a stored selected
                // copy is shown in place of the freshly fetched one.
                if (listSelectedOrder.contains(dto)) {
                    int index = listSelectedOrder.indexOf(dto);
                    SaleOrderViewDTO aRecord = listSelectedOrder.get(index);
                    row.renderLayout(pos, aRecord);
                } else {
                    row.renderLayout(pos, dto);
                }
                pos++;
                tbProducts.addRow(row);
            }
        }
    }

    /**
     * Undoes the registration made in onCreate; the null check covers a failed cast there.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (parent != null) {
                parent.showTitleDraftOrder();
                parent.removePreProcessSwitchMenu(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rows are added here, with no header, numbered by the same ten-per-page formula and
     * taken from listLastMngDTO.
     */
    public void addRowLastOrder() {
        tbOrder.clearAllDataAndHeader();
        if (listLastMngDTO1 != null) {
            int pos = 1 + 10
                    * (tbOrder.getPagingControl().getCurrentPage() - 1);
            for (SaleOrderViewDTO dto : listLastMngDTO.getListDTO()) {
                LastListOrderMngRow row = new LastListOrderMngRow(parent, this);
                row.setClickable(true);
                if (listSelectedOrder.contains(dto)) {
                    int index = listSelectedOrder.indexOf(dto);
                    SaleOrderViewDTO aRecord = listSelectedOrder.get(index);
                    row.renderLayout(pos, aRecord);
                } else {
                    row.renderLayout(pos, dto);
                }
                pos++;
                tbOrder.addRow(row);
            }
        }
    }

    @Override
    public void onResume() {
        try {
            // Any exception from the base resume or from enableMenuBar is swallowed without
            // output.
            super.onResume();
            enableMenuBar(this);
        } catch (Exception ex) {

        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object model) {
        // Action 1 is the row tap that opens an order; other actions are ignored.
        if (action == 1) {
            // Forces the next products render back to page 1, as traced in addRowLastProducts.
            isBack = true;
            currentPage = -1;
            SaleOrderViewDTO dto = (SaleOrderViewDTO) model;
            // Passes the order id, the visit customer and the order's own staff id; state 4 is
            // used only by the non-supervisor branch.
            gotoViewOrder(String.valueOf(dto.getSaleOrderId()), orderDTO.customer, 4,
                    dto.saleOrder.staffId);
        }
    }

    /**
     * The bundle repeats the customer keys that onCreate reads, plus the order id, the cashier and
     * delivery staff, the staff id and the state for the target screen.
     */
    private void gotoViewOrder(String orderId, CustomerDTO cus, int state,
                               int staffId) {
        isFirstLoad = false;
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        b.putString("cusID", String.valueOf(cus.customerId));
        b.putString("cusCode", cus.customerCode);
        b.putString("customer add", cus.address);
        b.putString("cusName", cus.getCustomerName());
        b.putInt("cusTypeID", cus.getCustomerTypeId());
        b.putString("cashierStaffId", cus.cashierStaffID);
        b.putString("deliveryId", cus.deliverID);
        b.putInt("staffId", staffId);
        // Users whose inherit specific type is 2 open the supervisor order view with state fixed
        // at 1 and textShopId as the shop; all others open the sale order view with the caller's
        // state.
        if (GlobalInfo.getInstance().getProfile()
                .getUserData().getInheritSpecificType() == 2) {
            // view
            b.putInt("state", 1);
            b.putString("shopId", textShopId);

            handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW,
                    SupervisorController.getInstance());
        } else {
            // view
            b.putInt("state", state);

            handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_VIEW,
                    SaleController.getInstance());
        }
    }

    /**
     * Sends the managed shop id and the inherit id as shopId and staffId; the task reads the
     * customer id from orderDTO itself.
     */
    public void getAPIProductList() {
        mProductList = new ProductList(
                this,
                GlobalInfo.getInstance().getProfile().getUserData()
                        .getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData()
                        .getInheritId());

        // The cast to Void passes execute a single null parameter, which doInBackground ignores.
        mProductList.execute((Void) null);

    }

    public void getApiOrder() {


        mLastOrder = new LastOrderList(this, GlobalInfo.getInstance()
                .getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData()
                        .getInheritId());
        mLastOrder.execute((Void) null);

    }

    /**
     * Uses the customer id of the CustomerListItem from the arguments, not the one in orderDTO; a
     * missing item throws NullPointerException here.
     */
    public void getAPICustomerSummaryTask() {
        getCustomerSummaryTask = new GetCustomerSummaryTask(this,
                customerItem.aCustomer.getCustomerId());
        getCustomerSummaryTask.execute();
    }

    /**
     * A non-static inner task, so doInBackground reads orderDTO and writes listMngDTO of the
     * enclosing fragment directly. It returns true only when the reply is HTTP 200 and Gson yields
     * a non-null result, and false on any other status, an empty body or an exception.
     */
    public class ProductList extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderHistory parent;

        ProductList(OrderHistory parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                String message = "";
                HttpParams httpParameters = new BasicHttpParams();
                int timeOut = Constants.TIMEOUT_TIME;
                // The same timeout applies to connecting and to each socket read, so a stalled
                // server ends the task through the exception path.
                HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);
                DefaultHttpClient httpclient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httppost = new HttpPost(url);
                String customerId = orderDTO.customer.getCustomerId();
                // Each value is inserted as a quoted string; for example, staff 7, shop 3 and
                // customer "15" give {"MESSAGE":"DMS.PKG_SYNC_ORDER.customer_last_product",
                // "PARAMS": [{"p1":"7","p2":"3","p3":"15"}]}.
                message = "{\"MESSAGE\":\"DMS.PKG_SYNC_ORDER.customer_last_product\", \"PARAMS\": [" + "{\"p1\":\""
                        + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"" + customerId
                        + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(entity);
                HttpResponse response;

                response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scan = new Scanner(inputStream);
                    // Lines are joined with no separator; the JSON still parses because line
                    // breaks between tokens are only whitespace.
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    inputStream.close();
                    scan.close();
                    Gson g = new Gson();
                    // Gson returns null for an empty body, which leads to the false branch below.
                    MessageResult resul = g.fromJson(builder.toString(),
                            MessageResult.class);
                    if (resul == null)
                        return false;
                    else {
                        // The field takes the new object before parsing, so if parsing throws, it
                        // keeps that partly filled object while the task returns false and nothing
                        // is rendered.
                        listMngDTO = new ListOrderMngDTO();
                        listMngDTO.parseFromMessageHistory(resul);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Runs on the UI thread and redraws both tables, not only the products table.
                if (success) {
                    parent.renderLayout();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Builds and reads the request the same way as ProductList, but asks for customer_last_order
     * and fills listLastMngDTO through parseFromMessageCustomLastOrder.
     */
    public class LastOrderList extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderHistory parent;

        LastOrderList(OrderHistory parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                String message = "";
                HttpParams httpParameters = new BasicHttpParams();
                int timeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);
                DefaultHttpClient httpclient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httppost = new HttpPost(url);
                String customerId = orderDTO.customer.getCustomerId();
                message = "{\"MESSAGE\":\"DMS.PKG_SYNC_ORDER.customer_last_order\", \"PARAMS\": [" + "{\"p1\":\""
                        + staffId + "\",\"p2\":\"" + shopId + "\",\"p3\":\"" + customerId
                        + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(entity);
                HttpResponse response;

                response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scan = new Scanner(inputStream);
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    inputStream.close();
                    scan.close();
                    Gson g = new Gson();
                    MessageResult resul = g.fromJson(builder.toString(),
                            MessageResult.class);
                    if (resul == null)
                        return false;
                    else {
                        listLastMngDTO = new ListOrderMngDTO();
                        listLastMngDTO.parseFromMessageCustomLastOrder(resul);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Also redraws both tables, so whichever list task finishes last sets what is
                    // finally shown.
                    parent.renderLayout();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The load-more, date, spinner and sort callbacks are required by the implemented interfaces
     * and do nothing here.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returning false leaves touch events unconsumed, so the view handles them as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
    }

    /**
     * Holds row 0 of the customer summary reply; the fields stay null or 0 when the reply has no
     * data set or no rows.
     */
    public static class CustomerInfo {
        private String targetDay;
        private String amountMonth;

        /**
         * Null becomes "0", so the summary text always shows a value.
         */
        public String getTargetDay() {
            return targetDay == null ? "0" : targetDay;
        }

        public void setTargetDay(String targetDay) {
            this.targetDay = targetDay;
        }

        public String getAmountMonth() {
            return amountMonth == null ? "0" : amountMonth;
        }

        public void setAmountMonth(String amountMonth) {
            this.amountMonth = amountMonth;
        }

        public String start_time_str;
        public String end_time_str;
        public String visit_minute;
        public String visit_time_str;
        public int min_minute;
        public String distance_order;
        public String short_code;
        public String customer_name;

        public void parseFromMessage(MessageResult result) {
            List<DataResult> listData = result.getData();
            // An absent or empty data list, or an empty first result set, returns without setting
            // any field.
            if (listData == null || (listData != null && listData.size() == 0)) return;
            DataResult data = listData.get(0);
            List<List<Object>> resultData = data.getResultData();
            if (resultData == null || (resultData != null && resultData.size() == 0)) return;
            // The two totals are parsed first; a value that is not a whole number makes
            // Long.parseLong throw before any text field is set, and the task's catch then returns
            // false, so nothing is rendered.
            setTargetDay(StringUtil.formatNumber(Long.parseLong(data.getValByColName(0,"AMOUNT_TARGET_DAY"))));
            setAmountMonth(StringUtil.formatNumber(Long.parseLong(data.getValByColName(0,"AMOUNT_MONTH"))));
            start_time_str = data.getValByColName(0,"START_TIME_STR");
            end_time_str = data.getValByColName(0,"END_TIME_STR");
            visit_minute = data.getValByColName(0,"VISIT_MINUTE");
            visit_time_str = data.getValByColName(0,"VISIT_TIME_STR");
            min_minute = StringUtil.parseInt(data.getValByColName(0,"MIN_MINUTE"));
            distance_order = data.getValByColName(0,"DISTANCE_ORDER");
            short_code = data.getValByColName(0,"SHORT_CODE");
            customer_name = data.getValByColName(0,"CUSTOMER_NAME");

        }
    }

    /**
     * Sends customer_summary with the customer id as its only parameter and stores the parsed
     * CustomerInfo in the fragment's customerInfo field; on success it passes that object to
     * renderCustomerSummary.
     */
    public class GetCustomerSummaryTask extends AsyncTask<Void, Void, Boolean> {
        private String customerId;
        private OrderHistory orderHistory;

        GetCustomerSummaryTask(OrderHistory orderHistory, String customerId) {
            this.orderHistory = orderHistory;
            this.customerId = customerId;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                String url = ServerPath.API_URL;
                String message = "";
                HttpParams httpParameters = new BasicHttpParams();
                int timeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);
                DefaultHttpClient httpclient = new DefaultHttpClient(
                        httpParameters);
                HttpPost httppost = new HttpPost(url);
                message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.customer_summary\", \"PARAMS\": [" + "{\"p1\":\""
                        + customerId
                        + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(entity);
                HttpResponse response;

                response = httpclient.execute(httppost);
                StringBuilder builder = new StringBuilder();
                if (response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scan = new Scanner(inputStream);
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }
                    inputStream.close();
                    scan.close();
                    Gson g = new Gson();
                    MessageResult resul = g.fromJson(builder.toString(),
                            MessageResult.class);
                    if (resul == null) {
                        return false;
                    } else {
                        // A new CustomerInfo replaces the old one even when parseFromMessage
                        // returns early, which leaves its fields at their defaults.
                        customerInfo = new CustomerInfo();
                        customerInfo.parseFromMessage(resul);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // parent here is the enclosing fragment's activity; the progress dialog is closed
            // whether or not the request succeeded.
            parent.closeProgressDialog();
            if (success) {
                orderHistory.renderCustomerSummary(customerInfo);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
