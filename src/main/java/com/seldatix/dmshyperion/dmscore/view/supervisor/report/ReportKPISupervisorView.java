/*
 * Shows a KPI report table for one shop, picked from a spinner, in either day or accumulated mode.
 * Creating the view wires the controls through PriUtils, chosen by the user's inherit specific
 * type. It also starts a background HTTP post that fills dto and renders it on success, then
 * either requests the shop list or re-renders the held dto. Later, the shop list fills the
 * spinner, and a shop selection or radio click sends getReportKPI through SupervisorController,
 * whose result is drawn by renderLayout. dto, isFirstLoad, indexSelectedShop, shopId and isDay are
 * shared by both load paths and the UI callbacks.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPISupervisorItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPISupervisorViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Supervisor KPI report screen. Loading happens in two stages. The shop list (action 443) fills
 * the spinner, and a spinner selection requests the report (action 502). Each 502 result replaces
 * dto and redraws the table.
 */
public class ReportKPISupervisorView extends BaseFragment implements OnEventControlListener, VinamilkTableListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Last report data, replaced both by the controller result and by ReportKPITask; renderLayout
     * reads it without a null check, so it must be set before any render.
     */
    public ReportKPISupervisorViewDTO dto;
    private ReportKPITask mAuthTask;
    /**
     * Acts as a "rebuild the header on next render" flag: the result handler sets it true and
     * renderLayout clears it right after rebuilding, so it is normally false between renders.
     */
    public boolean isFirstLoad = false;
    public TextView tvPlanDate, tvSoldDate, tvProgress;
    private DMSTableView tbReportKPI;

    private Spinner spShop;
    private ArrayList<ShopDTO> lstShop = new ArrayList<ShopDTO>();
    RadioButton rdDay;
    RadioButton rdAccumulate;
    TextView tvShop;
    /**
     * Spinner position of the current shop, or -1 when none is chosen yet; -1 differs from every
     * real position, so the next selection callback always requests a report.
     */
    private int indexSelectedShop = -1;
    /**
     * Id of the selected shop as a string, sent as "shopId" in the report request.
     */
    private String shopId = "";
    boolean isDay = true;// true=day ; false: accumulate
    private boolean isShowPrice = true;

    /**
     * Factory that attaches the given arguments bundle to a new fragment.
     */
    public static ReportKPISupervisorView getInstance(Bundle data) {
        ReportKPISupervisorView f = new ReportKPISupervisorView();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
        View v = inflater.inflate(R.layout.layout_report_kpi_supervisor_view, container, false);
        // The base class wraps the inflated layout and the returned view is the one searched in
        // initView.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_BAOCAOKPI);
        } else {
            PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_BAOCAOKPI);
        }

        this.hideHeaderview();
        parent.setTitleName(StringUtil.getString(R.string.TEXT_REPORT_KPI_SALE_VIEW));

        initView(v);
        // Because isFirstLoad is false after any completed render, a recreated view normally
        // reloads the shop list rather than taking the else branch.
        if (!isFirstLoad) {
            getListShop();
        } else {
            renderLayout();
        }
        return v;
    }

    public void initView(View v) {
        tvPlanDate = (TextView) v.findViewById(R.id.tvPlanDate);
        tvProgress = (TextView) v.findViewById(R.id.tvProgress);
        tvSoldDate = (TextView) v.findViewById(R.id.tvSoldDate);

        tbReportKPI = (DMSTableView) v.findViewById(R.id.tbReportKPI);
        tbReportKPI.setListener(this);

        // Type 2 users get the GSNPP permission controls, all others the TBHV ones; in both
        // branches findViewByIdGone ties each control to a permission entry, and PriUtils attaches
        // the listeners.
        if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
            spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spShop,
                    PriHashMap.PriControl.GSNPP_BAOCAOKPI_DONVI);
            PriUtils.getInstance().findViewByIdGone(v, R.id.tvShop, PriHashMap.PriControl.GSNPP_BAOCAOKPI_DONVI);
            PriUtils.getInstance().setOnItemSelectedListener(spShop, this);

            rdDay = (RadioButton) PriUtils.getInstance().findViewByIdGone(v, R.id.rdDay,
                    PriHashMap.PriControl.GSNPP_BAOCAOKPI_ACCUMULATE);
            PriUtils.getInstance().setOnClickListener(rdDay, this);

            rdAccumulate = (RadioButton) PriUtils.getInstance().findViewByIdGone(v, R.id.rdAccumulate,
                    PriHashMap.PriControl.GSNPP_BAOCAOKPI_ACCUMULATE);
            PriUtils.getInstance().setOnClickListener(rdAccumulate, this);
        } else {
            spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spShop,
                    PriHashMap.PriControl.TBHV_BAOCAOKPI_DONVI);
            PriUtils.getInstance().findViewByIdGone(v, R.id.tvShop, PriHashMap.PriControl.TBHV_BAOCAOKPI_DONVI);
            PriUtils.getInstance().setOnItemSelectedListener(spShop, this);

            rdDay = (RadioButton) PriUtils.getInstance().findViewByIdGone(v, R.id.rdDay,
                    PriHashMap.PriControl.TBHV_BAOCAOKPI_ACCUMULATE);
            PriUtils.getInstance().setOnClickListener(rdDay, this);

            rdAccumulate = (RadioButton) PriUtils.getInstance().findViewByIdGone(v, R.id.rdAccumulate,
                    PriHashMap.PriControl.TBHV_BAOCAOKPI_ACCUMULATE);
            PriUtils.getInstance().setOnClickListener(rdAccumulate, this);
        }
        // The task starts on every initView, independent of the shop spinner, using the user's
        // inherit shop and staff ids; when it succeeds it renders before any spinner result
        // arrives.
        mAuthTask = new ReportKPITask(this,
                Long.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()),
                GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        // goi request Thread
        mAuthTask.execute((Void) null);
    }

    private void getReportKPI() {
        // Skips a second dialog when getListShop has already shown one and the spinner selection
        // follows directly.
        if (!parent.isShowProgressDialog()) {
            parent.showLoadingDialog();
        }
        // The bundle carries staffId as a string, shopId from the spinner selection and the day
        // flag from the radio buttons.
        Bundle data = new Bundle();
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        data.putString("shopId", shopId);
        data.putBoolean("day", isDay);
        this.handleViewEvent(data, ActionEventConstant.GET_REPORT_KPI_SUPERVISOR, SupervisorController.getInstance());
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent actionEvent = modelEvent.getActionEvent();
        switch (actionEvent.action) {
            case ActionEventConstant.GET_REPORT_KPI_SUPERVISOR:
                // This controller result is drawn for the selected shop and mode.
                dto = (ReportKPISupervisorViewDTO) modelEvent.getModelData();
                // Set before renderLayout so the table header is rebuilt from this result's
                // lstHeader.
                isFirstLoad = true;
                renderLayout();
                parent.closeProgressDialog();
                requestInsertLogKPI(HashMapKPI.GSNPP_REPORT_KPI_SALE, actionEvent);
                break;
            case ActionEventConstant.GET_LIST_SHOP_RECURSIVE:
                // Filling the spinner triggers onItemSelected, which in turn requests the report
                // for the selected shop.
                lstShop = (ArrayList<ShopDTO>) modelEvent.getModelData();
                renderShop();
                break;
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the loading dialog first so a failed request does not leave it open.
        parent.closeProgressDialog();
        super.handleErrorModelViewEvent(modelEvent);
    }

    /**
     * Posts the KPI request straight to the server, bypassing the controller, and stores the
     * parsed result in the enclosing fragment's dto.
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId;
        /**
         * Shadows the fragment's own parent, so parent.renderLayout() in onPostExecute calls back
         * into this fragment.
         */
        private final ReportKPISupervisorView parent;

        ReportKPITask(ReportKPISupervisorView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        /**
         * Returns true only for a 200 response whose body Gson parses into a MessageResult; a null
         * response, another status or any exception yields false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlServer = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);

                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(urlServer);
                // The body has the form {"MESSAGE":...,
                // "PARAMS":[{"p1":"<shopId>","p2":"<staffId>","p3":"<current date>"}]}; with shop
                // 12 and staff 5, p1 is "12" and p2 is "5".
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS.rpt_gs_kpi_day_month\", \"PARAMS\": "
                        + "[{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId
                        + "\",\"p3\":\"" + DateUtils.getCurrentDate() + "\"}" + "]}";
                httpPost.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = httpclient.execute(httpPost);

                // Lines are appended with no separator, so the JSON is read as one joined string.
                StringBuilder salestring = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream salesIs = response.getEntity().getContent();
                        Scanner salessc = new Scanner(salesIs);
                        while (salessc.hasNext()) {
                            salestring.append(salessc.nextLine());
                        }
                        salesIs.close();
                        salessc.close();

                        Gson salesgson = new Gson();
                        MessageResult messageResult = salesgson.fromJson(salestring.toString(), MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        }
                        // Written from the background thread; onPostExecute then renders it on the
                        // UI thread.
                        dto = new ReportKPISupervisorViewDTO();
                        dto.parseFromMessage(messageResult);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure nothing is drawn and the dialog is left to other paths.
            if (success) {
                parent.renderLayout();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * render the report table; the header is rebuilt on first load.
     */
    private void renderLayout() {
        // The task path does not set isFirstLoad, so it keeps the existing header and only
        // replaces the rows.
        if (isFirstLoad) {
            tbReportKPI.clearAllDataAndHeader();
            ReportKPISuperVisorRow header = new ReportKPISuperVisorRow(parent);
            header.renderHeader(dto.lstHeader);
            tbReportKPI.addHeader(header);
            isFirstLoad = false;
        } else {
            tbReportKPI.clearAllData();
        }
        // Plan, sold and percent summary values come straight from dto; displayPercent formats the
        // percentage.
        tvPlanDate.setText(String.valueOf(dto.monthSalePlan));
        tvSoldDate.setText(String.valueOf(dto.soldSalePlan));
        StringUtil.displayPercent(tvProgress, dto.perSalePlan);
        // Each item becomes one row, drawn for the current isDay mode against the same header
        // list.
        for (ReportKPISupervisorItemDTO item : dto.lstReportKPISuperVisorItem) {
            ReportKPISuperVisorRow row = new ReportKPISuperVisorRow(parent);
            row.renderLayout(item, isDay, dto.lstHeader);
            tbReportKPI.addRow(row);
        }

        // Every render ends by closing the loading dialog, whichever path triggered it.
        parent.closeProgressDialog();
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
                if (isVisible()) {
                    // Resets the selection and mode before reloading shops, so the first shop is
                    // selected again in day mode.
                    indexSelectedShop = -1;
                    rdDay.setChecked(true);
                    isDay = true;
                    getListShop();
                }
                break;
            }
            default:
                super.receiveBroadcast(action, extras);
                break;
        }
    }

    private void getListShop() {
        Bundle data = new Bundle();
        parent.showLoadingDialog();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        this.handleViewEvent(data, ActionEventConstant.GET_LIST_SHOP_RECURSIVE, TBHVController.getInstance());
    }

    /**
     * Spinner labels read "code - name" and keep lstShop's order, so a spinner position indexes
     * lstShop directly in onItemSelected.
     */
    private void renderShop() {
        String[] arrShopName = new String[lstShop.size()];
        int i = 0;
        for (ShopDTO dto : lstShop) {
            arrShopName[i] = dto.shopCode + " - " + dto.shopName;
            i++;
        }
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrShopName);
        spShop.setAdapter(adapter);
        // A fresh list selects the first shop; otherwise the previous position is restored.
        if (indexSelectedShop == -1) {
            spShop.setSelection(0);
        } else {
            spShop.setSelection(indexSelectedShop);
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == spShop) {
            // Re-selecting the current position sends no new request; for example moving from 0 to
            // 2 sets shopId to lstShop.get(2).shopId and requests again.
            if (indexSelectedShop != spShop.getSelectedItemPosition()) {
                indexSelectedShop = spShop.getSelectedItemPosition();
                shopId = String.valueOf(lstShop.get(indexSelectedShop).shopId);
                getReportKPI();
                // Cleared after the request is sent; the result handler sets it true again before
                // rendering.
                isFirstLoad = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Both radio buttons re-request the report; any other clicked view leaves isDay unchanged
        // but still requests.
        isFirstLoad = false;
        if (v == rdDay) {
            isDay = true;
        } else if (v == rdAccumulate) {
            isDay = false;
        }
        getReportKPI();
    }

}
