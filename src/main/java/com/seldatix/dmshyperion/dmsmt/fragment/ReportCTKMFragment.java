/*
 * Shows a promotion report in a RecyclerView and lets each report row add, view or delete notes in
 * popups. The report is filtered by a date range, two spinners whose choices come from server
 * parameter lists, and search text. Every server call is an AsyncTask inner class that posts a
 * JSON body, with a MESSAGE procedure name and a PARAMS object, to ServerPath.API_URL. Each task
 * parses the reply with Gson into MessageResult and stores what it needs in a fragment field
 * inside doInBackground; onPostExecute then updates the UI from that field. initView queues the
 * staff, spTinhTrangKM and spHeThong loads, and only a successful staff load goes on to run the
 * report and fetch the note choices. Report rows call back into the adapter listener methods, a
 * confirmed note update reruns the report, and the "GS" role sends 0 as the staff id in the report
 * and view-note requests.
 */
package com.seldatix.dmshyperion.dmsmt.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayAdapterListStaff;
import com.seldatix.dmshyperion.dmsmt.adapter.ListNoteWorkAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.ListReportPromotionAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.ListReportPromotionHeaderAdapter;
import com.seldatix.dmshyperion.dmsmt.adapter.ListViewNotePromotionAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.ListNotePromotionEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListNoteWorkEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListReportCTKMEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListStaffEntities;
import com.seldatix.dmshyperion.dmsmt.entities.NoteEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ReportPromotion;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.utils.Common;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.MyListener;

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

/**
 * The fragment handles clicks on the search and date views itself and implements both adapter
 * callback interfaces, so the row adapter and the note-choice adapter can be given this fragment
 * as their listener.
 */
public class ReportCTKMFragment extends Fragment implements View.OnClickListener, ListReportPromotionAdapter.OnItemListener, ListNoteWorkAdapter.OnItemListener {
    private Activity activity;
    private FrameLayout mLayoutParent;
    private Spinner spHeThong;
    private Spinner spTinhTrangKM, spStaff;
    /**
     * These task references are kept so that onDestroyView can pass two of them to
     * Common.cancelTasks; mReportCTKMTask is replaced by a new task on every search.
     */
    TinhTrangListTask mTinhTrangListTask;
    HeThongListTask mHeThongListTask;
    ReportCTKMTask mReportCTKMTask;
    private View rootView;
    private TextView tvFromDate;
    private TextView tvToDate;
    private TextView tvSearch;

    /**
     * Starts as today and then follows whichever date was picked last. The report request reads
     * the two date TextViews, not this field.
     */
    private String reportDate = "";
    private ProgressDialog progressDialog;
    private RecyclerView mRcvReport;
    /**
     * Written by ReportCTKMTask on its background thread and read in its onPostExecute once the
     * task has finished.
     */
    ListReportCTKMEntities listReportCTKMEntities;
    /**
     * Both arrays run parallel to their spinner positions. ReportCTKMTask indexes them with
     * indexHeThong and indexTinhTrangKM, so they must be loaded before a search runs.
     */
    private String[] mArrTinhTrang, mArrHeThong;
    private EditText edtSearch;
    private StaffListTask mStaffListTask;
    private ListStaffEntities mListStaffEntities;
    /**
     * Rebuilt on every Save in the note-choice popup. It holds only the ticked note names, and one
     * update request is sent for each entry.
     */
    ArrayList<String> mArrNotWork =new ArrayList<>();
    ArrayList<String> mArrViewNoteWork =new ArrayList<>();
    private String note = "";
    private String note_type = "";
    private String noteOutside = "";
    /**
     * Static, so it is shared by every instance and survives recreation of the fragment while the
     * process lives. Once it has been loaded, onAddNote opens the popup directly without fetching
     * again.
     */
    public static ListNoteWorkEntities listNoteWorkEntities;
    /**
     * Filled by ViewNote on its background thread before that task's onPostExecute opens the popup
     * that lists it.
     */
    private ListNotePromotionEntities listNotePromotionEntities;
    /**
     * Spinner positions recorded by the selection listeners. They stay 0, the first entry, until
     * the user picks something, and they are re-applied when a spinner's adapter is rebuilt.
     */
    private int indexHeThong = 0;
    private int indexTinhTrangKM = 0;
    private int mIndexStaff = 0;
    /**
     * Empty by default. Only the value "GS" changes the request parameters, and the role is also
     * passed to both report adapters.
     */
    private String mRole = "";
    /**
     * Each field holds the most recently started task of its kind, and starting another task of
     * that kind replaces the reference.
     */
    private ListNoteWork mListNoteWork = null;
    private UpdateNote mUpdateNote = null;
    private DeleteNote mDeleteNote = null;
    private ViewNote mViewNote = null;


    /**
     * The system uses this no-argument constructor when it recreates the fragment; onCreate then
     * restores the role from the arguments.
     */
    public ReportCTKMFragment() {
    }

    /**
     * The role is kept in this field, and newInstance also puts it in the arguments, from which
     * onCreate takes it back when the system recreates the fragment. "GS" makes the report and
     * view-note queries send staff id 0 as p3.
     */
    public ReportCTKMFragment(String role) {
        this.mRole = role;
    }

    /**
     * The arguments Bundle carries the role so the fragment can be recreated by the system.
     */
    public static ReportCTKMFragment newInstance(String role) {
        ReportCTKMFragment fragment = new ReportCTKMFragment(role);
        Bundle args = new Bundle();
        // onCreate reads back the same "role" key.
        args.putString("role", role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached Activity later serves as the Context for the staff spinner adapter in
        // StaffListTask.
        activity = getActivity();
        // A role found in the arguments overrides the constructor value, which covers recreation
        // through the empty constructor, where mRole starts as "".
        if (getArguments() != null && getArguments().getString("role") != null)
            mRole = getArguments().getString("role");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Created once per view and reused by every report search. It cannot be cancelled, so
            // the user waits until ReportCTKMTask.onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            rootView = inflater.inflate(R.layout.mt_fragment_report_ctkm, container, false);
            // Any exception from inflation or view setup is caught and printed. The method then
            // returns rootView, which is null if inflation itself failed on the first creation.
            initView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the spTinhTrangKM and spHeThong list tasks are passed to Common.cancelTasks here.
        Common.cancelTasks(mTinhTrangListTask, mHeThongListTask);
        super.onDestroyView();
    }

    /**
     * Khai bao layout
     */
    private void initView(View rootView) {
        mLayoutParent = rootView.findViewById(R.id.llAllLayout);
        mRcvReport = rootView.findViewById(R.id.rcv_report);
        tvSearch = rootView.findViewById(R.id.txt_timkiem);
        tvSearch.setOnClickListener(this);

        spHeThong = rootView.findViewById(R.id.sp_hethong);
        // The selection listeners only record the chosen position. Nothing is reloaded until the
        // search view is clicked.
        spHeThong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indexHeThong = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        edtSearch = rootView.findViewById(R.id.edt_search);

        spStaff = rootView.findViewById(R.id.sp_staff);
        spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mIndexStaff = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The staff load is started first. Its onPostExecute triggers the first report and the
        // note-choice fetch.
        renderListStaff();

        spTinhTrangKM = rootView.findViewById(R.id.sp_tinhtrang_km);
        spTinhTrangKM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indexTinhTrangKM = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With AsyncTask's default serial executor, these two loads run after the staff load in
        // the order they were started. The report task that the staff load queues later therefore
        // runs after both of them.
        renderListTinhTrangTask();
        renderListHeThong();


        tvFromDate = rootView.findViewById(R.id.txt_tu_ngay);
        // Ban dau tu ngay de' mau xam
        tvFromDate.setTextColor(Color.GRAY);
        tvFromDate.setOnClickListener(this);

        tvToDate = rootView.findViewById(R.id.txt_den_ngay);
        // Ban dau den ngay de' mau xam
        tvToDate.setTextColor(Color.GRAY);
        tvToDate.setOnClickListener(this);

        // Lay ngay hien tai
        SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date currentDate = new Date();
        // Both labels start as today in dd/MM/yyyy, the same pattern the picker writes, so the
        // report request always receives one date format.
        reportDate = defaultDateFormat.format(currentDate);
        // Mac dinh tu ngay  = den ngay la ngay hien tai
        tvFromDate.setText(reportDate);
        tvToDate.setText(reportDate);
    }


    /**
     * Opens the note-choice popup for one report row. It reads listNoteWorkEntities directly, so
     * the list must already be loaded; onAddNote checks this before calling.
     */
    private void showDialogFilter(ReportPromotion item) {
        LayoutInflater inflater2 = getLayoutInflater();
        View popupView = inflater2.inflate(R.layout.dialog_note_promotion, null);
        popupView.setBackgroundResource(R.drawable.boder_dialog_note);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The popup is sized from the display in pixels: on a 1080 x 1920 display it is 980 x
        // 1620. The true argument makes it focusable, so the note field inside it can take input.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, width - 100, height - 300, true);

        LinearLayout popUpFilter = popupView.findViewById(R.id.popupFilter);
        ListView mListView = popupView.findViewById(R.id.lvListNoteWork);

        View vi = getLayoutInflater().inflate(R.layout.list_note_row_header, null);
        // popupView is freshly inflated on every call, so this check adds exactly one header per
        // popup.
        if (mListView.getHeaderViewsCount() == 0)
            mListView.addHeaderView(vi);

        // Luc moi hien uncheck tat ca
        for (NoteEntities data: listNoteWorkEntities.getData()) {
            int pos = listNoteWorkEntities.getData().indexOf(data);
            listNoteWorkEntities.getData().get(pos).setChoose(false);
        }
        // The adapter reports tick changes through onChangeTick, which stores the adapter's list
        // back in listNoteWorkEntities before Save reads the flags.
        ListNoteWorkAdapter mAdapter = new ListNoteWorkAdapter(getContext(), listNoteWorkEntities.getData(), this);
        mListView.setAdapter(mAdapter);
        Button btSave = popupView.findViewById(R.id.btnSave);
        AppCompatEditText edtNote = popupView.findViewById(R.id.edt_note);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Khoi tao lai array, chi giu cac ghi chu duoc chon
                mArrNotWork = new ArrayList<>();
                // Each name is added and then removed again if its row is unticked. remove drops
                // the first equal string, so the list ends with one entry per ticked row; names X,
                // Y and Z with only Y ticked leave [Y].
                for (int j = 0; j < listNoteWorkEntities.getData().size(); j++) {
                    mArrNotWork.add(listNoteWorkEntities.getData().get(j).getNote_name());
                    if (!listNoteWorkEntities.getData().get(j).isChoose())
                        mArrNotWork.remove(listNoteWorkEntities.getData().get(j).getNote_name());
                }

                // Sends one UpdateNote per ticked name, all with this row's promotion id, and each
                // success shows its own alert. With nothing ticked, no request is sent and the
                // popup just closes.
                for (int i = 0; i < mArrNotWork.size(); i++)
                    getApiUpdateNote("congviec", mArrNotWork.get(i), item.getPROID());
                popupWindow.dismiss();
            }
        });
        Button btCancel = popupView.findViewById(R.id.btnCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(mLayoutParent, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Read-only popup listing listNotePromotionEntities, which ViewNote fills just before calling
     * this; only the close button is wired.
     */
    private void showDialogViewNote() {
        LayoutInflater inflater2 = getLayoutInflater();
        View popupView = inflater2.inflate(R.layout.dialog_view_note_promotion, null);
        popupView.setBackgroundResource(R.drawable.boder_dialog_note);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        final PopupWindow popupWindow = new PopupWindow(
                popupView, width - 100, height - 300, true);

        LinearLayout popUpFilter = popupView.findViewById(R.id.popupFilter);
        ListView mListView = popupView.findViewById(R.id.lvListNoteWork);
        // The adapter gets the data list the last ViewNote parsed, so it shows the notes for the
        // promotion whose view button was pressed most recently.
        ListViewNotePromotionAdapter mAdapter = new ListViewNotePromotionAdapter(getContext(), listNotePromotionEntities.getData());
        mListView.setAdapter(mAdapter);

        Button btCancel = popupView.findViewById(R.id.btnCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(mLayoutParent, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
    }



    @Override
    public void onClick(View v) {
        // Both date views open the picker seeded with today rather than the date already shown.
        // The third argument chooses which label receives the result.
        switch (v.getId()) {
            case R.id.txt_timkiem:
                renderCTKM();
                break;
            case R.id.txt_tu_ngay:
                Calendar c = Calendar.getInstance();
                showDatePickerDialog(c, true, 1);
                break;
            case R.id.txt_den_ngay:
                Calendar c2 = Calendar.getInstance();
                showDatePickerDialog(c2, true, 2);
                break;


            default:
                break;
        }
    }

    /**
     * Writes the chosen date as dd/MM/yyyy to the from label when statusDate is 1, and to the to
     * label for any other value.
     */
    private void showDatePickerDialog(Calendar mCurrentDate, final boolean isFromDate, final int statusDate) {

        // date picker dialog
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker,
                                          int year, int month, int day) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so they pass through
                        // unchanged: picking day 5 of the third month gives 05/03 followed by the
                        // year.
                        newDate.set(year, month, day);

                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        if (statusDate==1)
                            tvFromDate.setText(format.format(newDate.getTime()));
                        else
                            tvToDate.setText(format.format(newDate.getTime()));
                        // reportDate follows the last pick, whichever label it went to.
                        reportDate = format.format(newDate.getTime());

                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard using the fragment view's window token, so getView()
                        // must still return the view when the date is set.
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }, mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Starts a search with the logged-in shop and staff ids. The filter values are read inside the
     * task itself. Long.parseLong throws NumberFormatException on the UI thread if either stored
     * id is not numeric.
     */
    private void renderCTKM() {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        mReportCTKMTask = new ReportCTKMTask(this, shopId, staffId);
        mReportCTKMTask.execute((Void) null);
    }

    @Override
    public void onViewNote(ReportPromotion item) {
        // The notes popup opens only after this fetch succeeds and the fragment is still added.
        getApiViewNote(item.getPROID());
    }

    @Override
    public void onAddNote(ReportPromotion item) {
        // While no note choices are loaded, a tap only starts the fetch. ListNoteWork's
        // onPostExecute does nothing, so the popup appears on a later tap, once the static list
        // has been set.
        if (listNoteWorkEntities == null) {
            getApiListNoteWork();
            return;
        }
        showDialogFilter(item);
    }

    @Override
    public void onDeleteNote(ReportPromotion item) {
        getApiDelete(item.getPROID());
    }

    @Override
    public void onChangeTick(List<NoteEntities> listItem) {
        // The note-choice adapter calls this when a tick changes, and the list it passes becomes
        // the data that Save walks.
        listNoteWorkEntities.setData(listItem);
    }

    private void renderListHeThong() {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        // HeThongListTask and TinhTrangListTask take staffId before shopId, the reverse of the
        // other task constructors, and these calls match that order.
        mHeThongListTask = new HeThongListTask(staffId, shopId);
        mHeThongListTask.execute((Void) null);
    }
    private void renderListTinhTrangTask() {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        mTinhTrangListTask = new TinhTrangListTask(staffId, shopId);
        mTinhTrangListTask.execute((Void) null);
    }
    private void renderHeThong() {
        SpinnerAdapter adapterForm = new SpinnerAdapter(
                getContext(), R.layout.simple_spinner_item, mArrHeThong);
        spHeThong.setAdapter(adapterForm);
        // Setting a new adapter resets the selection, so the stored index is restored. Before any
        // pick it is 0, the first value.
        spHeThong.setSelection(indexHeThong);
    }

    private void renderTinhTrang() {
        SpinnerAdapter adapterForm = new SpinnerAdapter(
                getContext(), R.layout.simple_spinner_item, mArrTinhTrang);
        spTinhTrangKM.setAdapter(adapterForm);
        // Same restore as for spHeThong, using the position recorded by the spTinhTrangKM
        // listener.
        spTinhTrangKM.setSelection(indexTinhTrangKM);
    }
    private void getApiListNoteWork() {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        // The task writes the static listNoteWorkEntities, so the result is visible to every
        // instance of the fragment.
        mListNoteWork = new ListNoteWork(getActivity(), shopId, staffId);
        mListNoteWork.execute((Void) null);
    }
    private void getApiUpdateNote(String stateNote, String stateNoteWork, String proID) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        // Each call starts an independent task. Several calls from one Save run one after another
        // on AsyncTask's default serial executor.
        mUpdateNote = new UpdateNote(shopId, staffId, proID, stateNote, stateNoteWork);
        mUpdateNote.execute((Void) null);
    }
    private void getApiDelete(String proID) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        mDeleteNote = new DeleteNote(shopId, staffId, proID);
        // On success DeleteNote only shows an alert, so the report list keeps its old rows until
        // the next search.
        mDeleteNote.execute((Void) null);
    }
    private void getApiViewNote(String proID) {
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        // staffId here is the logged-in id; ViewNote may replace it with 0 for the "GS" role
        // before sending.
        mViewNote = new ViewNote(shopId, staffId, proID);
        mViewNote.execute((Void) null);
    }
    private void renderListStaff() {
        long shopId = Long.parseLong(GlobalInfo.getshopidfafterlogin(getContext()));
        long staffId = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
        mStaffListTask = new StaffListTask(shopId, staffId);
        mStaffListTask.execute((Void) null);
    }

    /**
     * Loads the staff list into spStaff. Its success is the point where the first report and the
     * note-choice fetch start.
     */
    public class StaffListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;


        StaffListTask(long _shopId, long _staffId) {
            shopId = _shopId;
            staffId = _staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);
                // The body is built by string concatenation, with p1 the shop id and p2 the staff
                // id; both are numbers, so no quoting issues arise.
                String sendData = "{\"MESSAGE\":\"DMS.pkg_mt_api.staff_list\", " +
                        "\"PARAMS\": [" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\"}" +
                        "]}";

                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                // Only a 200 reply is read, and any other status falls through to the final return
                // false. Scanner joins the lines without separators, which leaves JSON parsing
                // unaffected because line breaks between tokens are only whitespace.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    // Gson returns null for an empty body, and that counts as failure here; a body
                    // that is not valid JSON throws and is caught below.
                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    Log.d("SSS", "doInBackground: " + sendData);
                    if (data == null) {
                        return false;
                    } else {
                        // Set on the background thread and read by onPostExecute on the UI thread
                        // after doInBackground returns.
                        mListStaffEntities = new ListStaffEntities(data);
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
            // Clearing the reference marks the load as finished.
            mStaffListTask = null;

            // Binds the spinner adapter first, then queues the report and the note-choice fetch in
            // that order.
            if (success) {
                try {
                    // Any exception in this block is caught and printed, and the calls after the
                    // failing one are skipped.
                    ArrayAdapterListStaff listStaffAdapter = new ArrayAdapterListStaff(activity, mListStaffEntities.getData());
                    spStaff.setAdapter(listStaffAdapter);
                    renderCTKM();
                    getApiListNoteWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mStaffListTask = null;
        }
    }

    /**
     * Fetches the existing notes for one promotion and opens the read-only popup that lists them.
     */
    public class ViewNote extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        /**
         * Not final because doInBackground replaces it with 0 for the "GS" role.
         */
        private long staffId;
        private final String proID;

        ViewNote(long _shopId, long _staffId, String _proID) {
            shopId = _shopId;
            staffId = _staffId;
            proID = _proID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);

                String checkInDate = DateUtils.getCurrentDate();
                // The local named role holds the logged-in staff id and is sent as p2. p3 is the
                // task's staff id, or 0 for "GS"; p4 is the promotion id and p5 is today's date
                // from DateUtils.
                long role = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
                if (mRole.equals("GS")) staffId = 0;
                String sendData = "{\"MESSAGE\":\"DMS.PKG_MT_API2.staff_promo_note_list\"," +
                        "\"PARAMS\":[" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + role + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + proID + "\"" +
                        ",\"p5\":\"" + checkInDate+ "\"}]}";

                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    Log.d("SSS", "doInBackground: " + sendData);
                    if (data == null) {
                        return false;
                    } else {
                        listNotePromotionEntities = new ListNotePromotionEntities(data);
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
            // isAdded keeps the popup from being built after the fragment has left its activity,
            // because showDialogViewNote needs getActivity() and the layout inflater.
            if (success && isAdded()) {
                showDialogViewNote();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Deletes the note for one promotion. p4 is today's date and p5 is the fixed tag "ctkm", which
     * UpdateNote also sends.
     */
    public class DeleteNote extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String proID;

        DeleteNote(long _shopId, long _staffId, String _proID) {
            shopId = _shopId;
            staffId = _staffId;
            proID = _proID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);

                String checkInDate = DateUtils.getCurrentDate();
                String sendData = "{\"MESSAGE\":\"DMS.PKG_MT_API2.staff_promo_note_del\"," +
                        "\"PARAMS\":[" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + proID + "\"" +
                        ",\"p4\":\"" + checkInDate+ "\",\"p5\":\"ctkm\"}]}";

                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    // Any reply that parses counts as success; its content is not inspected.
                    if (data == null) {
                        return false;
                    } else {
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
            // All three alert callbacks are empty, so closing the alert does nothing further and
            // the report is not reloaded.
            if (success && isAdded()) {
                Common.showAlertDialog(getActivity(), "Xóa ghi chú thành công.",
                        "Thông báo", "", "", "OK", new MyListener() {

                            @Override
                            public void functionPositive() {

                            }

                            @Override
                            public void functionNegative() {

                            }

                            @Override
                            public void functionNeutral() {

                            }
                        });
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Saves one chosen note name as p6 for a promotion, sending the same shop, staff, promotion,
     * date and "ctkm" fields as DeleteNote.
     */
    public class UpdateNote extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final String proID;
        private final String stateNote;
        private final String stateNoteWork;

        UpdateNote(long _shopId, long _staffId, String _proID, String _stateNote, String _stateNoteWork) {
            shopId = _shopId;
            staffId = _staffId;
            proID = _proID;
            stateNote = _stateNote;
            stateNoteWork = _stateNoteWork;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                // The timeout constant here comes from the dmsmt httpUtils APIUtils class, not
                // from the imported checker APIUtils used by the other tasks.
                HttpConnectionParams.setSoTimeout(httpParameters,
                        com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils.TIMEOUT_TIME);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);

                String checkInDate = DateUtils.getCurrentDate();
                String sendData = "{\"MESSAGE\":\"DMS.PKG_MT_API2.staff_promo_note_upd\"," +
                        "\"PARAMS\":[" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + proID + "\"" +
                        ",\"p4\":\"" + checkInDate+ "\",\"p5\":\"ctkm\",\"p6\":\"" + stateNoteWork + "\"}]}";

                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    // As in DeleteNote, any reply that parses counts as success.
                    if (data == null) {
                        return false;
                    } else {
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
            if (success && isAdded()) {
                Common.showAlertDialog(getActivity(), "Cập nhật ghi chú thành công.",
                        "Thông báo", "", "", "OK", new MyListener() {

                            @Override
                            public void functionPositive() {
                                // Only the positive button reloads the report. When several notes
                                // are saved at once, each alert's OK triggers its own reload.
                                renderCTKM();
                            }

                            @Override
                            public void functionNegative() {

                            }

                            @Override
                            public void functionNeutral() {

                            }
                        });
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads the note choices from the parameter list keyed MT_GHICHU_CTKM into the static
     * listNoteWorkEntities.
     */
    public class ListNoteWork extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final Activity parent;

        ListNoteWork(Activity _parent, long _shopId, long _staffId) {
            shopId = _shopId;
            staffId = _staffId;
            parent = _parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters,
                        APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        APIUtils.TIMEOUT_TIME);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);

                String sendData = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\"," +
                        "\"PARAMS\":[" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"MT_GHICHU_CTKM\"}]}";

                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    if (data == null) {
                        return false;
                    } else {
                        // Assigning the static field is what lets the next onAddNote open the
                        // popup.
                        listNoteWorkEntities = new ListNoteWorkEntities(data);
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

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads the MT_TINHTRANG_CTKM parameter values into mArrTinhTrang for spTinhTrangKM.
     */
    public class TinhTrangListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;

        TinhTrangListTask(long _staffId, long _shopId) {
            shopId = _shopId;
            staffId = _staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                // Fixed 3000 ms connect and read timeouts, unlike the tasks that use
                // APIUtils.TIMEOUT_TIME.
                HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);
                String sendData = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\", " +
                        "\"PARAMS\": [" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"MT_TINHTRANG_CTKM\"}" +
                        "]}";
                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    if (data == null) {
                        return false;
                    }
                    Log.d("SSS", "doInBackground: " + sendData);

                    // Only the first result set is used. A missing or empty list, or a result set
                    // with no rows, fails the task, and the spinner then keeps no adapter.
                    List<DataResult> listData = data.getData();
                    if (listData == null || (listData != null && listData.size() == 0)) return false;
                    DataResult r = listData.get(0);
                    List<List<Object>> listResultData = r.getResultData();

                    if (listResultData == null || (listResultData != null && listResultData.size() == 0))
                        return false;
                    // One entry per row, taken from its VALNAME column, so array position i
                    // matches spinner position i; the report task relies on that match. Three rows
                    // give a three-element array.
                    mArrTinhTrang = new String[listResultData.size()];
                    for (int i = 0; i < listResultData.size(); i++) {
                        String name = r.getValByColName(i, "VALNAME");
                        mArrTinhTrang[i] = name;
                    }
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
                // The adapter is built from mArrTinhTrang, which doInBackground finished writing
                // before this runs.
                renderTinhTrang();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads the MT_HETHONG parameter values into mArrHeThong for spHeThong, using the same parsing
     * as the spTinhTrangKM load.
     */
    public class HeThongListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;

        HeThongListTask(long _staffId, long _shopId) {
            shopId = _shopId;
            staffId = _staffId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);
                String sendData = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\", " +
                        "\"PARAMS\": [" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"MT_HETHONG\"}" +
                        "]}";
                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    MessageResult data = new Gson().fromJson(sb.toString(), MessageResult.class);

                    if (data == null) {
                        return false;
                    }
                    Log.d("SSS", "doInBackground: " + sendData);

                    List<DataResult> listData = data.getData();
                    // As in TinhTrangListTask, a missing or empty first result set leaves
                    // mArrHeThong unchanged and the spinner without an adapter.
                    if (listData == null || (listData != null && listData.size() == 0)) return false;
                    DataResult r = listData.get(0);
                    List<List<Object>> listResultData = r.getResultData();

                    if (listResultData == null || (listResultData != null && listResultData.size() == 0))
                        return false;
                    // Row i's VALNAME becomes spinner entry i, and the report sends the entry at
                    // indexHeThong as p4.
                    mArrHeThong = new String[listResultData.size()];
                    for (int i = 0; i < listResultData.size(); i++) {
                        String name = r.getValByColName(i, "VALNAME");
                        mArrHeThong[i] = name;
                    }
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
                renderHeThong();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Runs the report query and binds a header plus the result rows to mRcvReport.
     */
    public class ReportCTKMTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        /**
         * Not final because doInBackground replaces it with 0 for the "GS" role.
         */
        private long staffId;
        /**
         * The fragment handed to the row adapter as its add, view and delete listener.
         */
        private final ReportCTKMFragment parent;
        private MessageResult msgData;

        ReportCTKMTask(ReportCTKMFragment _parent, long _shopId, long _staffId) {
            parent = _parent;
            shopId = _shopId;
            staffId = _staffId;
        }


        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed in onPostExecute whether or
            // not the query succeeded.
            progressDialog.setMessage("Đang xử lý ...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String link = ServerPath.API_URL;
                final HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

                //Setup the request.
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(link);

                // The labels and spinner selections are read when the background work starts, so
                // the search uses whatever is shown and selected at that moment.
                String fromDate = tvFromDate.getText().toString();
                String toDate = tvToDate.getText().toString();
                // If either array has not been loaded, this lookup throws, the catch below returns
                // false, and the previously bound report stays on screen.
                String heThong = mArrHeThong[indexHeThong];
                String tinhTrang = mArrTinhTrang[indexTinhTrangKM];
                // Escape user input so it stays a valid JSON string value
                String search = edtSearch.getText().toString()
                        .replace("\\", "\\\\").replace("\"", "\\\"");
                // As in ViewNote, p2 is the logged-in staff id, and p3 becomes 0 for "GS".
                long role = Long.parseLong(GlobalInfo.getstaffidafterlogin(getContext()));
                if (mRole.equals("GS")) staffId = 0;
                // The search text reaches p8 escaped. Backslashes were doubled before quotes were
                // escaped, so typing a"b sends a\"b rather than a\\"b.
                String sendData = "{\"MESSAGE\":\"DMS.PKG_MT_API2.mt_ctkm2\", " +
                        "\"PARAMS\": [" +
                        "{\"p1\":\"" + shopId + "\",\"p2\":\"" + role + "\",\"p3\":\"" + staffId + "\",\"p4\":\"" + heThong + "\"," +
                        "\"p5\":\"" + fromDate + "\",\"p6\":\"" + toDate + "\", \"p7\":\"" + tinhTrang + "\"" +
                        ", \"p8\":\"" + search + "\"}]}";
                HttpEntity entity = new ByteArrayEntity(sendData.getBytes("UTF-8"));
                request.setEntity(entity);

                HttpResponse response = client.execute(request);
                InputStream ips;
                StringBuilder sb = new StringBuilder();
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ips = response.getEntity().getContent();
                    Scanner sc = new Scanner(ips);
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    ips.close();
                    sc.close();

                    msgData = new Gson().fromJson(sb.toString(), MessageResult.class);
                    // The logged body includes the typed search text and the date range.
                    Log.d("SSS", "doInBackground: " + sendData);

                    if (msgData == null) {
                        return false;
                    }
                    // The entity wrapper is built off the UI thread, and onPostExecute only reads
                    // its data list.
                    listReportCTKMEntities = new ListReportCTKMEntities(msgData);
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
            // Dismissed before the success check, so a failed search never leaves the blocking
            // dialog on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (success) {
                // ConcatAdapter stacks the header adapter above the row adapter in one list. Both
                // receive mRole, and the row adapter gets parent as its listener.
                ConcatAdapter concatAdapter = new ConcatAdapter(new ListReportPromotionHeaderAdapter(mRole),
                        new ListReportPromotionAdapter(listReportCTKMEntities.getData(), mRole, parent));
                mRcvReport.setAdapter(concatAdapter);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
