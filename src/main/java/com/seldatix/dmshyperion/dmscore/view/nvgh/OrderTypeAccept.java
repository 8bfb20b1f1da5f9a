/*
 * Screen that lets the user confirm an order's outcome by choosing one of two status labels,
 * entering an amount and a note, and optionally attaching photos, then posting that confirmation
 * to the server. Every server call is an inner AsyncTask that builds a JSON POST of the form
 * {"MESSAGE": name, "PARAMS": [{p1, p2, ...}]}, parses the reply on a background thread into
 * fields of this fragment, and applies those fields in onPostExecute on the UI thread. The photo
 * path runs from startCamera to TakePhotoActivity, back through onActivityResult, then through
 * DriverAlbumTask, which fills the album grid through OrderListImageAdapter. Deleting a photo goes
 * from the adapter's delete button to handleMsgDeleteImage's confirmation dialog, then to
 * DeleteImage, which reloads the album. onCreate must read the arguments before onCreateView runs,
 * and init must bind the views before renderSpStatus or any task touches them.
 */
package com.seldatix.dmshyperion.dmscore.view.nvgh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.TakePhotoActivity;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListCustomerAlbumImageEntities;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment registers itself as click listener for both buttons and as row listener for
 * tbOrder. The fragment-level item-selection, date, sort, touch and table callbacks are empty,
 * because each spinner gets its own anonymous listener in init.
 */
public class OrderTypeAccept extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnEventControlListener,
        VinamilkTableListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener,
        DMSColSortManager.OnSortChange {

    /**
     * Each task field holds the most recent task of its kind. The helper methods below always
     * build a fresh instance, because an AsyncTask object can be executed only once. Starting a
     * new task does not cancel the one it replaces.
     */
    private OrderInfo mAuthTask = null;
    private ReasonNotSuccess mReason = null;
    private StatusOrder mStatusOrder = null;
    private AcceptOrder mAcceptOrder = null;

    private Spinner spOrderType, spStatus, spReason;
    private LinearLayout llStatusOrder;
    private Button btSuccess, btCapture;
    private EditText edtNote, edtAmount;
    private DMSTableView tbOrder;
    /**
     * Written by an album row's delete button and read when the user taps Yes in
     * handleMsgDeleteImage. Because it is a single field, the image deleted is the one whose
     * button was tapped last.
     */
    private String mediaItemIdSend = "";
    /**
     * Column sort settings for tbOrder, built in onCreate. onSortChange ignores changes, so
     * sorting does not trigger any reload here.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private String[] mArrStatusText;
    /**
     * Spinner labels for the reason list. Index 0 holds a header row and indices 1..n hold the
     * reasons in server order. The array stays null until ReasonNotSuccess succeeds with at least
     * one reason.
     */
    private String[] mArrReason;
    private String[] mArrReasonID;
    private int[] mArrStatusId;
    ImageView ivImage;
    /**
     * Last album reply from DriverAlbumTask. Each successful reload replaces it, and its data list
     * backs the grid adapter.
     */
    ListCustomerAlbumImageEntities listCustomerAlbumImageEntities;
    /**
     * Bitmap of the last captured photo, decoded from the content URI that TakePhotoActivity
     * returns. It is kept only as a field and is not shown or uploaded by this class.
     */
    Bitmap bmpPhotoTaking = null;
    public File currentFile = null;
    /**
     * Counts successful captures returned by onActivityResult. Cancelled captures do not increment
     * it.
     */
    private int take_photo = 0;
    private DriverAlbumTask mDriverAlbumTask = null;
    private DeleteImage mDeleteImage = null;
    /**
     * Request code shared by startCamera and onActivityResult. The result handler reacts only when
     * the returning request carries this value.
     */
    protected static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Order key sent as p1 by the album, state and confirm requests and as p2 by the delete
     * request. It is also handed to TakePhotoActivity as "BAR_CODE". It starts empty.
     */
    private String barcode = "";
    /**
     * Results of AcceptOrder. status is the first row's STATUS parsed as an int, and mess is its
     * MESSAGE text; both are read in AcceptOrder.onPostExecute.
     */
    private int status;
    private String mess;
    /**
     * Last order-state and confirm tasks. Their results land in stateOrder, messenger and
     * statusAcceptOrder at the end of the class.
     */
    private StateOrder mStateOrder = null;
    private SuccessListPO mSuccessListPO = null;

    /**
     * Factory that attaches the Bundle as fragment arguments. onCreate reads the optional
     * "ngaygiao" and "shortcode" strings from it, so callers must pass a non-null Bundle.
     */
    public static OrderTypeAccept newInstance(Bundle data) {
        OrderTypeAccept f = new OrderTypeAccept();
        f.setArguments(data);
        return f;
    }

    // bien global
    private int indexSpStatus = 0, indexSpReason = 0;

    // ket qua tra ve
    private ListOrderDriverDTO listOrderDriverDTO = new ListOrderDriverDTO();
    /**
     * Parser instance used by ReasonNotSuccess. It is replaced before each parse, and
     * parseReasonFromMessage returns the list stored in listOrderDriverDTOSReason.
     */
    private ListOrderDriverDTO listOrderDriverDTOReason = new ListOrderDriverDTO();
    /**
     * Parser instance used by StatusOrder, replaced before each parse. The list it returns goes to
     * listOrderDriverDTOSStatus.
     */
    private ListOrderDriverDTO listOrderDriverDTOStatus = new ListOrderDriverDTO();
    /**
     * Set when an album thumbnail is tapped: the image URL and its creation date, taken from the
     * same entity as the picture loaded into ivImage.
     */
    private String imageUrlSend = "";
    private String createDateSend = "";
    // arraylist
    private GridView gvAlbumInline = null;
    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOS = new ArrayList<ListOrderDriverDTO>();
    /**
     * Reasons parsed by ReasonNotSuccess. onPostExecute copies their text_reason values into
     * mArrReason starting at index 1.
     */
    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOSReason = new ArrayList<ListOrderDriverDTO>();
    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOSStatus = new ArrayList<ListOrderDriverDTO>();
    /**
     * Shows the delete confirmation on the looper of the thread that created the fragment. The
     * adapter posts a Message whose Bundle carries the prompt text under "DELETE_IMAGE".
     */
    Handler handleMsgDeleteImage = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // процесс сообщения здесь
            Bundle bundle = msg.getData();
            // A Message sent without data still returns a Bundle from getData, so the dialog is
            // shown for any message this handler receives.
            if (bundle != null) {
                String vinamilkName = bundle.getString("DELETE_IMAGE");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setMessage(vinamilkName);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                    int arg1) {
                                // Reads mediaItemIdSend when Yes is tapped, not when the message
                                // was sent. DeleteImage then removes that id and, on success,
                                // reloads the album.
                                getDeleteImageServer(mediaItemIdSend);
                            }
                        });
                // No only dismisses the dialog. mediaItemIdSend keeps its value until another
                // delete button overwrites it.
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
                builder.create().show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pairs are passed to DMSListSortInfoBuilder as given. The first two entries use the
        // builder's case-insensitive variant and the others the plain one.
        lstSortInfo = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2)
                .addInfo(5, 23)
                .addInfo(6, 6)
                .addInfo(7, 5)
                .build();
        // getArguments is dereferenced directly, so a fragment created without arguments fails
        // here. newInstance always sets them.
        Bundle data = getArguments();
        // Each value is copied only when the key is present. A missing key leaves the "" default,
        // which AcceptOrder then sends as p4 or p3.
        if (data.getString("ngaygiao") != null) {
            date = data.getString("ngaygiao");
        }
        if (data.getString("shortcode") != null) {
            short_code = data.getString("shortcode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle data) {
        // The layout is inflated without attaching, then handed to BaseFragment.onCreateView as
        // the container. The view returned by the base class is the one bound and returned.
        View view = inflater.inflate(
                R.layout.layout_accept_type_order, container, false);
        view = super.onCreateView(inflater, (ViewGroup) view, data);
        // init must run before renderSpStatus, because renderSpStatus sets an adapter on spStatus,
        // which init looks up.
        init(view);

        // Sets the host's title bar text through the parent reference inherited from BaseFragment.
        parent.setTitleName("Xác nhận trạng thái xuất kho");


        renderSpStatus();

        return view;
    }

    private void init(View view) {
        tbOrder = (DMSTableView) view.findViewById(R.id.tbOrder);
        // Table row and load-more events come back to this fragment's handleVinamilkTable methods,
        // which do nothing.
        tbOrder.setListener(this);
        edtAmount = (EditText) view.findViewById(R.id.edtAmount);
        btCapture = (Button) view.findViewById(R.id.btnCapture);
        btCapture.setOnClickListener(this);
        llStatusOrder = (LinearLayout) view.findViewById(R.id.llStatusOrder);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        gvAlbumInline = (GridView) view.findViewById(R.id.gvAlbumInline);
        spStatus = (Spinner) view.findViewById(R.id.spStatus);
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // AcceptOrder sends indexSpStatus + 1 as p6, as ReportRepositoryDetail does: 1 for
                // the first label, 2 for the second. Reordering the labels changes what the server
                // receives.
                indexSpStatus = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spReason = (Spinner) view.findViewById(R.id.spReason);
        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Only the position is kept. The reason chosen is not part of the AcceptOrder request,
            // and renderSpReason uses it to restore the selection.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                indexSpReason = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The reason spinner starts dimmed to half opacity and disabled, so the user cannot change
        // indexSpReason from its initial 0.
        spReason.setAlpha(0.5F);
        spReason.setEnabled(false);
        edtNote = (EditText) view.findViewById(R.id.edtNote);
        btSuccess = (Button) view.findViewById(R.id.btSuccess);
        btSuccess.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in init. Any other view routed
        // here is ignored.
        if (v == btSuccess) {
            // The loading dialog opened here is closed by AcceptOrder.onPostExecute when the
            // request finishes.
            parent.showLoadingDialog();
            // Each tap starts a new AcceptOrder. A second tap before the first finishes posts the
            // confirmation again.
            successOrder();
        } else if (v == btCapture) {
            startCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // The counter is incremented before the URI is read. A null Intent therefore
                    // still counts the capture and then throws, and the outer catch absorbs it.
                    take_photo++;
                    Uri capturedImageUri = data.getData();
                    // TakePhotoActivity is expected to return the saved File as a Serializable
                    // under "filename" and the image URI as the Intent data.
                    currentFile = (File) data.getSerializableExtra("filename");
                    try {
                        // getBitmap decodes the full image through the ContentResolver on the UI
                        // thread. If it throws IOException, the album reload below is skipped.
                        bmpPhotoTaking = MediaStore.Images.Media.getBitmap(
                                getActivity().getContentResolver(),
                                capturedImageUri);
                        // After a capture the album is fetched again from the server, so the grid
                        // shows whatever the server holds for this order, including the new photo
                        // if it has been stored.
                        getImageServer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {

                    // A cancelled capture returns to this screen without a photo.

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens TakePhotoActivity only when the device reports a camera feature. Without one, or if
     * anything throws, nothing visible happens.
     */
    @SuppressWarnings("deprecation")
    public void startCamera() {

        try {
            if (getActivity()
                    .getApplicationContext()
                    .getPackageManager()
                    .hasSystemFeature(
                            PackageManager.FEATURE_CAMERA)) {

                Intent takePicture = new Intent(getActivity(),
                        TakePhotoActivity.class);
                // The extras tell TakePhotoActivity which screen called it and which order the
                // photo belongs to: "BAR_CODE" carries barcode and "ordernumber" carries
                // order_number.
                takePicture.putExtra("ACTIVITY_FRAGMENT", "OrderTypeAccept");
                takePicture.putExtra("BAR_CODE", barcode);
                takePicture.putExtra("ordernumber", order_number);

                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult with CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
                startActivityForResult(takePicture,
                        CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fragment-level interface callbacks with no behaviour. The spinners use the anonymous
     * listeners set in init instead.
     */
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

    }

    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }


    /**
     * Returning false leaves the touch event unconsumed, so views keep their normal handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control,
                                            Object data) {

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    /**
     * Fills the reason spinner from mArrReason and restores indexSpReason. mArrReason must already
     * be set by ReasonNotSuccess, or the adapter receives null.
     */
    private void renderSpReason() {
        // render spinner
        SpinnerAdapter adapterArea = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item, mArrReason);
        spReason.setAdapter(adapterArea);
        spReason.setSelection(indexSpReason);
    }

    private void renderSpStatus() {
        // The two labels are fixed here and are also what StatusOrder re-renders. Their positions
        // 0 and 1 are posted as p6 = 1 and 2.
        mArrStatusText = new String[]{"Thành công",
                "Không thành công"};

        // render spinner
        SpinnerAdapter adapterArea = new SpinnerAdapter(parent,
                R.layout.simple_spinner_item, mArrStatusText);
        spStatus.setAdapter(adapterArea);
        spStatus.setSelection(indexSpStatus);
    }

    /**
     * Each helper below wraps one server call. It creates a new task, keeps it in its field and
     * executes it with no arguments, and the task reads the fragment's fields when it runs.
     */
    private void getImageServer() {
        mDriverAlbumTask = new DriverAlbumTask(this);
        mDriverAlbumTask.execute((Void) null);
    }

    /**
     * The id is captured in the task at construction. Later changes to mediaItemIdSend do not
     * affect a running delete.
     */
    private void getDeleteImageServer(String media_id) {
        mDeleteImage = new DeleteImage(this, media_id);
        mDeleteImage.execute((Void) null);
    }

    /**
     * barcode is captured when the task is built. StateOrder.onPostExecute may hide the status
     * controls or leave the screen, depending on the state the server returns.
     */
    private void getStateOrder() {
        mStateOrder = new StateOrder(this, barcode);
        mStateOrder.execute((Void) null);
    }

    private void getSuccessListPO() {
        mSuccessListPO = new SuccessListPO(this, barcode);
        mSuccessListPO.execute((Void) null);
    }

    /**
     * Hides the status block and the capture button while leaving the success button and text
     * fields visible. StateOrder calls it for state 5.
     */
    private void setDisable() {
        llStatusOrder.setVisibility(View.GONE);
        btCapture.setVisibility(View.GONE);
    }

    /**
     * Requests the order's change details for barcode and the signed-in user. The parsed result
     * goes into listPOChangeDetailDTO.
     */
    private void getApiOrderInfo() {
        mAuthTask = new OrderInfo(this, barcode, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mAuthTask.execute((Void) null);
    }

    private void getApiNotSuccessOrder() {
        mReason = new ReasonNotSuccess(this, barcode, GlobalInfo.getInstance()
                .getProfile().getUserData().getUserName());
        mReason.execute((Void) null);
    }

    private void getStatusOrder() {
        mStatusOrder = new StatusOrder(this, barcode, GlobalInfo.getInstance()
                .getProfile().getUserData().getUserName());
        mStatusOrder.execute((Void) null);
    }

    /**
     * Shop id comes from the managed shop, and staff id is the user's inherit id. date and
     * short_code are the argument values read in onCreate.
     */
    private void successOrder() {
        mAcceptOrder = new AcceptOrder(this, GlobalInfo.getInstance().getShopManaged().shopId, GlobalInfo.getInstance()
                .getProfile().getUserData().getInheritId(), date, short_code);
        mAcceptOrder.execute((Void) null);
    }

    /**
     * Argument-backed values with "" defaults. onCreate fills date and short_code, and startCamera
     * passes order_number to TakePhotoActivity.
     */
    private String date = "";
    private String short_code = "";
    private String order_number = "";

    /**
     * Fetches the order's change details. The task's own barcode and user_name fields shadow the
     * fragment's, so it uses the values given at construction.
     */
    public class OrderInfo extends AsyncTask<Void, Void, Boolean> {
        private final String barcode;
        private final String user_name;
        /**
         * The owning fragment. parent.parent reaches the host object that the fragment inherits
         * from BaseFragment, which provides the dialog methods.
         */
        private final OrderTypeAccept parent;

        OrderInfo(OrderTypeAccept parent, String barcode, String user_name) {
            this.barcode = barcode;
            this.user_name = user_name;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                // Both the socket read timeout and the connect timeout use Constants.TIMEOUT_TIME,
                // which HttpConnectionParams treats as milliseconds.
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                // accumulate on a key not yet present behaves like put. The body is therefore one
                // MESSAGE string and a PARAMS array holding a single object of positional p-keys.
                jsonObject.accumulate("MESSAGE",
                        "DMS.pkg_sync_ios4.list_po_change_detail");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                params1.accumulate("p1", barcode);
                params1.accumulate("p2", user_name);
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // execute blocks this background thread until the reply arrives or a timeout
                // throws. Exceptions reach the catch below and turn into a false result.
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    // Only HTTP 200 is read. Any other status falls through to return false
                    // without reading the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        // Lines are joined without separators. Newlines between JSON tokens are
                        // only whitespace, so the joined text parses the same, and a trailing
                        // whitespace-only line is dropped by hasNext.
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which the next check turns into a
                        // false result rather than an exception.
                        MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(), MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {

                            // Written on the background thread and read afterwards. AsyncTask runs
                            // onPostExecute after doInBackground returns, so the UI thread sees
                            // the assigned value.
                            listPOChangeDetailDTO = new ListPOChangeDetailDTO();
                            listPOChangeDetailDTO.parseFromMessage(messageResult);
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Success only closes the progress dialog. On failure the message is printed
                    // and the dialog stays open.
                    parent.parent.closeProgressDialog();

                } else {
                    // Problem in web service
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // >>>> DIEM LAY API LIST PO
    ListPOChangeDetailDTO listPOChangeDetailDTO = new ListPOChangeDetailDTO();

    // LAY DANH SACH LY DO
    public class ReasonNotSuccess extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fetches the list of reasons with p3 "CHANGE_SO_REASION". onPostExecute turns them into
         * spinner labels in mArrReason.
         */
        private final String barcode;
        private final String user_name;
        private final OrderTypeAccept parent;

        ReasonNotSuccess(OrderTypeAccept parent, String barcode, String user_name) {
            this.barcode = barcode;
            this.user_name = user_name;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("MESSAGE",
                        "DMS.PKG_SYNC_COMMON.ap_param_list");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                params1.accumulate("p1", barcode);
                params1.accumulate("p2", user_name);
                // p3 selects which parameter list the shared ap_param_list call returns.
                // StatusOrder uses the same call with a different p3.
                params1.accumulate("p3", "CHANGE_SO_REASION");
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(), MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {

                            // The parser instance and the result list are both replaced, so
                            // earlier reasons do not mix with this reply.
                            listOrderDriverDTOReason = new ListOrderDriverDTO();
                            listOrderDriverDTOSReason = new ArrayList<ListOrderDriverDTO>();
                            listOrderDriverDTOSReason = listOrderDriverDTOReason
                                    .parseReasonFromMessage(messageResult);
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // An empty reason list leaves mArrReason as it was before, which is null if no
                    // earlier call filled it.
                    if (listOrderDriverDTOSReason.size() > 0) {
                        // One slot more than the reasons, for the header. For example, three
                        // reasons give length 4: the header at 0 and reasons 0, 1 and 2 at indices
                        // 1, 2 and 3, so spinner position i maps to list item i - 1.
                        mArrReason = new String[listOrderDriverDTOSReason
                                .size() + 1];
                        mArrReason[0] = "--- Lí do ---";
                        for (int i = 1; i <= listOrderDriverDTOSReason.size(); i++) {
                            mArrReason[i] = listOrderDriverDTOSReason
                                    .get(i - 1).text_reason;
                        }
                    }
                    // Closed only on success. A failed reply prints a message and leaves any open
                    // progress dialog showing.
                    parent.parent.closeProgressDialog();

                } else {
                    // Problem in web service
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the status list with p3 "CHANGE_SO_STATUS". The parsed rows are stored but not used
     * as labels, because renderSpStatus always uses its two fixed strings.
     */
    public class StatusOrder extends AsyncTask<Void, Void, Boolean> {
        private final String barcode;
        private final String user_name;
        private final OrderTypeAccept parent;

        StatusOrder(OrderTypeAccept parent, String barcode, String user_name) {
            this.barcode = barcode;
            this.user_name = user_name;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("MESSAGE",
                        "DMS.PKG_SYNC_COMMON.ap_param_list");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                params1.accumulate("p1", barcode);
                params1.accumulate("p2", user_name);
                // Same request shape as ReasonNotSuccess; only the list key in p3 differs.
                params1.accumulate("p3", "CHANGE_SO_STATUS");
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(), MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {

                            // The status rows end up in listOrderDriverDTOSStatus. The spinner
                            // text does not depend on them.
                            listOrderDriverDTOStatus = new ListOrderDriverDTO();
                            listOrderDriverDTOSStatus = new ArrayList<ListOrderDriverDTO>();
                            listOrderDriverDTOSStatus = listOrderDriverDTOStatus
                                    .parseStatusFromMessage(messageResult);
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Setting a new adapter resets the spinner, and renderSpStatus then restores
                    // indexSpStatus, so the user's choice survives the reload.
                    renderSpStatus();
                    parent.parent.closeProgressDialog();

                } else {
                    // Problem in web service
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the confirmation through changefnstatus. The shop, staff, date and code are fixed at
     * construction, while the status position, amount and note are read when doInBackground runs.
     */
    public class AcceptOrder extends AsyncTask<Void, Void, Boolean> {
        private final long shopid;
        private final long staffid;
        private final String date;
        private final String short_code;
        private final OrderTypeAccept parent;

        /**
         * The constructor parameters shadow the fragment's date and short_code. The request uses
         * the copies passed in by successOrder.
         */
        AcceptOrder(OrderTypeAccept parent, long shopid, long staffid,
                    String date, String short_code) {
            this.shopid = shopid;
            this.staffid = staffid;
            this.date = date;
            this.short_code = short_code;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = Constants.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject
                        .accumulate("MESSAGE",
                                "DMS.pkg_sync_delivery.changefnstatus");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                // Parameters are positional. p1 and p2 are the shop and staff ids as decimal
                // strings, and p3 and p4 come from the fragment arguments ("" when absent). p5 is
                // always empty, p6 is the status spinner position + 1, and p7 and p8 are the raw field
                // texts, "" when blank.
                params1.accumulate("p1", String.valueOf(shopid));
                params1.accumulate("p2", String.valueOf(staffid));
                params1.accumulate("p3", short_code);
                params1.accumulate("p4", date);
                params1.accumulate("p5", "");
                params1.accumulate("p6", String.valueOf(indexSpStatus + 1));
                params1.accumulate("p7", edtAmount.getText().toString());
                params1.accumulate("p8", edtNote.getText().toString());
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 8. Execute POST request to the given URL
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                // A null response or a non-200 status returns false. onPostExecute then shows the
                // generic error and closes the loading dialog.
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(), MessageResult.class);
                        // Only the first data row is read, from its STATUS and MESSAGE columns. A
                        // null result, an empty row list or a non-numeric STATUS throws here. The
                        // catch below turns that into a false result, which shows an error message.
                        status = Integer.parseInt(messageResult.getData()
                                .get(0).getValByColName(0, "STATUS"));
                        mess = messageResult.getData().get(0)
                                .getValByColName(0, "MESSAGE");
                        if (messageResult == null) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // The dialog opened in onClick is closed first, then the server's MESSAGE is
                // shown. Only STATUS 1 also pops the back stack. Any other value keeps the screen
                // open so the user can change the input and retry.
                if (success) {
                    parent.parent.closeProgressDialog();
                    if (status == 1) {
                        parent.parent.showDialog(mess);
                        GlobalUtil.popBackStack(parent.parent);
                    } else {
                        parent.parent.showDialog(mess);
                    }
                } else {
                    // Problem in web service
                    System.out.println("Có lỗi xảy ra");
                    // The failure branch closes the loading dialog and shows a fixed error text,
                    // so the user is not left behind the spinner after a network or parse error.
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grid adapter for the album. Each cell shows a thumbnail and a delete button, and tapping
     * either one writes the chosen entity's data into fragment fields.
     */
    private class OrderListImageAdapter extends BaseAdapter {
        private Context context;
        private List<CustomerAlbumImageEntities> listEntities;

        public OrderListImageAdapter(Context context,
                                     List<CustomerAlbumImageEntities> listStore) {
            this.context = context;
            this.listEntities = listStore;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            if (this.listEntities == null) {
                return 0;
            } else {
                return this.listEntities.size();
            }
        }

        /**
         * Returns the position rather than the entity. Code that needs the entity must index
         * listEntities directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the cell in code the first time and reuses it afterwards. The image load and both
         * click listeners are applied on every call, so a reused cell always refers to the current
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ConstraintLayout rowView;
            // Cell height is a fixed 250 pixels at full width. The 200x200 thumbnail and its
            // 5-pixel margins fit inside it.
            final ConstraintLayout.LayoutParams lprams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    250);
            if (convertView == null) {

                rowView = new ConstraintLayout(context);
                // ConstraintSet addresses children by view id, so the cell, the image and the
                // button each get a resource id. Every cell shares the same ids, which works
                // because findViewById searches only within one cell.
                rowView.setId(R.id.tvExpiryDate);
                ConstraintSet set = new ConstraintSet();
                ConstraintSet set2 = new ConstraintSet();
                ConstraintSet set3 = new ConstraintSet();
                rowView.setLayoutParams(lprams);
                ImageView tvCbookAlbum = new ImageView(context);
                tvCbookAlbum.setId(R.id.ivImage);

                tvCbookAlbum
                        .setLayoutParams(new ConstraintLayout.LayoutParams(
                                200,
                                200));
                rowView.addView(tvCbookAlbum);
                set.clone(rowView);
                // The thumbnail is tied on all four sides with a 5-pixel margin, which centres it
                // in the cell.
                set.connect(tvCbookAlbum.getId(), ConstraintSet.BOTTOM,
                        rowView.getId(), ConstraintSet.BOTTOM, 5);
                set.connect(tvCbookAlbum.getId(), ConstraintSet.RIGHT,
                        rowView.getId(), ConstraintSet.RIGHT, 5);
                set.connect(tvCbookAlbum.getId(), ConstraintSet.LEFT,
                        rowView.getId(), ConstraintSet.LEFT, 5);
                set.connect(tvCbookAlbum.getId(), ConstraintSet.TOP,
                        rowView.getId(), ConstraintSet.TOP, 5);
                set.applyTo(rowView);

                // them button delete
                ImageButton btnDelete = new ImageButton(context);
                btnDelete.setId(R.id.btnDelete);
                btnDelete
                        .setLayoutParams(new ConstraintLayout.LayoutParams(
                                50,
                                50));
                btnDelete.setImageResource(R.drawable.ic_remove_circle_red_20dp);
                // The button uses the theme's selectableItemBackground. If the attribute resolves
                // to a resource it is set as background; otherwise the resolved colour value is
                // used.
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, outValue,
                        true);
                if (outValue.resourceId != 0) {
                    btnDelete.setBackgroundResource(outValue.resourceId);
                } else {
                    btnDelete.setBackgroundColor(outValue.data);
                }

                rowView.addView(btnDelete);
                set2.clone(rowView);
                // Bottom and top are both tied to the image's top, and left and right both to its
                // right edge. This centres the 50x50 button on the thumbnail's top-right corner.
                set2.connect(btnDelete.getId(), ConstraintSet.BOTTOM,
                        tvCbookAlbum.getId(), ConstraintSet.TOP, 5);
                set2.connect(btnDelete.getId(), ConstraintSet.RIGHT,
                        tvCbookAlbum.getId(), ConstraintSet.RIGHT, 5);
                set2.connect(btnDelete.getId(), ConstraintSet.LEFT,
                        tvCbookAlbum.getId(), ConstraintSet.RIGHT, 5);
                set2.connect(btnDelete.getId(), ConstraintSet.TOP,
                        tvCbookAlbum.getId(), ConstraintSet.TOP, 5);
                set2.applyTo(rowView);

                // end btnDelete

            } else {
                // A recycled cell already holds both children. Only the content and listeners
                // below are refreshed.
                rowView = (ConstraintLayout) convertView;
            }
            ImageView tvCbookAlbum = (ImageView) rowView.findViewById(R.id.ivImage);
            // Thumbnails are resized to 200x100 and centre-cropped. Memory and network caching are
            // both skipped, so an image replaced on the server under the same URL is fetched
            // again.
            Picasso.get().load(listEntities.get(position).getIMAGE_URL())
                    .error(R.drawable.alert_icon).resize(200, 100)
                    .centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(tvCbookAlbum);

            tvCbookAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Records the tapped image's URL and creation date, then loads the full image
                    // into ivImage without the thumbnail's cache bypass.
                    imageUrlSend = listEntities.get(position).getIMAGE_URL();
                    createDateSend = listEntities.get(position)
                            .getCREATE_DATE();
                    Picasso.get().load(listEntities.get(position).getIMAGE_URL())
                            .error(R.drawable.alert_icon).into(ivImage);
                }
            });
            rowView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is stored in the shared fragment field before the confirmation is
                    // shown. The handler's Yes button deletes whatever id that field holds at that
                    // moment.
                    mediaItemIdSend = listEntities.get(position).getMEDIA_ITEM_ID();

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("DELETE_IMAGE",
                            "Bạn có muốn xóa hình ảnh này?");
                    message.setData(bundle);
                    // sends message to the delete confirmation handler
                    handleMsgDeleteImage.sendMessage(message);
                }
            });

            return rowView;
        }

    }

    /**
     * Loads the album for barcode and the signed-in user, then replaces the grid adapter. The
     * album, delete, state and confirm tasks use the dmsmt server path and timeout, not the ones
     * in dmscore.
     */
    public class DriverAlbumTask extends AsyncTask<Void, Void, Boolean> {
        private final OrderTypeAccept parent;

        DriverAlbumTask(OrderTypeAccept parent) {

            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The fully qualified name selects the dmsmt ServerPath, which is a different
                // class from the dmscore ServerPath imported above.
                String urlString = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject
                        .accumulate("MESSAGE",
                                "DMS.pkg_mt_api.rpt_pkg_album_image");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                // barcode here is the fragment's field, read when the task runs, because this task
                // declares no copy of its own.
                params1.accumulate("p1", barcode);
                String userName = GlobalInfo.getInstance().getProfile()
                        .getUserData().getUserName();
                params1.accumulate("p2", userName);
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 8. Execute POST request to the given URL
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        // The reply is parsed with the dmsmt MessageResult type, which
                        // ListCustomerAlbumImageEntities takes as its source.
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(),
                                com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {

                            // Stored on the fragment so that onPostExecute can build the adapter
                            // from the same result on the UI thread.
                            listCustomerAlbumImageEntities = new ListCustomerAlbumImageEntities(
                                    messageResult);
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // A new adapter is created on every successful load. On failure the grid keeps
                    // its previous adapter and no message is shown.
                    gvAlbumInline
                            .setAdapter(new OrderListImageAdapter(
                                    getActivity(),
                                    listCustomerAlbumImageEntities.getData()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Deletes one album image by media id. The only check on success is that the reply parses, and
     * success triggers a fresh album load.
     */
    public class DeleteImage extends AsyncTask<Void, Void, Boolean> {
        private final OrderTypeAccept parent;
        private final String media_id;

        DeleteImage(OrderTypeAccept parent, String media_id) {
            this.parent = parent;
            this.media_id = media_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("MESSAGE",
                        "DMS.pkg_mt_api.delete_pkg_image");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                // p1 is a fixed code sent as written, followed by barcode, the media id and the
                // user name in positions p2 to p4.
                params1.accumulate("p1", "IN001080");
                params1.accumulate("p2", barcode);
                params1.accumulate("p3", media_id);
                String userName = GlobalInfo.getInstance().getProfile()
                        .getUserData().getUserName();
                params1.accumulate("p4", userName);
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 8. Execute POST request to the given URL
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(),
                                com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        // Success only means that a non-null reply was parsed. The reply's
                        // contents are not inspected before the album reload.
                        if (messageResult == null) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Reloading from the server rebuilds the grid, so the deleted image disappears
                    // only if the server has removed it.
                    getImageServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Asks so_status_direction for the order's current state. The first row's STATUS decides
     * whether the screen is locked, closed or left as it is.
     */
    public class StateOrder extends AsyncTask<Void, Void, Boolean> {
        private final OrderTypeAccept parent;
        private final String barcode;

        public StateOrder(OrderTypeAccept parent,
                          String barcode) {
            this.parent = parent;
            this.barcode = barcode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                // Sends barcode and the user name. The reply's first row must carry a numeric
                // STATUS, or parseInt throws and the task reports failure.
                jsonObject.accumulate("MESSAGE", "DMS.pkg_sync_ios4.so_status_direction");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                params1.accumulate("p1", barcode);
                String userName = GlobalInfo.getInstance().getProfile()
                        .getUserData().getUserName();
                params1.accumulate("p2", userName);
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 8. Execute POST request to the given URL
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(),
                                com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {
                            // Written on the background thread into stateOrder, which
                            // onPostExecute reads after doInBackground returns.
                            stateOrder = Integer.parseInt(messageResult
                                    .getData().get(0)
                                    .getValByColName(0, "STATUS"));
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // State 5 hides the status block and camera button. State 1 hides the keyboard and
                // backs out of the screen. Any other state, a failure or an exception changes
                // nothing.
                if (stateOrder == 5) {
                    setDisable();
                } else if (stateOrder == 1) {
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(
                            parent.parent);
                    parent.parent.onBackPressed();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    // SEND CHOSEN
    public class SuccessListPO extends AsyncTask<Void, Void, Boolean> {
        /**
         * Posts so_change_confirm for barcode and the signed-in user. It reads the first row's MSG
         * text and numeric STATUS from the reply.
         */
        private final OrderTypeAccept parent;
        private final String barcode;

        public SuccessListPO(OrderTypeAccept parent,
                             String barcode) {
            this.parent = parent;
            this.barcode = barcode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlString = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParams = new BasicHttpParams();
                int timeoutSocket = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                int ConnectionTimeOut = APIUtils.TIMEOUT_TIME;
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        ConnectionTimeOut);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(urlString);

                // build jsonObject
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("MESSAGE", "DMS.pkg_sync_ios4.so_change_confirm");
                JSONArray PARAMS = new JSONArray();

                JSONObject params1 = new JSONObject();
                params1.accumulate("p1", barcode);
                String userName = GlobalInfo.getInstance().getProfile()
                        .getUserData().getUserName();
                params1.accumulate("p2", userName);
                PARAMS.put(params1);

                jsonObject.accumulate("PARAMS", PARAMS);

                // 4. convert JSONObject to JSON to String
                String json = jsonObject.toString();

                // 5. set json to entity
                ByteArrayEntity se = new ByteArrayEntity(json.getBytes("UTF-8"));

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 8. Execute POST request to the given URL
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder stringBuilder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            stringBuilder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult messageResult = gson.fromJson(
                                stringBuilder.toString(),
                                com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (messageResult == null) {
                            return false;
                        } else {
                            // A reply without data rows, or a non-numeric STATUS, throws here. The
                            // catch turns that into false, and onPostExecute then does nothing.
                            messenger = messageResult.getData().get(0)
                                    .getValByColName(0, "MSG");
                            statusAcceptOrder = Integer.parseInt(messageResult
                                    .getData().get(0)
                                    .getValByColName(0, "STATUS"));
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // Both branches show the server's MSG, hide the keyboard and go back, so the
                // STATUS value does not change what the user sees.
                if (statusAcceptOrder == 1) {
                    parent.parent.showDialog(messenger);
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(
                            parent.parent);
                    parent.parent.onBackPressed();
                } else {
                    parent.parent.showDialog(messenger);
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(
                            parent.parent);
                    parent.parent.onBackPressed();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Results of SuccessListPO and StateOrder. They are written in doInBackground and read in the
     * matching onPostExecute, and each new run overwrites them.
     */
    private String messenger = "";
    private int statusAcceptOrder = 0;
    private int stateOrder = 0;
}
