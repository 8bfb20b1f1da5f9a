/*
 * Shows and edits one staff member's attendance record for a chosen day inside a supervisor
 * screen. onCreate reads the AttendanceDTO and the source flag from the fragment arguments;
 * onCreateView binds the views, starts three AsyncTasks that fill the work-hour, leave-type and
 * note spinners from server lists, and a fourth that loads the saved values and selects them in
 * those spinners. Each task posts a hand-built JSON message to ServerPath.API_URL and parses the
 * reply with Gson into a MessageResult. The save button sends the current spinner selections plus
 * strDate, which the date picker listener keeps in step with year, month and day; the end button
 * and table row events switch to other fragments through the controllers.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.StaffDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AttendanceDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.GsnppRouteSupervisionItem;
import com.seldatix.dmshyperion.dmscore.dto.view.ListReasonTakeAttendanceDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Fragment for one staff member's attendance entry; it also receives menu events, table row
 * events, spinner selection callbacks and sort changes from the hosting screen through the
 * implemented listener interfaces.
 */
public class SuperVisorTakeAttendanceNote extends
        BaseFragment implements View.OnClickListener,
        OnEventControlListener, VinamilkTableListener,
        AdapterView.OnItemSelectedListener, DMSColSortManager.OnSortChange {
    /**
     * Bundle key under which the caller passes the AttendanceDTO of the staff member to edit;
     * onCreate reads it with getSerializable.
     */
    public static String ATTENDANCE_NOTE = "ATTENDANCE_NOTE";
    public static String IS_FROM_GS = "IS_FROM_GS";
    /**
     * Starts true, but onCreate overwrites it with Bundle.getBoolean whenever arguments exist, and
     * that call returns false when the IS_FROM_GS key is absent.
     */
    public boolean isFromGS = true;
    private boolean isFirstTime = true;
    ArrayList<String> listTitle = new ArrayList<>();
    private int indexSelected = -1;
    /**
     * Event type codes compared against eventType in onEvent, where each code selects a fragment
     * switch.
     */
    private final static int MENU_STAFF_TAB = 0;
    private final static int MENU_STAFF_POSITION = 1;
    private final static int MENU_STAFF_TIMEKEEPING = 2;
    private final static int MENU_STAFF_GOING_ONLINE = 3;

    /**
     * Selected report date; month is zero-based as in Calendar, so the label adds one before
     * showing it.
     */
    public int year, month, day;
    Button btSave, btEnd;
    public TextView tvStaffName;
    public TextView tvRptDate;
    /**
     * The selected date as dd/MM/yyyy; GetNoteTask receives it as p3 and SaveNoteTask reads this
     * field directly as p7 when its request is built.
     */
    public String strDate;
    private GetNoteTask _noteTask;
    private SaveNoteTask _saveNoteTask;
    AttendanceDTO attendanceDTO;
    /**
     * Factory that attaches the given bundle as the fragment arguments, so ATTENDANCE_NOTE and
     * IS_FROM_GS are available to onCreate.
     */
    public static SuperVisorTakeAttendanceNote getInstance(Bundle data) {
        SuperVisorTakeAttendanceNote f = new SuperVisorTakeAttendanceNote();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading the arguments is only printed, which leaves attendanceDTO null
        // and isFromGS at its default of true.
        try {
            Bundle b = getArguments();
            if (b != null) {
                attendanceDTO = (AttendanceDTO) b
                        .getSerializable(ATTENDANCE_NOTE);
				isFromGS = b.getBoolean(IS_FROM_GS);
            }
		} catch (Exception e) {
			e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment layout is inflated first and handed to the base class as the container; the
        // view it returns is the one searched for every widget below and returned at the end.
        View v = inflater.inflate(R.layout.layout_supervisor_attendance_note, container, false);
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        try {
            // An inherit specific type of 2 loads the permission map for the GSNPP timekeeping
            // form; any other value loads the TBHV one, and the hide call below reads whichever
            // map is current.
            if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType()==2){
                PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_CHAMCONG);
            }else{
                PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_CHAMCONG);
            }
            parent.setTitleName("Chấm công nhân viên");
            // Hides the shop label when the permission map marks the GSNPP_CHAMCONG_DONVI control
            // that way.
            PriUtils.getInstance().findViewByIdGone(view, R.id.tvShop,
                    PriHashMap.PriControl.GSNPP_CHAMCONG_DONVI);

            tvStaffName = (TextView) view.findViewById(R.id.tvStaffName);
            spWorkHour = (Spinner) view.findViewById(R.id.spWorkHour);
            spLeaveNote = (Spinner) view.findViewById(R.id.spLeaveNote);
            spLeaveType = (Spinner) view.findViewById(R.id.spLeaveType);
            // The three list tasks need the spinner references assigned just above, because each
            // onPostExecute sets an adapter on one of them. On platform versions where execute()
            // runs tasks serially, these three requests and GetNoteTask below run one after
            // another in start order.
            listReasonTakeAttendanceTask = new ListReasonTakeAttendanceTask(this);
            listReasonTakeAttendanceTask.execute((Void) null);

            listGhichuTask = new ListGhichuTask(this);
            listGhichuTask.execute((Void) null);

            listGioTask = new ListGioTask(this);
            listGioTask.execute((Void) null);

            tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);

            // Registers the listener with the host so the date picker dialog opened by
            // showDialog(0) reports the chosen date back into year, month, day and strDate.
            parent.setDatePopupListener(datePickerListener);
            tvRptDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parent.showDialog(0);

                }
            });

            // Builds the report date from the record; Calendar is lenient by default, so an
            // out-of-range day rolls into the next month and the values read back are the
            // normalised ones. If attendanceDTO is null the first set throws, the catch prints it,
            // and the buttons and GetNoteTask are never set up.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, attendanceDTO.year);
            calendar.set(Calendar.MONTH, attendanceDTO.month);
            calendar.set(Calendar.DAY_OF_MONTH, attendanceDTO.day);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // strDate pads day and month to two digits while the label does not: month index 0
            // with day 5 gives "05/01/..." in strDate but "5/1/... " on screen.
            strDate = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
            tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
            // Keeps an already created picker dialog on the same date as the label so reopening it
            // starts from the record's day.
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }

            btSave = (Button) view.findViewById(R.id.btSave);
            btSave.setOnClickListener(this);
            btEnd = (Button) view.findViewById(R.id.btEnd);
            btEnd.setOnClickListener(this);

            // Loads any attendance already saved for this shop, staff member and date; its result
            // reaches the UI through renderLayout.
            _noteTask = new GetNoteTask(this,
                    GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                    attendanceDTO.staffId, strDate);

            _noteTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs when the user confirms a date in the host dialog. It repeats the date steps of
     * onCreateView so the fields, strDate, the label and the dialog stay consistent; it starts no
     * GetNoteTask, so the spinner selections keep the values loaded earlier.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // called when a date is picked in the dialog
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            strDate = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
            tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
            if (parent.datePickerDialog != null) {
                parent.datePickerDialog.updateDate(year, month, day);
            }
        }
    };

    /**
     * Spinners whose adapters are set by ListGioTask, ListGhichuTask and
     * ListReasonTakeAttendanceTask respectively; SaveNoteTask reads their selected items.
     */
    public Spinner spWorkHour;
    public Spinner spLeaveNote;
    public Spinner spLeaveType;
    public Spinner spLeaveReason;
    /**
     * Parsed server lists, written by the list tasks on a background thread and read in their
     * onPostExecute on the UI thread.
     */
    ListReasonTakeAttendanceDTO listReasonTakeAttendanceDTO;
    ListReasonTakeAttendanceDTO lstGioDTO;
    ListReasonTakeAttendanceDTO lstGhichuDTO;
    private ListReasonTakeAttendanceTask listReasonTakeAttendanceTask;
    private ListGhichuTask listGhichuTask;
    private ListGioTask listGioTask;

    // get note from server
    public class GetNoteTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String mydate;
        private final SuperVisorTakeAttendanceNote parent;

        GetNoteTask(SuperVisorTakeAttendanceNote parent,long shopId,long staffId, String mydate) {
            this.shopId = shopId;
            this.staffId =staffId;
            this.mydate = mydate;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both the socket read timeout and the connect timeout use Constants.TIMEOUT_TIME,
                // so a slow server makes execute throw, and the catch returns false.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Request body naming the server procedure in MESSAGE and passing shop id, staff
                // id and date as string fields p1 to p3 of a single PARAMS object.
                ByteArrayEntity se = new ByteArrayEntity(
                        ("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_attendance_get_note\", \"PARAMS\": [{\"p1\":\""
                                + shopId
                                + "\",\"p2\":\"" +staffId
                                + "\",\"p3\":\""
                                + mydate
                                + "\"}]}").getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpclient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response == null)
                    return false;
                // Only status 200 is parsed; every other status falls through to the final return
                // false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = null;
                    content = response.getEntity().getContent();
                    // Lines are appended without separators, which keeps the JSON valid because
                    // line breaks inside JSON are only whitespace.
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(builder.toString(), MessageResult.class);
                    if (message == null)
                        return false;
                    // renderLayout is called while still on the background thread; it moves its
                    // view updates onto the UI thread itself.
                    parent.renderLayout(message);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The progress dialog is closed only after a successful load; a failed load leaves it
            // as it is.
            if (success) {
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Values from the last row of the note reply, written on the background thread in renderLayout
     * and read by the Runnable it posts to the UI thread.
     */
    String staffName, strWorkHour, strLeaveType, strLeaveNote,
            strLeaveReason;

    /**
     * Takes the first DataResult of the reply and copies STAFF_NAME, LEAVE_TYPE, NOTE and
     * WORK_HOUR into the fields, then posts the view updates to the UI thread. An empty or missing
     * data list or result list returns without touching the views.
     */
    private void renderLayout(MessageResult message) {
        try {
            List<DataResult> listData = message.getData();

            if (listData == null || (listData != null && listData.size() == 0))
                return;

            DataResult data = listData.get(0);

            List<List<Object>> listResult = data.getResultData();

            if (listResult == null
                    || (listResult != null && listResult.size() == 0))
                return;

            // Every row overwrites the same fields, so with two rows only the second row's values
            // are shown.
            for (int i = 0, size = listResult.size(); i < size; i++) {

                staffName = data.getValByColName(i, "STAFF_NAME");
                strLeaveType = data.getValByColName(i, "LEAVE_TYPE");
                strLeaveNote = data.getValByColName(i, "NOTE");
                strWorkHour = data.getValByColName(i, "WORK_HOUR");

            }

            // View changes must run on the UI thread, and this method is entered from
            // GetNoteTask.doInBackground, so they are posted through the host activity.
            parent.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    tvStaffName.setText(staffName);
                    // Each value is matched against the spinner's current adapter, so a selection
                    // only takes effect once the matching list task has set that adapter.
                    setSelectionSpinner(spWorkHour, strWorkHour);
                    setSelectionSpinner(spLeaveType, strLeaveType);
                    setSelectionSpinner(spLeaveNote, strLeaveNote);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the item equal to val by asking the SpinnerAdapter for its position. A null spinner
     * or value changes nothing, and any exception from the cast or lookup is printed and leaves
     * the selection unchanged.
     */
    private void setSelectionSpinner(Spinner sp1, String val) {
        if(sp1==null || val==null){
            return;
        }
        try {
            SpinnerAdapter adap = (SpinnerAdapter) sp1.getAdapter();
            sp1.setSelection(adap.getPosition(val));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {

        // The combobox result needs no handling here; every other action goes to the base class,
        // and the progress dialog is closed in both cases.
        switch (modelEvent.getActionEvent().action) {
            case ActionEventConstant.GET_LIST_COMBOBOX:
                break;
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }

        parent.closeProgressDialog();

    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        // Closes the progress dialog before the base class handles the error.
        parent.closeProgressDialog();
        int code = modelEvent.getActionEvent().action;
        super.handleErrorModelViewEvent(modelEvent);
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        ActionEvent action = new ActionEvent();
        // Maps the host menu codes to fragment switches through SupervisorController; codes not
        // listed only reach the base class call after the switch.
        switch (eventType) {
            case MENU_STAFF_TAB:
                action.action = ActionEventConstant.GET_GSNPP_ROUTE_SUPERVISION;
                action.sender = this;
                SupervisorController.getInstance().handleSwitchFragment(action);
                break;
            case MENU_STAFF_POSITION:
                // The position screen is opened with an empty argument bundle.
                Bundle args = new Bundle();
                action = new ActionEvent();
                action.action = ActionEventConstant.SUPERVISE_STAFF_POSITION;
                action.sender = this;
                action.viewData = args;
                SupervisorController.getInstance().handleSwitchFragment(action);
                break;
            case MENU_STAFF_GOING_ONLINE:
                gotoReportVisitCustomerOnPlan();
                break;
        }
        super.onEvent(eventType, control, data);
    }

    /**
     * Sends the same GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN switch request as
     * gotoReportVisitCustomerOnPlan, with any exception printed instead of thrown.
     */
    public void gotoAttendanceNote() {
        try {
            Bundle data = new Bundle();

            ActionEvent action = new ActionEvent();
            action.action = ActionEventConstant.GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN;
            action.sender = this;
            action.viewData = data;
            SupervisorController.getInstance().handleSwitchFragment(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoReportVisitCustomerOnPlan() {
        Bundle data = new Bundle();

        ActionEvent action = new ActionEvent();
        action.action = ActionEventConstant.GO_TO_REPORT_VISIT_CUSTOMER_ON_PLAN;
        action.sender = this;
        action.viewData = data;
        SupervisorController.getInstance().handleSwitchFragment(action);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first; the two comparisons are by reference against the
        // buttons bound in onCreateView.
        super.onClick(v);
        try {
            if (v == btEnd) {
                gotoAttendanceList();

            }
            if (v == btSave) {
                // Reads the visible text of the three spinners; position 0 of each list is the
                // empty string that the list tasks add first.
                String myhour = StringUtil.toString(spWorkHour
                        .getSelectedItem());
                String mytype = StringUtil.toString(spLeaveType
                        .getSelectedItem());
                String note = StringUtil
                        .toString(spLeaveNote.getSelectedItem());
                // The leave reason is sent as an empty string, and the shop id comes from the
                // logged-in user's managed shop, as in GetNoteTask.
                _saveNoteTask = new SaveNoteTask(this,
                        GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                        attendanceDTO.staffId, myhour, mytype, "", note);

                _saveNoteTask.execute((Void) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the attendance list that matches the user type: type 2 goes through
     * SupervisorController to the GSNPP sale list, any other type through TBHVController to the
     * TBHV attendance screen.
     */
    public void gotoAttendanceList() {
        try {
            Bundle data = new Bundle();
            if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType()==2) {
                handleSwitchFragment(data, ActionEventConstant.GSNPP_GET_LIST_SALE_FOR_ATTENDANCE,
                        SupervisorController.getInstance());
            }else{
                handleSwitchFragment(data, ActionEventConstant.GO_TO_ATTENDANCE_TBHV,
                        TBHVController.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen work hour, leave type, reason and note for one staff member, using the
     * fragment's current strDate as the date, and keeps the server's MSG text for the confirmation
     * dialog.
     */
    public class SaveNoteTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String workHour;
        private final String leaveType;
        private final String leaveReason;
        private final String note;
        /**
         * Server message from the last row of the reply; it stays null when the reply carries no
         * rows.
         */
        public String mymsg;
        private final SuperVisorTakeAttendanceNote parent;

        SaveNoteTask(SuperVisorTakeAttendanceNote parent,long shopId, long staffId, String workHour,
                String leaveType, String leaveReason, String note) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.workHour = workHour;
            this.leaveType = leaveType;
            this.leaveReason = leaveReason;
            this.note = note;
            this.parent = parent;
        }

        /**
         * Reads the first DataResult and stores the MSG column; each row overwrites mymsg, so the
         * last row wins, and an empty data or result list leaves it untouched.
         */
        public void parseFromMessage(MessageResult message) {
            List<DataResult> listData = message.getData();
            if (listData == null
                    || (listData != null && listData.size() == 0))
                return;
            DataResult data = listData.get(0);
            List<List<Object>> listResult = data.getResultData();
            if (listResult == null
                    || (listResult != null && listResult.size() == 0))
                return;
            for (int i = 0, size = listResult.size(); i < size; i++) {
                mymsg = data.getValByColName(i, "MSG");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Request body for the save procedure with the values as string fields p1 to p7;
                // p7 reads strDate from the enclosing fragment at the moment the request is built.
                ByteArrayEntity se = new ByteArrayEntity(
                        ("{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_attendance_save\", \"PARAMS\": [{\"p1\":\""
                                + shopId
                                + "\",\"p2\":\""
                                + staffId
                                + "\",\"p3\":\""
                                + workHour
                                + "\",\"p4\":\""
                                + leaveType
                                + "\",\"p5\":\""
                                + leaveReason
                                + "\",\"p6\":\""
                                + note
                                + "\",\"p7\":\"" + strDate + "\"}]}").getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpclient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response == null)
                    return false;
                // Only status 200 counts as success; other statuses and any exception return
                // false, so no dialog is shown.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = null;
                    content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(builder.toString(), MessageResult.class);
                    if (message == null)
                        return false;
                    // parseFromMessage fills mymsg here, on the background thread, before
                    // onPostExecute reads it on the UI thread.
                    parseFromMessage(message);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // A blank or missing server message falls back to a fixed success text; the
                // progress dialog is closed only on this success path.
                if(mymsg!=null && mymsg.trim().length() >0)
                    parent.parent.showDialog(mymsg);
                else
                    parent.parent.showDialog("Cập nhật dữ liệu thành công");
                parent.parent.closeProgressDialog();

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View view, Object data) {

        if (action == ActionEventConstant.GO_TO_MAP_FROM_REPORT_VISIT_CUSTOMER) {
            isFirstTime = false;
            gotoMapOfNVBH((AttendanceDTO) data);
        }

    }

    /**
     * Builds a route supervision item for the row's staff member and opens the position screen
     * only when a check-in position exists. The first time value takes precedence: position1 is
     * used when time1 is non-empty, otherwise position2 when time2 is non-empty, otherwise nothing
     * happens.
     */
    public void gotoMapOfNVBH(AttendanceDTO data) {
        GsnppRouteSupervisionItem aGsnppRouteItemDTO = new GsnppRouteSupervisionItem();
        aGsnppRouteItemDTO.aStaff = new StaffDTO();
        aGsnppRouteItemDTO.aStaff.staffId = Integer.valueOf(data.staffId);
        aGsnppRouteItemDTO.aStaff.staffCode = data.staffCode;
        // The shop id is the logged-in user's inherit shop id, not a value from the row.
        aGsnppRouteItemDTO.aStaff.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        aGsnppRouteItemDTO.aStaff.name = data.name;
        boolean isHasPosition = true;
        if (data.time1 != null && !"".equals(data.time1)) {
            aGsnppRouteItemDTO.lat = data.position1.lat;
            aGsnppRouteItemDTO.lng = data.position1.lng;
        } else {
            if (data.time2 != null && !"".equals(data.time2)) {
                aGsnppRouteItemDTO.lat = data.position2.lat;
                aGsnppRouteItemDTO.lng = data.position2.lng;
            } else {
                isHasPosition = false;
            }
        }
        if (isHasPosition) {
            // The staffId argument carries the logged-in user's inherit id, while the clicked
            // staff member travels inside the serialized item under "staffDTO".
            String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            Bundle args = new Bundle();
            args.putSerializable(
                    "staffDTO",
                    aGsnppRouteItemDTO);
            args.putString("staffId", staffId);
            handleSwitchFragment(args,
                    ActionEventConstant.SUPERVISE_STAFF_POSITION2,
                    SupervisorController.getInstance());
        }

    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {

        super.receiveBroadcast(action, extras);
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Loads the list of leave types and fills spLeaveType with them, placing an empty first entry.
     */
    public class ListReasonTakeAttendanceTask extends
            AsyncTask<Void, Void, Boolean> {

        private final SuperVisorTakeAttendanceNote parent;

        ListReasonTakeAttendanceTask(SuperVisorTakeAttendanceNote parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // This request sends an empty PARAMS object, so the list does not depend on the
                // staff member or date.
                ByteArrayEntity se = new ByteArrayEntity(
                        "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.rpt_danhsach_chamcong\", \"PARAMS\": [{}]}"
                                .getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpclient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response == null)
                    return false;
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = null;
                    content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(builder.toString(),
                            MessageResult.class);
                    if (message == null)
                        return false;
                    // The enclosing fragment's field is replaced only when a reply was parsed, and
                    // onPostExecute reads it only when doInBackground returned true.
                    listReasonTakeAttendanceDTO = new ListReasonTakeAttendanceDTO();
                    listReasonTakeAttendanceDTO.parseFromMessage(message);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == true) {
                try {
                    // Position 0 is the empty string, so a record without a saved leave type still
                    // has a selectable item, and setSelectionSpinner positions are offset by one
                    // from the server list.
                    ArrayList<String> myarr = new ArrayList<String>();
                    myarr.add("");
                    for (int i = 0; i < listReasonTakeAttendanceDTO.lstReason.size(); i++) {
                        myarr.add(listReasonTakeAttendanceDTO.lstReason.get(i).chamCong);
                    }

                    String[] srrValues = myarr
                            .toArray(new String[myarr.size()]);
                    Spinner sp = spLeaveType;
                    // The host activity is used as the adapter context; any exception while
                    // building or setting the adapter is printed and leaves the spinner without an
                    // adapter.
                    SpinnerAdapter adapter = new SpinnerAdapter(
                            parent.parent,
                            R.layout.simple_spinner_item, srrValues);
                    sp.setAdapter(adapter);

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
     * Loads the list of note options and fills spLeaveNote, with an empty first entry.
     */
    public class ListGhichuTask extends
            AsyncTask<Void, Void, Boolean> {

        private final SuperVisorTakeAttendanceNote parent;

        ListGhichuTask(SuperVisorTakeAttendanceNote parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // The default procedure applies when the user is missing, has no roles, or has
                // "GS" as the code of its first role; any other first role code switches to the
                // _asm variant.
                String packageName = "DMS.PKG_SYNC_IOS4.chamcong_ds_ghichu";
                UserDTO u = GlobalInfo.getInstance().getProfile().getUserData();
                if(u!=null && u.getListRole()!=null && u.getListRole().size()>0 && !((RoleUserDTO) u.getListRole().get(0)).roleCode.equals("GS")){
                    packageName = "DMS.PKG_SYNC_IOS4.chamcong_ds_ghichu_asm";
                }
                ByteArrayEntity se = new ByteArrayEntity(
                        ("{\"MESSAGE\":\""+packageName+"\", \"PARAMS\": [{}]}").getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpclient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response == null)
                    return false;
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = null;
                    content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(builder.toString(),
                            MessageResult.class);
                    if (message == null)
                        return false;
                    // Note replies are parsed with parseGhichuFromMessage, not the parser used for
                    // leave types.
                    lstGhichuDTO = new ListReasonTakeAttendanceDTO();
                    lstGhichuDTO.parseGhichuFromMessage(message);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == true) {
                try {
                    ArrayList<String> myarr = new ArrayList<String>();
                    // Position 0 is left empty so a record without a saved note maps to a blank
                    // choice.
                    myarr.add("");
                    for (int i = 0; i < lstGhichuDTO.lstReason.size(); i++) {
                        myarr.add(lstGhichuDTO.lstReason.get(i).chamCong);
                    }

                    String[] srrValues = myarr
                            .toArray(new String[myarr.size()]);
                    Spinner sp = spLeaveNote;
                    SpinnerAdapter adapter = new SpinnerAdapter(
                            parent.parent,
                            R.layout.simple_spinner_item, srrValues);
                    sp.setAdapter(adapter);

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
     * Loads the list of work hour options and fills spWorkHour, with an empty first entry.
     */
    public class ListGioTask extends
            AsyncTask<Void, Void, Boolean> {

        private final SuperVisorTakeAttendanceNote parent;

        ListGioTask(SuperVisorTakeAttendanceNote parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        Constants.TIMEOUT_TIME);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                // Requests the hour list with an empty PARAMS object.
                ByteArrayEntity se = new ByteArrayEntity(
                        "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.chamcong_ds_gio\", \"PARAMS\": [{}]}"
                                .getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpclient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response == null)
                    return false;
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = null;
                    content = response.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult message = gson.fromJson(builder.toString(),
                            MessageResult.class);
                    if (message == null)
                        return false;
                    lstGioDTO = new ListReasonTakeAttendanceDTO();
                    // Hour replies use the same parseGhichuFromMessage parser as the note list, so
                    // each option's text is read from chamCong.
                    lstGioDTO.parseGhichuFromMessage(message);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == true) {

                try {
                    ArrayList<String> myarr = new ArrayList<String>();
                    // The empty first entry keeps hour positions aligned with the other two
                    // spinners, and its text is what SaveNoteTask sends as p3 when nothing is
                    // chosen.
                    myarr.add("");
                    for (int i = 0; i < lstGioDTO.lstReason.size(); i++) {
                        myarr.add(lstGioDTO.lstReason.get(i).chamCong);
                    }

                    String[] srrValues = myarr
                            .toArray(new String[myarr.size()]);
                    Spinner sp = spWorkHour;
                    SpinnerAdapter adapter = new SpinnerAdapter(
                            parent.parent,
                            R.layout.simple_spinner_item, srrValues);
                    sp.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
