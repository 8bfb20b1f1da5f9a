/*
 * Attendance screen for the staff of one shop on one day. onCreateView sets today's date, then
 * renderSpShop fills the shop spinner from the saved shop lists and makes the first request. After
 * that, picking a new shop or a new date requests again through getAttendance. AttendanceTask
 * posts the request on a background thread and stores the first result set in dto, and
 * onPostExecute draws it with renderLayout. Tapping a drawn row passes its staff id to
 * gotoAttendanceNote, which opens the note screen through SupervisorController for that staff
 * member and the chosen day.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.routed;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.view.AttendanceDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportTableDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.statistic.ReportBaseRow;

import java.io.InputStream;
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
 * Cham cong nhan vien: the attendance of the staff of a shop on a day. Tapping a staff member
 * opens the attendance note (626) for that staff and day.
 */
public class SuperVisorTakeAttendanceView extends BaseFragment implements AdapterView.OnItemSelectedListener,
        VinamilkTableListener {
    public DMSTableView tbAttendance;
    public TextView tvRptDate;
    private Spinner spShop;
    /**
     * Parallel arrays: spinner position i shows mArrShopName[i] and selects the shop
     * mArrShopId[i].
     */
    public String[] mArrShopId;
    public String[] mArrShopName;
    /**
     * -1 means no shop has been chosen yet. onItemSelected compares against this value to skip
     * reloading the position already loaded.
     */
    public int indexSelected = -1;
    public ReportTableDTO dto;
    public int year, month, day;
    public String strDate;
    /**
     * Default shop taken from the profile; renderSpShop replaces it with the first saved shop when
     * there is one.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // setDate runs first because getAttendance sends strDate.
            setDate(selectedYear, selectedMonth, selectedDay);
            getAttendance();
        }
    };

    public static SuperVisorTakeAttendanceView getInstance(Bundle data) {
        SuperVisorTakeAttendanceView f = new SuperVisorTakeAttendanceView();
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_attendance, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        parent.setTitleName("Chấm công nhân viên");
        tbAttendance = (DMSTableView) view.findViewById(R.id.tbAttendance);
        tbAttendance.setListener(this);
        tvRptDate = (TextView) view.findViewById(R.id.tvRptDate);
        parent.setDatePopupListener(datePickerListener);
        tvRptDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.showDialog(0);
            }
        });
        Calendar c = Calendar.getInstance();
        // Must run before renderSpShop, because its getAttendance call reads strDate.
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        spShop = (Spinner) view.findViewById(R.id.spShop);
        renderSpShop();
        // The listener is attached after the first shop is selected and loaded. Because
        // indexSelected already equals 0, the spinner's callback for position 0 does not start a
        // second request.
        spShop.setOnItemSelectedListener(this);
        return view;
    }

    /**
     * Stores the zero-based month as given. The label shows day/month/year, so day 5 with month
     * index 0 shows "5/1/" followed by the year.
     */
    private void setDate(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        // strDate is the dd/MM/yyyy form that AttendanceTask sends to the server.
        strDate = DateUtils.formatDate(c.getTime(), "dd/MM/yyyy");
        tvRptDate.setText(day + "/" + (month + 1) + "/" + year + " ");
        if (parent.datePickerDialog != null) {
            parent.datePickerDialog.updateDate(year, month, day);
        }
    }

    /**
     * The shops saved at login; the first one is loaded.
     */
    public void renderSpShop() {
        mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
        mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
        spShop.setAdapter(new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName));
        // With no saved shops, indexSelected stays -1 and the profile's shop is still requested.
        if (mArrShopId.length > 0) {
            indexSelected = 0;
            spShop.setSelection(indexSelected);
            // Saved ids are stored as text and must parse as long.
            shopId = Long.parseLong(mArrShopId[indexSelected]);
        }
        getAttendance();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes mArrShopId the same way the adapter indexes mArrShopName.
        if (adapterView == spShop && indexSelected != position) {
            indexSelected = position;
            shopId = Long.parseLong(mArrShopId[indexSelected]);
            getAttendance();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void getAttendance() {
        parent.showLoadingDialog();
        // Each call starts a new task with the shop, staff id and date of this moment.
        new AttendanceTask(this, shopId, staffId, strDate).execute();
    }

    /**
     * Column 0 (hidden) of each row is the staff id; a tap on the row opens its note.
     */
    public void renderLayout() {
        // Cleared first, so a reply without data or definitions leaves an empty table.
        tbAttendance.clearAllDataAndHeader();
        if (dto == null || dto.dataResult == null || dto.dataResult.getResultData() == null
                || dto.dataResult.getResultDefinition() == null) {
            return;
        }
        // Header and rows are plain ReportBaseRow objects built from the same definitions, so
        // their columns line up.
        ReportBaseRow header = new ReportBaseRow(this, dto.dataResult.getResultDefinition(), R.layout.report_gs_kpi_month_row);
        header.renderHeader();
        initHeaderTable(tbAttendance, header);
        // item is final so that each row's click listener keeps that row's own data.
        for (final List<Object> item : dto.dataResult.getResultData()) {
            ReportBaseRow row = new ReportBaseRow(this, dto.dataResult.getResultDefinition(), R.layout.report_gs_kpi_month_row);
            row.render(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Column 0 is parsed as an int at tap time, so it must hold a whole number as
                    // text.
                    gotoAttendanceNote(Integer.parseInt(item.get(0).toString()));
                }
            });
            tbAttendance.addRow(row);
        }
    }

    /**
     * The staffId parameter is the tapped staff member, not the field of the same name. The month
     * is passed zero-based, as setDate stored it.
     */
    public void gotoAttendanceNote(int staffId) {
        AttendanceDTO attendance = new AttendanceDTO();
        attendance.staffId = staffId;
        attendance.year = year;
        attendance.month = month;
        attendance.day = day;
        Bundle b = new Bundle();
        b.putSerializable(SuperVisorTakeAttendanceNote.ATTENDANCE_NOTE, attendance);
        // IS_FROM_GS is true only when the profile's inherit specific type equals 2.
        b.putBoolean(SuperVisorTakeAttendanceNote.IS_FROM_GS,
                GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2);
        // Switches screens through SupervisorController with the GO_TO_ATTENDANCE_NOTE action and
        // the bundle built above.
        handleSwitchFragment(b, ActionEventConstant.GO_TO_ATTENDANCE_NOTE, SupervisorController.getInstance());
    }

    /**
     * Required by VinamilkTableListener; rows here use their own click listeners instead.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
    }

    /**
     * Lấy bảng chấm công của nhân viên trong ngày
     */
    public class AttendanceTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Values captured when the task was created, so later changes to the fragment do not alter
         * a running request.
         */
        private final SuperVisorTakeAttendanceView parent;
        private final long shopId;
        private final long staffId;
        private final String date;

        AttendanceTask(SuperVisorTakeAttendanceView parent, long shopId, long staffId, String date) {
            this.parent = parent;
            this.shopId = shopId;
            this.staffId = staffId;
            this.date = date;
        }

        /**
         * Returns true only for status 200 with a body that Gson turns into a non-null
         * MessageResult; other statuses and any exception give false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both the socket read and the connection attempt are bounded by
                // Constants.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                // Calls the server procedure named in MESSAGE with the shop id, staff id and
                // dd/MM/yyyy date as p1 to p3, all sent as JSON strings.
                String js = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.staff_attendance_list\", \"PARAMS\": [{\"p1\":\"" + shopId
                        + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + date + "\"}]}";
                post.setEntity(new ByteArrayEntity(js.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    Scanner s = new Scanner(is);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator, which JSON tolerates.
                    while (s.hasNext()) {
                        builder.append(s.nextLine());
                    }
                    is.close();
                    s.close();
                    MessageResult result = new Gson().fromJson(builder.toString(), MessageResult.class);
                    if (result == null) {
                        return false;
                    }
                    // A new dto replaces the previous one. It is written on the background thread
                    // and read by renderLayout only after onPostExecute.
                    dto = new ReportTableDTO();
                    List<DataResult> lstData = result.getData();
                    // Only the first result set is kept.
                    if (lstData != null && lstData.size() > 0) {
                        dto.dataResult = lstData.get(0);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The progress dialog of the fragment's parent closes on failure as well, and a failed
            // request leaves the previous table in place.
            parent.parent.closeProgressDialog();
            if (success) {
                parent.renderLayout();
            }
        }
    }
}
