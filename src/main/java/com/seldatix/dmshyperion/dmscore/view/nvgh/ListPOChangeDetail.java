/*
 * Fragment that shows the detail rows for one barcode. onCreate reads the barcode from its
 * arguments. onCreateView builds the table and starts a background POST to the shared API URL. The
 * task then closes the host's dialog and draws the parsed ListPOChangeDetailDTO. The click, sort,
 * row and load-more callbacks are empty and process returns false, so the screen only displays
 * data.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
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
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ListPOChangeDetail extends BaseFragment implements android.view.View.OnClickListener, DMSColSortManager.OnSortChange
        , VinamilkTableListener, RoleActivity.PreProcess {

    private DMSTableView tbListPODetail;
    private ListPODetail mListPOChangeDetail;
    private SparseArray<DMSColSortInfo> lstSortInfo;

    /**
     * Replaced by ListPODetail's background thread on a successful reply and read by renderLayout.
     */
    ListPOChangeDetailDTO listPOChangeDetailDTO = new ListPOChangeDetailDTO();

    /**
     * Set from the barcode argument, which ListPOChange fills from a tapped row.
     */
    private String barcode;

    //gọi đến màn hình ListPOChangeDetail
    public static ListPOChangeDetail getInstance(Bundle data) {
        ListPOChangeDetail f = new ListPOChangeDetail();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same sort settings as ListPOChange. They are used only to build the header.
        lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1).
                        addInfoCaseUnSensitive(3, 2).
                        addInfo(5, 23).
                        addInfo(6, 6).
                        addInfo(7, 5).build();

        // getArguments() must not return null. A missing barcode key leaves the field null, which
        // jsonValue sends as the text null.
        Bundle bundle = getArguments();
        barcode = bundle.getString("barcode");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_po_change_detail, container, false);
        // The base class wraps the inflated layout, so the table is looked up in the returned
        // layout.
        View layout = super.onCreateView(inflater, v, savedInstanceState);
        init(layout);

        // The request runs again on every view creation, and each run replaces the table contents.
        getApiListPOChangeDetail();

        return layout;
    }

    private void init(View v) {

        tbListPODetail = (DMSTableView) v.findViewById(R.id.tbListPoDetail);
        tbListPODetail.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
    }

    private void renderLayout() {
        tbListPODetail.clearAllDataAndHeader();
        // The header is drawn before the null check, so a null DTO still leaves an empty table
        // with headers.
        initHeaderTable(tbListPODetail, new ListPOChangeDetailRow(parent, null), lstSortInfo, this);

        if (listPOChangeDetailDTO == null) {
            return;
        }

        // Ten rows per page: on page 2 the first row's index is (2-1)*10 = 10.
        int pos = (tbListPODetail.getPagingControl().getCurrentPage() - 1) * 10;


        if (listPOChangeDetailDTO != null) {
            if (listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.size() > 0) {
                for (int i = 0, isize = listPOChangeDetailDTO.listPOChangeDetailDTOArrayList.size(); i < isize; i++) {
                    // Each row receives the running index and the whole DTO, not a single item.
                    ListPOChangeDetailRow row = new ListPOChangeDetailRow(parent, this);
                    row.render(pos, listPOChangeDetailDTO);
                    tbListPODetail.addRow(row);
                    pos++;
                }
            } else {
                // An empty reply shows the placeholder row.
                tbListPODetail.showNoContentRow();
            }
        }
    }

    private void getApiListPOChangeDetail() {
        // ListPODetail.onPostExecute closes this dialog whether the request succeeds or fails.
        parent.showLoadingDialog();
        mListPOChangeDetail = new ListPODetail(this, barcode);
        mListPOChangeDetail.execute((Void) null);
    }

    // escapes a value for use inside a JSON string literal
    private static String jsonValue(String value) {
        // Same escaping as in ListPOChange. Backslashes are doubled first, so a"b\c becomes
        // a\"b\\c.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * A non-static inner task with its own copy of the barcode. It stores the reply in the
     * fragment's listPOChangeDetailDTO from the background thread.
     */
    public class ListPODetail extends AsyncTask<Void, Void, Boolean> {

        private final String barcode;
        private final ListPOChangeDetail parent;

        ListPODetail(ListPOChangeDetail listPOChangeDetail, String barcode) {
            parent = listPOChangeDetail;
            this.barcode = barcode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = Constants.TIMEOUT_TIME;
                // Constants.TIMEOUT_TIME serves as both the read timeout and the connection
                // timeout.
                HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
                HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_TIME);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(url);
                // p1 is the escaped barcode, and p2 is fixed to 1.
                String json_body = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_po_change_detail\", \"PARAMS\": [{\"p1\":\"" + jsonValue(barcode) + "\",\"p2\":\"1\"}]}";
                post.setEntity(new ByteArrayEntity(json_body.getBytes("UTF-8")));
                HttpResponse res = client.execute(post);
                StringBuilder output = new StringBuilder();

                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream is = res.getEntity().getContent();
                    final Scanner input = new Scanner(is);
                    // Lines are joined without their line breaks.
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
                        // A fresh DTO is assigned before parsing, so the previous result is
                        // replaced, never merged.
                        listPOChangeDetailDTO = new ListPOChangeDetailDTO();
                        listPOChangeDetailDTO.parseFromMessage(msg);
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
                // The dialog is closed either way; the table is rendered only on success, and
                // failure just prints to standard output.
                parent.parent.closeProgressDialog();
                if (success) {
                    parent.renderLayout();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row events are ignored on this screen.
     */
    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Sort changes are ignored.
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    @Override
    public boolean process(int action) {
        return false;
    }
}
