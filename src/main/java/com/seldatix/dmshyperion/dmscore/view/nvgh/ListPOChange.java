/*
 * Fragment that builds its view and then starts two background POST requests to the shared API
 * URL. One request loads the PO-change list for the date range and order number taken from its
 * arguments. The other loads the products for that order. Each task parses the JSON reply into a
 * DTO field of this fragment. Back on the UI thread, each task closes the host's progress dialog
 * and redraws only its own table. Tapping a list row sends that row's barcode to the detail
 * screen, and the barcode icon opens a scanner whose non-empty result is forwarded, with the order
 * number, to the add-product screen.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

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

/**
 * Implements the click, sort, table-row and pre-process callbacks. Only the click and row
 * callbacks do anything; the others are empty or return false.
 */
public class ListPOChange extends BaseFragment implements android.view.View.OnClickListener, DMSColSortManager.OnSortChange
        , VinamilkTableListener, RoleActivity.PreProcess {

    private DMSTableView tbListPOChange, tbListPO;
    private TextView tvTitle;
    private ImageView ivBarcode;
    private LinearLayout llBarcode;
    private Button btnCancel, btnSave;


    private ListPO mListPO;
    private ListProductNoChange mListProductNoChange;
    /**
     * Column sort settings are built once in onCreate and shared by the headers of both tables.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;

    /**
     * Replaced as a whole by ListPO's background thread on a successful reply. Its
     * listPOChangeDTOS holds one item per returned row and is what renderLayoutListPO draws.
     */
    ListPOChangeDTO listPOChangeDTO = new ListPOChangeDTO();
    ArrayList<ListPOChangeDTO> listPOChangeDTOArrayList = new ArrayList<>();

    /**
     * Replaced by ListProductNoChange on a successful reply and drawn by renderLayoutListPOChange.
     */
    ListProductNoChangeDTO listProductNoChangeDTO = new ListProductNoChangeDTO();

    /**
     * Starts as empty text so it is never null. It is overwritten by the scan result from the
     * launch bundle and later by the barcode of a tapped row.
     */
    private String barcode = "";
    /**
     * from_date and to_date come from the launch bundle and are sent as p1 and p2 of the list
     * request.
     */
    private String from_date;
    private String to_date;
    private String order_number;
    private String customerid;
    private int idKeyshop;
    private int stateKeyshop;
    private String messenger;
    private int status;

    //gọi đến màn hình ListPOChange
    public static ListPOChange getInstance(Bundle data) {
        ListPOChange f = new ListPOChange();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same sort settings as the detail screen. They feed only the header built by
        // initHeaderTable.
        lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1).
                        addInfoCaseUnSensitive(3, 2).
                        addInfo(5, 23).
                        addInfo(6, 6).
                        addInfo(7, 5).build();

        // getArguments() must not return null here, or the first getString call throws.
        Bundle bundle = getArguments();
        from_date = bundle.getString("fromDate");
        to_date = bundle.getString("toDate");
        order_number = bundle.getString("ordernumber");
        // The barcode is overwritten only when the bundle holds a scan result, so the empty
        // default survives otherwise.
        if (bundle.getString("barcoderesult") != null) {
            barcode = bundle.getString("barcoderesult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_po_change, container, false);
        // The base class wraps the inflated layout, and views are looked up in the returned
        // layout, so init must run after this call.
        View layout = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Danh sách kiện hàng");
        init(layout);

        // Both requests start on every view creation and run side by side. Each one redraws only
        // its own table when it finishes.
        getApiListPO();
        getApiListProductNoChange();

        return layout;
    }

    private void init(View v) {

        tbListPO = (DMSTableView) v.findViewById(R.id.tbListPo);
        tbListPO.setOnClickListener(this);

        tbListPOChange = (DMSTableView) v.findViewById(R.id.tbListPOChange);
        tbListPOChange.setOnClickListener(this);
        llBarcode = (LinearLayout) v.findViewById(R.id.llBarcode);
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        ivBarcode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the barcode icon reacts. Both tables register this listener, but clicks on them do
        // nothing.
        if (v == ivBarcode) {
            barcodeAction();
        }

    }

    private void renderLayoutListPO() {
        // The header is rebuilt before the null check, so a null DTO still leaves an empty table
        // that shows its headers.
        tbListPO.clearAllDataAndHeader();
        initHeaderTable(tbListPO, new ListPOChangeRow(parent, null), lstSortInfo, this);

        if (listPOChangeDTO == null) {
            return;
        }

        // This is the index of the first row on the current page, at ten rows per page. For
        // example, page 3 starts numbering at (3-1)*10 = 20.
        int pos = (tbListPO.getPagingControl().getCurrentPage() - 1) * 10;


        if (listPOChangeDTO != null) {
            if (listPOChangeDTO.listPOChangeDTOS.size() > 0) {
                // Each row receives the running index and the whole DTO, not a single item.
                for (int i = 0, isize = listPOChangeDTO.listPOChangeDTOS.size(); i < isize; i++) {
                    ListPOChangeRow row = new ListPOChangeRow(parent, this);
                    row.render(pos, listPOChangeDTO);
                    tbListPO.addRow(row);
                    pos++;
                }
            } else {
                // An empty reply shows the table's placeholder row instead of data rows.
                tbListPO.showNoContentRow();
            }
        }
    }

    private void renderLayoutListPOChange() {
        tbListPOChange.clearAllDataAndHeader();
        initHeaderTable(tbListPOChange, new ListProductNoChangeRow(parent, null), lstSortInfo, this);

        if (listProductNoChangeDTO == null) {
            return;
        }

        // Same paging rule as the list table: page 2 starts at index 10.
        int pos = (tbListPOChange.getPagingControl().getCurrentPage() - 1) * 10;


        if (listProductNoChangeDTO != null) {
            if (listProductNoChangeDTO.listProductNoChangeDTOS.size() > 0) {
                // Each row again receives the running index and the whole product DTO.
                for (int i = 0, isize = listProductNoChangeDTO.listProductNoChangeDTOS.size(); i < isize; i++) {
                    ListProductNoChangeRow row = new ListProductNoChangeRow(parent, this);
                    row.render(pos, listProductNoChangeDTO);
                    tbListPOChange.addRow(row);
                    pos++;
                }
            } else {
                tbListPOChange.showNoContentRow();
            }
        }
    }

    //quetQr
    private String barCodeResult = "";
    /**
     * Both values are reset at the start of every scan, so a cancelled scan leaves no stale result
     * behind.
     */
    private int barCodeNumber = 0;

    private void barcodeAction() {
        barCodeResult = "";
        barCodeNumber = 0;
        // This anonymous subclass routes the scan through the fragment's own
        // startActivityForResult. The result then reaches this fragment's onActivityResult under
        // RQ_SCAN_BARCODE_QRCODE.
        IntentIntegrator integrator = new IntentIntegrator(getActivity()) {
            @Override
            protected void startActivityForResult(Intent intent, int requestCode) {
                ListPOChange.this.startActivityForResult(intent,
                        RQ_SCAN_BARCODE_QRCODE);
            }
        };
        integrator.initiateScan();
    }

    /**
     * onActivityResult filters on this code and passes it to IntentIntegrator.parseActivityResult.
     */
    public final int RQ_SCAN_BARCODE_QRCODE = 49374;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the base class handling.
        if (requestCode == RQ_SCAN_BARCODE_QRCODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);
            // A null result, null contents (as when the scan is cancelled) or empty text all lead
            // to the error dialog.
            if (scanResult != null && scanResult.getContents() != null
                    && !scanResult.getContents().equals("")) {
                parent.showLoadingDialog();

                barCodeResult = scanResult.getContents();
                Bundle bundle = new Bundle();
                // Uses the same bundle keys this fragment reads in onCreate for the scan result
                // and order number.
                bundle.putString("barcoderesult", barCodeResult);
                bundle.putString("ordernumber", order_number);

                // The loading dialog is shown just before this switch and closed right after it
                // returns, on the same thread.
                handleSwitchFragment(bundle, ActionEventConstant.GO_CHECKER_ADD_PRODUCT_TO_PO, DriverController.getInstance());


                parent.closeProgressDialog();


            } else {
                parent.showDialog("Không tìm thấy sản phẩm!");
            }
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        // Only GO_LIST_PO_CHANGE_DETAIL is handled. data must be the row's barcode String, or the
        // cast throws ClassCastException.
        if (action == ActionEventConstant.GO_LIST_PO_CHANGE_DETAIL) {
            barcode = (String) data;
            gotoListPOChangeDetail(barcode);
        }
    }


    //goi den man hinh chi tiet danh sach kien hang
    private void gotoListPOChangeDetail(String barcode) {
        Bundle bundle = new Bundle();
        // The key barcode is what ListPOChangeDetail.onCreate reads.
        bundle.putString("barcode", barcode);
        handleSwitchFragment(bundle, ActionEventConstant.GO_TO_LIST_PO_CHANGE_DETAIL, DriverController.getInstance());
    }

    // escapes a value for use inside a JSON string literal
    private static String jsonValue(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a"b\c becomes a\"b\\c. A null value becomes the text
        // null, and control characters such as newlines pass through unchanged.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }


    private void getApiListPO() {
        // ListPO.onPostExecute closes this dialog whether the request succeeds or fails.
        parent.showLoadingDialog();
        // Needs a logged-in profile with a managed shop. A null anywhere along the GlobalInfo
        // chain throws here, on the UI thread.
        mListPO = new ListPO(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, order_number, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListPO.execute((Void) null);
    }

    /**
     * A non-static inner task. It reads the fragment's from_date and to_date and writes the
     * fragment's listPOChangeDTO from the background thread. The parent field refers to the same
     * fragment and is used in onPostExecute.
     */
    public class ListPO extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final String customerId;
        private final String userCreate;
        private final ListPOChange parent;
        /**
         * This copy shadows the fragment's order_number, and the request body uses this copy.
         */
        private String order_number;

        public ListPO(ListPOChange listPOChange, long shopId, String customerId, String order_number, String userCreate) {
            parent = listPOChange;
            this.shopId = shopId;
            this.customerId = customerId;
            this.order_number = order_number;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = Constants.TIMEOUT_TIME;
                // Constants.TIMEOUT_TIME serves as both the socket read timeout and the connection
                // timeout.
                HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);
                String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String displayName = GlobalInfo.getInstance().getProfile().getUserData().getDisplayName();
                // The body is built by string concatenation, so every variable value goes through
                // jsonValue. p4 is fixed to 1, and p5 and p6 are the logged-in user's name and
                // display name.
                String json_body = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_po_change\", \"PARAMS\": [{\"p1\":\"" + jsonValue(from_date) + "\",\"p2\":\"" + jsonValue(to_date) + "\",\"p3\":\"" + jsonValue(order_number) + "\",\"p4\":\"1\",\"p5\":\"" + jsonValue(userName) + "\",\"p6\":\"" + jsonValue(displayName) + "\"}]}";
                post.setEntity(new ByteArrayEntity(json_body.getBytes("UTF-8")));
                HttpResponse res = client.execute(post);
                StringBuilder output = new StringBuilder();

                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream is = res.getEntity().getContent();
                    final Scanner input = new Scanner(is);
                    // Lines are appended without their line breaks, which joins the JSON reply
                    // into one string.
                    while (input.hasNext()) {
                        output.append(input.nextLine());
                    }
                    is.close();
                    input.close();
                    Gson g = new Gson();
                    MessageResult msg = g.fromJson(output.toString(), MessageResult.class);
                    // An empty body makes Gson return null, and that counts as a failure.
                    if (msg == null) {
                        return false;
                    } else {
                        // A fresh DTO is assigned before parsing, so an earlier result is replaced
                        // and never merged.
                        listPOChangeDTO = new ListPOChangeDTO();
                        listPOChangeDTO.parseFromMessage(msg);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Any exception from closing the dialog or rendering is caught and only printed.
            try {
                // doInBackground returns only true or false and never null, so unboxing here
                // cannot throw.
                if (success) {
                    // parent.parent is the fragment's host; the failure branch closes the dialog
                    // and shows an error message.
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
     * Load-more requests are ignored, so the tables show only what the first requests returned.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    private void getApiListProductNoChange() {
        // ListProductNoChange.onPostExecute closes this dialog on either outcome.
        parent.showLoadingDialog();
        mListProductNoChange = new ListProductNoChange(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, customerid, order_number, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mListProductNoChange.execute((Void) null);
    }

    /**
     * Same request and reply flow as ListPO. It differs only in the message, its parameters and
     * the fragment field it fills.
     */
    public class ListProductNoChange extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final String customerId;
        private final String userCreate;
        private final ListPOChange parent;
        /**
         * This copy shadows the fragment's order_number and is the one sent as p1.
         */
        private String order_number;

        ListProductNoChange(ListPOChange listPOChange, long shopId, String customerId, String order_number, String userCreate) {
            parent = listPOChange;
            this.shopId = shopId;
            this.customerId = customerId;
            this.userCreate = userCreate;
            this.order_number = order_number;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();

                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);
                String userName = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                // p1 is the order number, p2 the user name and p3 the fixed text Checker. No date
                // range is sent.
                String json_body = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_pochange_by_product\", \"PARAMS\": [{\"p1\":\"" + jsonValue(order_number) + "\",\"p2\":\"" + jsonValue(userName) + "\",\"p3\":\"Checker\"}]}";
                post.setEntity(new ByteArrayEntity(json_body.getBytes("UTF-8")));
                HttpResponse res = client.execute(post);
                StringBuilder output = new StringBuilder();

                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream is = res.getEntity().getContent();
                    final Scanner input = new Scanner(is);
                    // Line breaks are dropped while the reply is read.
                    while (input.hasNext()) {
                        output.append(input.nextLine());
                    }
                    is.close();
                    input.close();
                    Gson g = new Gson();
                    MessageResult msg = g.fromJson(output.toString(), MessageResult.class);
                    if (msg == null) {
                        return false;
                    } else {
                        // A fresh DTO replaces the previous one and is what
                        // renderLayoutListPOChange draws.
                        listProductNoChangeDTO = new ListProductNoChangeDTO();
                        listProductNoChangeDTO.parseFromMessage(msg);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // On success the table is redrawn after the dialog closes. On failure the
                    // dialog closes and an error dialog is shown.
                    parent.parent.closeProgressDialog();
                    parent.renderLayoutListPOChange();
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
     * Sort changes are ignored, so the header's sort controls reorder nothing.
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    /**
     * Returns false for every action.
     */
    @Override
    public boolean process(int action) {
        return false;
    }
}
