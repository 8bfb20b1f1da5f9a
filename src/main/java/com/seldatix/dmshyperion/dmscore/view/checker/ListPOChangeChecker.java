/*
 * Shows two tables for one order number, the ListPO table and the product-no-change table, each
 * filled by its own background request to the API. onCreate reads the date range, order number and
 * an optional scanned barcode from the arguments, and onCreateView binds the views and starts both
 * requests at once. Each AsyncTask posts a JSON message, parses the reply into a fragment field in
 * doInBackground and renders its table from that field in onPostExecute. Tapping the barcode icon
 * starts a scan whose result opens the add-product screen, and a row event carrying a barcode
 * opens the detail screen.
 */
package com.seldatix.dmshyperion.dmscore.view.checker;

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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.CheckerController;
import com.seldatix.dmshyperion.dmscore.controller.DriverController;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ListPOChangeChecker extends BaseFragment implements View.OnClickListener, DMSColSortManager.OnSortChange,
        VinamilkTableListener, RoleActivity.PreProcess {


    private DMSTableView tbListPO,tbListPOChangeChecker;
    private String from_date,to_date,order_number,customerid;
    private ListPO mListPO;
    private ListProductNoChange mListProductNoChange;
    private String messenger;
    private Button btnSave, btnCancel;
    private int status,idKeyshop,stateKeyshop;
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private TextView tvTitle;
    /**
     * Replaced on ListPO's background thread and read on the UI thread by renderLayoutListPO; the
     * instance created here is what the field holds until a request succeeds.
     */
    ListPOChangeCheckerDTO listPOChangeCheckerDTO =new ListPOChangeCheckerDTO();
    ArrayList <ListPOChangeCheckerDTO> listPOChangeCheckerDTOArrayList =new ArrayList<>();

    ListProductNoChangeCheckerDTO listProductNoChangeCheckerDTO =new ListProductNoChangeCheckerDTO();
    private LinearLayout llBarcode;
    private ImageView ivBarcode;
    /**
     * Stays empty unless onCreate copies the barcoderesult argument or a detail row event stores
     * that row's barcode.
     */
    private String barcode = "";
    /**
     * Request code handed to the scanner intent and matched in onActivityResult to recognise the
     * scan result.
     */
    public final int	RQ_SCAN_BARCODE_QRCODE = 0xC0DE;
    /**
     * Cleared before each scan and set to the scanned text when a scan returns content.
     */
    private String		barCodeResult			= "";
    private int		barCodeNumber			= 0;

    /**
     * Attaches the bundle as arguments; onCreate reads from them, so a fragment created without
     * arguments gets null from getArguments there.
     */
    public static ListPOChangeChecker getInstance(Bundle b) {
        ListPOChangeChecker instance = new ListPOChangeChecker();
        instance.setArguments(b);
        return instance;
    }

    @Override
    public boolean process(int code) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sort info is built first so it exists before any table header is rendered with it.
        initColumnSortInfo();
        Bundle bundle = getArguments();
        // Keys missing from the bundle give null, which the request tasks send as the text "null"
        // through String.valueOf.
        from_date = bundle.getString("fromDate");
        to_date = bundle.getString("toDate");
        order_number = bundle.getString("ordernumber");
        if (bundle.getString("barcoderesult") != null) {
            barcode = bundle.getString("barcoderesult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list_po_change, container, false);
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        parent.setTitleName("Danh sách kiện hàng");
        init(v);
        // init must run first because the tasks' onPostExecute renders into the tables it binds;
        // both requests run in parallel and each table renders when its own reply arrives, in
        // either order.
        getApiListPO();
        getApiListProductNoChange();

        return v;
    }

    /**
     * Binds both tables and the barcode icon; the tables also get this fragment as click listener.
     */
    private void init(View v){
        tbListPO = (DMSTableView) v.findViewById(R.id.tbListPo);
        tbListPO.setOnClickListener(this);

        tbListPOChangeChecker = (DMSTableView) v.findViewById(R.id.tbListPOChange);
        tbListPOChangeChecker.setOnClickListener(this);

        llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);
    }

    /**
     * Only ivBarcode is handled; clicks on the two tables registered in init do nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBarcode) {
            barcodeAction();
        }
    }

    /**
     * Rebuilds the ListPO table: clears rows and header, adds a header from a row made without a
     * listener, then one row per entry, or a no-content row when the list is empty.
     */
    private void renderLayoutListPO(){
        tbListPO.clearAllDataAndHeader();
        initHeaderTable(tbListPO, new ListPOChangeCheckerRow(parent, null), lstSortInfo, this);

        if (listPOChangeCheckerDTO != null) {

            // Row numbering continues across pages of 10, e.g. on page 3 pos starts at 20.
            int pos = (tbListPO.getPagingControl().getCurrentPage() - 1) * 10;
            if (listPOChangeCheckerDTO.listPOChangeCheckerDTOS.size() > 0) {
                for (int i =0, size = listPOChangeCheckerDTO.listPOChangeCheckerDTOS.size(); i < size; i++) {
                    // Each row gets this fragment as listener and is rendered with its running
                    // position and the whole DTO.
                    ListPOChangeCheckerRow row = new ListPOChangeCheckerRow(parent, this);
                    row.render(pos, listPOChangeCheckerDTO);
                    tbListPO.addRow(row);
                    pos++;
                }
            } else {
                tbListPO.showNoContentRow();
            }
        }
    }

    /**
     * Same steps as renderLayoutListPO, applied to the product-no-change table and its DTO field.
     */
    private void renderLayoutListPOChangeChecker(){
        tbListPOChangeChecker.clearAllDataAndHeader();
        initHeaderTable(tbListPOChangeChecker, new ListProductNoChangeCheckerRow(parent, null), lstSortInfo, this);

        if (listProductNoChangeCheckerDTO != null) {

            int pos = (tbListPOChangeChecker.getPagingControl().getCurrentPage() - 1) * 10;
            if (listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.size() > 0) {
                for (int i =0, size = listProductNoChangeCheckerDTO.ListProductNoChangeCheckerDTOS.size(); i < size; i++) {
                    ListProductNoChangeCheckerRow row = new ListProductNoChangeCheckerRow(parent, this);
                    row.render(pos, listProductNoChangeCheckerDTO);
                    tbListPOChangeChecker.addRow(row);
                    pos++;
                }
            } else {
                tbListPOChangeChecker.showNoContentRow();
            }
        }
    }

    /**
     * Overrides IntentIntegrator's startActivityForResult so the scan is launched from this
     * fragment rather than the activity, and the result reaches this fragment's onActivityResult
     * under RQ_SCAN_BARCODE_QRCODE.
     */
    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        IntentIntegrator zxing = new IntentIntegrator(
                getActivity()) {

            @Override
            protected void startActivityForResult(
                    Intent intent, int requestCode) {
                ListPOChangeChecker.this.startActivityForResult(intent,
                        RQ_SCAN_BARCODE_QRCODE);
            }

        };
        zxing.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RQ_SCAN_BARCODE_QRCODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, intent);
            // Only non-empty scanned content moves on: the barcode and the current order number go
            // in a new bundle for the add-product screen, while a cancelled or empty scan shows a
            // dialog instead.
            if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().equals("")) {
                parent.showLoadingDialog();
                barCodeResult = scanResult.getContents();
                Bundle act2Bundle = new Bundle();
                act2Bundle.putString("barcoderesult", barCodeResult);
                act2Bundle.putString("ordernumber",order_number);
                handleSwitchFragment(act2Bundle, ActionEventConstant.GO_CHECKER_ADD_PRODUCT_TO_PO, CheckerController.getInstance());
            } else {
                parent.showDialog("Không tìm thấy sản phẩm!");
            }
        }
    }


    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    /**
     * Builds the sort info that both table headers reuse; the column index and sort code pairs are
     * passed to the builder as given.
     */
    private void initColumnSortInfo() {
        lstSortInfo = new DMSListSortInfoBuilder().addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2)
                .addInfo(5, 23)
                .addInfo(6, 6)
                .addInfo(7, 5)
                .build();
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        // Only the detail event is handled; its data must be a String barcode or the cast throws
        // ClassCastException, and the barcode is also kept in the barcode field.
        if (action == ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL) {
            barcode = (String) data;
            gotoListPOChangeCheckerDetail(barcode);
        }

    }

    /**
     * Passes the barcode under the key "barcode" and lets DriverController switch to the detail
     * screen.
     */
    private void gotoListPOChangeCheckerDetail(String barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, DriverController.getInstance());
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Shows the loading dialog before starting the task; onPostExecute closes it on both success
     * and failure.
     */
    private void getApiListPO(){
        parent.showLoadingDialog();
        mListPO = new ListPO(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, idKeyshop,GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListPO.execute((Void) null);
    }

    private void getApiListProductNoChange(){
        parent.showLoadingDialog();
        mListProductNoChange = new ListProductNoChange(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, idKeyshop,GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListProductNoChange.execute((Void) null);
    }

    // Builds the API request body as JSON so that parameter values are escaped
    private static String buildMessage(String message, JsonObject params) {
        // The params object becomes the single element of PARAMS, giving e.g.
        // {"MESSAGE":"DMS.pkg_sync_ios4.list_po_change","PARAMS":[{"p1":"...","p2":"..."}]}.
        JsonArray paramList = new JsonArray();
        paramList.add(params);
        JsonObject request = new JsonObject();
        request.addProperty("MESSAGE", message);
        request.add("PARAMS", paramList);
        return request.toString();
    }

    /**
     * Non-static inner task: besides its constructor fields it reads the outer fragment's
     * from_date, to_date and order_number and assigns listPOChangeCheckerDTO directly. That field
     * is therefore written on a background thread before onPostExecute reads it on the UI thread.
     */
    public class ListPO extends AsyncTask<Void, Void, Boolean> {

        private final ListPOChangeChecker parent;
        private final long              shopId;
        private final String            customerId;
        private final int               idKeyshop;
        private final String               userCreate;

        ListPO(ListPOChangeChecker parent, long shopId, String customerId, int idKeyshop, String userCreate) {
            this.parent = parent;
            this.idKeyshop = idKeyshop;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String requestUrl = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                // Socket and connection timeouts both use Constants.TIMEOUT_TIME, so a stalled
                // server ends in an exception caught below and a false result.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(requestUrl);
                String orderDate = String.valueOf(from_date);
                String userLog = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String displayName = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                JsonObject paramObj = new JsonObject();
                // p1 to p6 are positional: from date, to date, order number, the constant "1",
                // user name and display name; String.valueOf turns a null into "null".
                paramObj.addProperty("p1", orderDate);
                paramObj.addProperty("p2", String.valueOf(to_date));
                paramObj.addProperty("p3", String.valueOf(order_number));
                paramObj.addProperty("p4", "1");
                paramObj.addProperty("p5", String.valueOf(userLog));
                paramObj.addProperty("p6", String.valueOf(displayName));
                String mes = buildMessage("DMS.pkg_sync_ios4.list_po_change", paramObj);
                httppost.setEntity(new ByteArrayEntity(mes.getBytes("UTF-8")));
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder response_str = new StringBuilder();
                // No response or any status other than 200 skips parsing and falls through to
                // return false.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner sc = new Scanner(in);
                    // Lines are appended without their line breaks into one string for Gson.
                    while (sc.hasNext())
                        response_str.append(sc.nextLine());
                    in.close();
                    sc.close();

                    // parse data
                    Gson parser = new Gson();
                    MessageResult rs = parser.fromJson(response_str.toString(), MessageResult.class);

                    // Gson returns null for an empty body, which counts as failure.
                    if (rs == null) {
                        return false;
                    }
                    // A fresh DTO replaces the field before parsing, so the field never keeps data
                    // from an earlier load.
                    listPOChangeCheckerDTO = new ListPOChangeCheckerDTO();
                    listPOChangeCheckerDTO.parseFromMessage(rs);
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
                // parent.parent is the fragment's own parent field, used for the dialogs; on
                // success the table is redrawn from the freshly parsed DTO.
                if (success) {
                    parent.parent.closeProgressDialog();
                    parent.renderLayoutListPO();
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request flow as ListPO, but it sends only the order number, user name and display name
     * and fills listProductNoChangeCheckerDTO for the second table.
     */
    public class ListProductNoChange extends AsyncTask<Void, Void, Boolean> {

        private final ListPOChangeChecker parent;
        private final long              shopId;
        private final String            customerId;
        private final int               idKeyshop;
        private final String               userCreate;

        ListProductNoChange(ListPOChangeChecker parent, long shopId, String customerId, int idKeyshop, String userCreate) {
            this.parent = parent;
            this.idKeyshop = idKeyshop;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String requestUrl = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();

                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(requestUrl);
                String userLog = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String displayName = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                JsonObject paramObj = new JsonObject();
                // Here p1 is the order number, so a fragment opened without ordernumber sends the
                // text "null".
                paramObj.addProperty("p1", String.valueOf(order_number));
                paramObj.addProperty("p2", String.valueOf(userLog));
                paramObj.addProperty("p3", String.valueOf(displayName));
                String mes = buildMessage("DMS.pkg_sync_ios4.list_pochange_by_product", paramObj);
                httppost.setEntity(new ByteArrayEntity(mes.getBytes("UTF-8")));
                HttpResponse response = httpclient.execute(httppost);
                StringBuilder response_str = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner sc = new Scanner(in);
                    while (sc.hasNext())
                        response_str.append(sc.nextLine());
                    in.close();
                    sc.close();

                    // parse data
                    Gson parser = new Gson();
                    MessageResult rs = parser.fromJson(response_str.toString(), MessageResult.class);

                    if (rs == null) {
                        return false;
                    }
                    // Assigned from the background thread like ListPO's result;
                    // renderLayoutListPOChangeChecker reads it after onPostExecute runs.
                    listProductNoChangeCheckerDTO = new ListProductNoChangeCheckerDTO();
                    listProductNoChangeCheckerDTO.parseFromMessage(rs);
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
                // Each task closes the progress dialog on its own, so the first of the two to
                // finish closes it.
                if (success) {
                    parent.parent.closeProgressDialog();
                    parent.renderLayoutListPOChangeChecker();
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
