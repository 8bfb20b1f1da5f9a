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
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class OrderView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        AdapterView.OnItemSelectedListener, VinamilkTableListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
	SalesPersonActivity parent;
	SupervisorActivity parentSup;

    public OrderViewDTO orderDTO = new OrderViewDTO();
    private String[] mArrayListDisplayId;
    private String[] mArrayListDisplayName;
    private String[] mArrayListDisplayLevelId;
    private String[] mArrayListDisplayLevelName;
    /**
     * Each element is an OrderView used only as a row record. Only its displayList* fields are
     * read, and they are filled by the parse methods.
     */
    private ArrayList<OrderView> mDisplayList;
    private OrderView orderView;
    private String dispplayId;
    private VNMEditTextClearable edLevelDisplay;
    private int indexListDisplayId = 0;
    private int indexListDisplayLevelName = 0;
    private int indexListDisplayLevelId = 0;
    private int statusDelDisplay;
    private String mesDelDisplay;
    private int statusRegisDisplay;
    private String mesResgisDisplay;
    private String displayListName;
    private String displayListId;
    private String displayListLevelName;
    private String displayListLevelId;
    private String displayLevelId;
    /**
     * The value 5 routes dialogs and spinner adapters through parentSup. Any other value routes
     * them through parent. The matching activity field must be set before a task's onPostExecute
     * runs.
     */
    private int stateOrder = 0;

    private Spinner spDisplayLevel;

    /**
     * Loads the display programs for a shop and staff member into mArrayListDisplayName and
     * mArrayListDisplayId, which are parallel arrays sharing one index.
     */
    public class ListDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ListDisplay(OrderView parent, long shopId,
                    long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                // The read and connect timeouts use the same Constants.TIMEOUT_TIME value.
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String orderId = "" + parent.orderDTO.orderInfo.saleOrderId;
                // Every value is sent as a JSON string, and the keys are positional (p1, p2, ...).
                // For example, shopId 12 and staffId 34 give
                // {"MESSAGE":"DMS.pkg_sync_display.display_list", "PARAMS":
                // [{"p1":"12","p2":"34"}]}.
                String jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_list\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    // A status other than 200, or a null response, falls through to return false
                    // without reading the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        // Lines are joined with no separator. JSON can only have raw line breaks
                        // as whitespace between tokens, so the parsed result is the same.
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        // Gson returns null for an empty body, so the null check below also covers
                        // an empty 200 response.
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        // The background thread writes the result to outer fields, and
                        // onPostExecute reads them after this method returns. Another task of this
                        // class running at the same time would overwrite mDisplayList.
                        orderView = new OrderView();
                        mDisplayList = orderView.parseDisplayListFromMessage(result);
                        return true;
                    }
                }
            } catch (Exception ex) {
                // Any network, encoding or parse failure is logged and reported as false.
                // onPostExecute then does nothing.
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // The arrays are rebuilt only when the list is not empty. An empty list leaves
                    // the previous names and ids in place.
                    if (mDisplayList.size() > 0) {
                        mArrayListDisplayName = new String[mDisplayList.size()];
                        mArrayListDisplayId = new String[mDisplayList.size()];
                        for (int i = 0; i < mDisplayList.size(); i++) {
                            mArrayListDisplayName[i] = mDisplayList.get(i).displayListName;
                            mArrayListDisplayId[i] = mDisplayList.get(i).displayListId;
                        }
                    }
                }

            } catch (Exception ex) {
                // UI exceptions are logged and swallowed, so a failed update leaves the fragment's
                // previous state visible.
                ex.printStackTrace();

            }

        }

        /**
         * Cancellation needs no cleanup because the task holds no open resources outside
         * doInBackground.
         */
        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Loads the levels of the display at indexListDisplayId and rebinds spDisplayLevel with their
     * names.
     */
    public class ListDisplayLevel extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final OrderView parent;

        ListDisplayLevel(OrderView parent, long shopId,
                         long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                // This needs ListDisplay to have filled mArrayListDisplayId already and
                // indexListDisplayId to be in range. Otherwise the exception is caught and the
                // task reports false.
                String displayId = "" + mArrayListDisplayId[indexListDisplayId];

                String jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.display_level_list\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + displayId + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        orderView = new OrderView();
                        mDisplayList = new ArrayList<OrderView>();
                        mDisplayList = orderView.parseDisplayLevelFromMessage(result);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // The arrays are replaced only when rows came back. Otherwise the adapter
                    // below is rebuilt from the previous level names.
                    if (mDisplayList.size() > 0) {
                        mArrayListDisplayLevelId = new String[mDisplayList.size()];
                        mArrayListDisplayLevelName = new String[mDisplayList.size()];
                        for (int i = 0; i < mDisplayList.size(); i++) {
                            mArrayListDisplayLevelName[i] = mDisplayList.get(i).displayListLevelName;
                            mArrayListDisplayLevelId[i] = mDisplayList.get(i).displayListLevelId;

                        }
                    }
                    SpinnerAdapter adapterDisplayListLevel;
                    if (stateOrder == 5) {
                        adapterDisplayListLevel = new SpinnerAdapter(parent.parentSup, R.layout.simple_spinner_item, mArrayListDisplayLevelName);
                        spDisplayLevel.setAdapter(adapterDisplayListLevel);
                        // This restores the earlier selection. indexListDisplayLevelName must
                        // still be valid for the new name array.
                        spDisplayLevel.setSelection(indexListDisplayLevelName);
                    } else {
                        adapterDisplayListLevel = new SpinnerAdapter(parent.parent, R.layout.simple_spinner_item, mArrayListDisplayLevelName);
                        spDisplayLevel.setAdapter(adapterDisplayListLevel);
                        spDisplayLevel.setSelection(indexListDisplayLevelName);
                    }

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
     * Removes a customer's registration at a display level. The dialog shown depends on the STATUS
     * and MES values the server returns.
     */
    public class DeleteDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerid;
        private final OrderView parent;
        private final String displayId;
        private final String displayLevelId;

        DeleteDisplay(OrderView parent, long shopId,
                      long staffId, long customerId, String displayId, String displayLevelId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerId;
            this.displayId = displayId;
            this.displayLevelId = displayLevelId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String jsonDataSend = "";
                String displayLevel = dispplayId;
                // p3 to p5 are customer, display and level, in the order the server procedure
                // expects. For example, with customer 7, display "D1" and level "L2", the params
                // are {"p1":"<shop>","p2":"<staff>","p3":"7","p4":"D1","p5":"L2"}.
                jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.del_customer_display_level\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + customerid + "\",\"p4\":\"" + displayId
                        + "\",\"p5\":\"" + displayLevelId + "\"}]}";


                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        else {
                            String statusLogin = null;
                            // The status is read from row 0 of the first DataResult. An empty data
                            // list throws, and the task reports false.
                            if (((DataResult) result.getData().get(0)).getValByColName(0,
                                    "STATUS") != null) {
                                statusLogin = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "STATUS");
                                // A STATUS that is not numeric throws here, and the task reports
                                // false. If STATUS is absent, the task still returns true and
                                // statusDelDisplay keeps its earlier value (0 at first).
                                statusDelDisplay = Integer.parseInt(statusLogin);
                                mesDelDisplay = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "MES");
                            }
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // On status 1, the server's MES text is shown and the display list is
                    // reloaded. Any other status shows a fixed failure message and does not
                    // reload.
                    if (stateOrder == 5) {
                        if (statusDelDisplay == 1) {
                            parent.parentSup.showDialog(mesDelDisplay);
                            getDiplayShop();
                        } else {
                            parent.parentSup.showDialog("Xóa thất bại!");
                        }
                    } else {
                        if (statusDelDisplay == 1) {
                            parent.parent.showDialog(mesDelDisplay);
                            getDiplayShop();
                        } else {
                            parent.parent.showDialog("Xóa thất bại!");
                        }
                    }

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
     * Registers the customer for the display and level currently selected by indexListDisplayId
     * and indexListDisplayLevelId.
     */
    public class RegisterDisplay extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerid;
        private final OrderView parent;

        RegisterDisplay(OrderView parent, long shopId,
                        long staffId, long customerId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String url = ServerPath.API_URL;

                BasicHttpParams params2 = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(params2, timeoutConnection);

                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(params2, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(params2);

                HttpPost httpPost = new HttpPost(url);
                String jsonDataSend = "";
                // Both indexes must point into arrays filled by the list tasks. A null array or an
                // out-of-range index ends in the catch and returns false.
                String displayId = mArrayListDisplayId[indexListDisplayId];
                String diplayLevelId = mArrayListDisplayLevelId[indexListDisplayLevelId];
                String displayCount = edLevelDisplay.getText().toString();
                // p6 is always sent as the literal 1.
                jsonDataSend = "{\"MESSAGE\":\"DMS.pkg_sync_display.register_customer_display_level\","
                        + " \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + customerid + "\",\"p4\":\"" + displayId
                        + "\",\"p5\":\"" + diplayLevelId + "\",\"p6\":\"" + 1 + "\"}]}";

                httpPost.setEntity(new ByteArrayEntity(jsonDataSend.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder s = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent(); //get the whole message

                        Scanner input = new Scanner(in);
                        while (input.hasNext()) {
                            s.append(input.nextLine());
                        }

                        in.close();
                        input.close();
                        MessageResult result = new Gson().fromJson(
                                s.toString(), MessageResult.class);

                        if (result == null)
                            return false;
                        else {
                            String statusLogin = null;
                            if (((DataResult) result.getData().get(0)).getValByColName(0,
                                    "STATUS") != null) {
                                statusLogin = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "STATUS");
                                // If STATUS is absent, the task still returns true. The dialog
                                // then uses the statusRegisDisplay and mesResgisDisplay values
                                // left from any earlier run.
                                statusRegisDisplay = Integer.parseInt(statusLogin);
                                mesResgisDisplay = ((DataResult) result.getData().get(0))
                                        .getValByColName(0, "MES");
                            }
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {

                if (success) {
                    // Both outcomes show the server's MES text. Only status 1 triggers the reload.
                    if (stateOrder == 5) {
                        if (statusRegisDisplay == 1) {
                            parent.parentSup.showDialog(mesResgisDisplay);
                            getDiplayShop();
                        } else {
                            parent.parentSup.showDialog(mesResgisDisplay);
                        }
                    } else {
                        if (statusRegisDisplay == 1) {
                            parent.parent.showDialog(mesResgisDisplay);
                            getDiplayShop();
                        } else {
                            parent.parent.showDialog(mesResgisDisplay);
                        }
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        @Override
        protected void onCancelled() {

        }
    }

}
