/*
 * A fragment that shows the media catalog as a two-column table. onCreate reads an optional
 * "params" argument, and onCreateView inflates the layout, binds the table and calls getReportKPI.
 * getReportKPI shows a loading dialog and starts ReportKPITask, which posts a JSON request on a
 * background thread and parses the reply into the shared catalogDTO field. onPostExecute then
 * calls renderLayout on the UI thread to rebuild the rows. A refresh broadcast while visible, or a
 * new spinner position, repeats the load.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.catalog;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CatalogView extends BaseFragment implements OnEventControlListener, VinamilkTableListener,
        AdapterView.OnItemSelectedListener {
    public TextView tvProgress, tvSoldDate, tvRptDate, tvPlanDate;
    private DMSTableView tbReportKPI;
    public ReportBaseRow.ReportBaseParam p;
    /**
     * These field initialisers run when the fragment object is constructed, so the global profile
     * must already be loaded before getInstance is called.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
    int year, month, day;
    private Spinner spinnerLine;
    /**
     * This defaults to 0, so the first load asks getRouteFromRouteIndex for route 2.
     */
    private int currentRouteIndex;
    public String strDate;
    /**
     * This is the container that the background task fills and renderLayout reads, and its
     * lstCatalog is replaced on each parse.
     */
    public CatalogDTO catalogDTO = new CatalogDTO();
    public boolean isFirstLoad = false;
    public ReportTableDTO dto;

    /**
     * The arguments bundle is attached before the fragment is added, so onCreate can read the
     * "params" entry from it.
     */
    public static CatalogView getInstance(Bundle data) {
        CatalogView f = new CatalogView();
        f.setArguments(data);
        return f;
    }

    private ReportKPITask mAuthTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // The entry is cast to ReportBaseParam only when present, and otherwise p stays null.
            if (b.getSerializable("params") != null) {
                p = (ReportBaseRow.ReportBaseParam) b.getSerializable("params");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.catalog_view_sale, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BAOCAO_ASO_KH);
        parent.setTitleName("Catalogue, clip sản phẩm");

        initView(view);
        // A load starts each time the view is created, including when it is recreated after being
        // destroyed.
        getReportKPI();

        return view;
    }

    public void initView(View v) {
        try {

            tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReport);

            tbReportKPI.setListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the loading dialog that onPostExecute closes whatever the result.
     */
    private void getReportKPI() {
        try {
            parent.showLoadingDialog();
            // The spinner index is mapped to a route number, so index 0 becomes route 2.
            int route = getRouteFromRouteIndex(currentRouteIndex);
            mAuthTask = new ReportKPITask(this, shopId, staffId, strDate, route);
            // The single null argument is ignored by doInBackground.
            mAuthTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        super.handleModelViewEvent(modelEvent);
    }


    private void renderLayout(CatalogDTO lst) {
        // The table is cleared first, so reloading replaces the rows instead of appending to them.
        tbReportKPI.clearAllDataAndHeader();

        // This is the first row number of the current page, assuming ten rows per page, so page 1
        // gives 1 and page 3 gives 21. It is increased once per table row, not per entry.
        int pos = 1 + 10 * (tbReportKPI.getPagingControl().getCurrentPage() - 1);


        if (lst.lstCatalog.size() > 0) {

            int sizze = lst.lstCatalog.size();
            // each row shows two catalog items
            for (int i = 0; i < sizze; i++) {
                CatalogRow row = new CatalogRow(parent);
                CatalogDTO dto = lst.lstCatalog.get(i);
                row.renderLayout1(pos, dto);
                // With an odd count the last row fills only its left cell, so 5 entries give rows
                // (0,1), (2,3) and (4).
                if (i + 1 < sizze) {
                    dto = lst.lstCatalog.get(i + 1);
                    row.renderLayout2(pos, dto);
                    // Together with the loop's own increment this moves i forward by two past the
                    // pair just rendered.
                    i++;
                }
                tbReportKPI.addRow(row);
                pos++;
            }


        } else {
            // This branch is also reached when a request succeeded but its reply had no rows.
            tbReportKPI.showNoContentRow();
        }
    }

    /**
     * ACTION_VIEW hands the URL to whichever installed app handles it, and startActivity throws
     * ActivityNotFoundException if none does.
     */
    private void viewDetailUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {


        // The progress dialog is closed here because onPostExecute does not run on this error
        // path.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // The load is repeated only when a different position is chosen, so picking the current
        // route again does not send a new request.
        if (adapter == spinnerLine) {
            if (position != currentRouteIndex) {
                currentRouteIndex = position;
                getReportKPI();
            }
        }
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                // A refresh is skipped while the fragment is not visible.
                if (isVisible()) {
                    getReportKPI();
                }
                break;
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The task is an inner class, so catalogDTO in its methods is the enclosing fragment's field.
     * Its own parent field is the fragment, and the parent.parent in onPostExecute is that
     * fragment's activity.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        private final CatalogView parent;

        private int route;
        private String strDate;

        ReportKPITask(CatalogView parent, long shopId, long staffId, String strDate, int route) {

            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
            this.strDate = strDate;
            this.route = route;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String link = ServerPath.API_URL;
                BasicHttpParams basicHttpParams = new BasicHttpParams();
                // Both the read timeout and the connect timeout use Constants.TIMEOUT_TIME, which
                // HttpConnectionParams treats as milliseconds.
                HttpConnectionParams.setSoTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(basicHttpParams);
                HttpPost post = new HttpPost(link);
                // The body names the server procedure and passes p1 as the shop id, p2 as the
                // staff id, p3 and p4 as -1 and p5 as an empty string, all as JSON strings.
                String data = "{\"MESSAGE\":\"DMS.pkg_sync_ios2.media_catalog_list\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\","
                        + "\"p2\":\"" + staffId + "\",\"p3\":\"" + -1 + "\",\"p4\":\"" + -1
                        + "\",\"p5\":\"" + "" + "\"}]}";
                ByteArrayEntity byt;

                byt = new ByteArrayEntity(data.getBytes("UTF-8"));
                post.setEntity(byt);
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();

                if (response != null) {
                    // Only a 200 reply is read, and any other status, or a thrown exception, ends
                    // in false.
                    if (response.getStatusLine().getStatusCode() == 200) {


                        InputStream inputStream = response.getEntity().getContent();
                        Scanner in = new Scanner(inputStream);

                        // Lines are joined without separators, which keeps JSON intact.
                        while (in.hasNext()) {
                            builder.append(in.nextLine());
                        }

                        inputStream.close();
                        in.close();
                        String responseStr = builder.toString();
                        // Gson returns null for an empty body, which is reported as a failure.
                        MessageResult lstReportArrayList = new Gson().fromJson(responseStr, MessageResult.class);
                        if (lstReportArrayList == null) {
                            return false;
                        }

                        // The parse runs on the background thread and writes the shared field. It
                        // returns true even if no rows were found, in which case renderLayout
                        // shows the no-content row.
                        catalogDTO.parseFromMessage(lstReportArrayList);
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
            // On failure the existing rows stay as they were.
            if (success) {
                parent.renderLayout(catalogDTO);
            }
            ((CatalogView) parent).parent.closeProgressDialog();
        }

        @Override
        protected void onCancelled() {

        }
    }

    public interface RowEvent {
        void event(String id);
    }

    /**
     * Indexes 0 to 5 map to routes 2 to 7, index 6 maps to 1 and any larger index maps to 0.
     * Negative values also take the first branch, so -1 gives 1.
     */
    int getRouteFromRouteIndex(int currentRouteIndex) {
        if (currentRouteIndex <= 5) {
            return currentRouteIndex + 2;
        } else if (currentRouteIndex == 6) {
            return 1;
        }
        return 0;
    }
}
