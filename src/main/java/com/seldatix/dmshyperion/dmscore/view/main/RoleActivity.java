/*
 * Runs the main screen's left drawer menu, an expandable list of groups and children, and turns
 * menu clicks into actions. A click goes through onGroupClick or onChildClick and then
 * processClickOnGroupMenu or processClickOnChildMenu, which update the selection flags in
 * lstMenuItems and refresh the adapter. showDetails or showDetailsChild then look up a MenuTab
 * action in hashActionbar and pass it to processSwitchMenu, where registered PreProcess hooks can
 * hold the action back for a later switchMenuLastSaveAction. The positions of the expanded group
 * and the selected child are kept in shared fields. Broadcasts update the staff header, the last
 * location time and the count of data waiting to sync.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.seldatix.dmshyperion.CoreLoginActivity;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.NotifyDataDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.MenuListAdapter;
import com.seldatix.dmshyperion.dmscore.view.sale.order.OrderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoleActivity extends GlobalBaseActivity
		implements View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Event codes passed to showDialogConfirm and handed back to onEvent when the user answers the
	 * dialog.
	 */
	public static final int CONFIRM_EXIT_APP_OK = 1;
	public static final int CONFIRM_EXIT_APP_CANCEL = 2;
	public static final int CONFIRM_EXIT_ORDER_VIEW_OK = 14;
	public static final int CONFIRM_EXIT_ORDER_VIEW_CANCEL = 15;

	protected TextView tvTitleMenu;
	protected ImageView iconLeft;
	public DrawerLayout mDrawerLayout;
	protected ExpandableListView lvMenu;
	protected MenuListAdapter lstMenuAdapter;
	protected LinearLayout lnMenu;
	protected ArrayList<MenuItemDTO> lstMenuItems;
	private RelativeLayout rlInfo;

	protected LinearLayout llMenu, llSynStatus, llLastLocation;
	protected TextView tvLastLocation, tvSynStatus;
	protected String serverDate;
	public final int ACTION_SELECTED_SHOP_MANAGE = 3;
	protected final int MENU_INDEX_SELECTED = 200;
	/**
	 * Index of the group that was last expanded or selected, or -1 when there is none.
	 */
	protected int preGroupPosition = -1;
	/**
	 * Group and child of the highlighted child row, or -1 when no child is selected;
	 * setSelectStateMenuChildItem keeps both in step.
	 */
	protected int groupdPosSelected = -1;
	protected int childPosSelected = -1;
	protected boolean isLeadFragment = true;

	/**
	 * Maps a group position to its tabs, indexed by child position, and each tab carries the
	 * action to switch to.
	 */
	protected SparseArray<List<MenuTab>> hashActionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onCreate(Bundle savedInstanceState, PriHashMap.PriMenu actMenu, PriHashMap.PriForm defaultMenuSelect) {
		// The privilege map is built before the views and the menu are set up, because showDetails
		// later reads it through checkMenu.
		super.onCreate(savedInstanceState);
		PriUtils instance = PriUtils.getInstance();
		instance.genPriHashMapForMenu(actMenu, defaultMenuSelect);
		setContentView(R.layout.layout_main);
		iconLeft = llShowHideMenu.findViewById(R.id.ivLeftIcon);
		llShowHideMenu.setOnClickListener(this);
		llMenuUpdate.setVisibility(View.VISIBLE);
		llMenuGPS.setVisibility(View.VISIBLE);
		tvTitleMenu = findViewById(R.id.tvTitleMenu);
		llMenu = findViewById(R.id.llMenu);

		// initView needs iconLeft and tvTitleMenu, which are assigned just above.
		initView();
	}

	public void initView() {
		// lvMenu must be bound before initMenu attaches the adapter, and rlInfo before
		// initStaffInfo reads its child views.
		lvMenu = findViewById(R.id.lvMenu);
		lnMenu = findViewById(R.id.lnMenu);
		mDrawerLayout = findViewById(R.id.mDrawerLayout);
		rlInfo = findViewById(R.id.rlInfo);
		rlInfo.setOnClickListener(this);

		iconLeft.setVisibility(View.GONE);
		tvTitleMenu.setVisibility(View.GONE);
		iconLeft.setVisibility(View.GONE);
		tvTitleMenu.setVisibility(View.GONE);
		initMenu();
		setTitleName(GlobalInfo.getInstance().getProfile().getUserData().getUserCode());
		this.initStaffInfo();
		// These views are bound last; setLastLocationInfo and setNumDataNeedSync check them for
		// null, so an update that arrives earlier is dropped.
		llSynStatus = findViewById(R.id.llSynStatus);
		llLastLocation = findViewById(R.id.llLastLocation);
		tvLastLocation = findViewById(R.id.tvLastLocation);
		tvSynStatus = findViewById(R.id.tvSynStatus);
	}

	private void initStaffInfo() {
		TextView tvStaffName = rlInfo.findViewById(R.id.tvStaffName);
		TextView tvStaffCode = rlInfo.findViewById(R.id.tvStaffCode);
		tvStaffName.setText(GlobalInfo.getInstance().getProfile().getUserData().getDisplayName());
		tvStaffCode.setText(GlobalInfo.getInstance().getProfile().getUserData().getUserCode());
	}

	@Override
	public void onClick(View v) {
		// Tapping the staff header opens the change-password screen and toggles the drawer, unless
		// isCheckConfirmOrderView has raised a dialog, whose answer then arrives in onEvent.
		if (v == llShowHideMenu) {
			drawListMenu();
		} else if (v == rlInfo) {
			if (!(isCheckConfirmOrderView(-1, -1))) {
				gotoChangePassView();
				drawListMenu();
			}
		} else {
			super.onClick(v);
		}
	}

	public void drawListMenu() {
		// Opens the drawer if it is closed and closes it if it is open, after a 100 ms delay
		// posted on a Handler for the calling thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
						if (mDrawerLayout.isDrawerOpen(lnMenu)) {
							mDrawerLayout.closeDrawers();
						} else {
							mDrawerLayout.openDrawer(lnMenu);
						}
				};
		}, 100);
	}

	/**
	 * Close menu bên trái khi click vào 1 item ở thanh actionbar
	 */
	public void closeLeftMenu() {
		// Unlike drawListMenu, this only closes the drawer and never opens it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mDrawerLayout.isDrawerOpen(lnMenu)) {
					mDrawerLayout.closeDrawers();
				}
			};
		}, 100);
	}

	@Override
	public void onBackPressed() {
		// With one back-stack entry or none, Back asks before leaving; otherwise the current tag
		// is popped from GlobalInfo before the fragment is popped, so the two stacks stay matched.
		if (getFragmentManager().getBackStackEntryCount() <= 1) {
			GlobalUtil.showDialogConfirm(this, StringUtil.getString(R.string.TEXT_CONFIRM_EXIT),
					StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_EXIT_APP_OK,
					StringUtil.getString(R.string.TEXT_DENY), CONFIRM_EXIT_APP_CANCEL, null);
		} else {
			destroyMapGoogle();
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
			case CONFIRM_EXIT_APP_OK: {
				Intent intent = new Intent(this, CoreLoginActivity.class);
				startActivity(intent);
				break;
			}
			case CONFIRM_EXIT_ORDER_VIEW_OK: {
				Bundle bData = (Bundle) data;
				// The bundle comes from isCheckConfirmOrderView: a group below 0 means the staff
				// header was tapped, and a child below 0 means a group row was tapped.
				int groupPosition = bData.getInt("group", -1);
				int childPosition = bData.getInt("child", -1);
				if (groupPosition < 0) {
					gotoChangePassView();
					drawListMenu();
				} else {
					if (childPosition >= 0) {
						processClickOnChildMenu(groupPosition, childPosition);
						drawListMenu();
					} else {
						processClickOnGroupMenu(groupPosition);
					}
				}
				break;
			}
			case CONFIRM_EXIT_ORDER_VIEW_CANCEL: {
				break;
			}
			default:
				super.onEvent(eventType, control, data);
		}
	}

	private void gotoChangePassView() {
		// Collapses the open group and marks it for refresh, then clears the child selection, so
		// no menu row stays highlighted while the change-password screen is shown.
		if (preGroupPosition >= 0) {
			lvMenu.collapseGroup(preGroupPosition);
			lstMenuItems.get(preGroupPosition).setRefresh(true);
		}
		preGroupPosition = -1;
		processClickOnChildMenu(-1, -1);
		Bundle bData = new Bundle();
		bData.putBoolean("isLeadFragment", true);
		bData.putInt("actionLeadFragment", ActionEventConstant.CHANGE_PASS);
		bData.putString("leadFragmentTag", GlobalUtil.getTag(ChangePasswordView.class));

		handleSwitchFragment(bData, ActionEventConstant.CHANGE_PASS, UserController.getInstance());
	}

	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case ActionEventConstant.ACTION_NOTIFY_DATA:
			Bundle extras = bundle;
			NotifyDataDTO notiData = (NotifyDataDTO) extras.getSerializable("data");
			MyLog.d("receiver notify data", "send notify: " + notiData);
			setNotifyData(notiData);
			break;
		case ActionEventConstant.ACTION_SEND_POSITION_TO_SERVER_SUCCESS:
			String svDate = bundle.getString("data");
			// Keeps only the hour and minute of the server timestamp, so a value ending in
			// 14:05:33 is shown as 14:05.
			String date = DateUtils.convertFormatDate(svDate,
					"yyyy-MM-dd HH:mm:ss",
					"HH:mm");
			setLastLocationInfo(date);
			MyLog.d("receiveBroadcast", "ACTION_SEND_POSITION_TO_SERVER_SUCCESS");
			break;
		default:
			super.receiveBroadcast(action, bundle);
			break;
		}
	}

	/**
	 * Text shown when no location time is known; setLastLocationInfo always lets a real time
	 * replace it.
	 */
	static final String DEFAULT_LAST_LOC_TIME = "??:??";

	/**
	 *
	 * Khoi tao menu
	 */
	protected void initMenu() {
		// The adapter is built from lstMenuItems, and initMenuGroups is empty here, so the list
		// has to be ready before this point.
		initMenuGroups();
		lstMenuAdapter = new MenuListAdapter(this, lstMenuItems);
		lvMenu.setAdapter(lstMenuAdapter);
		lvMenu.setOnGroupClickListener(this);
		lvMenu.setOnChildClickListener(this);

		lvMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Keeps one group expanded at a time: when a different group expands, the previous one
			// collapses. isMenuSwitchTeam returns false, so this applies to every group.
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != preGroupPosition
						&& !isMenuSwitchTeam(groupPosition)) {
					lvMenu.collapseGroup(preGroupPosition);
				}
				if(!isMenuSwitchTeam(groupPosition))
					preGroupPosition = groupPosition;

			}
		});

		lvMenu.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {

			}
		});
	}
	/**
	 *
	 * Khoi tao menu
	 */
	protected void initMenuGroups() {

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		boolean result = false;
		// A click on a group without children is swallowed when a confirm dialog is raised.
		// Otherwise the group is handled unless it is already the selected lead group. Returning
		// false lets the list expand or collapse the group as usual.
		if (!(lstMenuItems.get(groupPosition).getItems() == null && isCheckConfirmOrderView(groupPosition, -1))) {
			lstMenuItems.get(groupPosition).setRefresh(true);
			if (!(isLeadFragment && preGroupPosition == groupPosition)) {
				processClickOnGroupMenu(groupPosition);
				result = false;
			}
		}
		return result;
	}

	protected void processClickOnGroupMenuAndChild(int groupIndex, int childIndex) {
		processClickOnGroupMenu(groupIndex);
		processClickOnChildMenu(groupIndex, childIndex);
	}

	protected void processClickOnGroupMenu(int groupPosition) {
		// A group with children only moves the highlight. A group without children clears any
		// child selection, opens its screen through showDetails and toggles the drawer.
		if (!isMenuSwitchTeam(groupPosition)) {
			lstMenuItems.get(groupPosition).setSelected(true);
			if (preGroupPosition >= 0) {
				lstMenuItems.get(preGroupPosition).setSelected(false);
			}
			if (lstMenuItems.get(groupPosition).getItems() != null) {
				lstMenuAdapter.notifyDataSetChanged();
			} else {
				setSelectStateMenuChildItem(-1, -1);
				showDetails(groupPosition);
				lstMenuAdapter.notifyDataSetChanged();
				drawListMenu();
			}
		} else {
			showDetails(groupPosition);
			lstMenuAdapter.notifyDataSetChanged();
			drawListMenu();
		}
	}

	void setSelectStateMenuChildItem(int groupdPos, int childPos) {
		// First clears every child of the previously selected group, then marks the new child.
		// Passing -1, -1 only clears, and the stored positions become -1.
		if (groupdPosSelected >= 0 && lstMenuItems.size() > groupdPosSelected
				&& lstMenuItems.get(groupdPosSelected).getItems() != null
				&& lstMenuItems.get(groupdPosSelected).getItems().size() > childPosSelected) {
			for (MenuItemDTO item : lstMenuItems.get(groupdPosSelected).getItems()) {
				item.setSelected(false);
			}
		}
		if (groupdPos >= 0 && lstMenuItems.size() > groupdPos
				&& lstMenuItems.get(groupdPos).getItems() != null
				&& lstMenuItems.get(groupdPos).getItems().size() > childPos) {
			lstMenuItems.get(groupdPos).getItems().get(childPos).setSelected(true);
		}
		groupdPosSelected = groupdPos;
		childPosSelected = childPos;
	}

	protected void processClickOnChildMenu(int groupdPos, int childPos) {
		setSelectStateMenuChildItem(groupdPos, childPos);
		lstMenuAdapter.notifyDataSetChanged();
		// Negative positions only update the highlight. A screen is opened only for a real child.
		if ((groupdPos >= 0) && (childPos >= 0))
			showDetailsChild(groupdPos, childPos);
	}

	/**
	 * bat su kien select child ExpandableListView
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean result = false;
		if (!(isCheckConfirmOrderView(groupPosition, childPosition))) {
			if (!(isLeadFragment && groupdPosSelected == groupPosition
					&& childPosSelected == childPosition)) {
				processClickOnChildMenu(groupPosition, childPosition);
				drawListMenu();
				result = false;
			}
		}
		return result;
	}

	public void processClickOnDefaultMenu(int index) {

		// Expands the group and opens its first child when it has children, or the group's own
		// screen when it has none.
		this.lstMenuItems.get(index).setSelected(true);
		lstMenuItems.get(index).setRefresh(true);
		lvMenu.expandGroup(index);
		if (lstMenuItems.get(index).getItems() != null) {
			processClickOnChildMenu(index, 0);
		} else {
			showDetails(index);
		}
	}

	public void processClickOnMenuById(int id) {
		int index = 0;
		// Finds the group by id. If several match, the last one wins, and if none match, group 0
		// is used.
		for (int i = 0; i < lstMenuItems.size(); i++) {
			if (lstMenuItems.get(i).id == id) {
				index = i;
			}
		}
		processClickOnDefaultMenu(index);
	}

	protected void showDetailsChild(int groupPos, int childPos) {
		// hashActionbar needs an entry for this group whose list covers childPos, or the lookup
		// fails.
		processSwitchMenu(hashActionbar.get(groupPos).get(childPos).action);
	}

	/**
	 * Handle moi event tu cac fragment
	 */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		switch (action) {
			default:
				super.handleModelViewEvent(modelEvent);
				break;
		}
	}


	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		super.handleErrorModelViewEvent(modelEvent);
	}

	private boolean isCheckConfirmOrderView(int groupPos, int childPos) {
		boolean isConfirmOrderView = false;
		// Returns false right away when the current tag is not the OrderView tag. It also returns
		// false when groupPos is above 0 and the row type does not fit the click: a child on a
		// group without children, or a group click on a group with children.
		if ((groupPos > 0 && ((childPos >= 0 && lstMenuItems.get(groupPos).getItems() == null) || (childPos <0 && lstMenuItems.get(groupPos).getItems() != null))
				|| !GlobalUtil.getTag(OrderView.class).equals(GlobalInfo.getInstance().getCurrentTag())))
			return isConfirmOrderView;
		OrderView f = (OrderView) findFragmentByTag(GlobalUtil.getTag(OrderView.class));
		if (f != null && !StringUtil.isNullOrEmpty("")) {
			isConfirmOrderView = true;
			Bundle extras = new Bundle();
			extras.putInt("group", groupPos);
			extras.putInt("child", childPos);
			// When the dialog is shown, the group and child are carried in extras, so onEvent can
			// replay the click after the user agrees.
			GlobalUtil.showDialogConfirm(this, "",
					StringUtil.getString(R.string.TEXT_AGREE), CONFIRM_EXIT_ORDER_VIEW_OK,
					StringUtil.getString(R.string.TEXT_DENY),
					CONFIRM_EXIT_ORDER_VIEW_CANCEL, extras);
		}
		return isConfirmOrderView;
	}

	@Override
	protected void onClickSearchMenu() {
		super.onClickSearchMenu();
		closeLeftMenu();
	}

	/**
	 *
	 * hien thi cac chuc nang theo tung muc
	 */
	protected void showDetails(int posgroup) {
		// Switches to the action of the first tab whose form gets 2 from checkMenu. The remaining
		// tabs are skipped, and nothing happens if the group has no tabs or none match.
		List<MenuTab> lstMenu = hashActionbar.get(posgroup);
		if (lstMenu != null) {
			for (MenuTab menuTab : lstMenu) {
				if (menuTab.form != null && PriUtils.getInstance().checkMenu(menuTab.form.getFormName()) == 2) {
					processSwitchMenu(menuTab.action);
					return;
				}
			}
		}
	}

	private boolean isMenuSwitchTeam(int groupPosition) {
		return false;
	}

	protected void setSelectMenu(int idFrom) {
		// Selects the group whose menuIndex equals idFrom and shows its screen. If there is no
		// match, group 0 is selected instead, provided the list is not empty.
		boolean isSelect = false;
		for (int i = 0, size = lstMenuItems.size(); i < size; i++) {
			if (lstMenuItems.get(i).menuIndex == idFrom) {
				lstMenuItems.get(i).setSelected(true);
				lvMenu.setSelection(i);
				isSelect = true;
				showDetails(i);
				break;
			}
		}
		if (!isSelect && lstMenuItems.size() > 0) {
			lstMenuItems.get(0).setSelected(true);
			lvMenu.setSelection(0);
			showDetails(0);
		}
	}

	/**
	 *
	 * Validate thoi gian client voi server
	 */
	protected void validateTimeClientServer() {
		// Does nothing while serverDate is null or empty.
		if (!StringUtil.isNullOrEmpty(serverDate)) {
			// nếu trả về 0 thì lệch giờ => show view setting time
			if (DateUtils.checkTimeClientAndServer(serverDate) == 0) {
				GlobalUtil.showDialogSettingTime();
			}
		}
	}

	protected void initHashActionbar() { };

	protected void getActionWhenClickMenu(int action) {
	};

	/**
	 * A hook that runs before a menu action is carried out. Returning false holds the action back.
	 */
	public interface PreProcess {
		boolean process(int action);
	}

	List<PreProcess> switchMenuPreProcess = new ArrayList<PreProcess>();

	public void addPreProcessSwitchMenu(PreProcess process) {
		this.switchMenuPreProcess.add(process);
	}

	public void removePreProcessSwitchMenu(PreProcess process) {
		this.switchMenuPreProcess.remove(process);
	}

	private void processSwitchMenu(int action) {
		// A held-back action is saved so that switchMenuLastSaveAction can carry it out later. A
		// newer blocked action replaces it, and an action that goes through clears it.
		boolean isGo = preProcessSwitchMenu(action);
		if (isGo) {
			getActionWhenClickMenu(action);
			lastSaveActionSwitchMenu = -1;
		} else {
			lastSaveActionSwitchMenu = action;
		}
	}

	private boolean preProcessSwitchMenu(int action) {
		// All hooks must return true for the action to proceed. Checking stops at the first false,
		// and null entries count as true; with no hooks the action always proceeds.
		boolean isGo = true;
		if (switchMenuPreProcess == null || switchMenuPreProcess.isEmpty()) {
			return isGo;
		}
		for (PreProcess preProcess : switchMenuPreProcess) {
			if (preProcess != null) {
				isGo = preProcess.process(action);
			} else {
				isGo = true;
			}
			if (!isGo) {
				break;
			}
		}
		return isGo;
	}

	/**
	 * Action held back by the last blocked switch, or -1 when none is waiting.
	 */
	int lastSaveActionSwitchMenu = -1;

	public void switchMenuLastSaveAction() {
		// Carries out the saved action only once, then clears it.
		if (lastSaveActionSwitchMenu >= 0) {
			getActionWhenClickMenu(lastSaveActionSwitchMenu);
			lastSaveActionSwitchMenu = -1;
		}
	}

	public void setNotifyData(NotifyDataDTO data) {
		// Both views are updated from a single notification.
		setLastLocationInfo(data.lastTimeHaveLoc);
		setNumDataNeedSync(data.numDataNeedSync);
	}

	/**
	 * set thoi gian lay vi tri lan cuoi
	 *
	 * @param val
	 */
	public void setLastLocationInfo(CharSequence val) {
		MyLog.d("setLastLocationInfo", "val" + val);
		if (tvLastLocation != null) {
			String str = tvLastLocation.getText().toString();
			// Times are compared as text. This works for zero-padded HH:mm, so "10:02" replaces
			// "09:15" but "09:15" does not replace "10:02". An empty value puts back the
			// placeholder.
			if (!StringUtil.isNullOrEmpty(val)) {
				if (StringUtil.isNullOrEmpty(str)) {
					tvLastLocation.setText(val);
					return;
				}

				if (DEFAULT_LAST_LOC_TIME.equals(str)
						|| str.compareTo(val.toString()) < 0) {
					tvLastLocation.setText(val);
				}

			} else {
				tvLastLocation.setText(DEFAULT_LAST_LOC_TIME);
			}
		}
	}

	/**
	 * set so luong du lieu can dong bo
	 *
	 * @param numDataNeedSync
	 */
	public void setNumDataNeedSync(int numDataNeedSync) {
		if (tvSynStatus != null) {
			String str = String.valueOf(numDataNeedSync);
			// Counts above 99 are capped for display, so 150 is shown as "99+" while 99 is shown
			// as "99".
			if (numDataNeedSync > 99) {
				str = "99+";
			}
			tvSynStatus.setText(str);
		}
	}
}
