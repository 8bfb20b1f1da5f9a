/*
 * Shows one staff member's attendance record for a date and lets the user pick a work hour, a
 * leave type and a note from three dropdowns filled from the server, then posts the choices back.
 * init reads an AttendanceDTO from the intent and starts three list tasks, each of which POSTs a
 * fixed JSON message to ServerPath.API_URL and fills one spinner. It also starts GetNoteTask,
 * which fetches the saved record and selects matching spinner entries through renderLayout.
 * SaveNoteTask sends the current selections plus strDate and reports the reply through the
 * handleMsgSingle alert. The tasks share activity fields (roleCode, strDate, the DTO lists) with
 * the UI thread, and run without waiting for one another.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.AttendanceDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListReasonTakeAttendanceDTO;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ChamcongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written by ListReasonTakeAttendanceTask on its worker thread and read in that task's
     * onPostExecute to build the spLeaveType entries.
     */
    ListReasonTakeAttendanceDTO listReasonTakeAttendanceDTO;
    /**
     * Written by ListGioTask; its entries become the spWorkHour options.
     */
    ListReasonTakeAttendanceDTO lstGioDTO;
    /**
     * Written by ListGhichuTask; its entries become the spLeaveNote options.
     */
    ListReasonTakeAttendanceDTO lstGhichuDTO;

    /**
     * Intent extra keys. The ATTENDANCE_NOTE extra must hold an AttendanceDTO, since init reads
     * its date and staffId.
     */
    public static String ATTENDANCE_NOTE = "ATTENDANCE_NOTE";
    public static String IS_FROM_GS = "IS_FROM_GS";

    public int year;
    public int month;
    public int day;
    /**
     * Starts as true, is replaced by the IS_FROM_GS extra (default true), then forced to false for
     * any non-null role other than "GS".
     */
    public boolean isFromGS=true;

    private GetNoteTask _noteTask;
    private SaveNoteTask _saveNoteTask;
    private ListReasonTakeAttendanceTask listReasonTakeAttendanceTask;
    private ListGhichuTask listGhichuTask;
    private ListGioTask listGioTask;

    AttendanceDTO attendanceDTO;
    /**
     * Consecutive ids, each one above the previous: 0, 1, 2, 3.
     */
    private static final int MENU_STAFF_TAB = 0;
    private static final int MENU_STAFF_POSITION = MENU_STAFF_TAB + 1;
    private static final int MENU_STAFF_TIMEKEEPING = MENU_STAFF_POSITION
            + 1;
    private static final int MENU_STAFF_GOING_ONLINE = MENU_STAFF_TIMEKEEPING
            + 1;

    /**
     * Filled from the get-note reply in renderLayout on the worker thread, then applied to the
     * views on the UI thread.
     */
    String staffName;
    String strLeaveType;
    String strLeaveReason;
    String strLeaveNote;
    String strWorkHour;
    String roleCode;


    private boolean isFirstTime = true;
    ArrayList<String> listTitle=new ArrayList<String>();

    public TextView tvStaffName;

    Button btSave;
    Button btEnd;

    public Spinner spLeaveType;
    public Spinner spLeaveReason;
    public Spinner spLeaveNote;
    public Spinner spWorkHour;

    public TextView tvRptDate;

    /**
     * Report date in dd/MM/yyyy. init sets it, the picker replaces it, and SaveNoteTask sends it
     * as p7. A picked date does not re-run GetNoteTask.
     */
    public String strDate;

    private int indexSelected = -1;


    /**
     * Parsed from the stored login values in init. A non-numeric value throws
     * NumberFormatException there, and init's catch then skips all later setup.
     */
    long shopId = 0;
    long userId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        this.setContentView(R.layout.mt_activity_chamcong);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    private void init() {
        try {
            Intent intent = this.getIntent();
            // A missing extra leaves attendanceDTO null. The later attendanceDTO.date read then
            // throws, and the catch below skips the date label, the buttons and the note fetch.
            attendanceDTO = (AttendanceDTO) intent.getSerializableExtra(ATTENDANCE_NOTE);
            isFromGS = intent.getBooleanExtra(IS_FROM_GS, true);

            roleCode = GlobalInfo.getRoleCodeAfterLogin(GlobalInfo.getContext());
            // A null role keeps the intent's value. Any other role code except "GS" clears the
            // flag.
            if(roleCode!=null && !roleCode.equals("GS"))isFromGS=false;

            shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(GlobalInfo.getContext()));
            userId = Long.parseLong(GlobalInfo
                    .getstaffidafterlogin(GlobalInfo.getContext()));

            this.tvStaffName = (TextView) findViewById(R.id.tvStaffName);
            this.spWorkHour = (Spinner) findViewById(R.id.spWorkHour);

            this.spLeaveNote = (Spinner) findViewById(R.id.spLeaveNote);

            this.spLeaveType = (Spinner) findViewById(R.id.spLeaveType);
            // The three list tasks and the note task start back to back and run independently, so
            // their replies can arrive in any order.
            listReasonTakeAttendanceTask = new ListReasonTakeAttendanceTask(this);
            listReasonTakeAttendanceTask.execute((Void) null);

            listGhichuTask = new ListGhichuTask(this);
            listGhichuTask.execute((Void) null);

            listGioTask = new ListGioTask(this);
            listGioTask.execute((Void) null);


            this.tvRptDate = (TextView) findViewById(R.id.tvRptDate);
            tvRptDate.setOnClickListener(this);

            // The default date is today, as zero-padded day and month and a four-digit year, with
            // fields formatted in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = sdf.format(new Date());
            strDate = currentDate;
            // When the DTO has a date, it replaces today so the screen opens on the record's own
            // day. The text is used as given, without reformatting.
            if(attendanceDTO.date!=null){
                strDate = attendanceDTO.date;
            }
            tvRptDate.setText(strDate);


            {
                this.btSave = (Button) findViewById(R.id.btSaveChamcong);
                this.btSave.setOnClickListener(this);

                this.btEnd = (Button) findViewById(R.id.btEndChamcong);
                this.btEnd.setOnClickListener(this);
            }

            // The fetch uses the DTO's staffId, not the logged-in userId. The date is the one just
            // shown in tvRptDate.
            this._noteTask = new GetNoteTask(this,shopId, attendanceDTO.staffId, strDate);
            this._noteTask.execute((Void) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a picker on the given calendar's day. On confirm, the chosen day becomes both the
     * tvRptDate label and strDate, formatted as dd/MM/yyyy.
     */
    private void showDatePickerDialog(Calendar c, final boolean chuyen_tra) {
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {

                Calendar mycal = Calendar.getInstance();

                // DatePicker months are zero-based, like Calendar's, so they pass straight to
                // Calendar.set. For example, selectedmonth 0 is formatted as "01".
                mycal.set(selectedyear, selectedmonth, selectedday);


                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                tvRptDate.setText(sdf.format(mycal.getTime()));

                strDate = sdf.format(mycal.getTime());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        }, c.get(Calendar.YEAR), // Initial year selection
                c.get(Calendar.MONTH), // Initial month selection
                c.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        mDatePicker.show();
    }



    /**
     * Fetches the saved attendance record for one shop, staff member and date. It passes the
     * parsed reply to renderLayout while still on the worker thread.
     */
    public class GetNoteTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog = null;
        private final long shopId;
        private final long staffId;
        private final String mydate;
        private final ChamcongActivity parent;

        /**
         * The request values are captured here, so a later change to strDate does not affect a
         * task that already exists.
         */
        GetNoteTask(final ChamcongActivity parent,final long shopId,final long staffId,final String mydate) {
            progressDialog = new ProgressDialog(parent);
            this.shopId=shopId;
            this.staffId=staffId;
            this.mydate=mydate;
            this.parent = parent;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams myParams = new BasicHttpParams();
                // Both the connect timeout and the socket read timeout use Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(myParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(myParams,Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

                HttpPost httpPost = new HttpPost(url);

                // The body is a JSON envelope: a server message name plus one object of positional
                // parameters p1..p3. Each value is sent as a string.
                String strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_attendance_get_note\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+staffId+"\",\"p3\":\""+mydate+"\"}]}";

                HttpEntity httpEntity = new ByteArrayEntity(
                        strParams.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();

                // A null response or any status other than 200 skips parsing and ends in a false
                // result.
                if (httpResponse != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    Scanner scan = new Scanner(inputStream);

                    // The whole body is buffered before parsing, and the lines are joined without
                    // their line breaks.
                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    inputStream.close();

                    scan.close();

                    Gson gson = new Gson();

                    // Gson returns null for an empty body, and the check below turns that into a
                    // false result.
                    MessageResult messageSimple = gson.fromJson(
                            builder.toString(), MessageResult.class);

                    if (messageSimple == null) {
                        return false;
                    }

                    // Runs on the worker thread. renderLayout posts its view changes through
                    // runOnUiThread.
                    renderLayout(messageSimple);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A failed fetch shows nothing to the user. The spinners keep whatever selection they
            // had.
            if (success) {
                progressDialog.hide();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Posts the selected values for one staff member. It then shows the server's MSG column, or a
     * fixed success text, in an alert.
     */
    public class SaveNoteTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by parseFromMessage on the worker thread and read in onPostExecute. When the reply
         * has several rows, the last row's MSG wins.
         */
        public String mymsg;
        private ProgressDialog progressDialog = null;
        private final long shopId;
        private final long staffId;

        private final String workHour;
        private final String leaveType;
        private final String leaveReason;
        private final String note;
        private final ChamcongActivity parent;

        SaveNoteTask(final ChamcongActivity parent, final long shopId, final long staffId, final String workHour, final String leaveType, final String leaveReason, final String note) {
            progressDialog = new ProgressDialog(parent);
            this.shopId=shopId;
            this.staffId=staffId;
            this.workHour=workHour;
            this.leaveType=leaveType;
            this.leaveReason=leaveReason;
            this.note=note;
            this.parent = parent;

        }

        /**
         * Reads only the first result set. With no result set or no rows it returns early and
         * leaves mymsg null, so the fixed text is shown. For example, with three rows the loop
         * runs ii 0..2 and keeps row 2's MSG.
         */
        public void parseFromMessage(MessageResult messageResult) {
            List<DataResult> listDataResults = messageResult.getData();
            if (listDataResults == null
                    || (listDataResults != null && listDataResults.size() == 0)) {
                return;
            }

            DataResult dataResult = listDataResults.get(0);

            List<List<Object>> lstData = dataResult.getResultData();

            if (lstData == null
                    || (lstData != null && lstData.size() == 0)) {
                return;
            }

            for (int ii = 0; ii < lstData.size(); ii++) {
                mymsg = dataResult.getValByColName(ii, "MSG");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams myParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(myParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(myParams,Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

                HttpPost httpPost = new HttpPost(url);

                // p7 reads the activity's strDate when the task runs, not when it is created, so
                // it reflects the latest date picked. p5 is always the empty leaveReason passed
                // from onClick.
                String strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_attendance_save\", \"PARAMS\": [{\"p1\":\""+shopId+"\",\"p2\":\""+staffId+"\",\"p3\":\""+workHour+"\",\"p4\":\""+leaveType+"\",\"p5\":\""+leaveReason+"\",\"p6\":\""+note+"\",\"p7\":\""+strDate+"\"}]}";

                HttpEntity httpEntity = new ByteArrayEntity(
                        strParams.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();

                if (httpResponse != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    Scanner scan = new Scanner(inputStream);

                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    inputStream.close();

                    scan.close();

                    Gson gson = new Gson();

                    MessageResult messageSimple = gson.fromJson(
                            builder.toString(), MessageResult.class);

                    if (messageSimple == null) {
                        return false;
                    }
                    // The reply is parsed on the worker thread so that onPostExecute only has to
                    // read mymsg.
                    parseFromMessage(messageSimple);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Only a successful round trip shows an alert. A null, empty or whitespace-only MSG
            // (for example "  " trims to length 0) falls back to the fixed text.
            if (success) {
                if(mymsg!=null&&mymsg.trim().length()>0){
                    showDialog(mymsg);
                }
                else {
                    showDialog("Cập nhật dữ liệu thành công");
                }

                progressDialog.hide();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reads the first result set of the get-note reply. With several rows, each pass overwrites
     * the fields, so the last row's values are shown. Missing or empty data returns before any
     * view changes.
     */
    private void renderLayout(final MessageResult messageResult) {
        try {
            List<DataResult> listDataResults = messageResult.getData();
            if (listDataResults == null
                    || (listDataResults != null && listDataResults.size() == 0)) {
                return;
            }

            DataResult dataResult = listDataResults.get(0);

            List<List<Object>> lstData = dataResult.getResultData();

            if (lstData == null
                    || (lstData != null && lstData.size() == 0)) {
                return;
            }

            for (int ii = 0; ii < lstData.size(); ii++) {
                staffName = dataResult.getValByColName(ii, "STAFF_NAME");
                strLeaveType = dataResult.getValByColName(ii, "LEAVE_TYPE");
                strLeaveNote = dataResult.getValByColName(ii, "NOTE");
                strWorkHour = dataResult.getValByColName(ii, "WORK_HOUR");

            }
            // The view updates are posted to the main thread, because this method runs inside
            // GetNoteTask.doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvStaffName.setText(staffName);

                    // Each spinner is matched by the text of its entries. This only succeeds once
                    // the matching list task has set that spinner's adapter.
                    setSelectionSpinner(spWorkHour, strWorkHour);
                    setSelectionSpinner(spLeaveType, strLeaveType);
                    setSelectionSpinner(spLeaveNote, strLeaveNote);
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing for a null spinner or a null value. Any exception, such as a spinner whose
     * adapter is not set yet, is printed and the selection stays as it was.
     */
    private void setSelectionSpinner(final Spinner sp, final String value) {
        if (sp == null || value == null) {
            return;
        }
        try {
            SpinnerAdapter adp = (SpinnerAdapter) sp.getAdapter();
            int itemPos = adp.getPosition(value);
            sp.setSelection(itemPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Returns the launching intent unchanged with RESULT_OK. Back, the up arrow and the end
        // button all end here, so every exit reports the same result.
        Intent data = getIntent();
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar up arrow acts like back, which ends in finish and its RESULT_OK.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker opens on today's date every time, not on the date currently shown.
            case R.id.tvRptDate:
                Calendar c = Calendar.getInstance();

                showDatePickerDialog(c, true);
                break;
            case R.id.btSaveChamcong:
                // Each list task puts an empty first entry in its spinner, so a field left on
                // position 0 is sent blank.
                String workHour = StringUtil.toString(spWorkHour.getSelectedItem());
                String leaveType = StringUtil.toString(spLeaveType.getSelectedItem());
                // Leave reason has no spinner on this screen and is always sent as an empty
                // string.
                String leaveReason="";

                String note=StringUtil.toString(spLeaveNote.getSelectedItem());

                // Each tap creates and runs a new SaveNoteTask, using the selections as they are
                // at that moment.
                this._saveNoteTask = new SaveNoteTask(this, shopId, attendanceDTO.staffId, workHour,leaveType,leaveReason,note);
                _saveNoteTask.execute((Void) null);

                break;

            case R.id.btEndChamcong:

                gotoAttendanceList();
                break;
        }
    }

    /**
     * Leaves the screen through the overridden finish, so the caller receives RESULT_OK.
     */
    public void gotoAttendanceList(){
        try
        {
            this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the options for spLeaveType. The request sends an empty parameter object, so the list
     * does not depend on shop, staff or date.
     */
    public class ListReasonTakeAttendanceTask extends AsyncTask<Void, Void, Boolean> {
        private final ChamcongActivity parent;

        ListReasonTakeAttendanceTask(final ChamcongActivity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams myParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(myParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(myParams,Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

                HttpPost httpPost = new HttpPost(url);

                String strParams = "";

                strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.rpt_danhsach_chamcong\", \"PARAMS\": [{}]}";

                HttpEntity httpEntity = new ByteArrayEntity(
                        strParams.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();

                if (httpResponse != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    Scanner scan = new Scanner(inputStream);

                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    inputStream.close();

                    scan.close();

                    Gson gson = new Gson();

                    MessageResult messageSimple = gson.fromJson(
                            builder.toString(), MessageResult.class);

                    if (messageSimple == null) {
                        return false;
                    }
                    // A new DTO is built on every run. It is written on the worker thread and read
                    // only in onPostExecute, after doInBackground has returned.
                    listReasonTakeAttendanceDTO = new ListReasonTakeAttendanceDTO();
                    listReasonTakeAttendanceDTO.parseFromMessage(messageSimple);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                try {

                    // The leading "" makes position 0 a blank choice, so each real option sits one
                    // index above its place in lstReason. For example, two reasons give ["", r0,
                    // r1].
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("");

                    for (int i = 0; i < listReasonTakeAttendanceDTO.lstReason.size(); i++) {
                        list.add(listReasonTakeAttendanceDTO.lstReason.get(i).chamCong);
                    }

                    final String[] listReason = (String[]) list
                            .toArray(new String[list.size()]);

                    SpinnerAdapter spinner_adp = new SpinnerAdapter(parent,
                            R.layout.simple_spinner_item, listReason);
                    spLeaveType.setAdapter(spinner_adp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }


    }

    /**
     * Loads the note options for spLeaveNote. It reads roleCode, which init sets before starting
     * this task.
     */
    public class ListGhichuTask extends AsyncTask<Void, Void, Boolean> {
        private final ChamcongActivity parent;

        ListGhichuTask(final ChamcongActivity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams myParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(myParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(myParams,Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

                HttpPost httpPost = new HttpPost(url);

                String strParams = "";

                // Any non-null role other than "GS" requests the _asm message. "GS" or a null role
                // requests the plain one.
                if(roleCode!=null&&!roleCode.equals("GS")){
                    strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.chamcong_ds_ghichu_asm\", \"PARAMS\": [{}]}";
                }
                else {
                    strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.chamcong_ds_ghichu\", \"PARAMS\": [{}]}";
                }

                HttpEntity httpEntity = new ByteArrayEntity(
                        strParams.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();

                if (httpResponse != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    Scanner scan = new Scanner(inputStream);

                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    inputStream.close();

                    scan.close();

                    Gson gson = new Gson();

                    MessageResult messageSimple = gson.fromJson(
                            builder.toString(), MessageResult.class);

                    if (messageSimple == null) {
                        return false;
                    }
                    lstGhichuDTO = new ListReasonTakeAttendanceDTO();
                    // Parsed with parseGhichuFromMessage rather than parseFromMessage. The entries
                    // are still read from lstReason and chamCong.
                    lstGhichuDTO.parseGhichuFromMessage(messageSimple);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                try {

                    ArrayList<String> list = new ArrayList<String>();
                    // Same blank first entry as the leave-type list, so position 0 sends an empty
                    // note.
                    list.add("");

                    for (int i = 0; i < lstGhichuDTO.lstReason.size(); i++) {
                        list.add(lstGhichuDTO.lstReason.get(i).chamCong);
                    }

                    final String[] listReason = (String[]) list
                            .toArray(new String[list.size()]);

                    SpinnerAdapter spinner_adp = new SpinnerAdapter(parent,
                            R.layout.simple_spinner_item, listReason);
                    spLeaveNote.setAdapter(spinner_adp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads the work-hour options for spWorkHour. It uses the same parser and the same blank-first
     * list building as ListGhichuTask.
     */
    public class ListGioTask extends AsyncTask<Void, Void, Boolean> {
        private final ChamcongActivity parent;

        ListGioTask(final ChamcongActivity parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;

                HttpParams myParams = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(myParams, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(myParams,Constants.TIMEOUT_TIME);

                DefaultHttpClient httpClient = new DefaultHttpClient(myParams);

                HttpPost httpPost = new HttpPost(url);

                String strParams = "";

                strParams = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.chamcong_ds_gio\", \"PARAMS\": [{}]}";

                HttpEntity httpEntity = new ByteArrayEntity(
                        strParams.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                StringBuilder builder = new StringBuilder();

                if (httpResponse != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    Scanner scan = new Scanner(inputStream);

                    while (scan.hasNext()) {
                        builder.append(scan.nextLine());
                    }

                    inputStream.close();

                    scan.close();

                    Gson gson = new Gson();

                    MessageResult messageSimple = gson.fromJson(
                            builder.toString(), MessageResult.class);

                    if (messageSimple == null) {
                        return false;
                    }
                    // Parsed into its own DTO, so it does not share state with the leave-type or
                    // note lists.
                    lstGioDTO = new ListReasonTakeAttendanceDTO();
                    lstGioDTO.parseGhichuFromMessage(messageSimple);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                try {

                    ArrayList<String> list = new ArrayList<String>();
                    // Position 0 is blank, so a saved work hour that is not found leaves nothing
                    // meaningful selected.
                    list.add("");

                    for (int i = 0; i < lstGioDTO.lstReason.size(); i++) {
                        list.add(lstGioDTO.lstReason.get(i).chamCong);
                    }

                    final String[] listReason = (String[]) list
                            .toArray(new String[list.size()]);

                    SpinnerAdapter spinner_adp = new SpinnerAdapter(parent,
                            R.layout.simple_spinner_item, listReason);
                    spWorkHour.setAdapter(spinner_adp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Can be called from any thread, here from onPostExecute. It packs the text into a Message and
     * queues it on the handler, which builds the alert on its own thread.
     */
    private void showDialog(String myText){
        try {
            Message msgObj = new Message();
            Bundle b = new Bundle();
            // This key must match the one handleMessage reads, or the alert shows no text.
            b.putString("LOCATION_DISTANT_ERR", myText);
            msgObj.setData(b);

            handleMsgSingle.sendMessage(msgObj);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Each message builds a new alert, so repeated calls stack dialogs. The OK button only closes
     * it. A message that arrives after the screen was left (a late save reply) shows nothing.
     */
    Handler handleMsgSingle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler has no looper argument, so it is bound to the thread that builds the
            // activity, and the alert is created there.
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null && !isFinishing()) {
                String str_distant_err = bundle
                        .getString("LOCATION_DISTANT_ERR");

                AlertDialog.Builder builder = new AlertDialog.Builder(ChamcongActivity.this);
                builder.setMessage(str_distant_err);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
}
