/*
 * Lists the orders returned by order_list_confirm for the managed shop and staff id, and lets the
 * user open an order or its customer, or confirm an order. onCreateView adds a header row and
 * starts ListOrderTask, which posts through request() off the main thread and builds
 * SaleOrderViewDTOs. Back on the main thread, it swaps them into listOrder and redraws the table.
 * Tapping accept opens a confirm dialog whose OK answer arrives in onEvent and starts
 * AcceptOrderTask, which shows any server message and then reloads the list through getListOrder.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Xac nhan don hang (710): the orders of the supervisor's sales staff that wait for its
 * confirmation. A row opens the order (463) or the customer (38); the accept icon, after a
 * confirmation, confirms the order and reloads the list.
 */
public class ListOrderAccept extends BaseFragment implements VinamilkTableListener {
    /**
     * Event codes given to the confirm dialog; onEvent takes any event of type 1 or 2 as that
     * dialog's answer.
     */
    private static final int CONFIRM_ACCEPT_OK = 1;
    private static final int CONFIRM_ACCEPT_CANCEL = 2;
    public DMSTableView tbOrder;
    /**
     * Replaced, not filled, by ListOrderTask on success, so a failed load keeps the previous
     * orders.
     */
    ArrayList<SaleOrderViewDTO> listOrder = new ArrayList<SaleOrderViewDTO>();
    /**
     * Both ids are read once, when the fragment object is created, so the user profile must
     * already be loaded by then, and later profile changes are not seen.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    public static ListOrderAccept newInstance(Bundle data) {
        ListOrderAccept f = new ListOrderAccept();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_order_accept, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Xác nhận đơn hàng");
        tbOrder = (DMSTableView) view.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);
        // The header is a ListOrderAcceptRow built the same way as the data rows.
        tbOrder.addHeader(new ListOrderAcceptRow(parent, this, false));
        getListOrder();
        return view;
    }

    /**
     * Each call opens a loading dialog that ListOrderTask.onPostExecute closes; AcceptOrderTask
     * has already closed its own dialog when it calls this, so the reload gets a new one.
     */
    public void getListOrder() {
        parent.showLoadingDialog();
        new ListOrderTask().execute();
    }

    public void renderLayout() {
        // The table is cleared on every redraw, so rows never pile up across reloads.
        tbOrder.clearAllData();
        if (listOrder.isEmpty()) {
            tbOrder.showNoContentRow();
            return;
        }
        // Rows are numbered from 1 in list order.
        int pos = 1;
        for (SaleOrderViewDTO dto : listOrder) {
            ListOrderAcceptRow row = new ListOrderAcceptRow(parent, this, false);
            row.renderLayout(pos++, dto);
            tbOrder.addRow(row);
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        // The cast runs before the switch, so every event routed here must carry a
        // SaleOrderViewDTO; actions outside the switch are ignored.
        SaleOrderViewDTO dto = (SaleOrderViewDTO) data;
        switch (action) {
            case ListOrderAcceptRow.ACTION_CLICK_SDH:
            // Both actions open the same order screen; the ids go into the Bundle as strings, and
            // the customer data comes from dto.customer.
            case ListOrderAcceptRow.ACTION_VIEW_ORDER: {
                Bundle b = new Bundle();
                b.putString("orderId", String.valueOf(dto.getSaleOrderId()));
                b.putString("cusID", String.valueOf(dto.customer.customerId));
                b.putString("cusCode", dto.customer.customerCode);
                b.putString("customer add", dto.customer.address);
                b.putString("cusName", dto.customer.customerName);
                b.putInt("state", 1);
                b.putInt("stateOrder", 5);
                handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_SUPERVISOR_VIEW, SupervisorController.getInstance());
                break;
            }
            case ListOrderAcceptRow.ACTION_CLICK_MKH: {
                Bundle b = new Bundle();
                b.putString("cusID", String.valueOf(dto.customer.customerId));
                // Only the customer id is passed to the customer screen.
                handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_INFO, SaleController.getInstance());
                break;
            }
            case ListOrderAcceptRow.ACTION_ACCEPT_ORDER:
                // The dto is handed to the dialog and comes back as data in onEvent, which is how
                // onEvent knows which order was accepted.
                GlobalUtil.showDialogConfirm(this, parent, "Xác nhận đơn hàng " + dto.getOrderNumber() + "?",
                        StringUtil.getString(R.string.TEXT_BUTTON_AGREE), CONFIRM_ACCEPT_OK,
                        StringUtil.getString(R.string.TEXT_BUTTON_DENY), CONFIRM_ACCEPT_CANCEL, dto);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        if (eventType == CONFIRM_ACCEPT_OK) {
            parent.showLoadingDialog();
            // The confirmation runs off the main thread, and the dialog opened here is closed in
            // AcceptOrderTask.onPostExecute.
            new AcceptOrderTask(((SaleOrderViewDTO) data).getSaleOrderId()).execute();
        } else if (eventType != CONFIRM_ACCEPT_CANCEL) {
            super.onEvent(eventType, control, data);
        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    /**
     * Posts {"MESSAGE":message,"PARAMS":[{"p1":…}]} and reads the MessageResult; null on failure.
     */
    private MessageResult request(String message, String... params) {
        // Must run off the main thread because it blocks on the HTTP call; both callers use it
        // from doInBackground.
        try {
            StringBuilder js = new StringBuilder("{\"MESSAGE\":\"" + message + "\", \"PARAMS\": [{");
            for (int i = 0; i < params.length; i++) {
                // Each value goes through Gson, so it is quoted and escaped: request(m, "5", "7")
                // yields the parameter object {"p1":"5","p2":"7"}.
                js.append(i > 0 ? "," : "").append("\"p").append(i + 1).append("\":").append(new Gson().toJson(params[i]));
            }
            js.append("}]}");
            BasicHttpParams httpParameters = new BasicHttpParams();
            // The same timeout bounds both connecting and each socket read.
            HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
            HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(ServerPath.API_URL);
            post.setEntity(new ByteArrayEntity(js.toString().getBytes("UTF-8")));
            HttpResponse response = client.execute(post);
            // Any status other than 200 falls through to null, just as an exception does.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                Scanner s = new Scanner(is);
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators, which the JSON parser accepts; reading
                // stops once only whitespace remains, since hasNext looks for a token.
                while (s.hasNext()) {
                    builder.append(s.nextLine());
                }
                is.close();
                s.close();
                // A body that is not valid JSON throws here and is caught below, so the method
                // returns null.
                return new Gson().fromJson(builder.toString(), MessageResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lấy danh sách đơn hàng chờ xác nhận
     */
    private class ListOrderTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled in doInBackground and handed over only in onPostExecute, so listOrder is only
         * assigned on the main thread.
         */
        private final ArrayList<SaleOrderViewDTO> result = new ArrayList<SaleOrderViewDTO>();

        @Override
        protected Boolean doInBackground(Void... params) {
            MessageResult msg = request("DMS.PKG_SYNC_ORDER.order_list_confirm", String.valueOf(shopId), String.valueOf(staffId));
            // Only a null reply counts as failure; a reply with no data rows still succeeds, with
            // an empty list.
            if (msg == null) {
                return false;
            }
            List<DataResult> lstData = msg.getData();
            if (lstData != null && lstData.size() > 0 && lstData.get(0).getResultData() != null) {
                DataResult data = lstData.get(0);
                for (int i = 0; i < data.getResultData().size(); i++) {
                    SaleOrderViewDTO dto = new SaleOrderViewDTO();
                    // Each row's columns map one to one onto dto.saleOrder and dto.customer, with
                    // STAFF_CODE stored as createUser.
                    dto.saleOrder.saleOrderId = StringUtil.parseLong(data.getValByColName(i, "SALE_ORDER_ID"));
                    dto.saleOrder.orderNumber = data.getValByColName(i, "ORDER_NUMBER");
                    dto.saleOrder.orderDate = data.getValByColName(i, "ORDER_DATE");
                    dto.saleOrder.createDate = data.getValByColName(i, "CREATE_DATE");
                    dto.saleOrder.createUser = data.getValByColName(i, "STAFF_CODE");
                    dto.saleOrder.approved = StringUtil.parseInt(data.getValByColName(i, "APPROVED"));
                    dto.saleOrder.statusConfirmOrder = StringUtil.parseInt(data.getValByColName(i, "STATUS_CONFIRM"));
                    dto.saleOrder.orderSource = StringUtil.parseInt(data.getValByColName(i, "ORDER_SOURCE"));
                    dto.saleOrder.maxApproved = data.getValByColName(i, "MAX_APPROVED");
                    dto.saleOrder.maxReturn = data.getValByColName(i, "MAX_RETURN");
                    dto.saleOrder.setTotal(StringUtil.parseDouble(data.getValByColName(i, "TOTAL")));
                    dto.customer.customerId = StringUtil.parseLong(data.getValByColName(i, "CUSTOMER_ID"));
                    dto.customer.customerCode = data.getValByColName(i, "CUSTOMER_CODE");
                    dto.customer.customerName = data.getValByColName(i, "CUSTOMER_NAME");
                    dto.customer.address = data.getValByColName(i, "ADDRESS");
                    result.add(dto);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            parent.closeProgressDialog();
            // On success the table is redrawn, showing the no-content row for an empty list; on
            // failure a common error dialog appears and the table keeps its rows.
            if (success) {
                listOrder = result;
                renderLayout();
            } else {
                parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
            }
        }
    }

    /**
     * Xác nhận một đơn hàng
     */
    private class AcceptOrderTask extends AsyncTask<Void, Void, MessageResult> {
        private final long orderId;

        AcceptOrderTask(long orderId) {
            this.orderId = orderId;
        }

        @Override
        protected MessageResult doInBackground(Void... params) {
            // Sends the order id together with the staff id read when the fragment was created.
            return request("DMS.PKG_SYNC_ORDER.order_confirm", String.valueOf(orderId), String.valueOf(staffId));
        }

        @Override
        protected void onPostExecute(MessageResult result) {
            parent.closeProgressDialog();
            // A non-empty MSG in the first row of the first result set is shown as is; otherwise
            // no dialog appears.
            if (result != null && result.getData() != null && result.getData().size() > 0
                    && !StringUtil.isNullOrEmpty(result.getData().get(0).getValByColName(0, "MSG"))) {
                parent.showDialog(result.getData().get(0).getValByColName(0, "MSG"));
            }
            // The list is reloaded whatever the outcome, including a null result.
            getListOrder();
        }
    }
}
