/*
 * Shows whether the van stock for the current staff and shop is locked for the day, and lets the
 * user lock it. Loading the screen asks SaleController for the lock state; the reply sets
 * lockDateState and hasDP, and renderLayout uses them to show or hide the lock button. Locking
 * runs as a chain: the confirm dialog, a data sync, a check of the local transaction log after the
 * finish broadcast, then the insert request. A successful insert reloads the state. Menu tabs and
 * confirm dialogs both report back through onEvent, so their codes share one switch.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.AsyncTaskUtil;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.TransactionProcessManager;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

public class LockDateValView extends BaseFragment implements View.OnClickListener, OnEventControlListener {
	/**
	 * Menu tab codes returned through onEvent; they must stay distinct from the CONFIRM_* codes,
	 * which arrive through the same switch.
	 */
	private static final int ACTION_CUS_LIST = 5;
	public static final int ACTION_IMAGE = 4;
	private static final int ACTION_PATH = 6;
	private static final int ACTION_ORDER_LIST = 7;
	private static final int ACTION_CREATE_CUSTOMER = 8;
	private static final int ACTION_LOCK_DATE = 9;

	private TextView tvLockDate;
	private Button btLockDate;
	/**
	 * Copied from the vanLock of the last state reply; 1 means locked here, and it is set to -1
	 * after a failed request.
	 */
	private int lockDateState;
	/**
	 * Dialog result codes given to showDialogConfirm; only CONFIRM_LOCK_DATE_OK is handled, and
	 * CANCEL falls to onEvent's default.
	 */
	public static final int  CONFIRM_LOCK_DATE_OK = 1;
	public static final int  CONFIRM_LOCK_DATE_CANCEL = 2;
	public static final int  CONFIRM_DRAFT_ORDER = 3;
	
	/**
	 * Taken from the state reply; when the stock is not locked, the lock button is offered only if
	 * this is true.
	 */
	private boolean hasDP = false;

	public static LockDateValView newInstance(Bundle data) {
		LockDateValView f = new LockDateValView();
		f.setArguments(data);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lock-date layout is inflated and handed to the base class as its container, and the
		// view the base class returns is the one used.
		View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_lock_date_view, null), savedInstanceState);
		hideHeaderview();
		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_CHOTKHO);
		initView(v);
		// Starts the asynchronous state load; the status text stays on the current-date label set
		// in initView until the reply arrives.
		getLockDateState();
		return v;
	}

	private void initView(View v) {
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_STOCK_STATE));
		tvLockDate = (TextView) v.findViewById(R.id.tvLockDate);
		tvLockDate.setText(StringUtil.getString(R.string.TEXT_LOCK_DATE_VAL) + ": " + DateUtils.getCurrentDate());
		tvLockDate.setVisibility(View.VISIBLE);
		
		btLockDate = (Button) v.findViewById(R.id.btLockDate);
		btLockDate.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
		// The tab list is rebuilt on each resume, and each tab carries the privilege form that
		// governs it; the lock tab uses NVBH_CHOTKHO, the same form generated in onCreateView.
		MenuTab[] arrMenuTab = { new MenuTab(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, ACTION_IMAGE, PriHashMap.PriForm.NVBH_DSHINHANH),
				new MenuTab(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, ACTION_LOCK_DATE, PriHashMap.PriForm.NVBH_CHOTKHO), 
				new MenuTab(R.string.TEXT_MENU_ADD_CUSTOMER_NEW, R.drawable.icon_add_new, ACTION_CREATE_CUSTOMER, PriHashMap.PriForm.NVBH_THEMMOIKH_DANHSACH), 
				new MenuTab(R.string.TEXT_MENU_LIST_ORDER, R.drawable.icon_order, ACTION_ORDER_LIST, PriHashMap.PriForm.NVBH_DANHSACHDONHANG), 
				new MenuTab(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map, ACTION_PATH, PriHashMap.PriForm.NVBH_LOTRINH),
				new MenuTab(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon, ACTION_CUS_LIST,PriHashMap.PriForm.NVBH_BANHANG_DSKH) };
		addMenuItem(PriHashMap.PriForm.NVBH_CHOTKHO, arrMenuTab);
	}

	private void renderLayout() {
		// A locked stock always hides the button. Otherwise it shows only when hasDP is true.
		// After an error, lockDateState is -1, so the result depends on the hasDP kept from the
		// last successful reply: if that was true, the button reappears with the open status.
		if(lockDateState == 1) {
			btLockDate.setVisibility(View.GONE);
			tvLockDate.setText(StringUtil.getString(R.string.TEXT_STOCK_LOCK_STATUS) + StringUtil.getString(R.string.TEXT_STOCK_LOCK_CLOSE));
		}else if(!hasDP) {
			btLockDate.setVisibility(View.GONE);
			tvLockDate.setText(StringUtil.getString(R.string.TEXT_STOCK_LOCK_STATUS) + StringUtil.getString(R.string.TEXT_STOCK_LOCK_CLOSE));
		}else {
			btLockDate.setVisibility(View.VISIBLE);
			tvLockDate.setText(StringUtil.getString(R.string.TEXT_STOCK_LOCK_STATUS) + StringUtil.getString(R.string.TEXT_STOCK_LOCK_OPEN));
		}
	}
	
	/**
	 * get trinh trang khoa kho
	 */
	private void getLockDateState() {
		// The loading dialog is closed by the close calls at the start of both model-event
		// handlers.
		parent.showLoadingDialog();
		Bundle bundle = new Bundle();
		// The staff id is sent as a string, and the shop id is passed as the string the profile
		// returns.
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEvent(bundle, ActionEventConstant.ACTION_GET_LOCK_DATE_STATE, SaleController.getInstance());
	}
	
	/**
	 * Chot kho
	 */
	private void insertLockDateState(int stateLock) {
		Bundle bundle = new Bundle();
		LockDateDTO lockDate = new LockDateDTO();
		// The shop id must be a numeric string; otherwise Integer.parseInt throws
		// NumberFormatException before any request is made.
		lockDate.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		lockDate.staffId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
		// Called only with 1, from sendRequestDateLockToServer.
		lockDate.vanLock = stateLock;
		lockDate.createDate = DateUtils.now();
		lockDate.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
		bundle.putSerializable("stockDTO", lockDate);
		handleViewEvent(bundle, ActionEventConstant.ACTION_INSERT_LOCK_DATE, SaleController.getInstance());
	}
	
	/**
	 * kiem tra gd de chot kho
	 */
	private void checkDBLogForDateLock() {
		Bundle bundle = new Bundle();
		// Sends an empty bundle; the reply is a Boolean that is true when the local transaction
		// log is empty.
		handleViewEvent(bundle, ActionEventConstant.ACTION_CHECK_DB_LOG_FOR_DATE_LOCK, SaleController.getInstance());
	}
	
	/**
	 * Chay luong cap nhat de day gd chuan bi khoa ngay
	 */
	private void startUpSynDataForDateLock() {
		int numAsyncTaskActive = AsyncTaskUtil.getNumAsyncTaskActive();
		// Runs only with fewer than three active async tasks and a sync state other than 2. For
		// example, two active tasks with state 0 proceed, while three active tasks log the counts
		// and show the multi-task toast instead.
		if (numAsyncTaskActive<3&&GlobalInfo.getInstance().getStateSynData() != 2) {
			parent.setIsCanceledUpdateData(false);
			parent.showProgressDialog(StringUtil.getString(R.string.updating));
			if(GlobalUtil.checkNetworkAccess()){
				// Only starts the sync here; the chain continues when
				// ACTION_FINISH_SYN_DATA_FOR_DATE_LOCK reaches receiveBroadcast.
				TransactionProcessManager.getInstance().resetChecking(6);
			}else {
				parent.closeProgressDialog();
				parent.showDialog(StringUtil.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
		} else {
			ServerLogger.sendLog("SynData", "Luong cap nhat tam chua xu ly (active, stateSyn): " + numAsyncTaskActive + ", " + GlobalInfo.getInstance().getStateSynData(), false, 2);
			parent.showToastMessage(StringUtil.getString(R.string.TEXT_MULTI_TASK));
		}
	}
	
	/**
	 * Gui chot kho len server
	 */
	private void sendRequestDateLockToServer() {
		int numAsyncTaskActive = AsyncTaskUtil.getNumAsyncTaskActive();
		// Uses the same gate as startUpSynDataForDateLock, checked again because the state may
		// have changed during the sync.
		if (numAsyncTaskActive<3&&GlobalInfo.getInstance().getStateSynData() != 2) {
			parent.showProgressDialog(StringUtil.getString(R.string.updating));
			if(GlobalUtil.checkNetworkAccess()){
				insertLockDateState(1);
			}else {
				parent.closeProgressDialog();
				parent.showDialog(StringUtil.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
		} else {
			ServerLogger.sendLog("SynData", "Luong cap nhat tam chua xu ly (active, stateSyn): " + numAsyncTaskActive + ", " + GlobalInfo.getInstance().getStateSynData(), false, 2);
			parent.showToastMessage(StringUtil.getString(R.string.TEXT_MULTI_TASK));
		}
	}
	
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent actionEvent = modelEvent.getActionEvent();
		// Every model reply closes the progress dialog first, whichever step of the chain opened
		// it.
		parent.closeProgressDialog();
		switch (actionEvent.action) {
		case ActionEventConstant.ACTION_INSERT_LOCK_DATE:
			parent.showDialog(StringUtil.getString(R.string.TEXT_LOCK_DATE_SUCCESS));
			// Reloads the state so renderLayout hides the button once the server reports the stock
			// as locked.
			getLockDateState();
			break;
			
		case ActionEventConstant.ACTION_GET_LOCK_DATE_STATE:
			LockDateDTO dto = (LockDateDTO) modelEvent.getModelData();
			lockDateState = dto.vanLock;
			hasDP = dto.hasDP;
			// Publishes the reply globally so other screens can read the current lock state.
			GlobalInfo.getInstance().setLockDateValsale(dto);
			renderLayout();
			break;
			
		case ActionEventConstant.ACTION_CHECK_DB_LOG_FOR_DATE_LOCK: {
			parent.closeProgressDialog();
			boolean isEmptyListLogDB = (Boolean) modelEvent.getModelData();
			// Locking proceeds only when nothing is left in the local log; otherwise the user sees
			// the sync-failure message and must try again.
			if (isEmptyListLogDB) {
				// gui lenh chot ngay len server
				sendRequestDateLockToServer();
			} else {
				parent.showDialog(StringUtil.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
			break;
		}
		case ActionEventConstant.GET_ORDER_DRAFT_TYPE:
			String checked = (String) modelEvent.getModelData();
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		ActionEvent actionEvent = modelEvent.getActionEvent();
		parent.closeProgressDialog();
		switch (actionEvent.action) {
		case ActionEventConstant.ACTION_INSERT_LOCK_DATE:
			parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			// Marks the state as unknown, so renderLayout falls back to the last hasDP value.
			lockDateState = -1;
			renderLayout();
			break;
		case ActionEventConstant.ACTION_GET_LOCK_DATE_STATE:
			parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			lockDateState = -1;
			renderLayout();
			break;
		case ActionEventConstant.ACTION_CHECK_DB_LOG_FOR_DATE_LOCK:
			parent.showDialog(StringUtil.getString(R.string.MESSAGE_ERROR_WHEN_CHECK_DB_FOR_DATE_LOCK));
			break;
		case ActionEventConstant.GET_ORDER_DRAFT_TYPE:
			parent.showDialog(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			break;
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == btLockDate){
			// With no draft order pending, the user is asked to confirm; with one, the draft order
			// type is requested instead, and no lock is started from that path.
			if(StringUtil.isNullOrEmpty(parent.draftOrderId)) {
				GlobalUtil.showDialogConfirm(this, parent,
						StringUtil.getString(R.string.TEXT_QUESTION_LOCK_STOCK), StringUtil.getString(R.string.TEXT_BUTTON_AGREE), CONFIRM_LOCK_DATE_OK,
						StringUtil.getString(R.string.TEXT_BUTTON_CANCEL), CONFIRM_LOCK_DATE_CANCEL, null);
			}else{
				getDraftOrderType();
			}
		}
	}
	
	/**
	 * Goi action lay trang thai don hang nhap
	 */
	private void getDraftOrderType() {
		Bundle data = new Bundle();
		data.putString("saleOrderId", parent.draftOrderId);
		handleViewEvent(data, ActionEventConstant.GET_ORDER_DRAFT_TYPE, SaleController.getInstance());
	}

	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case ActionEventConstant.ACTION_FINISH_SYN_DATA_FOR_DATE_LOCK:
			// Broadcasts are ignored while the fragment is hidden, so a sync finishing in the
			// background does not start the log check.
			if(isVisible()){
				checkDBLogForDateLock();
			}
			break;
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			if(isVisible()){
				getLockDateState();
			}
			break;

		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}
	
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case ACTION_IMAGE:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_IMAGE_LIST, SaleController.getInstance());
			break;
		case ACTION_ORDER_LIST:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_LIST_ORDER, UserController.getInstance());
			break;
		case ACTION_PATH:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_CUSTOMER_ROUTE, UserController.getInstance());
			break;
		case ACTION_CUS_LIST:
			handleSwitchFragment(null, ActionEventConstant.GET_CUSTOMER_LIST, SaleController.getInstance());
			break;
		case ACTION_CREATE_CUSTOMER:
			handleSwitchFragment(null, ActionEventConstant.GO_TO_LIST_CUSTOMER_CREATED, SaleController.getInstance());
			break;
		// The confirm dialog's OK starts the lock chain with the sync step.
		case CONFIRM_LOCK_DATE_OK:
			startUpSynDataForDateLock();
			break;
			
		default:
			break;
		}
	}
}
