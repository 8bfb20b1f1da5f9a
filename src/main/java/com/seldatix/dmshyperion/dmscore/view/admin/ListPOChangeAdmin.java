/*
 * Fragment that shows two server-loaded tables for one order number and opens a package detail
 * screen either from a row tap or from a barcode scan. onCreate reads the date range, order number
 * and optional barcode from the arguments. onCreateView inflates the layout and starts two
 * AsyncTasks, one per table, and each task posts a hand-built JSON request to ServerPath.API_URL.
 * Each task parses the reply into its holder field on the worker thread, then closes the dialog
 * and redraws its own table in onPostExecute. The scan path and the row tap end in the same
 * fragment switch, carrying the barcode and the order number.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.AdminKhoController;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ListPOChangeAdmin extends BaseFragment implements
        View.OnClickListener, DMSColSortManager.OnSortChange, VinamilkTableListener, RoleActivity.PreProcess {
    private Button btnSave;
    private Button btnCancel;
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private TextView tvTitle;
    private DMSTableView tbListPO;
    private DMSTableView tbListPOChangeAdmin;
    /**
     * Replaced by a fresh instance on every successful ListPO reply. It is written on the worker
     * thread and read by renderLayoutListPO only afterwards, in onPostExecute.
     */
    ListPOChangeAdminDTO ListPOChangeAdminDTO = new ListPOChangeAdminDTO();
    ArrayList<ListPOChangeAdminDTO> ListPOChangeAdminDTOArrayList = new ArrayList<>();
    /**
     * Replaced by a fresh instance on every successful ListProductNoChange reply and read by
     * renderLayoutListPOChangeAdmin.
     */
    ListProductNoChangeAdminDTO listProductNoChangeAdminDTO = new ListProductNoChangeAdminDTO();


    private String from_date;
    private String to_date;
    private String order_number;
    private ListPO mListPO;
    private ListProductNoChange mListProductNoChange;
    private String customerid;
    private int idKeyshop;
    private int stateKeyshop;
    private int status;
    private String messenger;
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    /**
     * Stays empty unless the arguments carry barcoderesult, and a row tap overwrites it.
     */
    private String barcode = "";

    /**
     * Request code for the scan activity; onActivityResult ignores results that arrive with any
     * other code.
     */
    public final int RQ_SCAN_BARCODE_QRCODE = 49374;
    /**
     * Reset by barcodeAction before each scan and set from the scan contents when a scan succeeds.
     */
    private String barCodeResult = "";
    private int barCodeNumber = 0;

    /**
     * The bundle must be non-null because onCreate dereferences getArguments() directly. A missing
     * key only leaves the matching field null.
     */
    public static ListPOChangeAdmin getInstance(Bundle data) {
        ListPOChangeAdmin f = new ListPOChangeAdmin();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and reused by initHeaderTable for both tables, with the first two entries
        // added as case-insensitive. onSortChange is empty, so a sort request does not reorder any
        // data.
        this.lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2)
                .addInfo(5, 23)
                .addInfo(6, 6)
                .addInfo(7, 5)
                .build();
        Bundle b = this.getArguments();
        from_date = b.getString("fromDate");
        to_date = b.getString("toDate");
        order_number = b.getString("ordernumber");
        if (b.getString("barcoderesult") != null) {
            barcode = b.getString("barcoderesult");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout goes through BaseFragment.onCreateView, and the returned view is
        // where init looks up the tables and the barcode icon.
        View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_list_po_change, container, false),
                savedInstanceState);
        parent.setTitleName("Danh sách kiện hàng");
        init(v);
        // Both requests are queued through AsyncTask.execute. Each onPostExecute closes the dialog
        // and redraws only its own table, so one table can appear before the other.
        getApiListPO();
        getApiListProductNoChange();
        return v;
    }


    private void init(View v) {
        tbListPO = (DMSTableView) v.findViewById(R.id.tbListPo);
        tbListPO.setOnClickListener(this);

        tbListPOChangeAdmin = (DMSTableView) v.findViewById(R.id.tbListPOChange);
        tbListPOChangeAdmin.setOnClickListener(this);

        llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);
    }

    /**
     * Only the barcode icon is acted on here; the two tables also register this handler but do
     * nothing on click.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBarcode) {
            barcodeAction();
        }
    }

    /**
     * Clears and rebuilds the first table, with row numbering starting at (current page - 1) * 10.
     * For example, on page 3 the first row gets 20 and the next gets 21. The header is built from
     * a row with a null listener, each data row gets its position and the whole holder, and an
     * empty list shows the no-content row instead.
     */
    private void renderLayoutListPO() {
        tbListPO.clearAllDataAndHeader();
        initHeaderTable(tbListPO, new ListPOChangeAdminRow(parent, null), lstSortInfo, this);
        if (ListPOChangeAdminDTO != null) {
            int pos = (tbListPO.getPagingControl().getCurrentPage() - 1) * 10;
            int startNumber = 0;
            pos = pos + startNumber;
            if (ListPOChangeAdminDTO.ListPOChangeAdminDTOS.size() > 0) {
                int size = ListPOChangeAdminDTO.ListPOChangeAdminDTOS.size();
                for (int i = 0; i < size; i++) {
                    ListPOChangeAdminRow row = new ListPOChangeAdminRow(parent, this);
                    row.render(pos, ListPOChangeAdminDTO);
                    tbListPO.addRow(row);
                    pos++;
                }
            } else {
                tbListPO.showNoContentRow();
            }

        }
    }

    /**
     * Same rebuild, numbering and empty handling for the second table, driven by the entry count
     * in listProductNoChangeAdminDTO.
     */
    private void renderLayoutListPOChangeAdmin() {
        tbListPOChangeAdmin.clearAllDataAndHeader();
        initHeaderTable(tbListPOChangeAdmin, new ListProductNoChangeAdminRow(parent, null), lstSortInfo, this);
        if (listProductNoChangeAdminDTO != null) {
            int pos = (tbListPOChangeAdmin.getPagingControl().getCurrentPage() - 1) * 10;
            int startNumber = 0;
            pos = pos + startNumber;
            if (listProductNoChangeAdminDTO.ListProductNoChangeAdminDTOS.size() > 0) {
                int size = listProductNoChangeAdminDTO.ListProductNoChangeAdminDTOS.size();
                for (int i = 0; i < size; i++) {
                    ListProductNoChangeAdminRow row = new ListProductNoChangeAdminRow(parent, this);
                    row.render(pos, listProductNoChangeAdminDTO);
                    tbListPOChangeAdmin.addRow(row);
                    pos++;
                }
            } else {
                tbListPOChangeAdmin.showNoContentRow();
            }
        }
    }

    /**
     * Clears the last result and starts the scanner. The anonymous subclass launches through this
     * fragment's startActivityForResult, so the result comes back to this fragment's
     * onActivityResult with RQ_SCAN_BARCODE_QRCODE.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        IntentIntegrator intent = new IntentIntegrator(this.getActivity()) {
            @Override
            protected void startActivityForResult(Intent intent, int code) {
                ListPOChangeAdmin.this.startActivityForResult(intent, RQ_SCAN_BARCODE_QRCODE);
            }
        };
        intent.initiateScan();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result, null contents or an empty string show the not-found dialog. Otherwise the
        // loading dialog is shown and the screen switches to the detail view, the same switch
        // gotoListPOChangeAdminDetail makes.
        if (requestCode == RQ_SCAN_BARCODE_QRCODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, intent);
            if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().equals("")) {
                parent.showLoadingDialog();
                barCodeResult = scanResult.getContents();

                Bundle data = new Bundle();
                data.putString("barcode", barCodeResult);
                data.putString("ordernumber", order_number);
                handleSwitchFragment(data, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, AdminKhoController.getInstance());
            } else {
                parent.showDialog("Không tìm thấy sản phẩm!");
            }
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        // row click opens the detail of the barcode
        if (ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL == action) {
            // The event data must be a String; any other type makes this cast throw
            // ClassCastException. The value also replaces the stored barcode field.
            barcode = (String) data;
            gotoListPOChangeAdminDetail(barcode);
        }
    }

    private void gotoListPOChangeAdminDetail(String barcode) {
        Bundle data = new Bundle();
        data.putString("barcode", barcode);
        data.putString("ordernumber", order_number);
        handleSwitchFragment(data, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, AdminKhoController.getInstance());
    }

    /**
     * Returns false for every action.
     */
    @Override
    public boolean process(int action) {
        return false;
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    /**
     * Shows the loading dialog before queuing the task, so the dialog is up for the whole request.
     * The constructor gets the managed shop id and the user name from the global profile.
     */
    private void getApiListPO() {
        parent.showLoadingDialog();
        mListPO = new ListPO(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, idKeyshop, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListPO.execute((Void) null);
    }

    private void getApiListProductNoChange() {
        parent.showLoadingDialog();
        mListProductNoChange = new ListProductNoChange(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, idKeyshop, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListProductNoChange.execute((Void) null);
    }

    // escapes a value placed inside a JSON string literal
    private static String escapeJson(String value) {
        // null becomes the four letters null. Callers wrap the result in quotes, so the server
        // receives the string "null", not a JSON null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // just added for a quote would be doubled as well. For example, a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Loads the first table. Inside the task, parent is this fragment, so
     * ListPOChangeAdmin.this.parent is needed to reach the fragment's own parent field used for
     * dialogs.
     */
    public class ListPO extends AsyncTask<Void, Void, Boolean> {
        private final ListPOChangeAdmin parent;


        private final long shopId;
        private final String customerId;
        private final String userCreate;
        private final int idKeyshop;

        ListPO(ListPOChangeAdmin parent, long shopId,  String customerId, int idKeyshop, String userCreate) {
            this.parent = parent;
            this.idKeyshop = idKeyshop;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams params1 = new BasicHttpParams();
                // Both socket and connection timeouts use Constants.TIMEOUT_TIME, and a timeout
                // surfaces as an exception that makes the task return false.
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(params1);
                HttpPost httppost = new HttpPost(url);
                String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String userPassword = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                StringBuilder val = new StringBuilder();
                // The body is built by hand. Every variable value passes through escapeJson so
                // quotes or backslashes cannot break the JSON; p4 is a fixed literal.
                val.append("{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_po_change\", \"PARAMS\": [")
                        .append("{\"p1\":\"")
                        .append(escapeJson(from_date))
                        .append("\",\"p2\":\"")
                        .append(escapeJson(to_date))
                        .append("\",\"p3\":\"")
                        .append(escapeJson(order_number))
                        .append("\",\"p4\":\"")
                        .append("1").append("\",\"p5\":\"")
                        .append(escapeJson(userName)).append("\",\"p6\":\"")
                        .append(escapeJson(userPassword)).append("\"}")
                        .append("]}");
                String value = val.toString();
                // The body is sent as UTF-8 bytes so non-ASCII parameter values arrive intact.
                httppost.setEntity(new ByteArrayEntity(value.getBytes("UTF-8")));
                HttpResponse res = httpclient.execute(httppost);
                StringBuilder content = new StringBuilder();
                // A null response or any status other than 200 counts as failure without reading
                // the body.
                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream in = res.getEntity().getContent();
                    Scanner input = new Scanner(in);
                    // Lines are joined without separators, which JSON tolerates because line
                    // breaks there are only whitespace.
                    while (input.hasNext()) {
                        content.append(input.nextLine());
                    }
                    in.close();
                    input.close();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, and that is reported as failure just
                    // like a bad status.
                    MessageResult message = gson.fromJson(content.toString(), MessageResult.class);
                    if (message == null) {
                        return false;
                    } else {
                        // The holder is written here on the worker thread. AsyncTask runs
                        // onPostExecute only after doInBackground returns, so the render always
                        // sees the finished object.
                        ListPOChangeAdminDTO = new ListPOChangeAdminDTO();
                        ListPOChangeAdminDTO.parseFromMessage(message);
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                // Any exception, such as a timeout or a JSON syntax error from Gson, ends the task
                // with false.
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // success is never null, since doInBackground returns only true or false, so the
                // unboxing cannot throw.
                if (success) {
                    ListPOChangeAdmin.this.parent.closeProgressDialog();
                    // Here parent is the task's own field, the fragment, so this call redraws the
                    // first table.
                    parent.renderLayoutListPO();
                } else {
                    // On failure the loading dialog is closed and an error is shown, and the
                    // table keeps its earlier content.
                    System.out.println("Có lỗi xảy ra");
                    ListPOChangeAdmin.this.parent.closeProgressDialog();
                    ListPOChangeAdmin.this.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Follows the same flow as ListPO but sends a different message with three parameters: order
     * number, user name and the profile's display name. It fills listProductNoChangeAdminDTO for
     * the second table.
     */
    public class ListProductNoChange extends AsyncTask<Void, Void, Boolean> {
        private final ListPOChangeAdmin parent;


        private final long shopId;
        private final String customerId;
        private final String userCreate;
        private final int idKeyshop;

        ListProductNoChange(ListPOChangeAdmin parent, long shopId,  String customerId, int idKeyshop, String userCreate) {
            this.parent = parent;
            this.idKeyshop = idKeyshop;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams params1 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params1, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params1, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(params1);
                HttpPost httppost = new HttpPost(url);
                String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String userPassword = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                StringBuilder val = new StringBuilder();
                val.append("{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_pochange_by_product\", \"PARAMS\": [")
                        .append("{\"p1\":\"")
                        .append(escapeJson(order_number))
                        .append("\",\"p2\":\"")
                        .append(escapeJson(userName))
                        .append("\",\"p3\":\"")
                        .append(escapeJson(userPassword))
                        .append("\"}")
                        .append("]}");
                String value = val.toString();
                httppost.setEntity(new ByteArrayEntity(value.getBytes("UTF-8")));
                HttpResponse res = httpclient.execute(httppost);
                StringBuilder content = new StringBuilder();
                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream in = res.getEntity().getContent();
                    Scanner input = new Scanner(in);
                    while (input.hasNext()) {
                        content.append(input.nextLine());
                    }
                    in.close();
                    input.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(content.toString(), MessageResult.class);
                    if (message == null) {
                        return false;
                    } else {
                        // Written on the worker thread and read by renderLayoutListPOChangeAdmin
                        // only after onPostExecute starts.
                        listProductNoChangeAdminDTO = new ListProductNoChangeAdminDTO();
                        listProductNoChangeAdminDTO.parseFromMessage(message);
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Mirrors ListPO.onPostExecute but redraws the second table; on failure that table
                // keeps its earlier content.
                if (success) {
                    ListPOChangeAdmin.this.parent.closeProgressDialog();
                    parent.renderLayoutListPOChangeAdmin();
                } else {
                    System.out.println("Có lỗi xảy ra");
                    ListPOChangeAdmin.this.parent.closeProgressDialog();
                    ListPOChangeAdmin.this.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
