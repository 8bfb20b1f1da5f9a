/*
 * Shows a customer's product stock list, loaded from a JSON-over-HTTP service, and lets the user
 * enter a counted quantity and a note on each row. The user can filter the list by a brand spinner
 * and a unit spinner, save the entered counts, and then move on to the order screen or the
 * customer quick-access screen. Four inner AsyncTasks post to the same API URL: the product list,
 * the brand list, the unit list and a per-product update. Each task writes a shared field
 * (listMngDTO, lstInfoSearch or lstDonViTinh) on its background thread, and its onPostExecute then
 * redraws the table or a spinner from that field on the UI thread. onCreateView starts the list,
 * brand and unit tasks together, and each new spinner choice restarts the list task with the
 * current brand and unit filters.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayProgrameItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DonViTinhViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListRemainProductDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.RemainProductViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Man hinh kiem ton
 *
 */
public class RemainProductView extends BaseFragment implements View.OnClickListener, OnEventControlListener,
        VinamilkTableListener, DMSColSortManager.OnSortChange, AdapterView.OnItemSelectedListener {

    /**
     * Rows of the table by position: row i of tbOrder is built from listDTO entry i, and
     * saveRemainProduct and hasUnsavedRemain rely on that match. ReportKPITask replaces the whole
     * object on each successful load.
     */
    ListRemainProductDTO listMngDTO = new ListRemainProductDTO();
    DMSTableView tbOrder;

    Button btSave;
    private Button btEnd;
    public static final int MAP_ACTION = 0;
    public static final int NOTE_ACTION = 1;
    public static final int DETAIL_ACTION = 2;
    public static final int LIST_ACTION = 3;
    public static final int REFRESH_ACTION = 4;

    /**
     * Filled from the GET_LAST_ORDINAL_REMAIN_PRODUCT model event.
     */
    private int lastOrdinalRemain;
    public CustomerListItem customerListObject;
    // cac san pham duoc chon
    ArrayList<RemainProductViewDTO> listSelectedProduct = new ArrayList<RemainProductViewDTO>();
    // cac san pham duoc cap nhat so luong
    ArrayList<RemainProductViewDTO> listUpdatedProduct = new ArrayList<RemainProductViewDTO>();

    private static final int ACTION_FROM_ORDER_VIEW = 1;
    private static final int ACTION_SAVE_REMAIN_SUCCESS = 1, ACTION_SAVE_REMAIN_FAIL = 2;
    /**
     * onResume redraws the table only when this differs from MAP_ACTION (0). passSaveRemainProduct
     * and the BROADCAST_ORDER_VIEW broadcast set it to ACTION_FROM_ORDER_VIEW (1).
     */
    private int actionFromView = MAP_ACTION;

    RemainProductView instance;

    /**
     * lat and lng are set only by processWaitingPosition from the profile's GPS info.
     */
    private double lng;
    private double lat;
    /**
     * Taken in onCreateView and sent by insertActionLog as the log's start time, paired with the
     * time of the log call as the end time.
     */
    private String startTime;

    /**
     * Last handled brand spinner position. A selection event at the same position sends no
     * request.
     */
    private int indexCat = 0;
    /**
     * Brand filter sent as p4 of the list request. The empty string is used for spinner position 0
     * when there is more than one brand.
     */
    private String brandCode = "";
    /**
     * Filled on BrandListTask's background thread and read by renderSpCat and onItemSelected once
     * the task has finished.
     */
    private AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch;

    /**
     * Holds the most recent list task. Each filter change creates and starts a new one without
     * touching the previous task.
     */
    private ReportKPITask mAuthTask = null;
    private BrandListTask brandTask = null;
    private Spinner spCat;
    private UpdateTask _updateTask;

    private DonViTinhViewDTO lstDonViTinh = new DonViTinhViewDTO();
    private DonViTinhTask donViTinhTask = null;
    private Spinner spDonViTinh;
    /**
     * Starts at -1 so that it differs from any spinner position until renderSpDonViTinh resets it
     * to 0.
     */
    private int indexDonViTinh = -1;
    /**
     * donViTinhValue and donViTinhGlobal always get the same code in onItemSelected.
     * requestRemainData reads donViTinhGlobal, so a brand change keeps the unit filter chosen
     * earlier.
     */
    private String donViTinhValue = "";
    private String donViTinhGlobal = "";

    /**
     * Khoi tao doi tuong
     *
     * @param b
     * @return: RemainProductView
     */
    public static RemainProductView newInstance(Bundle b) {
        // The Bundle should carry a CustomerListItem under "CustomerListItem", which onCreate
        // reads back.
        RemainProductView f = new RemainProductView();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lay thong tin khach hang
        Bundle b = getArguments();
        if (b != null) {
            // customerListObject stays null when there are no arguments. Most later steps read its
            // aCustomer for the customer id.
            customerListObject = (CustomerListItem) b.getSerializable("CustomerListItem");
        }
    }


    private void requestRemainData(String brandCode) {
        // Sends the given brand together with the stored unit filter, so changing the brand keeps
        // the unit filter.
        mAuthTask = new ReportKPITask(RemainProductView.this, GlobalInfo.getInstance().getProfile().getUserData()
                .getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
                Long.parseLong(customerListObject.aCustomer.getCustomerId()), brandCode, donViTinhGlobal);
        mAuthTask.execute((Void) null);
    }

    private void requestRemainDataCustom(String donViTinhValue) {
        // The mirror of requestRemainData: it sends the stored brand filter with the given unit,
        // so changing the unit keeps the brand filter.
        mAuthTask = new ReportKPITask(RemainProductView.this, GlobalInfo.getInstance().getProfile().getUserData()
                .getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId(),
                Long.parseLong(customerListObject.aCustomer.getCustomerId()), brandCode, donViTinhValue);
        mAuthTask.execute((Void) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_remain_product, null);
        // The inflated layout is passed as the container to the base fragment, which returns the
        // view handed back to the system, while the controls below are looked up in v.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        spCat = (Spinner) v.findViewById(R.id.spCat);
        spCat.setOnItemSelectedListener(this);
        hideHeaderview();
        // PriUtils is prepared for this form before initView looks up btSave and spDonViTinh
        // through PriUtils.
        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_BANHANG_KIEMTON);
        PriUtils.getInstance().getFormStatus();
        initView(v);
        parent.setTitleName(StringUtil
                .getString(R.string.TEXT_HEADER_TITLE_REMAIN_PRODUCT_VIEW));
        // lay thoi gian bat dau vao man hinh ban hang (de ghi action log thi
        // truyen len server)
        startTime = DateUtils.now();
        // The brand spinner is rendered again from BrandListTask.onPostExecute once lstInfoSearch
        // has been loaded.
        renderSpCat();
        // The first load uses the starting filters: brandCode "" and donViTinhGlobal "".
        requestRemainData(brandCode);
        brandTask = new BrandListTask(RemainProductView.this, GlobalInfo.getInstance().getProfile().getUserData()
                .getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        brandTask.execute((Void) null);
        // The unit spinner is filled from this task's onPostExecute. The check below only renders
        // it at once if lstDonViTinh already holds entries.
        donViTinhTask = new DonViTinhTask(RemainProductView.this);
        donViTinhTask.execute((Void) null);
        if (lstDonViTinh != null && lstDonViTinh.lstDVT != null && lstDonViTinh.lstDVT.size() > 0) {
            renderSpDonViTinh();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            if (adapterView == spCat) {
                if (indexCat != position) {
                    indexCat = position;
                    // With several brands, position 0 clears the brand filter and position n uses
                    // the code of entry n - 1. For example, with lstCat [A, B, C], position 2
                    // sends B's code. With a single brand, the position maps straight to that
                    // entry.
                    if (lstInfoSearch.lstCat.size() > 1) {
                        if (indexCat == 0) {
                            brandCode = "";
                        } else {
                            brandCode = lstInfoSearch.lstCat.get(indexCat - 1).value;
                        }
                    } else {
                        brandCode = lstInfoSearch.lstCat.get(indexCat).value;
                    }
                    //get product table
                    requestRemainData(brandCode);
                }

            } else if (adapterView == spDonViTinh) {
                // Unit position 0 clears both unit fields. Any other position takes the code of
                // the lstDVT entry at that same index, for example position 3 uses
                // lstDVT.get(3).getCode().
                if (indexDonViTinh != position) {
                    indexDonViTinh = position;
                    if (position == 0) {
                        donViTinhValue = "";
                        donViTinhGlobal = "";
                    } else {
                        donViTinhValue = lstDonViTinh.lstDVT.get(indexDonViTinh).getCode();
                        donViTinhGlobal = lstDonViTinh.lstDVT.get(indexDonViTinh).getCode();
                    }
                    requestRemainDataCustom(donViTinhValue);
                }
            }
        } catch (Exception e) {
            // Any failure while mapping a position, for example a list that is not loaded yet, is
            // printed and the selection sends no request.
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void renderSpCat() {
        try {
            // The spinner items are the brand names in lstCat order, and onItemSelected maps
            // positions back to codes.
            String[] cat = new String[lstInfoSearch.lstCat.size()];
            int i = 0;
            for (DisplayProgrameItemDTO dto : lstInfoSearch.lstCat) {
                cat[i] = dto.name;
                i++;
            }
            ArrayAdapter<String> dataSpCatAdapter = new ArrayAdapter<String>(parent,
                    R.layout.simple_spinner_item, cat);
            dataSpCatAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spCat.setAdapter(dataSpCatAdapter);
            // indexCat is reset to 0 along with the selection, so the selection event for position
            // 0 matches indexCat and does not send a second list request.
            spCat.setSelection(0);
            indexCat = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the user has come back from the order flow is the table rebuilt from
        // listMngDTO on resume. The first display comes from ReportKPITask instead.
        if (actionFromView != MAP_ACTION) {
            renderLayout();
        }
    }

    /**
     * Khoi tao view
     *
     * @param v
     * @return: void
     */
    private void initView(View v) {
        // btSave goes through PriUtils, so it is tied to the NVBH_BANHANG_KIEMTON_LUU control key.
        // btEnd is looked up directly.
        btSave = (Button) PriUtils.getInstance().findViewById(v, R.id.btSave, PriHashMap.PriControl.NVBH_BANHANG_KIEMTON_LUU);
        PriUtils.getInstance().setOnClickListener(btSave, this);

        btEnd = (Button) v.findViewById(R.id.btEnd);
        btEnd.setOnClickListener(this);
        spDonViTinh = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spDonViTinh, PriHashMap.PriControl.NVBH_BANHANG_THEMHANG_NGANHHANG);
        PriUtils.getInstance().setOnItemSelectedListener(spDonViTinh, this);

        tbOrder = (DMSTableView) v.findViewById(R.id.tbOrder);

        tbOrder.setListener(this);
        // Sort info is registered for two table columns, but onSortChange is empty, so a sort
        // change does not reorder the rows.
        SparseArray<DMSColSortInfo> lstSort = new DMSListSortInfoBuilder()
                .addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2)
                .build();
        // A row built with a null listener acts as the table header.
        RemainProductRow header = new RemainProductRow(parent, null);
        initHeaderTable(tbOrder, header, lstSort, this);


    }

    /**
     * Render layout
     *
     * @return: void
     */
    private void renderLayout() {
        // Every call rebuilds the whole table from scratch and re-enables Save, even when there is
        // no data to show.
        tbOrder.clearAllData();
        GlobalUtil.setEnableButton(btSave, true);

        // neu ko co du lieu hien thi thi ko update gi
        if (listMngDTO == null)
            return;

        if (listMngDTO.listDTO == null)
            return;

        if (listMngDTO.listDTO.size() <= 0)
            return;

        for (int i = 0, size = listMngDTO.listDTO.size(); i < size; i++) {
            RemainProductViewDTO dto = listMngDTO.listDTO.get(i);

            RemainProductRow row = new RemainProductRow(parent, RemainProductView.this);
            // Ordinals shown in the rows start at 1, so listDTO entry 0 is shown as row 1.
            row.renderLayout(i + 1, dto);


            tbOrder.addRow(row);
        }
    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        switch (e.action) {
            case ActionEventConstant.GET_REMAIN_PRODUCT: {
                break;
            }
            case ActionEventConstant.SAVE_NUMBER_REMAIN_PRODUCT: {
                // A successful save marks the customer as checked today. passSaveRemainProduct
                // then lets btEnd go straight to the order screen.
                customerListObject.isTodayCheckedRemain = true;
                parent.closeProgressDialog();
                //lam cho man hihnh ko dc quay lai nua
                parent.removeMenuCloseCustomer();
                break;
            }

            case ActionEventConstant.GET_LAST_ORDINAL_REMAIN_PRODUCT: {
                Bundle bundle = (Bundle) modelEvent.getModelData();
                lastOrdinalRemain = bundle.getInt("lastOrdinalRemain");
                break;
            }

            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        // The progress dialog is closed for every error action before the action-specific handling
        // runs.
        parent.closeProgressDialog();
        switch (e.action) {
            case ActionEventConstant.SAVE_NUMBER_REMAIN_PRODUCT: {
                // Save is enabled again so the user can retry after a failed save or a failed
                // server-time request.
                GlobalUtil.setEnableButton(btSave, true);
                //lam cho man hihnh ko dc quay lai nua
                parent.removeMenuCloseCustomer();
                super.handleErrorModelViewEvent(modelEvent);
                break;
            }
            case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
                GlobalUtil.setEnableButton(btSave, true);
                super.handleErrorModelViewEvent(modelEvent);
                break;
            }
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;
        }
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        if (control == tbOrder) {
            // A load-more request redraws the full list, because all rows are already held in
            // listMngDTO.
            renderLayout();
        }
    }

    /**
     * Lay vi tri hien tai
     *
     * @return: void
     */
    public void processWaitingPosition() {
        // Copies the profile's current GPS fix into this screen's lat and lng fields.
        lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
        lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
    }

    /**
     * luu action log
     *
     * @return: void
     */
    private void insertActionLog() {
        try {
            // Builds the visit action log from the profile, the customer and the time span between
            // startTime and now, and passes it to the activity to store.
            ActionLogDTO log = new ActionLogDTO();
            log.staffId = GlobalInfo.getInstance().getProfile().getUserData()
                    .getInheritId();
            log.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
                    .getLatitude();
            log.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo()
                    .getLongtitude();
            // Long.parseLong throws for a non-numeric customer id. The catch below then logs the
            // throwable and no log is sent.
            log.aCustomer.customerId = Long
                    .parseLong(customerListObject.aCustomer.getCustomerId());
            log.objectId = customerListObject.aCustomer.getCustomerId();
            log.objectType = "3";
            // thoi gian bat dau
            log.startTime = startTime;
            // thoi gian ket thuc
            log.endTime = DateUtils.now();
            log.aCustomer.lat = customerListObject.aCustomer.lat;
            log.aCustomer.lng = customerListObject.aCustomer.lng;
            log.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile()
                    .getUserData().getInheritShopId());
            log.routingId = customerListObject.routingId;
            parent.requestInsertActionLog(log);
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btSave) {
            parent.hideKeyboardCustom();
            // The keyboard is hidden through the activity's UI thread only when the table has
            // rows. Saving starts right after this is queued.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tbOrder.getChildCount() > 0) {
                        GlobalUtil.forceHideKeyboard(parent);
                    }
                }
            });
            saveRemainProduct();

        } else if (v == btEnd) {
            // Leaving the screen is handled by passSaveRemainProduct, which may ask the user to
            // save first.
            passSaveRemainProduct();
        } else {
            super.onClick(v);
        }

    }

    /**
     * Chuyen den man hinh truy cap nhanh
     *
     * @return: void
     */
    public void gotoQuickAccessView(CustomerListItem item, String msgNoti) {
        // Carries the optional notice message and the customer item to the quick-access screen.
        Bundle b = new Bundle();
        b.putString("message", msgNoti);
        b.putSerializable("CustomerListItem", item);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_CUSTOMER_QUICK_ACCESS, SaleController.getInstance());
    }

    // den man hinh them don hang
    private void gotoCreateOrder(ArrayList<RemainProductViewDTO> listSelectedProduct, boolean fromRemain) {
        // The only caller in this class passes true, so the pop-back-stack branch runs only for
        // callers that pass false.
        if (!fromRemain) {
            // dang tu nhan vien ban hang di sang man hinh don hang -->
            // fragment cu dang ban hang
            CustomerListView f = (CustomerListView) findFragmentByTag(GlobalUtil.getTag(CustomerListView.class));
            if (f != null) {
                // Tells the customer list fragment that it is being shown again from a pop, before
                // the back stack is popped.
                f.isBackFromPopStack = true;
            }
            GlobalUtil.popBackStack(parent);
        }

        // else dang tu tab khac nhay sang thi can giu lai cac fragment da truoc
        // chuyen sang thang kiem ton

        // --> de lui lui xuong thi van ve man ban hang, k can phai chuyen man
        // hinh
        Bundle b = new Bundle();
        b.putString("cusID", customerListObject.aCustomer.getCustomerId());
        b.putString("cusName", customerListObject.aCustomer.getCustomerName());
        b.putString("customer add", customerListObject.aCustomer.address);
        b.putString("cusCode", customerListObject.aCustomer.getShortCode());
        b.putString("deliveryId", customerListObject.aCustomer.deliverID);
        b.putString("cashierStaffId", customerListObject.aCustomer.cashierStaffID);
        b.putString("orderId", "0");
        b.putString("isOr", "" + customerListObject.isOr);
        b.putInt("cusTypeID", customerListObject.aCustomer.getCustomerTypeId());
        // The list put into the bundle is the field this.listSelectedProduct. hasRemainProduct
        // records the fromRemain flag.
        b.putSerializable("suggestListOrder", this.listSelectedProduct);
        b.putBoolean("hasRemainProduct", fromRemain);
        b.putLong("routingId", customerListObject.routingId);
        handleSwitchFragment(b, ActionEventConstant.GO_TO_ORDER_VIEW, SaleController.getInstance());
    }

    private void saveRemainProduct() {
        try {
            // Nothing is sent and no navigation happens when the list is missing or empty.
            if (listMngDTO == null)
                return;
            if (listMngDTO.listDTO == null)
                return;
            if (listMngDTO.listDTO.size() <= 0)
                return;

            for (int i = 0, size = listMngDTO.listDTO.size(); i < size; i++) {
                RemainProductViewDTO dto = listMngDTO.listDTO.get(i);
                // Relies on table row i having been rendered from listDTO entry i by renderLayout.
                RemainProductRow row = (RemainProductRow) tbOrder.getRowAt(i);
                // obtain total product result
                long remainQuantity = 0;
                try {
                    // A blank or non-numeric field is treated as 0, for example "" or "abc" both
                    // send a quantity of 0.
                    remainQuantity = Long.parseLong(row.edRemainQuanlity.getText().toString());
                } catch (Exception e) {
                    //Nothing
                }
                String description = row.edDescription.getText().toString();

                boolean isUpdate = false;
                // A row is sent when the entered count or the stored count is positive. A row with
                // 0 entered and a stored 0 is skipped, while a stored 5 cleared to 0 is still sent
                // as 0.
                if (remainQuantity > 0 || dto.getQUANTITY() > 0) {
                    isUpdate = true;
                }
                if (isUpdate) {
                    // Each qualifying row starts its own UpdateTask. The tasks run without waiting
                    // for one another.
                    _updateTask = new UpdateTask(RemainProductView.this, GlobalInfo.getInstance().getProfile().getUserData()
                            .getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData()
                            .getInheritId(), Long.parseLong(customerListObject.aCustomer.getCustomerId()), dto.getPRODUCT_ID(), remainQuantity, description);
                    _updateTask.execute((Void) null);
                }

            }
            // The quick-access screen opens as soon as all tasks have been started, before any of
            // their responses arrive.
            gotoQuickAccessView(customerListObject, "Cập nhật kiểm tồn thành công");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entered quantities that are not saved yet make a dialog ask for the save first. Otherwise the
     * order screen opens when a remain check is not required, when the order is an OR order
     * (isOr != 0), or when the check was already saved today; else the visit screen comes back.
     */
    private void passSaveRemainProduct() {
        // neu don hang khong phai la don hang OR, thi check ket qua kiem ton,
        // khong co hang ton phai kiem ton
        // hang ton lien quan den khuyen mai
        if (hasUnsavedRemain()) {
            // Shown while any row's entered value differs from its loaded quantity. The user stays
            // on this screen.
            parent.showDialog(StringUtil.getString(R.string.TEXT_NEED_SAVE_REMAIN));
        } else if (!GlobalInfo.getInstance().isNeedSaveRemainProduct()
                || (customerListObject.isOr != 0 || customerListObject.isTodayCheckedRemain)) {
            // Setting this makes onResume rebuild the table when the user returns from the order
            // screen.
            actionFromView = ACTION_FROM_ORDER_VIEW;
            gotoCreateOrder(listSelectedProduct, true);
        } else {
            gotoQuickAccessView(customerListObject, null);
        }
    }

    // so luong ton da nhap khac so luong da luu
    private boolean hasUnsavedRemain() {
        // The null checks are part of the loop condition, so a missing list or listDTO returns
        // false without reading any rows.
        for (int i = 0; listMngDTO != null && listMngDTO.listDTO != null && i < listMngDTO.listDTO.size(); i++) {
            RemainProductRow row = (RemainProductRow) tbOrder.getRowAt(i);
            long remainQuantity = 0;
            try {
                // Parsing here matches saveRemainProduct: a blank field counts as 0. So a row
                // loaded with 5 and left empty reports an unsaved change, because 0 differs from
                // 5.
                remainQuantity = Long.parseLong(row.edRemainQuanlity.getText().toString());
            } catch (Exception e) {
                //Nothing
            }
            if (remainQuantity != listMngDTO.listDTO.get(i).getQUANTITY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(int action, View control, Object data) {
        switch (action) {
            // Action 1 from a control runs the same save as the Save button, and action 2 only
            // re-enables that button.
            case 1:
                // section quantity order
                saveRemainProduct();
                break;

            case 2:
                GlobalUtil.setEnableButton(btSave, true);
                break;

            default:
                super.onEvent(action, control, data);
                break;
        }
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        switch (action) {
            case ActionEventConstant.SHOW_KEYBOARD_CUSTOM: {
                // Rows raise SHOW_KEYBOARD_CUSTOM to open the activity's custom keyboard for the
                // given input control.
                parent.showKeyboardCustom(control);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
                // The NOTIFY_REFRESH_VIEW broadcast only calls isVisible and does not reload the
                // list.
                isVisible();
                break;
            }

            case ActionEventConstant.BROADCAST_ORDER_VIEW: {
                // Marks the screen as entered from the order flow, so the next onResume redraws
                // the table.
                actionFromView = ACTION_FROM_ORDER_VIEW;
                break;
            }
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    private void renderSpDonViTinh() {
        try {
            // Items are the unit names in lstDVT order, so the spinner position matches the index
            // that onItemSelected uses for getCode.
            String[] cat = new String[lstDonViTinh.lstDVT.size()];
            int i = 0;
            for (DonViTinhViewDTO dto : lstDonViTinh.lstDVT) {
                cat[i] = dto.getName();
                i++;
            }
            ArrayAdapter<String> dataSpCatAdapter = new ArrayAdapter<String>(parent,
                    R.layout.simple_spinner_item, cat);
            dataSpCatAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spDonViTinh.setAdapter(dataSpCatAdapter);
            spDonViTinh.setSelection(0);
            // Matching the position to the selection keeps the initial position-0 event from
            // sending a request.
            indexDonViTinh = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {

    }


    /**
     * @description: cap nhat kiem ton san pham
     */
    public class UpdateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the values of a single product row to save. These are captured when the task is
         * built on the UI thread, so later edits in the row are not included.
         */
        private final long shopId;
        private final long staffId;
        private final long customerId;
        private final long productId;
        private final long quantity;
        private final String note;
        /**
         * This field hides the fragment's own parent inside the task. parent.parent in
         * onPostExecute means the fragment's parent activity.
         */
        private final RemainProductView parent;

        UpdateTask(RemainProductView parent, long shopId, long staffId, long customerId, long productId, long quantity, String note) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.productId = productId;
            this.quantity = quantity;
            this.note = note;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String urlTest = ServerPath.API_URL;
                int timeOut = Constants.TIMEOUT_TIME;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams
                        .setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);

                // A new client is built for each task, with the same timeout applied to both
                // connecting and reading.
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(urlTest);

                // ghi chu do nguoi dung nhap nen duoc escape thanh chuoi JSON
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.stock_shop_product_check\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\""
                        + customerId + "\",\"p4\":\"" + productId + "\",\"p5\":\"" + quantity + "\",\"p6\":" + new Gson().toJson(note) + "}]}";

                post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    // Any status other than 200, or a null response, falls through to return
                    // false.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        // The body is read line by line and the lines are joined without
                        // separators before Gson parses them.
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult item = gson.fromJson(builder.toString(), MessageResult.class);

                        // Success only requires the body to parse into a non-null MessageResult.
                        // The fields inside the result are not inspected.
                        if (item == null) {
                            return false;
                        }

                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // Redraws the table from the current listMngDTO, which this task does not reload.
                // This re-enables Save and shows the rows again with their loaded quantities.
                parent.renderLayout();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * @description: lay danh sach nganh hang
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * shopId and staffId are stored, but the brand request body sends an empty parameter
         * object.
         */
        private final long shopId;
        private final long staffId;
        private final RemainProductView parent;

        BrandListTask(RemainProductView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlTest = ServerPath.API_URL;
                int timeOut = Constants.TIMEOUT_TIME;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams
                        .setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);

                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(urlTest);
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.brand_list_all\", \"PARAMS\": [{}]}";
                post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult item = gson.fromJson(builder.toString(), MessageResult.class);

                        if (item == null) {
                            return false;
                        }

                        // lstInfoSearch is replaced on the background thread, and renderSpCat
                        // reads it only after onPostExecute runs on the UI thread.
                        lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
                        lstInfoSearch.parseFromMessage(item);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // Fills the brand spinner and resets it to position 0. On failure, the spinner
                // keeps whatever it showed before.
                parent.renderSpCat();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * @description: lay danh sach san pham kiem ton
     */
    public class ReportKPITask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerId;

        /**
         * brandCode and donViTinh are captured when the task is built, so a later spinner change
         * needs a new task.
         */
        private String brandCode;

        private String donViTinh;
        private final RemainProductView parent;

        ReportKPITask(RemainProductView parent, long shopId, long staffId, long customerId, String brandCode, String donViTinh) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.parent = parent;
            this.brandCode = brandCode;
            this.donViTinh = donViTinh;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                String urlTest = ServerPath.API_URL;
                int timeOut = Constants.TIMEOUT_TIME;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams
                        .setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(urlTest);
                // Sends the shop, staff, customer, brand filter and unit filter as p1 to p5. An
                // empty brand or unit is sent as an empty string.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.stock_shop_product_list2\", \"PARAMS\": [{\"p1\":\"" + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerId + "\",\"p4\":\"" + brandCode + "\",\"p5\":\"" + donViTinh + "\"}]}";
                post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult item = gson.fromJson(builder.toString(), MessageResult.class);

                        if (item == null) {
                            return false;
                        }
                        // A new list object replaces the old one only after a parsed, non-null
                        // result. A failed request keeps the previous rows in listMngDTO.
                        listMngDTO = new ListRemainProductDTO();
                        listMngDTO.parseFromMessage(item);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // On success, the table is rebuilt from the new list. On failure, the table keeps
                // its old rows and the progress dialog is left as it was.
                parent.renderLayout();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * @description: lay danh sach don vi tinh
     */
    public class DonViTinhTask extends AsyncTask<Void, Void, Boolean> {

        private final RemainProductView parent;

        DonViTinhTask(RemainProductView parent) {
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlTest = ServerPath.API_URL;
                int timeOut = Constants.TIMEOUT_TIME;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams
                        .setSoTimeout(httpParameters, timeOut);
                HttpConnectionParams
                        .setConnectionTimeout(httpParameters, timeOut);

                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(urlTest);
                // The unit request takes no parameters.
                String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS4.UOM_LIST\", \"PARAMS\": [{}]}";
                post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);
                StringBuilder builder = new StringBuilder();
                if (response != null) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = response.getEntity().getContent();
                        Scanner s = new Scanner(inputStream);
                        while (s.hasNext()) {
                            builder.append(s.nextLine());
                        }
                        inputStream.close();
                        s.close();
                        Gson gson = new Gson();
                        MessageResult item = gson.fromJson(builder.toString(), MessageResult.class);

                        if (item == null) {
                            return false;
                        }

                        // lstDonViTinh is replaced on the background thread. renderSpDonViTinh
                        // then reads lstDVT from it on the UI thread.
                        lstDonViTinh = new DonViTinhViewDTO();
                        lstDonViTinh.parseFromMessage(item);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                // Fills the unit spinner and sets indexDonViTinh to 0, so unit position 0 stays
                // the starting, empty filter.
                parent.renderSpDonViTinh();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
