/*
 * Runs a main screen whose side menu is built from server menu entities, and opens a start screen
 * chosen by intent extras. It asks SaleController whether a customer visit is still open and
 * restores the visit bar from the returned action log. It also confirms exit on back, ends visits
 * through a confirmation dialog, and drives a "customer closed the door" flow: a confirm dialog,
 * the camera with request code 999, image validation, then an action-log update and a photo
 * upload. Two boolean flags carry that flow across the dialog, the camera result and the upload
 * reply. Visit state is shared with other screens through the GlobalInfo profile: the visit action
 * log and the last visited customer.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.CheckerController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.MenuAndSubMenu;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ApParamDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageValidatorTakingPhoto;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.QuickAccessView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.RemainProductView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;
import com.seldatix.dmshyperion.dmscore.view.supervisor.httm.SuperVisorPromotionProgramView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Dialog event codes defined here come back through onEvent. Results of controller requests come
 * back through handleModelViewEvent and handleErrorModelViewEvent.
 */
public class CheckerActivity extends RoleActivity implements AdapterView.OnItemClickListener {
    /**
     * Event code of the OK button in the end-visit dialog built for event 1001. It is also reached
     * from elsewhere with a menu position as data.
     */
    private static final int ACTION_FINISH_VISIT_CUS_OK = 13;

    private static final int ACTION_FINISH_VISIT_CUS_CANCEL = 14;

    /**
     * Event codes of the exit confirmation that onBackPressed shows when at most one back-stack
     * entry remains.
     */
    private static final int ACTION_OK_EXIT = 101;

    private static final int ACTION_CANCEL_EXIT = 102;

    /**
     * Intent extra read in onCreate to pick the start screen. Each VIEW_ value maps to a fixed
     * group index and child index in the switch there.
     */
    public static final String KEY_SHOW_VIEW = "key_show_view";
    public static final int VIEW_REPORT_KPI_DAY = 1;
    public static final int VIEW_REPORT_KPI_MONTH = 2;
    public static final int VIEW_ATTENDANCE = 3;
    public static final int VIEW_CUSTOMER_LIST = 4;
    public static final int VIEW_REPORT_NOT_PSDS = 5;
    public static final int VIEW_ORDER_LIST = 6;
    public static final int VIEW_REPORT_CTTB = 7;

    boolean isShowMenu = false;
    boolean isShowTextInMenu = false;
    public boolean isFirst = true;
    public boolean allowSaveResult = false;
    /**
     * Set to true only when a visit is ended while a training review bundle is present.
     */
    public boolean isFinish = false;
    private String barCodeResult;
    /**
     * Set just before the camera is launched from the close-door dialog. onActivityResult checks
     * and clears it, so only that launch is handled here; other results with code 999 go to the
     * parent.
     */
    boolean isTakePhotoFromMenuCloseCustomer = false;
    /**
     * Event code of the OK button in the close-door dialog. Handling it launches the camera.
     */
    public static final int CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR = 15;

    /**
     * Set once the close-door camera returns, whatever the result code. While it is set, the next
     * upload reply, success or error, only clears the flag and closes the progress dialog instead
     * of reaching the parent handler.
     */
    boolean isSaveActionLogAndCloseCustomerAfterTakePhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, PriHashMap.PriMenu.GSNPP_MENU, PriHashMap.PriForm.GSNPP_MENU);
        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and this call would then throw.
        serverDate = getIntent().getExtras().getString("time");
        // The time check, the open-visit request and transaction checking all start before any
        // screen is opened below.
        validateTimeClientServer();
        checkVisitFromActionLog();
        TransactionProcessManager.getInstance().startChecking(2);
        Intent intent = getIntent();
        if (intent != null){
            // Any non-null "loginComplete" value opens group 0, child 0. Otherwise KEY_SHOW_VIEW
            // decides and defaults to 1, which opens group 1, child 0. For example,
            // VIEW_ORDER_LIST (6) opens group 2, child 6. A value outside 1 to 7 matches no case,
            // so no screen is opened.
            if (intent.getStringExtra("loginComplete") != null){
                processClickOnGroupMenuAndChild(0, 0);
            } else {
                int showViewType = intent.getIntExtra(KEY_SHOW_VIEW, 1);
                switch (showViewType) {
                    case VIEW_REPORT_KPI_DAY:
                        processClickOnGroupMenuAndChild(1 , 0);
                        break;
                    case VIEW_REPORT_KPI_MONTH:
                        processClickOnGroupMenuAndChild(1 , 1);
                        break;
                    case VIEW_ATTENDANCE:
                        processClickOnGroupMenuAndChild(1 , 2);
                        break;
                    case VIEW_REPORT_NOT_PSDS:
                        processClickOnGroupMenuAndChild(2 , 4);
                        break;
                    case VIEW_ORDER_LIST:
                        processClickOnGroupMenuAndChild(2 , 6);
                        break;
                    case VIEW_CUSTOMER_LIST:
                        processClickOnGroupMenuAndChild(2 , 2);
                        break;
                    case VIEW_REPORT_CTTB:
                        processClickOnGroupMenuAndChild(3 , 0);
                        break;
                }
            }
        }
	}

    /**
     * The Vector alternates keys and values. The reply arrives as CHECK_VISIT_FROM_ACTION_LOG in
     * handleModelViewEvent.
     */
    private void checkVisitFromActionLog(){
        Vector<String> v = new Vector<String>();
        v.add("staffId");
        v.add("" + GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        v.add("shopId");
        v.add("" + GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        handleViewEvent(v, ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG, SaleController.getInstance());
    }

    /**
     * Entries with level "0" become groups in list order. Entries with level "1" whose
     * parentMenuId equals a group's menuId become that group's children. groupIndex counts only
     * groups, so key k in hashActionbar matches position k in lstMenuItems.
     */
    @Override
    protected void initMenuGroups() {
        lstMenuItems = new ArrayList<MenuItemDTO>();
        hashActionbar = new SparseArray<List<MenuTab>>();

        // index of the top level menu in the action bar map
        int groupIndex = 0;
        for (int i = 0; i < menuListEntities.getData().size(); i++){
            if (menuListEntities.getData().get(i).getMenuLevel().equals("0")){
                // Groups whose code is not HOME, DELIVERY_ORDER_LIST_CHECKER or LOGOUT keep this
                // default icon.
                int id = R.drawable.ql_kpi1;

                if (menuListEntities.getData().get(i).getMenuCode().equals("HOME")){
                    id = R.drawable.ql_home;
                } else if (menuListEntities.getData().get(i).getMenuCode().equals("DELIVERY_ORDER_LIST_CHECKER")){
                    id = R.drawable.ql_dsdh_02;
                } else if (menuListEntities.getData().get(i).getMenuCode().equals("LOGOUT")){
                    id = R.drawable.ql_logout_01;
                }

                MenuItemDTO item = new MenuItemDTO(menuListEntities.getData().get(i).getMenuName(), id);
                MenuAndSubMenu menuAndSubMenu = new MenuAndSubMenu();
                List<MenuTab> mList = new ArrayList<MenuTab>();

                // Each matching child grows the same sub-menu list and sets it on the item again.
                // A group with no children never gets setItems called.
                for (int j = 0; j < menuListEntities.getData().size(); j++){
                    if (menuListEntities.getData().get(j).getMenuLevel().equals("1")
                    && menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId())){
                        menuAndSubMenu.addSubMenu(menuListEntities.getData().get(j).getMenuName(), R.drawable.ql_bcktdb_02);
                        item.setItems(menuAndSubMenu.getListSubMenu());
                    }
                }

                lstMenuItems.add(item);


                // Tabs are added in list order. They include each child and, when the code is
                // non-empty, each level-0 entry with the group's own code. Example: entries
                // [HOME(0), A(0), A1(1, parent A)] give key 0 -> [HOME] and key 1 -> [A, A1].
                for (int j = 0; j < menuListEntities.getData().size(); j++){
                    if (menuListEntities.getData().get(j).getMenuLevel().equals("1")
                            && menuListEntities.getData().get(j).getParentMenuId().equals(menuListEntities.getData().get(i).getMenuId())){
                        // The form key is taken by the entry's position j in the whole list, not
                        // by its code. A list longer than PriForm.values() would throw
                        // ArrayIndexOutOfBoundsException here.
                        mList.add(new MenuTab(ActionEventConstant.getActionMenu(menuListEntities.getData().get(j).getMenuCode()), PriHashMap.PriForm.values()[j]));
                                    } else if (menuListEntities.getData().get(j).getMenuLevel().equals("0")
                        && !menuListEntities.getData().get(j).getMenuCode().equals("")){
                        // Duplicate codes at level 0 each add a tab, so a repeated group code
                        // yields repeated tabs.
                        if (menuListEntities.getData().get(j).getMenuCode().equals(menuListEntities.getData().get(i).getMenuCode())){
                            mList.add(new MenuTab(ActionEventConstant.getActionMenu(menuListEntities.getData().get(j).getMenuCode()), PriHashMap.PriForm.values()[j]));
                        }
                    }
                }

                hashActionbar.put(groupIndex, mList);
                groupIndex++;
            }
        }

    }

    /**
     * Replaces hashActionbar with a fixed table of five groups, keys 0 to 4. Each MenuTab pairs a
     * numeric action id with a form key, and some forms are shared by two ids, such as 631 and
     * 639.
     */
    @Override
    protected void initHashActionbar() {
        hashActionbar = new SparseArray<List<MenuTab>>();
        List<MenuTab> lst = new ArrayList<MenuTab>();
        lst.add(new MenuTab(118, PriHashMap.PriForm.GSNPP_BAOCAOCHUAPSDS));
        lst.add(new MenuTab(645, PriHashMap.PriForm.NVBH_BANHANG_KIEMTON));
        lst.add(new MenuTab(620, PriHashMap.PriForm.GSNPP_KPI_DAY));
        lst.add(new MenuTab(621, PriHashMap.PriForm.GSNPP_KPI_MONTH));
        lst.add(new MenuTab(631, PriHashMap.PriForm.GSNPP_RPT_CTTB));
        lst.add(new MenuTab(639, PriHashMap.PriForm.GSNPP_RPT_CTTB));
        hashActionbar.put(0, lst);

        lst = new ArrayList<MenuTab>();
        lst.add(new MenuTab(624, PriHashMap.PriForm.GSNPP_ROUTE_DAY));
        lst.add(new MenuTab(181, PriHashMap.PriForm.GSNPP_VITRINHANVIEN));
        lst.add(new MenuTab(468, PriHashMap.PriForm.GSNPP_CHAMCONG));
        hashActionbar.put(1, lst);

        lst = new ArrayList<MenuTab>();
        lst.add(new MenuTab(196, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
        lst.add(new MenuTab(14, PriHashMap.PriForm.GSNPP_DSDONHANG));
        lst.add(new MenuTab(637, PriHashMap.PriForm.GSNPP_DSKHACHHANG));
        hashActionbar.put(2, lst);

        lst = new ArrayList<MenuTab>();
        lst.add(new MenuTab(41, PriHashMap.PriForm.NVBH_DSSANPHAM));
        hashActionbar.put(3, lst);

        lst = new ArrayList<MenuTab>();
        lst.add(new MenuTab(225, PriHashMap.PriForm.GSNPP_BAOCAOKPI));
        hashActionbar.put(4, lst);

    }

    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        ActionEvent e = modelEvent.getActionEvent();
        switch (e.action) {
            // A null result leaves the profile and the visit bar unchanged. A non-null log is
            // stored, and its customer code and name fill the visit bar.
            case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG:
                ActionLogDTO actionLogDTO = (ActionLogDTO) modelEvent.getModelData();
                if(actionLogDTO!=null){
                    GlobalInfo.getInstance().getProfile().setActionLogVisitCustomer(actionLogDTO);
                    initMenuVisitCustomer(actionLogDTO.aCustomer.customerCode, actionLogDTO.aCustomer.customerName);
                }
                break;
            // A numeric code such as "1" is stored as 1. A non-numeric code throws, the exception
            // is swallowed, and the previous value stays. A null parameter or an empty code stores
            // -1.
            case ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION:
                ApParamDTO apParamDTO = (ApParamDTO) modelEvent.getModelData();
                if(apParamDTO != null && !StringUtil.isNullOrEmpty(apParamDTO.getApParamCode())){
                    try {
                        int allowResetLocation = Integer.parseInt(apParamDTO.getApParamCode());
                        GlobalInfo.getInstance().setAllowResetLocation(allowResetLocation);
                    } catch (Exception e2) {
                    }
                }else{
                    GlobalInfo.getInstance().setAllowResetLocation(-1);
                }
                break;
            // With the close-door flag set, a successful upload only ends the progress dialog that
            // updateTakenPhoto opened.
            case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
                if(isSaveActionLogAndCloseCustomerAfterTakePhoto){
                    isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
                    closeProgressDialog();
                }else {
                    super.handleModelViewEvent(modelEvent);
                }
                break;
            // A null reply keeps the previous last-visit customer. Event 1001 reads this value to
            // decide whether to block ending the visit.
            case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:
            {
                CustomerListItem visitedCustomer =  (CustomerListItem)modelEvent.getModelData();
                if(visitedCustomer != null){
                    GlobalInfo.getInstance().getProfile().setLastVisitCustomer(visitedCustomer);
                }
                break;
            }
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    /**
     * Mirrors the success path, so the flag is reset and the progress dialog closes whether the
     * upload succeeds or fails.
     */
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        switch (modelEvent.getActionEvent().action) {
            case ActionEventConstant.UPLOAD_PHOTO_TO_SERVER:
                if(isSaveActionLogAndCloseCustomerAfterTakePhoto){
                    isSaveActionLogAndCloseCustomerAfterTakePhoto = false;
                    closeProgressDialog();
                }else {
                    super.handleErrorModelViewEvent(modelEvent);
                }
                break;
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ignore the click when the selected menu is still showing its view
        if (isValidateMenu(position)) {
            return;
        }
        // The training review bundle is cleared before the selection and screen change below.
        this.setTrainingReviewStaffBundle(null);
        // Selection is updated first, and this may end the visit bar. The target screen is then
        // shown from the item's menuIndex.
        notifyChangeSelection(position);
        showDetails(lstMenuItems.get(position).menuIndex);
    }

    /**
     * Exactly one item ends up selected, the one at position, and the adapter is refreshed to
     * redraw all rows.
     */
    private  void notifyChangeSelection(int position){
        for (int i = 0, n = lstMenuItems.size(); i < n; i++) {
            if (i == position) {
                // Set selected cho menu vua chon
                lstMenuItems.get(i).setSelected(true);
            } else {
                lstMenuItems.get(i).setSelected(false);
            }
        }
        lstMenuAdapter.notifyDataSetChanged();

        // Opening any position other than 3 ends the visit bar when the stored log is visited or
        // has isOr equal to 1. Position 3 keeps the bar.
        if(position != 3){
            ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
            if((actionLogDTO != null && actionLogDTO.isVisited()) || (actionLogDTO != null && actionLogDTO.isOr == 1)){
                endVisitCustomerBar();
            }
        }
    }

    /**
     * Forwards the menu action id to CheckerController with no view data.
     */
    @Override
    protected  void getActionWhenClickMenu(int actionId){
        handleSwitchFragment(null, actionId, CheckerController.getInstance());
    }
    /**
     * Returns true only when the clicked item is already selected and its fragment is visible.
     * Position 4 checks SuperVisorPromotionProgramView, positions 0 and 5 never block, and every
     * other position checks CustomerSaleList. Example: position 2 is selected and CustomerSaleList
     * is visible, so this returns true and onItemClick ignores the click.
     */
    private boolean isValidateMenu(int position) {
        FragmentManager fm = getFragmentManager();
        if (lstMenuItems.get(position).isSelected()) {
            switch (position) {
                case 0:
                    break;
                case 4:
                {
                    BaseFragment f = (BaseFragment) fm.findFragmentByTag(GlobalUtil.getTag(SuperVisorPromotionProgramView.class));
                    if (f != null && f.isVisible()) {
                        return true;
                    }
                    break;
                }
                case 5:
                    break;
                default:
                {
                    BaseFragment f = (BaseFragment) fm.findFragmentByTag(GlobalUtil.getTag(CustomerSaleList.class));
                    if (f != null && f.isVisible()) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With at most one back-stack entry the activity asks before leaving. The agree button
        // maps to ACTION_OK_EXIT.
        if (fm.getBackStackEntryCount() <= 1) {
            String title = StringUtil.getString(R.string.TEXT_CONFIRM_EXIT);
            String cancel = StringUtil.getString(R.string.TEXT_BUTTON_AGREE);
            String close = StringUtil.getString(R.string.TEXT_BUTTON_DENY);
            GlobalUtil.showDialogConfirm(this, title, cancel, ACTION_OK_EXIT, close, ACTION_CANCEL_EXIT, null);
        } else if(fm.getBackStackEntryCount() > 1){
            // Here -1 means the current screen did not consume back. OrderView and QuickAccessView
            // decide through their own onBackPressed, RemainProductView always consumes it by
            // setting 0, and any other tag falls through as -1.
            int result = -1;
          if(GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())){
                OrderView frag = (OrderView)this.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(OrderView.class));
                if(frag != null){
                    result = frag.onBackPressed();
                }
            } else if (GlobalUtil.getTag(RemainProductView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
                result = 0;
            } else if (GlobalUtil.getTag(QuickAccessView.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
                QuickAccessView frag = (QuickAccessView) this.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(QuickAccessView.class));
                if (frag != null) {
                    result = frag.onBackPressed();
                }
            }
            if (result == -1) {
                // The tag is popped before the fragment so that GlobalInfo's current tag tracks
                // the back stack.
                GlobalInfo.getInstance().popCurrentTag();
                super.onBackPressed();
            }
        }else {
            GlobalInfo.getInstance().popCurrentTag();
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        switch (eventType) {
            // Opens the login screen. This activity is not finished here.
            case ACTION_OK_EXIT:
                Intent intent = new Intent(CheckerActivity.this, CoreLoginActivity.class);
                startActivity(intent);
                break;
            case ACTION_CANCEL_EXIT:
                break;
            case ACTION_FINISH_VISIT_CUS_OK:
                // With a training bundle, the customer stored under "customerObjectTraining" is
                // wrapped in a CustomerListItem for the action-log update, and END_VISIT_WORKWITH
                // is broadcast. Without one, the update is sent with no customer.
                if (trainingReviewStaff != null) {
                    isFinish = true;
                    Bundle b = trainingReviewStaff;
                    CustomerDTO customer = (CustomerDTO) b.getSerializable("customerObjectTraining");
                    CustomerListItem customerItem = new CustomerListItem();
                    customerItem.aCustomer = customer;
                    requestUpdateActionLog("0", "0", customerItem, this);
                    sendBroadcast(ActionEventConstant.END_VISIT_WORKWITH, new Bundle());
                } else {
                    requestUpdateActionLog("0", "0", null, this);
                }
                // When data is given it must be an Integer menu position. After the visit ends,
                // that menu is opened. The dialog from event 1001 passes null, so nothing is
                // opened in that case.
                if (data != null) {
                    int position = (Integer) data;
                    notifyChangeSelection(position);
                    showDetails(lstMenuItems.get(position).menuIndex);
                }
                break;
            case ACTION_FINISH_VISIT_CUS_CANCEL:
                break;
            // Event 1 also opens the login screen, and event 2 does nothing.
            case 1:
                Intent i = new Intent(CheckerActivity.this, CoreLoginActivity.class);
                startActivity(i);
                break;
            case 2:
                break;
            case 1001:
            {
                CustomerListItem lastVisitCustomer = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
                // Ending the visit is refused while the last visited customer still has an unvoted
                // display program.
                if (lastVisitCustomer != null && lastVisitCustomer.isHaveDisplayProgramNotYetVote) {
                    showDialog(StringUtil.getString(R.string.TEXT_REQUIRE_TAKE_PHOTO_DISPLAY_BEFORE_OLD_CUSTOMER));
                } else {
                    ActionLogDTO actionLogDTO = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
                    // The message is built only when a visit log with a customer exists. Otherwise
                    // no dialog is shown.
                    if (actionLogDTO != null && actionLogDTO.aCustomer != null) {
                        // The message reads: prefix, optional code, " - ", optional name, the "in"
                        // text, the duration from the log's startTime to this end time, then the
                        // question. Each span is added with a 0 or 1 flag as written.
                        String endTime = DateUtils.getVisitEndTime(actionLogDTO.aCustomer);
                        SpannableObject obj = new SpannableObject();
                        obj.addSpan(StringUtil.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
                        if (!StringUtil.isNullOrEmpty(actionLogDTO.aCustomer.customerCode)) {
                            obj.addSpan(" " + actionLogDTO.aCustomer.customerCode, ImageUtil.getColor(R.color.WHITE), 1);
                        }
                        obj.addSpan(" - ", ImageUtil.getColor(R.color.WHITE), 1);
                        if (!StringUtil.isNullOrEmpty(actionLogDTO.aCustomer.customerName)) {
                            obj.addSpan(actionLogDTO.aCustomer.customerName, ImageUtil.getColor(R.color.WHITE), 1);
                        }
                        obj.addSpan(" " + StringUtil.getString(R.string.TEXT_IN) + " ", ImageUtil.getColor(R.color.WHITE), 0);
                        obj.addSpan(DateUtils.getVisitTime(actionLogDTO.startTime, endTime), ImageUtil.getColor(R.color.WHITE), 1);
                        obj.addSpan(StringUtil.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ImageUtil.getColor(R.color.WHITE), 0);
                        GlobalUtil.showDialogConfirmCanBackAndTouchOutSide(this, obj.getSpan(),
                                StringUtil.getString(R.string.TEXT_BUTTON_AGREE), ACTION_FINISH_VISIT_CUS_OK,
                                StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_FINISH_VISIT_CUS_CANCEL, null, true, true);
                    }
                }
                break;
            }
            case 1002:
                showPopupConfirmCustomerClose();
                break;
            // The flag is set before launching so that onActivityResult can tell this camera
            // launch from others using the same code 999. takenPhoto holds the target file.
            case CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR:
            {
                isTakePhotoFromMenuCloseCustomer = true;
                takenPhoto = GlobalUtil.takePhoto(this, 999);
                break;
            }
            default:
                super.onEvent(eventType, control, data);
                break;
        }
    }

    @Override
    public void receiveBroadcast(int action, Bundle userData) {
        switch (action) {
            // A refresh broadcast reloads the last-visit customer info.
            case ActionEventConstant.NOTIFY_REFRESH_VIEW:
                getCustomerInfoVisit();
                break;
            default:
                super.receiveBroadcast(action, userData);
                break;
        }
    }
    /**
     * Sends the request only when a visit log with a customer exists and both training ids differ
     * from -1. The reply sets the last-visit customer in handleModelViewEvent.
     */
    public void getCustomerInfoVisit() {
        ActionLogDTO lastVisitActionLog = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
        if (lastVisitActionLog != null && lastVisitActionLog.aCustomer != null) {
            if (GlobalInfo.getInstance().getTrainingStaffId() != -1 && GlobalInfo.getInstance().getTrainngDetailId() != -1) {
                Bundle bundle = new Bundle();
                bundle.putString("staffId", GlobalInfo.getInstance().getTrainingStaffId() + "");
                bundle.putString("staffTrainId", GlobalInfo.getInstance().getTrainngDetailId() + "");
                bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
                bundle.putString("cusID", lastVisitActionLog.aCustomer.customerId + "");
                handleViewEvent(bundle, ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT, CheckerController.getInstance());
            }
        }
    }

    public void showPopupConfirmCustomerClose(){
        // The dialog shows one OK button mapped to CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR. The
        // second label is empty and maps to event 0.
        GlobalUtil.showDialogConfirm(this, getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),"OK", CONFIRM_SHOW_CAMERA_WHEN_CLICK_CLOSE_DOOR, "", 0, null);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            switch (requestCode) {
                case 999:
                    if(isTakePhotoFromMenuCloseCustomer){
                        isTakePhotoFromMenuCloseCustomer = false;
                        // The save flag is set before the result code is checked. The action-log
                        // update and the upload happen only for RESULT_OK, an existing file and a
                        // validator pass.
                        isSaveActionLogAndCloseCustomerAfterTakePhoto = true;
                        if (resultCode == RESULT_OK) {
                            if (takenPhoto != null) {

                                String filePath = takenPhoto.getAbsolutePath();
                                ImageValidatorTakingPhoto validator = new ImageValidatorTakingPhoto(this, filePath, 600);
                                validator.setDataIntent(data);
                                boolean result = validator.execute();
                                if (result) {
                                    // The log is updated before the upload starts.
                                    requestUpdateActionLog("1", null, null, this);
                                    updateTakenPhoto();
                                }
                            }
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            ServerLogger.sendLog("ActivityState", "GlobalBaseActivity : " + VNMTraceUnexceptionLog.getReportFromThrowable(e), 0);
        }
    }

    private void updateTakenPhoto() {
        // The progress dialog stays open until an UPLOAD_PHOTO_TO_SERVER reply arrives while the
        // save flag is set.
        this.showProgressDialog(StringUtil.getString(R.string.loading));
        // Entries alternate key then value, so every add of a key must be followed by exactly one
        // value.
        Vector<String> vt = new Vector<String>();

        vt.add("staffId");
        vt.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        vt.add("shopId");
        if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId())) {
            vt.add(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        } else {
            // An empty shop id is sent as "1". The same fallback applies to data.shopId below.
            vt.add("1");
        }

        if (takenPhoto != null) {
            vt.add("fileName");
            vt.add(takenPhoto.getName());
            vt.add("taken_photo");
            vt.add(takenPhoto.getAbsolutePath());
        }
        MediaItemDTO data = new MediaItemDTO();
        try {
            // A non-numeric customer or shop id throws NumberFormatException, which is caught
            // below. All keys from objectId on are then skipped, so the upload goes out with only
            // the staff, shop and file entries.
            data.objectId = Long.parseLong(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
            data.objectType = 0;
            data.mediaType = 0;
            data.url = takenPhoto.getAbsolutePath();
            data.thumbUrl = takenPhoto.getAbsolutePath();
            data.createDate = DateUtils.now();
            data.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            data.lat = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude();
            data.lng = GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude();
            data.status = 1;
            data.fileSize = takenPhoto.length();
            data.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
            if (!StringUtil.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId())) {
                data.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
            } else {
                data.shopId = 1;
            }
            vt.add("objectId");
            vt.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerId());
            vt.add("objectType");
            vt.add(String.valueOf(data.objectType));
            vt.add("mediaType");
            vt.add(String.valueOf(data.mediaType));
            vt.add("url");
            vt.add(String.valueOf(data.url));
            vt.add("thumbUrl");
            vt.add(String.valueOf(data.thumbUrl));
            vt.add("createDate");
            vt.add(String.valueOf(data.createDate));
            vt.add("createUser");
            vt.add(String.valueOf(data.createUser));
            vt.add("lat");
            vt.add(String.valueOf(data.lat));
            vt.add("lng");
            vt.add(String.valueOf(data.lng));
            vt.add("fileSize");
            vt.add(String.valueOf(data.fileSize));
            vt.add("cusCode");
            vt.add(GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer().aCustomer.getCustomerCode());
            vt.add("status");
            vt.add("1");

        } catch (NumberFormatException e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }

        // The customer is marked VISITED_CLOSED and its display flag cleared before the upload is
        // sent, so this holds even if the upload later fails.
        CustomerListItem lastCustomerItem = GlobalInfo.getInstance().getProfile().getLastVisitCustomer();
        if(lastCustomerItem != null ){
            lastCustomerItem.visitStatus = CustomerListItem.VISIT_STATUS.VISITED_CLOSED;
            lastCustomerItem.isHaveDisplayProgramNotYetVote = false;
        }

        // The event goes straight to UserController with the key/value vector as viewData and the
        // MediaItemDTO as userData. The sender is this activity, so the reply reaches this
        // activity's handlers.
        ActionEvent e = new ActionEvent();
        e.action = ActionEventConstant.UPLOAD_PHOTO_TO_SERVER;
        e.viewData = vt;
        e.userData = data;
        e.sender = this;
        UserController.getInstance().handleViewEvent(e);
    }
    /**
     * Sends the shop code through handleViewEventWithOutAsyntask. The reply is handled in the
     * ACTION_READ_ALLOW_RESET_LOCATION case of handleModelViewEvent.
     */
    private void readAllowResetLocation() {


        Bundle bundle = new Bundle();
        bundle.putString("shop_code", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopCode());
        handleViewEventWithOutAsyntask(bundle, ActionEventConstant.ACTION_READ_ALLOW_RESET_LOCATION, UserController.getInstance());

    }




}
