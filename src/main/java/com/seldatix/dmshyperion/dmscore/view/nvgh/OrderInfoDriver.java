/*
 * Shows one parcel, identified by the barcode in the fragment arguments, and lets a driver
 * photograph it, delete its photos and report a delivery outcome with a status, a reason and a
 * note. When the view is created, five AsyncTasks each POST a JSON message to the server and parse
 * the reply with Gson: the photo album fills a GridView, the change-detail list fills the table,
 * two parameter lists fill the status and reason spinners, and the order state decides whether the
 * status panel is hidden or the screen is closed. Results travel back through fields of the
 * fragment, which are written on background threads and read in onPostExecute on the UI thread.
 * The success button then either confirms the order or sends the chosen status, depending on the
 * state fetched earlier. A photo taken through TakePhotoActivity ends with the album being fetched
 * again.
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Of the listener interfaces implemented here, only onClick does work; the touch, item-selection,
 * table, date and sort callbacks at the end of the class are empty, and the spinners use their own
 * anonymous listeners set in init.
 */
public class OrderInfoDriver extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnEventControlListener, VinamilkTableListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange {
    /**
     * Built once in onCreate and handed to initHeaderTable each time renderLayout rebuilds the
     * table header.
     */
    private SparseArray<DMSColSortInfo> lstSortInfo;
    private DMSTableView tbOrder;
    private Button btCapture, btSuccess;
    private LinearLayout llStatusOrder;
    private Spinner spStatus, spReason;
    private EditText edtNote;
    /**
     * Current spinner positions, written by the listeners in init and read later by EditOrder on
     * its background thread to build the status request; the render methods also use them to
     * restore the selection when a spinner's adapter is replaced.
     */
    private int indexSpStatus = 0, indexSpReason = 0;
    /**
     * mArrReason keeps a placeholder at index 0 so its indexes match the reason spinner positions;
     * mArrStatusText and mArrStatusId are parallel arrays filled together, so a status spinner
     * position picks both the label shown and the id sent.
     */
    private String[] mArrStatusText, mArrReason, mArrReasonID;
    private int[] mArrStatusId;
    ImageView ivImage;
    ListCustomerAlbumImageEntities listCustomerAlbumImageEntities;
    private StatusOrder mStatusOrder;
    private OrderInfo mAuthTask;
    private EditOrder mEditOrder;
    private ReasonNotSuccess mReason;
    private ListOrderDriverDTO listOrderDriverDTO = new ListOrderDriverDTO();
    private ListOrderDriverDTO listOrderDriverDTOReason = new ListOrderDriverDTO();
    private ListOrderDriverDTO listOrderDriverDTOStatus = new ListOrderDriverDTO();
    /**
     * Written by the album grid's click handlers; mediaItemIdSend is the id the delete
     * confirmation dialog later sends, and barcode stays null unless the arguments carry it.
     */
    private String imageUrlSend = "", mediaItemIdSend = "", barcode;
    private String createDateSend = "";
    ListPOChangeDetailDTO listPOChangeDetailDTO = new ListPOChangeDetailDTO();
    /**
     * Order state from StateOrder; it stays 0 until that request succeeds, and onClick only acts
     * on the values 5 and 10.
     */
    private int stateOrder = 0;
    /**
     * status and mess hold the STATUS and MSG columns from EditOrder's reply and are read in its
     * onPostExecute.
     */
    private int status;
    /**
     * messenger is the MSG column from SuccessListPO's reply, shown to the user after the
     * confirmation request.
     */
    private String mess, messenger = "";
    /**
     * STATUS column from SuccessListPO's reply, parsed as an int.
     */
    private int statusAcceptOrder = 0;
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the photo
     * result.
     */
    protected static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    private String from_date = "";
    private String to_date = "";
    private String order_number = "";

    /**
     * The bundle is read in onCreate under the keys "barcoderesult" and "ordernumber"; always
     * creating the fragment through here keeps getArguments from returning null there.
     */
    public static OrderInfoDriver newInstance(Bundle b) {
        OrderInfoDriver act = new OrderInfoDriver();
        act.setArguments(b);
        return act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each pair of ints is one sort entry; the first two entries are added case-insensitive,
        // the rest with the default comparison.
        lstSortInfo = new DMSListSortInfoBuilder().
                addInfoCaseUnSensitive(2, 1).
                addInfoCaseUnSensitive(3, 2).
                addInfo(5, 23).
                addInfo(6, 6).
                addInfo(7, 5).
                build();
        // A key overwrites a field only when present, so a bundle without "barcoderesult" leaves
        // barcode null and without "ordernumber" leaves order_number empty.
        Bundle b = getArguments();
        if (b.getString("barcoderesult") != null) {
            barcode = b.getString("barcoderesult");
        }
        if (b.getString("ordernumber") != null) {
            order_number = b.getString("ordernumber");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout goes to super.onCreateView, and the view it returns is the one
        // searched by init and returned to the framework.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_info_order_driver, container, false);
        View baseView = super.onCreateView(inflater, v, savedInstanceState);

        init(baseView);

        parent.setTitleName("Thông tin kiện hàng");
        // Calling execute on AsyncTask uses its default serial executor, so these five requests
        // run one after another in this order, while each onPostExecute runs on the UI thread as
        // its request finishes.
        getImageServer();
        getApiOrderInfo();
        getStatusOrder();
        getStateOrder();
        getApiNotSuccessOrder();

        return baseView;
    }

    /**
     * Looks up the views and wires listeners; it must run before any request finishes, since every
     * onPostExecute writes into these views.
     */
    private void init(View v) {
        tbOrder = v.findViewById(R.id.tbOrder);
        tbOrder.setListener(this);

        btCapture = v.findViewById(R.id.btnCapture);
        btCapture.setOnClickListener(this);

        llStatusOrder = v.findViewById(R.id.llStatusOrder);
        ivImage = v.findViewById(R.id.ivImage);
        gvAlbumInline = v.findViewById(R.id.gvAlbumInline);

        spStatus = v.findViewById(R.id.spStatus);
        // Position 0 of the status spinner dims the reason spinner to half opacity and disables
        // it, and any other position enables it, so a reason can only be chosen alongside a real
        // status.
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    spReason.setAlpha(0.5f);
                    spReason.setEnabled(false);
                } else {
                    spReason.setAlpha(1f);
                    spReason.setEnabled(true);
                }
                indexSpStatus = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The status listener above uses spReason, which is only assigned here; the listener can
        // only fire after renderSpStatus gives spStatus an adapter, which happens after init has
        // returned.
        spReason = v.findViewById(R.id.spReason);
        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indexSpReason = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Starts disabled to match status position 0, the state before any status is chosen.
        spReason.setAlpha(0.5f);
        spReason.setEnabled(false);

        edtNote = v.findViewById(R.id.edtNote);
        btSuccess = v.findViewById(R.id.btSuccess);
        btSuccess.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btSuccess) {

            // The loading dialog is shown before branching, so the branch that sends nothing must
            // close it again; this includes state 0, which holds while StateOrder has not yet
            // succeeded.
            parent.showLoadingDialog();
        // State 5 sends the confirmation request through SuccessListPO, while state 10 sends the
        // chosen status, reason and note through EditOrder.
        if (stateOrder == 5) {
            getSuccessListPO();
            } else if (stateOrder == 10) {
                successOrder();
            } else {
                parent.closeProgressDialog();
            }

        } else if (v == btCapture) {
            // Capture opens TakePhotoActivity; the result comes back through onActivityResult.
            startCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the photo count goes up, the "filename" extra is read, the photo is decoded and
        // the album is reloaded. Any failure, including missing result data, is printed and
        // dropped.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                if (resultCode == Activity.RESULT_OK){
                    take_photo++;
                    Uri photo = data.getData();
                    currentFile = (File) data.getSerializableExtra("filename");
                    try {
                        bmpPhotoTaking = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photo);
                        // The album grid is fetched again from the server instead of being built
                        // from the decoded bitmap.
                        getImageServer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by onActivityResult from the camera result; take_photo counts the photos returned with
     * RESULT_OK during this fragment's life.
     */
    Bitmap bmpPhotoTaking = null;
    public File currentFile = null;
    private int take_photo = 0;

    public void startCamera() {
        try {
            PackageManager pm = getActivity().getApplicationContext().getPackageManager();
            // On a device without a camera nothing is launched and no message is shown.
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent in = new Intent(getActivity(), TakePhotoActivity.class);
                // The extras tell TakePhotoActivity which screen started it and which parcel and
                // order number the photo belongs to.
                in.putExtra("ACTIVITY_FRAGMENT", "OrderInfoDriver");
                in.putExtra("BAR_CODE", barcode);
                in.putExtra("ordernumber", order_number);
                startActivityForResult(in, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears data and header, rebuilds the header from a row created with a null listener, then
     * adds one clickable row per detail item, numbered from 1.
     */
    private void renderLayout() {
        int pos = 1;
        tbOrder.clearAllDataAndHeader();
        initHeaderTable(tbOrder, new OrderInfoDriverRow(parent, null), lstSortInfo, this);

        if (listPOChangeDetailDTO != null) {
            // Walks the list that OrderInfo filled with parseFromMessage; each call rebuilds the
            // whole table, so a repeated load never appends twice.
            for (ListPOChangeDetailDTO item : listPOChangeDetailDTO.listPOChangeDetailDTOArrayList) {
                    // Data rows get this fragment as their listener, unlike the header row above.
                    OrderInfoDriverRow dtrow = new OrderInfoDriverRow(parent, this);
                    dtrow.setClickable(true);
                    dtrow.renderLayout(pos, item);
                    pos++;
                    tbOrder.addRow(dtrow);
            }
        }
    }

    /**
     * Render spinner
     */
    private void renderSpReason() {
        // A new adapter is set each time the reason list arrives, and the saved position is
        // reapplied so a redraw keeps the user's choice.
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrReason);
        spReason.setAdapter(adapter);
        spReason.setSelection(indexSpReason);
    }

    /**
     * Render spinner
     */
    private void renderSpStatus() {
        // Shows mArrStatusText; the same index later reads mArrStatusId in EditOrder, so both
        // arrays must stay in step.
        SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrStatusText);
        spStatus.setAdapter(adapter);
        spStatus.setSelection(indexSpStatus);
    }

    private GridView gvAlbumInline = null;
    private DriverAlbumTask mDriverAlbumTask = null;

    /**
     * An AsyncTask instance can only execute once, so every reload creates a new task; the field
     * only holds the latest one.
     */
    private void getImageServer() {
        mDriverAlbumTask = new DriverAlbumTask(this);
        mDriverAlbumTask.execute((Void) null);
    }

    private DeleteImage mDeleteImage = null;

    /**
     * Takes the media id as an argument, and the task keeps its own copy for the request.
     */
    private void getDeleteImageServer(String media_id) {
        mDeleteImage = new DeleteImage(this, media_id);
        mDeleteImage.execute((Void) null);
    }

    private StateOrder mStateOrder = null;

    /**
     * The task receives the current barcode at construction and uses that copy instead of the
     * field.
     */
    private void getStateOrder() {
        mStateOrder = new StateOrder(this, barcode);
        mStateOrder.execute((Void) null);
    }

    private SuccessListPO mSuccessListPO = null;

    /**
     * Called from onClick only when the order state is 5.
     */
    private void getSuccessListPO() {
        mSuccessListPO = new SuccessListPO(this, barcode);
        mSuccessListPO.execute((Void) null);
    }

    /**
     * Hides the status panel and the capture button once the order state is 5; the success button
     * stays visible, and onClick routes state 5 to the confirmation request.
     */
    private void setDisable() {
        llStatusOrder.setVisibility(View.GONE);
        btCapture.setVisibility(View.GONE);
    }

    /**
     * Fetches the parcel's photo album and installs it in the grid; it stores the parsed result in
     * the outer field listCustomerAlbumImageEntities for onPostExecute to read.
     */
    public class DriverAlbumTask extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;

        DriverAlbumTask(OrderInfoDriver mParent) {
            parent = mParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // This task and DeleteImage, StateOrder and SuccessListPO take the URL, timeout
                // and MessageResult type from the dmsmt packages, while the remaining tasks use
                // the imported dmscore ones.
                String url = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                // Both the connect and the socket read timeout are set, so a stalled server ends
                // in an exception that the catch turns into false.
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                String user_name = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                // The JSON is assembled by hand: MESSAGE names the server call, PARAMS holds one
                // object with p1 as the barcode and p2 as the user name; JSONObject.quote escapes
                // the barcode, and a null barcode becomes the text "null" through String.valueOf,
                // sent as p1 "null".
                String language = "{\"MESSAGE\":\"DMS.pkg_mt_api.rpt_pkg_album_image\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name + "\"" + "}"
                        + "]" + "}";

                // The body is sent as UTF-8 bytes so non-ASCII characters in the parameters reach
                // the server intact.
                org.apache.http.entity.ByteArrayEntity se = new org.apache.http.entity.ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                // A non-200 status returns false; a null response falls through to the final
                // return false.
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        // Lines are appended with no separator, which keeps valid JSON parseable
                        // because newlines between JSON tokens are only whitespace.
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        // Gson gives null for an empty body, which the next check reports as
                        // failure; malformed JSON throws and is caught below.
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult result = gson.fromJson(builder.toString(), com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        // Stored in the outer field because the grid adapter is created on the UI
                        // thread in onPostExecute.
                        listCustomerAlbumImageEntities = new ListCustomerAlbumImageEntities(result);
                        return true;
                    } else {
                        return false;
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
            // On failure the grid keeps whatever adapter it had, so a failed reload leaves the
            // previous photos showing.
            if (success) {
                try {
                    // A fresh adapter per load replaces the old one; any exception, for example
                    // from a fragment that is no longer attached, is only printed.
                    gvAlbumInline.setAdapter(new OrderListImageAdapter(getActivity(), listCustomerAlbumImageEntities.getData()));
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
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * the delete button posts a message here and the confirmation dialog is built when the message
     * is handled.
     */
    Handler handleMsgDeleteImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle localBundle = msg.getData();
            if (localBundle != null) {
                // The dialog text comes from the bundle under "DELETE_IMAGE", which the delete
                // button sets before sending.
                String strResultData = localBundle.getString("DELETE_IMAGE");
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
                dialog2.setMessage(strResultData);
                dialog2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Reads mediaItemIdSend when Yes is pressed, so the id sent is the one
                        // from the last delete button tapped; No only dismisses the dialog.
                        getDeleteImageServer(mediaItemIdSend);
                    }
                });
                dialog2.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dialog2.create().show();
            }
        }
    };

    /**
     * Builds each grid cell in code as a ConstraintLayout holding a thumbnail and a delete button,
     * and writes the tapped entity's data into fields of the fragment.
     */
    private class OrderListImageAdapter extends BaseAdapter {
        private List<CustomerAlbumImageEntities> listEntities;
        private Context context;

        public OrderListImageAdapter(Context mContext, List<CustomerAlbumImageEntities> listStore) {
            context = mContext;
            listEntities = listStore;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives zero cells, so the grid renders empty instead of failing.
            if (listEntities == null) {
                return 0;
            } else {
                return listEntities.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position rather than the entity; the click handlers read
            // listEntities directly by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentGroup) {
            ConstraintLayout constraint;
            if (convertView == null) {
                constraint = new ConstraintLayout(context);
                // The container needs an id because the ConstraintSet connections below refer to
                // it as the anchor for the image.
                constraint.setId(R.id.tvExpiryDate);
                ConstraintSet newPhoto = new ConstraintSet();
                ConstraintSet removePhoto = new ConstraintSet();

                ConstraintSet removeLayout = new ConstraintSet();
                // Each cell is as wide as its column and 250 pixels tall.
                constraint.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 250));

                ImageView image = new ImageView(context);
                image.setId(R.id.ivImage);
                // The position lives in the view's tag instead of being captured, so a recycled
                // cell whose tag is updated sends clicks for its new position.
                image.setTag(position);
                image.setLayoutParams(new ConstraintLayout.LayoutParams(200, 200));
                // The image is resized to 200 by 100 and center-cropped inside a 200 by 200 view,
                // and both no-cache policies make Picasso skip its memory and disk caches,
                // fetching from the network on every bind.
                Picasso.get().load(listEntities.get(position).getIMAGE_URL()).error(R.drawable.alert_icon).resize(200, 100).centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shadowing local comes from the tag, not from the position the cell
                        // was first built for.
                        int position = (Integer) view.getTag();
                        // Tapping a thumbnail stores its URL and creation date in fragment fields
                        // and loads the full image into ivImage without resizing.
                        imageUrlSend = listEntities.get(position).getIMAGE_URL();
                        createDateSend = listEntities.get(position).getCREATE_DATE();
                        Picasso.get().load(listEntities.get(position).getIMAGE_URL()).error(R.drawable.alert_icon).into(ivImage);
                    }
                });
                constraint.addView(image);
                // Cloning after addView lets the set include the image; joining all four sides to
                // the container with 5 pixel margins centers the image in the cell.
                newPhoto.clone(constraint);
                newPhoto.connect(image.getId(), ConstraintSet.BOTTOM, constraint.getId(), ConstraintSet.BOTTOM, 5);
                newPhoto.connect(image.getId(), ConstraintSet.RIGHT, constraint.getId(), ConstraintSet.RIGHT, 5);
                newPhoto.connect(image.getId(), ConstraintSet.LEFT, constraint.getId(), ConstraintSet.LEFT, 5);
                newPhoto.connect(image.getId(), ConstraintSet.TOP, constraint.getId(), ConstraintSet.TOP, 5);
                newPhoto.applyTo(constraint);

                ImageButton btnDelete = new ImageButton(context);
                btnDelete.setId(R.id.btnDelete);
                btnDelete.setTag(position);
                btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(50, 50));
                btnDelete.setImageResource(R.drawable.ic_remove_circle_red_20dp);
                TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground so the button shows the standard
                // touch feedback.
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                // The attribute resolves either to a drawable resource or to a raw color value;
                // resourceId 0 means there is no resource, so the color in data is used.
                if (outValue.resourceId != 0) {
                    btnDelete.setBackgroundResource(outValue.resourceId);
                } else {
                    btnDelete.setBackgroundColor(outValue.data);
                }
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        // The media id is stored before the message is sent because the dialog's
                        // Yes handler reads it from the field, not from the message.
                        mediaItemIdSend = listEntities.get(position).getMEDIA_ITEM_ID();
                        Message msg = new Message();
                        Bundle localBundle = new Bundle();
                        localBundle.putString("DELETE_IMAGE", "Bạn có muốn xóa hình ảnh này?");
                        msg.setData(localBundle);
                        handleMsgDeleteImage.sendMessage(msg);
                    }
                });
                constraint.addView(btnDelete);
                // Left and right both attach to the image's right edge, and top and bottom both to
                // its top edge, with equal 5 pixel margins, so the button ends up centered on the
                // image's top-right corner.
                removePhoto.clone(constraint);
                removePhoto.connect(btnDelete.getId(), ConstraintSet.BOTTOM, image.getId(), ConstraintSet.TOP, 5);
                removePhoto.connect(btnDelete.getId(), ConstraintSet.RIGHT, image.getId(), ConstraintSet.RIGHT, 5);
                removePhoto.connect(btnDelete.getId(), ConstraintSet.LEFT, image.getId(), ConstraintSet.RIGHT, 5);
                removePhoto.connect(btnDelete.getId(), ConstraintSet.TOP, image.getId(), ConstraintSet.TOP, 5);
                removePhoto.applyTo(constraint);
            } else {
                // Recycled cells are looked up by the ids set when they were built, so those ids
                // must stay the same across both branches.
                constraint = (ConstraintLayout) convertView;
                ImageView image = (ImageView) constraint.findViewById(R.id.ivImage);
                image.setTag(position);
                constraint.findViewById(R.id.btnDelete).setTag(position);
                Picasso.get().load(listEntities.get(position).getIMAGE_URL()).error(R.drawable.alert_icon).resize(200, 100).centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(image);
            }
            return constraint;
        }
    }


    /**
     * Deletes one photo on the server and, on success, fetches the album again so the grid drops
     * the deleted image.
     */
    public class DeleteImage extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String media_id;

        DeleteImage(OrderInfoDriver mParent, String mMedia_id) {
            parent = mParent;
            media_id = mMedia_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                String user_name = GlobalInfo.getInstance().getProfile().getUserData().getUserName();

                // p1 is a fixed literal, p2 the quoted barcode, p3 the media id and p4 the user
                // name, in that order.
                String language = "{\"MESSAGE\":\"DMS.pkg_mt_api.delete_pkg_image\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":\"IN001080"
                        + "\",\"p2\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p3\":\"" + media_id
                        + "\",\"p4\":\"" + user_name + "\"" + "}"
                        + "]" + "}";

                org.apache.http.entity.ByteArrayEntity se = new org.apache.http.entity.ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult result = gson.fromJson(builder.toString(), com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        // Success only means a reply parsed to a non-null object; its contents are
                        // not inspected.
                        return true;
                    } else {
                        return false;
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
            if (success) {
                try {
                    // The album is fetched again from the server instead of removing the cell
                    // locally.
                    getImageServer();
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
     * Reads the order's current state; the value decides which action the success button takes and
     * whether the screen stays open.
     */
    public class StateOrder extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;

        public StateOrder(OrderInfoDriver mParent, String mBarcode) {
            parent = mParent;
            barcode = mBarcode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                String user_name = GlobalInfo.getInstance().getProfile().getUserData().getUserName();

                String language = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.so_status_direction\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name + "\"" + "}"
                        + "]" + "}";

                org.apache.http.entity.ByteArrayEntity se = new org.apache.http.entity.ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult result = gson.fromJson(builder.toString(), com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        // Reads the STATUS column of row 0 in the first data set; a missing value
                        // or non-numeric text makes parseInt throw, which the catch turns into
                        // false and stateOrder keeps its old value.
                        stateOrder = Integer.parseInt(result.getData().get(0).getValByColName(0, "STATUS"));
                        return true;
                    } else {
                        return false;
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
            if (success) {
                // State 5 hides the status panel and capture button, and state 1 closes the
                // screen; any other state leaves the screen as it is.
                if (stateOrder == 5) {
                    setDisable();
                } else if (stateOrder == 1) {
                    // parent.parent is the host object held in this fragment's inherited parent
                    // field, used here to hide the keyboard and go back.
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent.parent);
                    parent.parent.onBackPressed();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Sends the confirmation for the whole order and reports the server's message; onClick starts
     * it only when the order state is 5.
     */
    public class SuccessListPO extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;

        public SuccessListPO(OrderInfoDriver mParent, String mBarcode) {
            parent = mParent;
            barcode = mBarcode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = com.seldatix.dmshyperion.dmsmt.global.ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);
                String user_name = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                String language = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.so_change_confirm\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name + "\"" + "}"
                        + "]" + "}";

                ByteArrayEntity se = new ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult result = gson.fromJson(builder.toString(), com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult.class);
                        if (result == null) {
                            return false;
                        }

                        // MSG and STATUS come from row 0 of the first data set; a non-numeric
                        // STATUS throws and ends the task as failed.
                        messenger = result.getData().get(0).getValByColName(0, "MSG");
                        statusAcceptOrder = Integer.parseInt(result.getData().get(0).getValByColName(0, "STATUS"));
                        return true;
                    } else {
                        return false;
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
            // After a successful reply the server message is shown, the keyboard is hidden and the
            // screen is closed.
            if (success) {
                if (statusAcceptOrder == 1) {
                    parent.parent.showDialog(messenger);
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent.parent);
                    parent.parent.onBackPressed();
                } else {
                    parent.parent.showDialog(messenger);
                    GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent.parent);
                    parent.parent.onBackPressed();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sends the status chosen in the spinner together with a reason and the note; it reads the
     * spinner indexes, arrays and note field of the outer fragment from its background thread.
     */
    public class EditOrder extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;
        private final String user_name;

        EditOrder(OrderInfoDriver mParent, String mBarcode, String mUsername) {
            barcode = mBarcode;
            user_name = mUsername;
            parent = mParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                String check_text, reason_remark = "", visp_status = "";

                // Index 0 is the placeholder added by ReasonNotSuccess, so it sends an empty
                // reason; for example, with reasons A and B from the server the array is
                // placeholder, A, B and index 2 sends B.
                if (indexSpReason != 0) {
                    check_text = mArrReason[indexSpReason];
                } else {
                    check_text = "";
                }
                reason_remark = edtNote.getText().toString();
                // The status id comes from the same position as the label shown; for example,
                // position 1 sends mArrStatusId[1] as text in p3.
                visp_status = String.valueOf(mArrStatusId[indexSpStatus]);

                // The reason and note are joined by " - ": reason B with note late gives "B -
                // late", and no reason with an empty note gives " - ".
                String s = check_text + " - " + reason_remark;
                // The note is free text, so it is quoted and escaped as a JSON string
                String language = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.so_change_status\"" + "," + "\"PARAMS\":" + "[" + "{"
                        + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":" + JSONObject.quote(s)
                        + ",\"p3\":\"" + visp_status + "\"" + ", \"p4\":\"" + user_name
                        + "\"" + "}" + "]" + "}";

                ByteArrayEntity se = new ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);
                        // STATUS and MSG come from row 0 of the first data set; a reply without
                        // them throws and is reported as failure.
                        status = Integer.parseInt(result.getData().get(0).getValByColName(0, "STATUS"));
                        mess = result.getData().get(0).getValByColName(0, "MSG");
                        if (result == null) {
                            return false;
                        }
                        return true;
                    } else {
                        return false;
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
                if (success) {
                    // The progress dialog is closed on both paths.
                    parent.parent.closeProgressDialog();
                    // Status 1 shows the message and pops the back stack; any other status shows
                    // the message and leaves the form open so the user can try again.
                    if (status == 1) {
                        parent.parent.showDialog(mess);
                        GlobalUtil.popBackStack(parent.parent);
                    } else {
                        parent.parent.showDialog(mess);
                    }

                } else {
                    // Every failure, whether network, HTTP status or parsing, shows the same
                    // generic message.
                    System.out.println("Có lỗi xảy ra");
                    parent.parent.closeProgressDialog();
                    parent.parent.showDialog("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the selected status through EditOrder; onClick calls it only when the order state is
     * 10.
     */
    private void successOrder() {
        mEditOrder = new EditOrder(this, barcode, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mEditOrder.execute((Void) null);
    }

    //Chọn status
    public class StatusOrder extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;
        private final String user_name;

        StatusOrder(OrderInfoDriver mParent, String mBarcode, String mUsername) {
            barcode = mBarcode;
            user_name = mUsername;
            parent = mParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(url);
                String language = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name
                        + "\",\"p3\":\"CHANGE_SO_STATUS" + "\"" + "}" + "]" + "}";

                ByteArrayEntity se = new ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();

                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();

                        MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        // parseStatusFromMessage returns entries carrying status_code and
                        // status_mes, which onPostExecute copies into the parallel arrays.
                        listOrderDriverDTOStatus = new ListOrderDriverDTO();
                        listOrderDriverDTOSStatus = new ArrayList<>();
                        listOrderDriverDTOSStatus = listOrderDriverDTOStatus.parseStatusFromMessage(result);
                        return true;
                    } else {
                        return false;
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
                if (success) {
                    // The arrays are rebuilt only for a non-empty list; an empty list keeps the
                    // previous arrays, which are null before the first successful load.
                    if (listOrderDriverDTOSStatus.size() > 0) {
                        mArrStatusId = new int[listOrderDriverDTOSStatus.size()];
                        mArrStatusText = new String[listOrderDriverDTOSStatus.size()];
                        for (int i = 0; i < listOrderDriverDTOSStatus.size(); i++) {
                            mArrStatusId[i] = listOrderDriverDTOSStatus.get(i).status_code;
                            mArrStatusText[i] = listOrderDriverDTOSStatus.get(i).status_mes;
                        }
                    }
                    // The spinner is refreshed and the progress dialog closed only on success.
                    parent.renderSpStatus();
                    parent.parent.closeProgressDialog();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Hiển thị danh sách status
    private void getStatusOrder() {
        // The barcode and user name are captured when the task is created.
        mStatusOrder = new StatusOrder(this, barcode, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mStatusOrder.execute((Void) null);
    }

    /**
     * Initialised to an empty list but not filled by the tasks shown here.
     */
    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOS = new ArrayList<>();

    //Reason not success
    public class ReasonNotSuccess extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;
        private final String user_name;

        ReasonNotSuccess(OrderInfoDriver mParent, String mBarcode, String mUsername) {
            barcode = mBarcode;
            user_name = mUsername;
            parent = mParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPost httpPost = new HttpPost(url);
                String language = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.ap_param_list\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":" + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name
                        + "\",\"p3\":\"CHANGE_SO_REASION" + "\"" + "}" + "]" + "}";

                ByteArrayEntity se = new ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);

                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();

                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();

                        MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        listOrderDriverDTOReason = new ListOrderDriverDTO();
                        listOrderDriverDTOSReason = new ArrayList<>();
                        // parseReasonFromMessage returns entries whose text_reason fills the
                        // reason spinner.
                        listOrderDriverDTOSReason = listOrderDriverDTOReason.parseReasonFromMessage(result);
                        return true;
                    } else {
                        return false;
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
                if (success) {
                    if (listOrderDriverDTOSReason.size() > 0) {
                        // One extra slot holds the placeholder at index 0, shifting every reason
                        // up by one: three server reasons give an array of four, and mArrReason[1]
                        // is the first reason.
                        mArrReason = new String[listOrderDriverDTOSReason.size() + 1];
                        mArrReason[0] = "--- Lí do ---";
                        for (int i = 1; i <= listOrderDriverDTOSReason.size(); i++) {
                            mArrReason[i] = listOrderDriverDTOSReason.get(i - 1).text_reason;
                        }
                    }
                    // The reason spinner is redrawn with the new array and the saved reason index
                    // restored.
                    parent.renderSpReason();
                    parent.parent.closeProgressDialog();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Hiển thị danh sách reason
    private void getApiNotSuccessOrder() {
        mReason = new ReasonNotSuccess(this, barcode, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mReason.execute((Void) null);
    }

    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOSReason = new ArrayList<>();
    private ArrayList<ListOrderDriverDTO> listOrderDriverDTOSStatus = new ArrayList<>();

    //Danh sách order
    public class OrderInfo extends AsyncTask<Void, Void, Boolean> {
        private final OrderInfoDriver parent;
        private final String barcode;
        private final String user_name;

        OrderInfo(OrderInfoDriver mParent, String mBarcode, String mUsername) {
            barcode = mBarcode;
            user_name = mUsername;
            parent = mParent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = ServerPath.API_URL;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                // Same layout as the other requests: p1 is the quoted barcode and p2 the user
                // name, here closed with a single brace after p2.
                String language = "{\"MESSAGE\":\"DMS.pkg_sync_ios4.list_po_change_detail\"" + "," + "\"PARAMS\":" + "[" + "{" + "\"p1\":"
                        + JSONObject.quote(String.valueOf(barcode))
                        + ",\"p2\":\"" + user_name
                        + "\"}" + "]" + "}";
                ByteArrayEntity se = new ByteArrayEntity(language.getBytes("UTF-8"));
                httpPost.setEntity(se);
                HttpResponse response = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        InputStream content = response.getEntity().getContent();
                        Scanner scanner = new Scanner(content);
                        while (scanner.hasNext()) {
                            builder.append(scanner.nextLine());
                        }
                        content.close();
                        scanner.close();
                        Gson gson = new Gson();
                        MessageResult result = gson.fromJson(builder.toString(), MessageResult.class);
                        if (result == null) {
                            return false;
                        }
                        // A fresh DTO replaces the field before parsing, so renderLayout only ever
                        // sees rows from the latest reply.
                        listPOChangeDetailDTO = new ListPOChangeDetailDTO();
                        listPOChangeDetailDTO.parseFromMessage(result);
                        return true;
                    } else {
                        return false;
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
                if (success) {
                    // The progress dialog is closed before the table is rebuilt; on failure it is
                    // left open and only a console line is printed.
                    parent.parent.closeProgressDialog();
                    parent.renderLayout();
                } else {
                    System.out.println("Có lỗi xảy ra");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Hiển thị danh sách order
    private void getApiOrderInfo() {
        // The task keeps the barcode and user name current at this call.
        mAuthTask = new OrderInfo(this, barcode, GlobalInfo.getInstance().getProfile().getUserData().getUserName());
        mAuthTask.execute((Void) null);
    }

    /**
     * Returning false leaves touch events unconsumed, so the touched view still handles them
     * normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The fragment's own item-selection callbacks are empty; the spinners report selections
     * through the anonymous listeners set in init.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The table callbacks are empty, so clicks on table rows and load-more requests have no effect
     * here.
     */
    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {

    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    /**
     * Sort changes from the table header are ignored; the rows stay in the order the server
     * returned.
     */
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }
}
