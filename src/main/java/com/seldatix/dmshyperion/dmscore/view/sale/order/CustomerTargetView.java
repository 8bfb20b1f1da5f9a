/*
 * Shows a table of customers, each with an editable target amount, and saves the amounts to the
 * server. When the view is created, ReportKPITask posts a list request for the current shop and
 * inherit id, parses the reply into listMngDTO and renders one CustomerTargetRow per entry. Save
 * walks the rows and starts one UpdateTask for each row that qualifies; pendingUpdates counts the
 * running tasks, updateFailed records any failure, and the last task to finish re-renders the
 * table and shows the outcome. Table row i and listMngDTO.listDTO entry i must stay in the same
 * order, because saving pairs them by index.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerTargetDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerTargetRowDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CustomerTargetView extends BaseFragment implements
        View.OnClickListener, OnEventControlListener, VinamilkTableListener, DMSColSortManager.OnSortChange {
    /**
     * Holds only the most recently started update; earlier tasks keep running and are tracked
     * through pendingUpdates.
     */
    private UpdateTask _updateTask;
    public static final int MAP_ACTION = 0;
    public static final int NOTE_ACTION = 1;
    public static final int DETAIL_ACTION = 2;
    public static final int LIST_ACTION = 3;
    public static final int REFRESH_ACTION = 4;

    private static final int ACTION_SAVE_REMAIN_SUCCESS = 1;
    private static final int ACTION_SAVE_REMAIN_FAIL = 2;
    private static final int ACTION_FROM_ORDER_VIEW = 1;
    private ReportKPITask mAuthTask = null;

    CustomerTargetView instance;
    private Button btEnd;
    Button btSave;
    DMSTableView tbOrder;
    private String startTime;
    TextView tvMyMessage;
    /**
     * Starts empty, so renderLayout draws nothing until ReportKPITask replaces it with the server
     * list.
     */
    CustomerTargetDTO listMngDTO = new CustomerTargetDTO();
    /**
     * Starts at 0, which equals MAP_ACTION, so onResume skips rendering until a
     * BROADCAST_ORDER_VIEW broadcast sets it to 1.
     */
    private int actionFromView = 0; // hanh dong truoc do
    /**
     * Number of UpdateTasks started and not yet finished; it changes only on the UI thread, in
     * saveTargetAmount and in onPostExecute.
     */
    private int pendingUpdates = 0;
    /**
     * Failure flag for the current batch of saves; it is cleared only when a save starts with no
     * tasks pending.
     */
    private boolean updateFailed = false;

    /**
     * New instance for CustomerTargetView Layout
     *
     * @param data
     * @return
     */
    public static CustomerTargetView newInstance(Bundle data) {
        CustomerTargetView f = new CustomerTargetView();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.customer_target_list, null);
        View rootView = super.onCreateView(inflater, view, savedInstanceState);
        this.hideHeaderview();

        // Builds the permission data for this form before initView looks up the save button
        // through PriUtils.
        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_CUSTOMER_TARGET);
        PriUtils.getInstance().getFormStatus();

        initView(view);
        parent.setTitleName("Nhập mục tiêu đầu ngày");
        startTime = DateUtils.now();

        // The list is loaded once per view creation; the table is filled in the task's
        // onPostExecute, not here.
        mAuthTask = new ReportKPITask(this, GlobalInfo.getInstance().getProfile()
                .getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        mAuthTask.execute((Void) null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes after an order-view broadcast, the table is rebuilt from the data
        // already loaded.
        if (actionFromView != MAP_ACTION) {
            renderLayout();
        }
    }

    /**
     * Khoi tao view
     *
     * @param v
     */
    private void initView(View v) {
        btSave = (Button) PriUtils.getInstance().findViewById(v, R.id.btSave,
                PriHashMap.PriControl.NVBH_BANHANG_KIEMTON_LUU);
        PriUtils.getInstance().setOnClickListener(btSave, this);
        btEnd = (Button) v.findViewById(R.id.btEnd);
        btEnd.setOnClickListener(this);

        tvMyMessage = (TextView) v.findViewById(R.id.tvMyMessage);

        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);

        // tao header menu (header for menu list)
        SparseArray<DMSColSortInfo> lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2).build();
        // The header row gets no listener, so its amount field raises no keyboard events.
        CustomerTargetRow headerRow = new CustomerTargetRow(parent, null);
        initHeaderTable(tbOrder, headerRow, lstSortInfo, this);
    }

    /**
     * Refresh lai layout dong
     */
    private void renderLayout() {
        // Clearing first means every call rebuilds all rows, and the save button is re-enabled
        // even when there is no data.
        tbOrder.clearAllData();
        // Enable save button
        GlobalUtil.setEnableButton(btSave, true);

        if (listMngDTO == null) {
            return;
        }

        if (listMngDTO.listDTO == null) {
            return;
        }

        if (listMngDTO.listDTO.size() <= 0) {
            return;
        }

        // Rows are added in list order, which saveTargetAmount relies on to pair row i with
        // listDTO entry i.
        for (int i = 0; i < listMngDTO.listDTO.size(); i++) {
            CustomerTargetRowDTO item = listMngDTO.listDTO.get(i);
            CustomerTargetRow row = new CustomerTargetRow(parent, this);
            row.renderLayout(i + 1, item);
            tbOrder.addRow(row);
        }
    }


    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        int actionId = e.action;
        // Events with action 36 are dropped instead of reaching the base handler.
        if (actionId != 36) {
            super.handleModelViewEvent(modelEvent);
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        parent.closeProgressDialog();
        // Both listed actions re-enable the save button after a failed request, and a failed
        // SAVE_NUMBER_REMAIN_PRODUCT also removes the close-customer menu; every case ends in the
        // base error handler.
        switch (e.action) {
            case ActionEventConstant.SAVE_NUMBER_REMAIN_PRODUCT:
                GlobalUtil.setEnableButton(btSave, true);
                parent.removeMenuCloseCustomer();
                super.handleErrorModelViewEvent(modelEvent);
                break;
            case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER:
                GlobalUtil.setEnableButton(btSave, true);
                super.handleErrorModelViewEvent(modelEvent);
                break;
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;
        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        // A load-more request just rebuilds the whole table from listMngDTO.
        if (control == tbOrder) {
            renderLayout();
        }
    }

    /**
     * Su kien button
     */
    @Override
    public void onClick(View v) {
        if (v == btSave) {
            parent.hideKeyboardCustom();
            // Also hides the system keyboard, but only when the table has rows.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tbOrder.getChildCount() > 0)
                        GlobalUtil.forceHideKeyboard(parent);
                }
            });
            saveTargetAmount();
        } else if (v == btEnd) {
            // the end button has no action
        } else {
            super.onClick(v);
        }
    }

    private void saveTargetAmount() {
        try {
            if (tbOrder.getListChildRow() == null) {
                return;
            }
            tvMyMessage.setText("");
            // A save started while earlier tasks are still running keeps their failure flag, so
            // those tasks and the new ones report together.
            if (pendingUpdates == 0) {
                updateFailed = false;
            }

            for (int i = 0; i < tbOrder.getListChildRow().size(); i++) {
                final CustomerTargetRow row = (CustomerTargetRow) tbOrder
                        .getRowAt(i);
                // Pairs row i with listDTO entry i by index, which holds because renderLayout
                // built the rows in that order.
                final CustomerTargetRowDTO dto = listMngDTO.listDTO.get(i);
                long customerId = 0;
                long amount = 0;
                // Empty or unparsable text leaves amount at 0 instead of stopping the loop.
                try {
                    customerId = row.customerId;
                    amount = Long.parseLong(row.edAmount
                            .getText().toString());
                } catch (Exception e) {
                }

                // A row is sent when the typed amount is positive, or when the stored target is
                // "0", which also sends 0 for an empty field. For example, "150" sends 150, an
                // empty field with stored "200" is skipped, and an empty field with stored "0"
                // sends 0.
                if (amount > 0 || dto.AMOUNT_TARGET.equals("0")) {
                    _updateTask = new UpdateTask(this, GlobalInfo.getInstance().getProfile()
                            .getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile()
                            .getUserData().getInheritId(), customerId, amount);
                    _updateTask.dto = dto;
                    // Each task started here decrements this count in its onPostExecute.
                    pendingUpdates++;
                    _updateTask.execute((Void) null);
                }
            }
            // With tasks started, the result is shown once all of them have finished.
            if (pendingUpdates == 0) {
                parent.showDialog("Cập nhật thành công");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            parent.showDialog("Có lỗi xảy ra");
        }
    }


    @Override
    public void onEvent(int eventType, View control, Object data) {
        switch (eventType) {
            // A success needs no action, while a failure re-enables the save button.
            case ACTION_SAVE_REMAIN_SUCCESS:
                break;
            case ACTION_SAVE_REMAIN_FAIL:
                GlobalUtil.setEnableButton(btSave, true);
                break;
            default:
                super.onEvent(eventType, control, data);
                break;
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View view, Object data) {
        // Only keyboard requests from rows are handled; the view passed is the amount field that
        // should receive input.
        if (action == ActionEventConstant.SHOW_KEYBOARD_CUSTOM) {
            parent.showKeyboardCustom(view);
        }
    }

    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.BROADCAST_ORDER_VIEW:
                // Makes the next onResume rebuild the table.
                actionFromView = ACTION_FROM_ORDER_VIEW;
                break;
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                this.isVisible();
                break;
            default:
                super.receiveBroadcast(action, bundle);
        }
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
    }

    /**
     * Loads the target list for the given shop and staff id in the background and, on success,
     * renders it and closes the progress dialog. Its parent field is the fragment, so
     * parent.parent reaches the fragment's own parent.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final CustomerTargetView parent;

        ReportKPITask(CustomerTargetView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(urlString);
                // The ids are inserted as quoted numbers into a fixed JSON request: p1 is the shop
                // id and p2 the staff id.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_customer_target_list\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}]}";
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder sb = new StringBuilder();

                // A null response or any status other than 200 falls through to return false.
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner scan = new Scanner(inputStream);
                    while (scan.hasNext()) {
                        // Lines are joined without separators, which leaves the JSON valid because
                        // line breaks in JSON can only be whitespace between tokens.
                        sb.append(scan.nextLine());
                    }
                    inputStream.close();
                    scan.close();
                    Gson gson = new Gson();
                    MessageResult result = gson.fromJson(sb.toString(), MessageResult.class);
                    if (result != null) {
                        // Replaces the fragment's listMngDTO on the background thread;
                        // onPostExecute then renders it on the UI thread.
                        listMngDTO = new CustomerTargetDTO();
                        listMngDTO.parseFromMessage(result);
                        return true;
                    } else return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A false result leaves the table and the progress dialog as they are.
            if (success) {
                parent.renderLayout();
                ((CustomerTargetView) this.parent).parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Saves one customer's target amount. saveTargetAmount sets dto after construction and before
     * execute, so the row's entry can be updated on success.
     */
    public class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long amount;
        private final CustomerTargetView parent;
        private CustomerTargetRowDTO dto;

        UpdateTask(CustomerTargetView parent, long shopId, long staffId, long customerId, long amount) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.amount = amount;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(urlString);
                // p1 is the shop, p2 the staff, p3 the customer and p4 the amount, each sent as a
                // quoted string.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_customer_target_save\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + amount + "\"}]}";
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder sb = new StringBuilder();

                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner scan = new Scanner(inputStream);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    inputStream.close();
                    scan.close();
                    Gson gson = new Gson();
                    MessageResult result = gson.fromJson(sb.toString(), MessageResult.class);
                    // Success means a 200 reply that Gson parsed into a non-null MessageResult;
                    // its content is not inspected.
                    if (result != null) {
                        return true;
                    } else return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A successful save stores the amount in its row's entry. When the last task of a save
            // finishes, the table is rebuilt from listMngDTO only if none failed, and the result
            // is shown.
            if (success) {
                // Keeps the stored target in step with the server, so the re-render shows the
                // saved value.
                dto.AMOUNT_TARGET = String.valueOf(amount);
            } else {
                parent.updateFailed = true;
            }
            parent.pendingUpdates--;
            // Clamped to 0, so the next save starts from a clean count.
            if (parent.pendingUpdates <= 0) {
                parent.pendingUpdates = 0;
                if (!parent.updateFailed) {
                    parent.renderLayout();
                }
                ((CustomerTargetView) this.parent).parent.closeProgressDialog();
                ((CustomerTargetView) this.parent).parent.showDialog(
                        parent.updateFailed ? "Có lỗi xảy ra" : "Cập nhật thành công");
            }
        }

        @Override
        protected void onCancelled() {
        }
    }


}
