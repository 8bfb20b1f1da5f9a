/*
 * Shows the lines of one PO change and lets an admin confirm it. onCreate reads the barcode and
 * order number from the fragment arguments. onCreateView binds the table and button, then starts
 * ListPODetail, which posts a JSON request on a background thread and parses the reply into
 * listPOChangeDetailAdminDTO; on the UI thread it closes the loading dialog and calls
 * renderLayout. The confirm button starts SuccessPO, which posts the order number, barcode and
 * user name and stores the reply's STATUS and MESSAGE in fields. It then shows the message and
 * pops the back stack when the status is "1". Each task writes shared fields in doInBackground
 * that are read only from its onPostExecute.
 */
package com.seldatix.dmshyperion.dmscore.view.admin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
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
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ListPOChangeDetailAdmin extends BaseFragment implements View.OnClickListener,
        DMSColSortManager.OnSortChange, VinamilkTableListener, RoleActivity.PreProcess {
    private DMSTableView tbListPODetail;
    private Button btnSuccess;
    private ListPODetail mListPOChangeDetailAdmin;
    private SuccessPO mSuccessPO;
    /**
     * Built in onCreate and handed to the table header in renderLayout; onSortChange is empty, so
     * picking a sort does not reorder rows.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    /**
     * Replaced wholesale by ListPODetail on a successful reply; renderLayout reads only its list.
     */
    ListPOChangeDetailAdminDTO listPOChangeDetailAdminDTO = new ListPOChangeDetailAdminDTO();
    /**
     * Sent as p1 of the detail request, and read straight from this field by SuccessPO as p2 of
     * the confirm request.
     */
    private String barcode;
    private String order_number;
    /**
     * Written by SuccessPO.doInBackground together with mess and read in its onPostExecute.
     */
    private String status;
    private String mess;

    /**
     * The bundle must carry the "barcode" and "ordernumber" keys that onCreate reads; a missing
     * key yields null, which jsonEscape sends as the text null.
     */
    public static ListPOChangeDetailAdmin getInstance(Bundle data) {
        ListPOChangeDetailAdmin f = new ListPOChangeDetailAdmin();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sort info is built before any view exists, so it is ready when renderLayout builds the
        // header.
        lstSortInfo = new DMSListSortInfoBuilder().addInfoCaseUnSensitive(2, 1).
                addInfoCaseUnSensitive(3, 2).
                addInfo(5, 23).
                addInfo(6, 6).
                addInfo(7, 5).build();
        // getArguments is null unless arguments were set, as getInstance does, so creating the
        // fragment any other way fails here.
        Bundle bundle = getArguments();
        barcode = bundle.getString("barcode");
        order_number = bundle.getString("ordernumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_po_change_detail, container, false);
        // The view returned by the base class, not v itself, is the one searched in init and
        // returned.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        init(view);
        // The fetch runs on every onCreateView, so a recreated view loads the detail again.
        getApiListPOChangeDetailAdmin();
        return view;
    }

    private void init(View v) {
        tbListPODetail = (DMSTableView) v.findViewById(R.id.tbListPoDetail);
        // onClick acts only on btnSuccess, so clicks on the table itself do nothing.
        tbListPODetail.setOnClickListener(this);
        btnSuccess = (Button) v.findViewById(R.id.btnSuccess);
        btnSuccess.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == btnSuccess) {
            getApiSuccess();
        }

    }

    // ve lai layout
    private void renderLayout() {
        // Clearing data and header first keeps repeated renders from stacking rows.
        tbListPODetail.clearAllDataAndHeader();
        // The header gets a throwaway row with a null listener, while data rows below get this
        // fragment as listener.
        this.initHeaderTable(tbListPODetail, new ListPOChangeDetailAdminRow(parent, null), lstSortInfo, this);
        if (listPOChangeDetailAdminDTO != null) {
            // The start index is (page − 1) × 10. On page 1 it is 0, and the loop then renders
            // every record in list order, each row reading the record at the current index.
            int page = tbListPODetail.getPagingControl().getCurrentPage();
            int index = (page - 1) * 10 + 0;
            int capacityArray = 0;
            capacityArray = listPOChangeDetailAdminDTO.listPOChangeDetailAdminDTOArrayList.size();

            if (listPOChangeDetailAdminDTO.listPOChangeDetailAdminDTOArrayList.size() > 0) {
                for (int i = 0, c = capacityArray; i < c; i++) {
                    ListPOChangeDetailAdminRow row = new ListPOChangeDetailAdminRow(parent, this);
                    row.render(index, listPOChangeDetailAdminDTO);
                    tbListPODetail.addRow(row);
                    index++;
                }

            } else {
                // An empty list, for example a reply with no records, shows a no-content row under
                // the header.
                tbListPODetail.showNoContentRow();
            }
        }
    }

    /**
     * Row events are ignored here.
     */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    /**
     * Load-more requests are ignored.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }


    /**
     * The loading dialog is closed in ListPODetail.onPostExecute, whatever the result of the
     * fetch.
     */
    private void getApiListPOChangeDetailAdmin() {
        parent.showLoadingDialog();
        // Each call makes a new task, since an AsyncTask instance can run only once.
        mListPOChangeDetailAdmin = new ListPODetail(this, barcode);
        mListPOChangeDetailAdmin.execute((Void) null);
    }

    private void getApiSuccess() {
        parent.showLoadingDialog();
        // The user name comes from the global profile and is sent as p3 of the confirm request.
        mSuccessPO = new SuccessPO(this, order_number, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mSuccessPO.execute((Void) null);
    }

    // escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // String.valueOf turns null into the text null. Backslashes are doubled before quotes are
        // escaped; in the other order the backslash added before each quote would be doubled too.
        // Example: a"b\c becomes a\"b\\c.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Fetches the detail rows for one barcode off the UI thread and renders them when done,
     * keeping its own copies of the fragment and barcode.
     */
    public class ListPODetail extends AsyncTask<Void, Void, Boolean> {
        /**
         * The fragment; parent.parent is the base fragment's parent field, which provides the
         * dialog calls used in onPostExecute.
         */
        private final ListPOChangeDetailAdmin parent;
        private final String barcode;

        ListPODetail(ListPOChangeDetailAdmin parent, String barcode) {
            this.parent = parent;
            this.barcode = barcode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpclient;
                HttpPost httppost;

                String url = ServerPath.API_URL;
                HttpParams params2 = new BasicHttpParams();
                // The socket read and the connection share one timeout, so a stalled server ends
                // in an exception and a false result.
                HttpConnectionParams.setSoTimeout(params2, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params2, Constants.TIMEOUT_TIME);
                httpclient = new DefaultHttpClient(params2);
                httppost = new HttpPost(url);
                // The body names the list_po_change_detail procedure, with the escaped barcode as
                // p1 and a fixed "1" as p2.
                String message = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_po_change_detail\", \"PARAMS\": [{\"p1\":\"" +
                        jsonEscape(barcode) + "\",\"p2\":\"1\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);

                // read and parse the response
                String line = "";
                StringBuilder total = new StringBuilder();
                // A null response or any status other than 200 falls through to the false at the
                // end.
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scanner = new Scanner(in);
                        // Lines are joined without separators, which JSON tokens do not need.
                        while (scanner.hasNext()) {
                            line = scanner.nextLine();
                            total.append(line);
                        }
                        in.close();
                        scanner.close();
                        // Gson returns null for an empty body, which takes the false branch.
                        MessageResult rt = (MessageResult) new Gson()
                                .fromJson(total.toString(), MessageResult.class);
                        if (rt != null) {
                            // A fresh DTO replaces the field. Parse errors are only printed inside
                            // parseFromMessage, so true is returned even when the list ends up
                            // empty.
                            listPOChangeDetailAdminDTO = new ListPOChangeDetailAdminDTO();
                            listPOChangeDetailAdminDTO.parseFromMessage(rt);
                            return true;
                        } else {
                            return false;
                        }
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
                // This closes the dialog opened in getApiListPOChangeDetailAdmin. On failure
                // an error dialog is shown.
                parent.parent.closeProgressDialog();
                // On success the table is rebuilt from the new DTO; otherwise a fixed error
                // message is printed and shown.
                if (success) {
                    parent.renderLayout();

                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                // Exceptions from rendering or dialogs are printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    // call api xac nhan
    public class SuccessPO extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fields are fixed at construction, but the barcode is read from the fragment's field when
         * the request is built.
         */
        private final ListPOChangeDetailAdmin parent;
        private final String order_number;
        private final String userCreate;

        SuccessPO(ListPOChangeDetailAdmin parent, String order_number, String userCreate) {
            this.parent = parent;
            this.order_number = order_number;
            this.userCreate = userCreate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpclient;
                HttpPost httppost;

                String url = ServerPath.API_URL;
                HttpParams params2 = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params2, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params2, Constants.TIMEOUT_TIME);
                httpclient = new DefaultHttpClient(params2);
                httppost = new HttpPost(url);
                // p1 is the order number, p2 the fragment's barcode and p3 the user name, each
                // escaped.
                String message = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.so_fn_checker\", \"PARAMS\": [{\"p1\":\"" +
                        jsonEscape(order_number) + "\",\"p2\":\"" + jsonEscape(barcode) +
                        "\",\"p3\":\"" + jsonEscape(userCreate) + "\"}]}";


                ByteArrayEntity entity = new ByteArrayEntity(message.getBytes("UTF-8"));
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                // read and parse the response
                String line = "";
                StringBuilder total = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream in = response.getEntity().getContent();
                        Scanner scanner = new Scanner(in);
                        while (scanner.hasNext()) {
                            line = scanner.nextLine();
                            total.append(line);
                        }
                        in.close();
                        scanner.close();
                        MessageResult rt = (MessageResult) new Gson()
                                .fromJson(total.toString(), MessageResult.class);
                        if (rt != null) {
                            // Status and message come from row 0 of the first result set; a reply
                            // with no result set throws inside the try, which returns false.
                            status = rt.getData().get(0).getValByColName(0, "STATUS");
                            mess = rt.getData().get(0).getValByColName(0, "MESSAGE");
                            return true;
                        } else {
                            return false;
                        }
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
                parent.parent.closeProgressDialog();
                if (success) {
                    // Status "1" shows the message and pops the back stack; any other status shows
                    // the message and keeps this screen open.
                    if (status.equals("1")) {
                        parent.parent.showDialog(mess);
                        GlobalUtil.popBackStack(parent.parent);
                    } else {
                        parent.parent.showDialog(mess);
                    }
                } else {
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never handles an action and always reports false.
     */
    @Override
    public boolean process(int actionID) {
        return false;
    }

    /**
     * Empty, so sort changes leave the row order as fetched.
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }
}
