/*
 * Shows a server report in a table, filtered by a date range and an order type. initView wires the
 * two date fields, the order-type spinner, the table and the search button, then starts the first
 * load. Later loads start from the search button. Each load runs a new inner AsyncTask that reads
 * the current field text and spinner index, posts a JSON request, and replaces
 * reportCollectingMoneyDTOS with the parsed rows. On success, onPostExecute calls renderLayout,
 * which rebuilds the table header and every row from that list.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportCollectingMoney extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, VinamilkTableListener, AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange {

    /**
     * Tags stored in currentCalender so that updateDate knows which of the two date fields the
     * open picker belongs to.
     */
    private static final int DATE_FROM_CONTROL = 1;
    private static final int DATE_TO_CONTROL = 2;

    Button btSearch;
    VNMEditTextClearable edDN;
    VNMEditTextClearable edTN;
    DMSTableView tbOrder;

    /**
     * Set in onTouch just before the picker opens and read in updateDate once a date is chosen.
     * The last field touched decides where the date goes.
     */
    private int currentCalender;
    /**
     * Hold the last picked date as the picker delivers it, with a zero-based month; updateDate
     * writes them and only its own formatting reads them back.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    private SparseArray<DMSColSortInfo> lstSortInfo;
    private ArrayList<ReportCollectingMoneyDTO> reportCollectingMoneyDTOS = new ArrayList<>();
    private ReportCollectingMoneyDTO reportCollectingMoneyDTO;
    private Spinner spStateOrder;

    /**
     * Parallel arrays: the spinner shows the labels, and the code at the same index is sent as p5.
     * Position 1 sends "CM".
     */
    private String[] mArrayStateOrderName = {"Đơn đặt","Đơn trả"};
    private String[] mArrayStateOrderId = {"IN","CM"};
    /**
     * Starts at 0 to match the spinner's first item, so the automatic first load sends "IN".
     */
    private int indexStateOrder = 0;

    private ReportCollectingMoneyTask mReportRepository;
    /**
     * Overwritten with the trimmed field text on every task run; nothing reads them before that.
     */
    private String from_date = "";
    private String to_date = "";


    public static ReportCollectingMoney newInstance(Bundle data){
        ReportCollectingMoney fragment = new ReportCollectingMoney();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment and handed to the header in renderLayout. onSortChange is the
        // callback that receives the sort changes.
        lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2).addInfo(5, 23)
                .addInfo(6, 6).addInfo(7, 5).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_collection_money, container, false);
        // The inflated layout goes to the base class as its container, and the returned view is
        // what the fragment shows. The controls are still looked up in v, so initView receives v.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        /**Set title bar*/
        parent.setTitleName("B/kê thu tiền");

        initView(v);
        return view;
    }

    /**
     * Display all infomation data to View
     *
     * @param v
     */
    private void initView(View v) {
        edTN = (VNMEditTextClearable) PriUtils.getInstance()
                .findViewByIdGone(v, R.id.edTN, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
        edDN = (VNMEditTextClearable) PriUtils.getInstance()
                .findViewByIdGone(v, R.id.edDN,
                        PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY, 0);

        PriUtils.getInstance().setOnTouchListener(edTN, this);
        edTN.setIsHandleDefault(false);
        // Both fields start at the current date, so the load started from initView covers that
        // single day.
        edTN.setText(DateUtils.getCurrentDate());

        PriUtils.getInstance().setOnTouchListener(edDN, this);
        edDN.setIsHandleDefault(false);
        edDN.setText(DateUtils.getCurrentDate());

        spStateOrder = (Spinner) v.findViewById(R.id.spStateOrder);
        spStateOrder.setOnItemSelectedListener(this);
        SpinnerAdapter spinnerAdapterTypeProduct = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
                mArrayStateOrderName);
        spStateOrder.setAdapter(spinnerAdapterTypeProduct);

        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);

        btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSearch, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
        PriUtils.getInstance().setOnClickListener(btSearch, this);

        // Loads once as soon as the screen is built, before any search button press.
        getApiReportCollectingMoneyTask();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens only when the field's own onTouchEvent returns false. It opens with the
        // field's current text so the dialog starts on the shown date.
        if (v == edTN && !edTN.onTouchEvent(event)) {
            // from date
            currentCalender = DATE_FROM_CONTROL;
            parent.showDatePickerDialog(edTN.getText().toString(), true, this);
        }

        if (v == edDN && !edDN.onTouchEvent(event)) {
            // to date
            currentCalender = DATE_TO_CONTROL;
            parent.showDatePickerDialog(edDN.getText().toString(), true, this);
        }
        // Returns true for every touch, so the listener consumes all events on both date fields.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btSearch){
            getApiReportCollectingMoneyTask();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the order-type spinner updates the index; the change takes effect on the next load,
        // not at once.
        if (parent == spStateOrder) {
            indexStateOrder = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Update date selected time
     *
     * @param mDay
     * @param mMonth
     * @param mYear
     */
    public void updateDate(int mDay, int mMonth, int mYear) {
        this.mDay = mDay;
        this.mMonth = mMonth;
        this.mYear = mYear;
        // The month arrives zero-based, hence the +1. Day 7 with month index 8 becomes "07" and
        // "09", giving "07/09/" followed by the year.
        String dayS = String.valueOf(mDay);
        String monthS = String.valueOf(this.mMonth + 1);

        if (this.mDay < 10) {
            dayS = "0" + dayS;
        }
        if ((this.mMonth + 1) < 10) {
            monthS = "0" + monthS;
        }
        if (currentCalender == DATE_FROM_CONTROL) {
            edTN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            // The text ends with a trailing space; doInBackground trims it before sending.
            edTN.setText(new StringBuilder().append(dayS).append("/")
                    .append(monthS).append("/").append(this.mYear).append(" "));

        }
        if (currentCalender == DATE_TO_CONTROL) {
            edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
            edDN.setText(new StringBuilder().append(dayS).append("/")
                    .append(monthS).append("/").append(this.mYear).append(" "));
        }
    }

    /**
     * Upadte data to Row
     */
    private void renderLayout() {
        // Clears rows and header together, so the header must be rebuilt before rows are added.
        // The header template row gets a null listener.
        tbOrder.clearAllDataAndHeader();
        initHeaderTable(tbOrder, new ReportCollectingMoneyRow(parent, null), lstSortInfo, this);

        if (reportCollectingMoneyDTOS != null) {
            // Row numbers start at 1 and follow list order.
            int pos = 1;
            for (ReportCollectingMoneyDTO dto1 : reportCollectingMoneyDTOS) {
                ReportCollectingMoneyRow row = new ReportCollectingMoneyRow(parent, this);
                row.setClickable(true);
                row.renderLayout(pos, dto1);
                pos++;
                tbOrder.addRow(row);
            }
        }
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Passes the arguments in day, month, year order to match updateDate's signature. The
        // month stays zero-based.
        updateDate(dayOfMonth, monthOfYear, year);
    }

    private void getApiReportCollectingMoneyTask() {
        // Opened here and closed in onPostExecute, whether the load succeeds or fails.
        parent.showLoadingDialog();

        // A new task is made for each load because an AsyncTask instance can run only once. The
        // shop id and the profile's inherit id are captured now, but the dates and order type are
        // read later in doInBackground.
        mReportRepository = new ReportCollectingMoneyTask(this, GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        mReportRepository.execute((Void) null);
    }

    public class ReportCollectingMoneyTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final ReportCollectingMoney parent;

        ReportCollectingMoneyTask(ReportCollectingMoney parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                String request = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // The same timeout applies to both the connect and socket phases.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

                DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                HttpPost post = new HttpPost(request);

                from_date = edTN.getText().toString().trim();
                to_date = edDN.getText().toString().trim();
                String stateOrderId = mArrayStateOrderId[indexStateOrder];

                // Values are joined in directly. For example, shop 5, staff 9 and index 1 give p1
                // "5", p2 "9", p3 and p4 the trimmed dates, and p5 "CM".
                String json = "{\"MESSAGE\":\"DMS.pkg_sync_delivery.bkptt\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + from_date + "\",\"p4\":\"" + to_date + "\",\"p5\":\"" + stateOrderId + "\"}]}";

                post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse resp = client.execute(post);

                StringBuilder sb = new StringBuilder();
                Scanner sc;

                // A null response or any status other than 200 skips parsing and falls through to
                // return false.
                if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = resp.getEntity();
                    InputStream is = entity.getContent();
                    sc = new Scanner(is);
                    // nextLine drops line breaks, so the body is joined into one line before Gson
                    // parses it.
                    while (sc.hasNext()) {
                        String line = sc.nextLine();
                        sb.append(line);
                    }
                    is.close();
                    sc.close();

                    Gson gSon = new Gson();
                    MessageResult msgResult = gSon.fromJson(sb.toString(), MessageResult.class);
                    // Gson returns null for an empty body, and that counts as a failure.
                    if (msgResult == null) {
                        return false;
                    }
                    reportCollectingMoneyDTO = new ReportCollectingMoneyDTO();
                    // The result replaces the whole list; an empty server result gives an empty
                    // list, not null.
                    reportCollectingMoneyDTOS = reportCollectingMoneyDTO.parseFromMessage(msgResult);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, including a timeout or a parse error, is printed and the task
                // reports failure.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // The task's parent is the fragment, and that fragment's own parent field is the
                // host screen that owns the dialog.
                parent.parent.closeProgressDialog();
                // On failure the table keeps the rows from the previous load and only a console
                // message is printed.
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
}
