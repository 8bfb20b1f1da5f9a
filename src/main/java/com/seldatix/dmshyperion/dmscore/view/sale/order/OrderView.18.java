package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.lib.api.APIUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener, VinamilkTableListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.PreProcess {
    SalesPersonActivity parent;
    SupervisorActivity parentSup;
    public OrderViewDTO orderDTO = new OrderViewDTO();
    public OrderViewDTO orderDTO1 = new OrderViewDTO();
    private DMSTableView tbProducts;
    private int indexOrderType = 0;
    private Map<String, String> myMap = new HashMap<String, String>();
    boolean isViewOrder = false;
    private boolean isOrderSuccess = false; //luu don hang thanh cong
    private int stateOrder = 0;
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;

    /**
     * Posts the current order to the API as an order_create message, then routes the UI from
     * onPostExecute.
     */
    public class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        CreateOrderTask(OrderView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlValue = ServerPath.API_URL;
                HttpParams paramsConnection = new BasicHttpParams();
                // Both the connect and read timeouts use the same constant, so a stalled server
                // ends in an exception and a false result.
                HttpConnectionParams.setSoTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(paramsConnection);
                HttpPost post = new HttpPost(urlValue);
                String value = buildParamStr();
                // The body is encoded as UTF-8 so non-ASCII text in notes and descriptions keeps
                // its characters.
                byte[] data = value.getBytes("UTF-8");
                post.setEntity(new ByteArrayEntity(data));
                HttpResponse response = client.execute(post);

                StringBuilder result = new StringBuilder();
                if (response == null) {
                    return false;
                }
                // Only HTTP 200 counts. Any other status skips parsing and falls through to false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner s = new Scanner(stream);
                    while (s.hasNext()) {
                        // nextLine drops line breaks, so multi-line responses are joined into one
                        // line before Gson parses them.
                        result.append(s.nextLine());
                    }
                    stream.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult orderResult = gson.fromJson(result.toString(), MessageResult.class);
                    // Success only needs a non-null parsed result. The content of the message is
                    // not inspected.
                    if (orderResult == null) {
                        return false;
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
                // A false result does nothing here.
                if (success) {
                    // This checks the fragment's own stateOrder field, not orderDTO.stateOrder.
                    // Value 5 routes dialogs to the supervisor activity, and any other value to
                    // the salesperson activity.
                    if (stateOrder == 5) {
                        this.parent.parentSup.closeProgressDialog();
                        this.parent.parentSup.showDialog("L\u01b0u \u0111\u01a1n h\u00e0ng th\u00e0nh c\u00f4ng");
                    } else {
                        this.parent.parent.closeProgressDialog();
                        this.parent.parent.showDialog("L\u01b0u \u0111\u01a1n h\u00e0ng th\u00e0nh c\u00f4ng");
                    }
                    isOrderSuccess = true;
                    // Orders in state 3 or 4 go back to the order list. Other states continue with
                    // the customer of the saved order.
                    if (orderDTO.stateOrder == 3 || orderDTO.stateOrder == 4) {
                        gotoListOrderView();
                    } else {
                        handleAfterCreateOrder(this.parent.orderDTO.customer.getCustomerId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Builds the order_create request as JSON by string concatenation, with every value sent
         * as a JSON string. BAN is always present. KM, CHIETKHAU and CKTMCOMBO are only added when
         * they have items. Note is always the last section.
         */
        public String buildParamStr() {
            String valueParam = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_create\", \"PARAMS\": \n    \t{";
            // A null return makes getBytes in doInBackground throw. That exception is caught
            // there, so the task reports false without posting.
            if (parent.orderDTO == null) {
                return null;
            }

            if (parent.orderDTO.listBuyOrders == null) {
                return null;
            }

            if (parent.orderDTO.listBuyOrders.size() == 0) {
                return null;
            }
            try {
                String note = "";
                String price = "";
                String date = "";
                valueParam += "\"BAN\":[ \n ";
                int dem = 0;
                for (OrderDetailViewDTO productdto : parent.orderDTO.listBuyOrders) {

                    // The table row is read at index dem, and dem only advances for items whose
                    // orderDetailDTO is non-null, so the row index follows the count of items
                    // already written.
                    OrderProductRow row = (OrderProductRow) tbProducts.getRowAt(dem);
                    if (!row.edtNote.getText().equals("")) {
                        // user text is escaped so it cannot break out of the JSON string
                        note = row.edtNote.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                    } else {
                        note = "";
                    }
                    if (!row.edtChangePrice.getText().equals("")) {
                        price = row.edtChangePrice.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
                    } else {
                        price = "";
                    }
                    if (!row.tvDate.getText().equals("")) {
                        date = row.tvDate.getText().toString();
                    } else {
                        date = "";
                    }
                    if (productdto.orderDetailDTO != null) {
                        String p1 = staffId + "";
                        String p2 = productdto.orderDetailDTO.productId + "";
                        // CUSTOMER_ID falls back to "0" when there is no order info or the
                        // customer id is not positive.
                        String p3 = ""+0;
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        // The quantity is cast to int before formatting, so it is always sent as a
                        // whole number.
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        // dem counts only written items, so a comma goes before every item except
                        // the first, even when null-detail items are skipped.
                        if (dem > 0) {
                            valueParam += ",";
                        }
                        // Only state 3 sends the existing saleOrderId as ORDER_ID. Every other
                        // state sends an empty ORDER_ID.
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId + "\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + p2 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\","
                                    + "\"PRODUCT_NOTE\":" + "\"" + note + "\","
                                    + "\"LOT_DATE\":" + "\"" + date + "\","
                                    + "\"NOTE_PRICE\":" + "\"" + price + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\","
                                    + "\"STAFF_ID\":"
                                    + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + p2 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\","
                                    + "\"PRODUCT_NOTE\":" + "\"" + note + "\","
                                    + "\"LOT_DATE\":" + "\"" + date + "\","
                                    + "\"NOTE_PRICE\":" + "\"" + price + "\""
                                    + "}";
                        }
                        dem++;
                    }
                }
                valueParam += " \n] ";
                if (parent.orderDTO.listPromotionOrders != null &&
                        parent.orderDTO.listPromotionOrders.size() > 0) {
                    valueParam += ",\"KM\":[ \n ";
                    int i = 0;
                    for (OrderDetailViewDTO productdto : parent.orderDTO.listPromotionOrders) {
                        if (productdto.orderDetailDTO == null) {
                            continue;
                        }
                        String p1 = staffId + "";
                        String p2 = productdto.orderDetailDTO.productId + "";
                        String p3 = "0";
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        if (i > 0) {
                            valueParam += ",";
                        }
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId
                                    + "\",\"STAFF_ID\":" + "\"" + p1
                                    + "\",\"PRODUCT_ID\":" + "\"" + p2
                                    + "\",\"PROMOTION_ID\":" + "\"" + productdto.orderDetailDTO.programeId
                                    + "\",\"CUSTOMER_ID\":" + "\"" + p3
                                    + "\",\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\",\"STAFF_ID\":"
                                    + "\"" + p1 + "\",\"PRODUCT_ID\":"
                                    + "\"" + p2 + "\",\"PROMOTION_ID\":" + "\""
                                    + productdto.orderDetailDTO.programeId
                                    + "\",\"CUSTOMER_ID\":" + "\"" + p3
                                    + "\",\"QUANTITY\":" + "\"" + p4
                                    + "\""
                                    + "}";
                        }
                        i++;
                    }
                    valueParam += " \n] ";
                }

                // Every CHIETKHAU item sends PRODUCT_ID "0" and carries no PROMOTION_ID.
                if (parent.orderDTO.listPromotionOrder != null &&
                        parent.orderDTO.listPromotionOrder.size() > 0) {
                    valueParam += ",\"CHIETKHAU\":[ \n ";
                    int i = 0;
                    for (OrderDetailViewDTO productdto : parent.orderDTO.listPromotionOrder) {
                        if (productdto.orderDetailDTO == null) {
                            continue;
                        }
                        String p1 = staffId + "";
                        String p3 = "0";
                        if (orderDTO != null
                                && orderDTO.orderInfo != null
                                && orderDTO.orderInfo.customerId > 0) {
                            p3 = orderDTO.orderInfo.customerId + "";
                        }
                        String p4 = (int) productdto.orderDetailDTO.quantity + "";

                        if (i > 0) {
                            valueParam += ",";
                        }
                        if (orderDTO.stateOrder == 3) {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\""
                                    + orderDTO.orderInfo.saleOrderId + "\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + 0 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        } else {
                            valueParam += "{"
                                    + "\"ORDER_ID\":\"\","
                                    + "\"STAFF_ID\":" + "\"" + p1 + "\","
                                    + "\"PRODUCT_ID\":" + "\"" + 0 + "\","
                                    + "\"CUSTOMER_ID\":" + "\"" + p3 + "\","
                                    + "\"QUANTITY\":" + "\"" + p4 + "\""
                                    + "}";
                        }
                        i++;
                    }
                    valueParam += " \n] ";
                    // CKTMCOMBO is nested in the CHIETKHAU branch, so it is only sent when
                    // listPromotionOrder is non-empty. Only the map's values go out, each as a
                    // PROMOTION_ID; the keys are not sent.
                    if (myMap.size() > 0) {
                        valueParam += ",\"CKTMCOMBO\":[ \n ";
                        for (int demCK = 0; demCK < myMap.size(); demCK++) {
                            if (demCK > 0) {
                                valueParam += ",";
                            }
                            Object obj = myMap.keySet().toArray()[demCK];
                            valueParam += "{"
                                    + "\"PROMOTION_ID\":\""
                                    + myMap.get(obj.toString()).toString() + "\""
                                    + "}";
                        }
                        valueParam += " \n] ";
                    }
                }
                // Java string concatenation turns a null description into the text "null" inside
                // GHICHU. A non-null one is escaped the same way as the row notes.
                String description = parent.orderDTO.description;
                if (description != null) {
                    description = description.replace("\\", "\\\\").replace("\"", "\\\"");
                }
                valueParam += ",\"Note\":[ \n ";
                valueParam += "{"
                        + "\"GHICHU\":\""
                        + description
                        + "\",\"ORDER_TYPE\":\""
                        + (indexOrderType + 1)
                        + "\",\"NGAYGIAO\":\""
                        + parent.orderDTO.deliveryDate
                        + " "
                        + parent.orderDTO.deliveryTime + "\"}";
                valueParam += " \n] ";
            } catch (Exception e) {
                e.printStackTrace();
            }

            valueParam += "\t}\n}";

            return valueParam;
        }
    }

    /**
     * Loads an existing order's detail from the API and renders it in view mode.
     */
    public class ViewOrderTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ViewOrderTask(OrderView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlValue = ServerPath.API_URL;
                HttpParams paramsConnection = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(paramsConnection, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(paramsConnection);
                HttpPost post = new HttpPost(urlValue);
                // This requires orderDTO.orderInfo to be set. If it is missing, the exception is
                // caught and the task returns false.
                String orderId = "" + parent.orderDTO.orderInfo.saleOrderId;
                // p1 is the staff, p2 is always "5", p3 is the shop and p4 is the sale order id,
                // all sent as strings.
                String value = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.order_view_detail\", \"PARAMS\": [{\"p1\":\"" + staffId + "\",\"p2\":\"5\",\"p3\":\"" + shopId + "\",\"p4\":\"" + orderId + "\"}]}";
                byte[] data = value.getBytes("UTF-8");
                post.setEntity(new ByteArrayEntity(data));
                HttpResponse response = client.execute(post);

                StringBuilder result = new StringBuilder();
                if (response == null) {
                    return false;
                }
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream stream = response.getEntity().getContent();
                    Scanner s = new Scanner(stream);
                    while (s.hasNext()) {
                        result.append(s.nextLine());
                    }
                    stream.close();
                    s.close();
                    Gson gson = new Gson();
                    MessageResult messageResult = gson.fromJson(result.toString(), MessageResult.class);
                    if (messageResult == null) {
                        return false;
                    }
                    // The result is assigned on the background thread. It is only read after
                    // doInBackground returns true, in onPostExecute on the UI thread.
                    mSortListOutPut = APIUtils.parseCalPromotionMsg(messageResult, orderDTO);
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
                    isViewOrder = true;
                    parent.renderLayoutViewOrder();
                    // The delivery date and time are copied to orderDTO1 only when both are
                    // non-empty. A null in either throws and is caught below, after the layout has
                    // already been rendered.
                    if (!orderDTO.deliveryDate.equals("") && !orderDTO.deliveryTime.equals("")) {
                        orderDTO1.deliveryTime = orderDTO.deliveryTime;
                        orderDTO1.deliveryDate = orderDTO.deliveryDate;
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
}
