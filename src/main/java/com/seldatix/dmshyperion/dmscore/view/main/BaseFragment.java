/*
 * Base screen for fragments hosted in a GlobalBaseActivity: it wraps subclass content in a shared
 * layout with a hidden header, exchanges app-wide broadcasts with other fragments, and sends
 * requests to controllers as ActionEvent objects. Controller results come back through
 * handleModelViewEvent and handleErrorModelViewEvent, which open reusable promotion and product
 * dialogs and close the progress dialog that the request methods opened. `parent`, set in
 * onAttach, is used by almost every method, and onCreateView must run before enableMenuBar,
 * because the menu bar is placed inside the header it inflates. In manager mode a level counter
 * limits how deep the same switch action can nest screens, and it also makes each level's fragment
 * tag unique.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ProductDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.PromotionProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.HashMapKPI;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.RightHeaderMenuBar;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ProductInfoDetailView;
import com.seldatix.dmshyperion.dmscore.view.sale.order.PromotionDetailListView;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgrameDetailView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements View.OnClickListener so the detail dialogs' close buttons can be handled here, and
 * OnEventControlListener so popup views can report close events back through onEvent.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, OnEventControlListener {

	/**
	 * Starts true and is cleared in both onCreateView and onResume, so it is true only before the
	 * first view creation.
	 */
	public boolean isFirst = true;
	/**
	 * Set false in onCreateView and onResume and true in onDestroy, so callers can test whether
	 * the fragment has already been destroyed.
	 */
	public boolean isFinished = false;
	public boolean isZooming;
	/**
	 * Host activity, cast in onAttach; attaching to any other Activity type throws
	 * ClassCastException there.
	 */
	protected GlobalBaseActivity parent;
	/**
	 * The llMain layout from layout_fragment_base; the header is inserted at index 0, above any
	 * content.
	 */
	LinearLayout viewRoot;
	private TextView tvTitle;
	public RightHeaderMenuBar menuBar;
	protected View rlHeader;
	/**
	 * Manager-mode state written only by setManagerFragmentMode; it is read by
	 * handleSwitchFragment, isOutManagerLevel and getTAG.
	 */
	private int managerLevelCurrent = 0;
	private boolean isManagerFragment = false;
	private int switchAction = 0; // dung de xac dinh hanh dong chuyen screen
									// neu action nay trung voi action trong
									// qua trinh view thi se increase level
									// screen

	private boolean isSysShowPrice = GlobalInfo.getInstance().isSysShowPrice();
	/**
	 * Together with the field above and the one below, a snapshot of the price-display and
	 * currency settings taken when the fragment is constructed; isChangeSysConfig compares the
	 * live values against it and refreshes it.
	 */
	private int isSysCurrencyDivide = GlobalInfo.getInstance().getSysCurrencyDivide();
	private String sysCurrency = GlobalInfo.getInstance().getSysCurrency();
	int focus = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			IntentFilter filter = new IntentFilter("com.seldatix.dmshyperion.dmscore.BROADCAST");
			parent.registerReceiver(receiver, filter, "com.seldatix.idp.permission.BROADCAST", null);
		} catch (Exception ex) {}
	}

	@Override
	public void onAttach(Activity activity) {
		parent = (GlobalBaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		isFinished = false;
		isFirst = false;
		super.onResume();
		if (parent != null) {
			parent.hideKeyboardCustom();
		}
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception ex) {}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		isFinished = true;

		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception ex) {}

		super.onDestroy();
	}

	/**
	 * Hook for subclasses, called with the action code and the full extras of broadcasts sent by
	 * other fragment instances; the default ignores them.
	 */
	protected void receiveBroadcast(int action, Bundle extras) {}

	/**
	 * Receives broadcasts built by sendBroadcast. The sender's hashCode is compared with this
	 * instance's, so a fragment never handles its own broadcast. For example, a broadcast stamped
	 * 123 by fragment A is dropped by A, but is passed to receiveBroadcast in any fragment whose
	 * hashCode differs.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int locAction = intent.getExtras().getInt(
					"vinamilk.action");
			int hashCode = intent.getExtras().getInt(
					"vinamilk.hashCode");

			if (hashCode != BaseFragment.this.hashCode()) {
				receiveBroadcast(locAction, intent.getExtras());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_fragment_base, null, false);
		viewRoot = (LinearLayout) v.findViewById(R.id.llMain);
		if (container != null) {
			viewRoot.addView(container);
		}
		isFirst = false;
		isFinished = false;
		if (container != null) {
			container.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					GlobalUtil.forceHideKeyboard(parent, true);
					return false;
				}
			});
		}
		// Must come after viewRoot is assigned, because initHeaderview inserts the header into it.
		initHeaderview();

		return v;
	}

	/**
	 * Inflates the header without a parent, places it at index 0 of viewRoot and keeps its title
	 * view for setTitleHeaderView. The header starts GONE, and enableMenuBar later looks up
	 * ll_menubar inside it.
	 */
	private void initHeaderview() {
		rlHeader = ((LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_fragment_header, null);
		viewRoot.addView(rlHeader, 0);
		tvTitle = (TextView) rlHeader.findViewById(R.id.tvTitle);
		rlHeader.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when called before onCreateView has created tvTitle. setSelected(true) is what
	 * a TextView needs for marquee scrolling of a long title.
	 */
	protected void setTitleHeaderView(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
			tvTitle.setSelected(true);
		}
	}

	/**
	 * Same as the String overload, but shows the styled text produced by SpannableObject.getSpan.
	 */
	protected void setTitleHeaderView(SpannableObject title) {
		if (tvTitle != null) {
			tvTitle.setText(title.getSpan());
			tvTitle.setSelected(true);
		}
	}

	protected void setTitleHeaderView(SpannableString title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
			tvTitle.setSelected(true);
		}
	}
	
	public void hideHeaderview() {
	}

	/**
	 * Xu ly nut back cua man hinh; -1: khong xu ly rieng
	 */
	public int onBackPressed() {
		return -1;
	}

	/**
	 * @return 0: du lieu khong thay doi, khong can xac nhan khi roi man hinh
	 */
	public int checkChangeData() {
		return 0;
	}

	/**
	 * Counterpart of the receiver: it writes the action code and this instance's hashCode into the
	 * caller's Bundle (so `b` must not be null and is modified), then broadcasts with the same
	 * permission the receiver was registered with.
	 */
	public void sendBroadcast(int action, Bundle b) {
		Intent intent = new Intent("com.seldatix.dmshyperion.dmscore.BROADCAST");
		b.putInt("vinamilk.action", action);
		// hashCode cua fragment gui, de fragment gui bo qua broadcast cua chinh no
		b.putInt("vinamilk.hashCode", hashCode());
		intent.putExtras(b);
		this.parent
				.sendBroadcast(intent, "com.seldatix.idp.permission.BROADCAST");
	}

	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Dispatches successful controller results. Exactly one promotion opens the single-detail
		// dialog; a null list or any other size goes to the list dialog. The promotion and keyshop
		// cases close the progress dialog their request methods opened; product detail opens none,
		// so it closes none.
		switch (modelEvent.getActionEvent().action) {
		case ActionEventConstant.GO_TO_PROMOTION_PROGRAME_DETAIL:
			ArrayList<PromotionProgrameDTO> listPro = (ArrayList<PromotionProgrameDTO>) modelEvent.getModelData();
			if(listPro != null && listPro.size() == 1){
				showPromotionDetailView(listPro.get(0));
			}else{
				showPromotionDetailListView(listPro);
			}
			parent.closeProgressDialog();
			break;
		case ActionEventConstant.GO_TO_PRODUCT_INFO_DETAIL:
			ProductDTO product = (ProductDTO) modelEvent.getModelData();
			showProductInfoDetailView(product);
			break;
		case ActionEventConstant.GET_PROMOTION_DETAIL_KEYSHOP:
			parent.closeProgressDialog();
			break;

		default:
			break;
		}
	}

	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Error path for controller results. For a failed promotion lookup it closes the progress
		// dialog. A failed server-time check carries an Integer code, and code 1 shows the
		// invalid-time alert; a null payload is ignored. Every other action is passed to the host
		// activity.
		switch (modelEvent.getActionEvent().action) {
		case ActionEventConstant.GO_TO_PROMOTION_PROGRAME_DETAIL:
			parent.closeProgressDialog();
			break;
		case ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER: {
			if (modelEvent.getModelData() == null) {
				return;
			}

			int timeServerErrorCode = (Integer) modelEvent.getModelData();
			if (timeServerErrorCode == 1) {
				showAlertTimeInvalid();
			}
		}
			break;

		default:
			parent.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	private void showAlertTimeInvalid() {
		// Shows a one-button alert; its close button dismisses the dialog and opens the device
		// date settings through this class's startActivity wrapper with an empty action name.
		// Errors while building or showing the dialog are only logged.
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(parent).create();
			alertDialog.setMessage(StringUtil
					.getString(R.string.ERROR_TIME_OFFLINE_INVALID));
			alertDialog.setButton(
					AlertDialog.BUTTON_POSITIVE,
					StringUtil.getString(R.string.TEXT_BUTTON_CLOSE),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// gui intent ve menu setting cua device
							startActivity(new Intent(Settings.ACTION_DATE_SETTINGS), "");
						}
					});

			alertDialog.show();
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
	}

	public void enableMenuBar(OnEventControlListener eventListener) {
		// Builds a new menu bar each time and replaces whatever ll_menubar held, so calling it
		// again discards earlier items. It requires rlHeader, so it must follow onCreateView, and
		// every addMenuItem variant requires it to have run first.
		menuBar = new RightHeaderMenuBar(parent);
		menuBar.setOnEventControlListener(eventListener);
		LinearLayout llMenubar = (LinearLayout) rlHeader.findViewById(R.id.ll_menubar);
		llMenubar.removeAllViews();
		llMenubar.addView(menuBar);
	}

	/**
	 *
	 * add 1 item
	 * @param imageId
	 * @param action
	 * @return void
	 */
	public void addMenuItem(int imageId, int action) {
		menuBar.addMenuItem(imageId, action, 0);
	}

	public int addMenuItemPri(String text, int imageId, int action,  PriHashMap.PriForm pri) {
		// Returns RightHeaderMenuBar's result for the item. The PriForm overload of addMenuItem
		// treats 0 as "shown", and uses the form name to decide.
		return menuBar.addMenuItem(text, imageId, action, 0, pri.getFormName());
	}
	
	public int addMenuItemPri(String text, int imageId, int action,  PriHashMap.PriForm pri, int separateVisible) {
		return menuBar.addMenuItem(text, imageId, action, separateVisible, pri.getFormName());
	}

	public void addMenuItem(int action, String text, int imageId) {
		menuBar.addMenuItem(text, action, imageId);
	}
	
	public void addMenuItem(int tabNum, MenuTab ...tabs) {
		// Adds every tab and sums the addMenuItemPri return values. The focus index is tabs.length
		// - tabNum - sum: with 4 tabs, tabNum 1 and a sum of 0, tab 3 is focused. If the result is
		// 0 or less, the fragment's view is emptied and a wrong-tab dialog is shown.
		int numShow = 0;
		for(MenuTab tab : tabs){
			numShow += addMenuItemPri(tab.text, tab.drawableResId, tab.action, tab.menu);
		}
		
		if(tabs.length - tabNum - numShow > 0){
			setMenuItemFocus(tabs.length - tabNum - numShow);
		}else{
			if (getView()!= null && getView() instanceof ViewGroup) {
				((ViewGroup)getView()).removeAllViews();
			}
			parent.showDialog(StringUtil.getString(R.string.TEXT_PRI_WRONG_TAB));
		}
	}
	
	public void addMenuItem(PriHashMap.PriForm pri, MenuTab ...tabs) {
		// them cac tab theo quyen; tab cua form pri (man hinh hien tai) duoc focus. Vi tri 0 cua
		// menu bar la vach ngan dau, tab thu k duoc hien thi nam o vi tri k + 1
		int numShow = 0;
		// Example: tab A returns non-zero and is not counted; B returns 0, so numShow is 1; C
		// returns 0 and its menu is the same object as pri, so numShow is 2 and
		// setMenuItemFocus(2) runs. If no shown tab matches pri, no focus is set.
		for (MenuTab tab : tabs) {
			if (addMenuItemPri(tab.text, tab.drawableResId, tab.action, tab.menu, tab.separateVisible) == 0) {
				numShow++;
				if (tab.menu == pri) {
					setMenuItemFocus(numShow);
				}
			}
		}
	}

	/**
	 *
	 * add 1 item
	 * @param imageId
	 * @param action
	 * @param separateVisble
	 * @return void
	 */
	public void addMenuItem(int imageId, int action, int separateVisble) {
		menuBar.addMenuItem(imageId, action, separateVisble);
	}

	/**
	 *
	 * add 1 item
	 * @param imageId
	 * @param action
	 * @param separateVisble
	 * @return void
	 */
	public void addMenuItem(String text, int imageId, int action, int separateVisble) {
		menuBar.addMenuItem(text, imageId, action, separateVisble);
	}

	public void setMenuItemFocus(int pos) {
		menuBar.setMenuItemFocus(pos);
	}

	/**
	 * Tolerates being called before enableMenuBar has created the bar.
	 */
	public void removeAllMenuItem() {
		if (menuBar != null)
			menuBar.removeAllMenuItem();
	}

	/**
	 * Detail views and their dialogs are created lazily on first use and then reused, so later
	 * calls only refresh the content.
	 */
	ProductInfoDetailView productInfoDetailView;
	PromotionProgrameDetailView promotionDetailView;
	PromotionDetailListView promotionDetailListView;
	AlertDialog alertPromotionDetail;
	AlertDialog alertPromotionDetailList;
	AlertDialog alertProductInfoDetail;
	AlertDialog alertKeyShopDetail;

	@Override
	public void onClick(View v) {
		if (promotionDetailView != null && v == promotionDetailView.btClosePopupPromotionDetail) {
			alertPromotionDetail.dismiss();
		}
		if (productInfoDetailView != null && v == productInfoDetailView.btCloseProductInfoDetail) {
			alertProductInfoDetail.dismiss();
		}
	}

	public void showPromotionDetailView(PromotionProgrameDTO promotionDTO) {
		// First call builds the dialog around the detail view. A fully transparent background
		// (alpha 0) leaves only the custom layout visible, and the dialog is sized to its content
		// and centered. Every call then fills in the promotion and shows it.
		if (alertPromotionDetail == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(parent,R.style.CustomDialogTheme);
			promotionDetailView = new PromotionProgrameDetailView(parent, this);
			build.setView(promotionDetailView.viewLayout);
			alertPromotionDetail = build.create();
			Window window = alertPromotionDetail.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		promotionDetailView.updateLayout(promotionDTO);
		alertPromotionDetail.show();
	}
	
	public void showPromotionDetailListView(ArrayList<PromotionProgrameDTO> listPromotion) {
		// Like showPromotionDetailView, but the list dialog spans the full width so rows are not
		// squeezed.
		if (alertPromotionDetailList == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(parent,R.style.CustomDialogTheme);
			promotionDetailListView = new PromotionDetailListView(parent, this);
			build.setView(promotionDetailListView.viewLayout);
			alertPromotionDetailList = build.create();
			Window window = alertPromotionDetailList.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		promotionDetailListView.renderLayout(listPromotion);
		alertPromotionDetailList.show();
	}

	public void showProductInfoDetailView(ProductDTO productInfo) {
		// Same lazy build-then-update pattern, used for the product dialog reached from
		// GO_TO_PRODUCT_INFO_DETAIL results.
		if (alertProductInfoDetail == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(parent,R.style.CustomDialogTheme);
			productInfoDetailView = new ProductInfoDetailView(parent, this);
			build.setView(productInfoDetailView.viewLayout);
			alertProductInfoDetail = build.create();
			Window window = alertProductInfoDetail.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		productInfoDetailView.updateLayout(productInfo);
		alertProductInfoDetail.show();
	}

	public void requestGetPromotionDetail(String promotionCode, String promotionId) {
		// Opens a progress dialog that handleModelViewEvent or handleErrorModelViewEvent closes on
		// GO_TO_PROMOTION_PROGRAME_DETAIL. The request goes through handleViewEvent, so the config
		// values from getBundleRequest are added as well.
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putString("promotionCode", promotionCode);
		data.putString("promotionId", promotionId);
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEvent(data, ActionEventConstant.GO_TO_PROMOTION_PROGRAME_DETAIL,	SaleController.getInstance());
	}


	public void getPromotionDetail(String productId, String promotionCode,
			String promotionName, String promotionId, String levelCode,
			String maxQuantityFree, SaleOrderDetailDTO orderDetailViewDTO,
			OrderViewDTO orderViewDTO, String quantity,CustomerListItem customer, int state_promotion, int ind_order_type) {
		Bundle data = new Bundle();
		data.putString("productId", productId);
		data.putString("promotionCode", promotionCode);
		data.putString("promotionName", promotionName);
		data.putString("promotionId", promotionId);
		data.putString("groupLevelId", levelCode);
		data.putString("quantityOrder", maxQuantityFree);
		data.putString("promotionSize", quantity);
		// orderViewDTO, its customer and its orderInfo are all dereferenced here, so none of them
		// may be null.
		data.putSerializable("listProductNotIn",	orderViewDTO.listBuyOrders);
		data.putString("cusID", orderViewDTO.customer.getCustomerId());
		data.putInt("cusTypeID", orderViewDTO.customer.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderViewDTO.orderInfo.orderType);
		data.putInt("state_promotion", 47);
		data.putSerializable("orderDetail", orderDetailViewDTO);
		data.putSerializable("order", orderViewDTO);
		data.putSerializable("CustomerListItem", customer);
		data.putInt("indexOrderType", ind_order_type);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_PROMOTION_DETAIL;
		SaleController.getInstance().handleSwitchFragment(e);
	}
	
	public void getOpenPromotionDetail(String productId, String promotionCode,
			String promotionName, String promotionId, String levelCode,
			String maxQuantityFree, SaleOrderDetailDTO orderDetailViewDTO,
			OrderViewDTO orderViewDTO, String quantity,CustomerListItem customer, int state_promotion) {
		Bundle data = new Bundle();
		data.putString("productId", productId);
		data.putString("promotionCode", promotionCode);
		data.putString("promotionName", promotionName);
		data.putString("promotionId", promotionId);
		data.putString("groupLevelId", levelCode);
		data.putString("quantityOrder", maxQuantityFree);
		data.putString("promotionSize", quantity);
		data.putSerializable("listProductNotIn",	orderViewDTO.listBuyOrders);
		data.putString("cusID", orderViewDTO.customer.getCustomerId());
		data.putInt("cusTypeID", orderViewDTO.customer.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderViewDTO.orderInfo.orderType);
		data.putInt("state_promotion", 48);
		data.putSerializable("orderDetail", orderDetailViewDTO);
		data.putSerializable("order", orderViewDTO);
		data.putSerializable("CustomerListItem", customer);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_PROMOTION_DETAIL;
		SaleController.getInstance().handleSwitchFragment(e);
	}
	
	public void getPromotionDetailCustom(String productId, String promotionCode,
			String promotionName, String promotionId, String levelCode,
			String maxQuantityFree, SaleOrderDetailDTO orderDetailViewDTO,
			OrderViewDTO orderViewDTO, String quantity,CustomerListItem customer,String chietKhauTLM,String thueTLM,String tongCongTLM) {
		Bundle data = new Bundle();
		data.putString("productId", productId);
		data.putString("promotionCode", promotionCode);
		data.putString("promotionName", promotionName);
		data.putString("promotionId", promotionId);
		data.putString("groupLevelId", levelCode);
		data.putString("quantityOrder", maxQuantityFree);
		data.putString("promotionSize", quantity);
		data.putString("customChietKhau", chietKhauTLM);
		data.putString("customThueGTGT", thueTLM);
		data.putString("customThanhToan", tongCongTLM);
		data.putSerializable("listProductNotIn",	orderViewDTO.listBuyOrders);
		data.putString("cusID", orderViewDTO.customer.getCustomerId());
		data.putInt("cusTypeID", orderViewDTO.customer.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderViewDTO.orderInfo.orderType);
		data.putSerializable("orderDetail", orderDetailViewDTO);
		data.putSerializable("order", orderViewDTO);
		data.putSerializable("CustomerListItem", customer);
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_PROMOTION_DETAIL;
		SaleController.getInstance().handleSwitchFragment(e);
	}
	

	public void requestGetProductInfoDetail(String productId) {
		// Calls SaleController directly with only the product id: no progress dialog and no
		// getBundleRequest values. The matching result case in handleModelViewEvent shows the
		// product dialog.
		Bundle data = new Bundle();
		data.putString("productId", productId);

		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = data;
		e.action = ActionEventConstant.GO_TO_PRODUCT_INFO_DETAIL;
		SaleController.getInstance().handleViewEvent(e);
	}

	public void removeFragmentFromBackStack(){
		// Pops back-stack entries down to and including the one named with this class's name, so
		// it only has an effect when the fragment was added under that name. popBackStack is
		// asynchronous and runs on a later pass.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fm.popBackStack(getClass().getName(), android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentTransaction.commit();
	}
	
	public void closePopup(){}
	
	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case ActionEventConstant.ACTION_CLOSE_POPUP:
			if(alertPromotionDetailList != null)
				alertPromotionDetailList.dismiss();
			break;
		case 1000:
			alertPromotionDetail.dismiss();
			break;
		default:
			break;
		}
	}

	public void getCurrentDateTimeServer(ActionEvent eBeforeGetTime) {
		// Sends a server-time request with isSync false and carries the caller's original event as
		// userData. An error code of 1 in the reply leads to showAlertTimeInvalid through
		// handleErrorModelViewEvent.
		ActionEvent e1 = new ActionEvent();
		Bundle b = new Bundle();
		b.putBoolean("isSync", false);
		e1.viewData = b;
		e1.sender = this;
		e1.userData = eBeforeGetTime;
		e1.action = ActionEventConstant.ACTION_GET_CURRENT_DATE_TIME_SERVER;
		UserController.getInstance().handleViewEvent(e1);
	}

	/**
	 * goi thong qua kenh
	 *
	 * @param kpi
	 * @param e
	 * @return void
	 */
	public void requestInsertLogKPI(HashMapKPI kpi, ActionEvent e) {
		// Logs only when the event has a start time, client logging is enabled (value 1) and this
		// KPI's request count, looked up by its ordinal, is below the allowed limit. The wait time
		// is startTimeFromBootActive minus startTimeFromBoot: 1250 - 1000 gives "WAIT_TIME: 250",
		// and 0 sends an empty parameter.
		int numberRequestKPI = (Integer) GlobalInfo.getInstance().getHashMapKPI().get(kpi.ordinal());
		Calendar calendarEnd = Calendar.getInstance();
		if (e.startTimeKPI != null
				&& calendarEnd != null
				&& GlobalInfo.getInstance().getProfile().getUserData().getEnableClientLog() == 1
				&& numberRequestKPI < GlobalInfo.getInstance().getAllowRequestLogKPINumber()) {
			long waitTimeActive = e.startTimeFromBootActive - e.startTimeFromBoot;
			String para = "";
			if (waitTimeActive != 0) {
				para = "WAIT_TIME: " + waitTimeActive;
			}
			GlobalUtil.requestInsertLogKPI(kpi, e.startTimeKPI, calendarEnd, para);
		}
	}

	/**
	 * goi truc tiep
	 *
	 * @param kpi
	 * @param currentStartTime
	 * @return void
	 */
	public void requestInsertLogKPI(HashMapKPI kpi, Calendar currentStartTime) {
		// Same checks as the ActionEvent overload, plus a requirement that the data-sync state is
		// not 2; it sends no wait-time parameter.
		int numberRequestKPI = (Integer) GlobalInfo.getInstance().getHashMapKPI().get(kpi.ordinal());
		Calendar calendarEnd = Calendar.getInstance();
		if (currentStartTime != null
				&& calendarEnd != null
				&& GlobalInfo.getInstance().getProfile().getUserData()
						.getEnableClientLog() == 1
				&& numberRequestKPI < GlobalInfo.getInstance()
						.getAllowRequestLogKPINumber()
				&& GlobalInfo.getInstance().getStateSynData() != 2) {
			GlobalUtil.requestInsertLogKPI(kpi, currentStartTime,
					calendarEnd, "");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hien thi view Wrong Pri
	 * @param state
	 * @return void
	 */
	protected void wrongPri(int state) {
		// Clears the fragment's content while keeping the rl_header view, so the header stays
		// visible.
		if (getView() != null && getView() instanceof ViewGroup) {
	        ViewGroup viewGroup = (ViewGroup)getView();
	        View rlHeader = viewGroup.findViewById(R.id.rl_header);
	        // duyet nguoc de khong bo sot view khi xoa
	        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
	        	 if (viewGroup.getChildAt(i) != rlHeader) {
	        		 viewGroup.removeViewAt(i);
				}
			}
		}
		
		// States 1 and 2 close the progress dialog; any other state leaves it open.
		if (state == 1){
			parent.closeProgressDialog();
		} else if (state == 2){
			parent.closeProgressDialog();
		}
	}
	
	/**
	 * Chuyen man hinh; neu action trung voi switchAction thi tang managerLevel
	 * hoac bo qua khi vuot qua so level dc phep
	 */
	protected void handleSwitchFragment(Bundle data, int action,
			AbstractController controller) {
		// A null Bundle is replaced so managerLevel can always be written.
		if (data == null) {
			data = new Bundle();
		}
		
		boolean isValid = true;
		// Only the configured switchAction deepens the level. Example: current level 2 and allowed
		// level 3 sends managerLevel 3 to the next screen, while current level 3 blocks the
		// switch. Other actions, and fragments not in manager mode, are always forwarded.
		if (isManagerFragment) {
			if (action == switchAction) {
				if (!isOutManagerLevel()) {
					data.putInt("managerLevel", managerLevelCurrent + 1);
				} else {
					isValid = false;
				}
			}
			MyLog.d("handleSwitchFragment isManagerFragment", "isValid: " + isValid);
		}
		
		if (isValid) {
			ActionEvent e = new ActionEvent();
			e.sender = this;
			e.viewData = data;
			e.action = action;
			controller.handleSwitchFragment(e);
		}
	}

	/**
	 * Writes the current sysCalUnApproved and sysCurrencyDivide into the caller's Bundle, or into
	 * a new one when it is null, on every request.
	 */
	private Bundle getBundleRequest(Bundle data) {
		if (data == null)
			data = new Bundle();
		
		int sysCalUnApproved = GlobalInfo.getInstance().getSysCalUnapproved();
		data.putInt("sysCalUnApproved", sysCalUnApproved);
		
		int sysCurrencyDivide = GlobalInfo.getInstance().getSysCurrencyDivide();
		data.putInt("sysCurrencyDivide", sysCurrencyDivide);
		return data;
	}
	
	/**
	 * Tu dong bo sysCalUnApproved, sysCurrencyDivide
	 * vao Bundle data
	 */
	protected void handleViewEvent(Bundle data, int action,
			AbstractController controller) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = getBundleRequest(data);
		e.action = action;
		controller.handleViewEvent(e);
	}
	
	protected void handleViewEventWithTag(Bundle data, int action,
			AbstractController controller, int tag) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = getBundleRequest(data);
		e.action = action;
		e.tag = tag;
		controller.handleViewEvent(e);
	}
	
	protected void handleViewEventWithOutAsyntask(Bundle data, int action,
			AbstractController controller) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = getBundleRequest(data);
		e.action = action;
		e.isUsingAsyntask = false;
		controller.handleViewEvent(e);
	}
	
	protected void handleViewEvent(Bundle data, int action,
			AbstractController controller, boolean isNeedCheckTimeServer) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		e.viewData = getBundleRequest(data);
		e.action = action;
		e.isNeedCheckTimeServer = isNeedCheckTimeServer;
		controller.handleViewEvent(e);
	}
	
	/**
	 * tao table header, co xu ly cho sort column
	 *
	 * @param tableView: table
	 * @param row: dong hang cua header tren table
	 * @param lstTag: danh sach tag cua cac column @int: column index @string: tag string
	 * @param lstSort: column sort info
	 * @param listener: sort change listener
	 * @return void
	 */
	protected void initHeaderTable(DMSTableView tableView, DMSTableRow row, ArrayList<String> lstTag,
			SparseArray<DMSColSortInfo> lstSort, DMSColSortManager.OnSortChange listener) {
		tableView.addHeader(row, lstTag, lstSort, listener);
	}
	
	/**
	 * 
	 * @param tableView: table
	 * @param row: dong hang cua header tren table
	 * @param lstSort: column sort info
	 * @param listener: sort change listener
	 */
	protected void initHeaderTable(DMSTableView tableView, DMSTableRow row,
			SparseArray<DMSColSortInfo> lstSort, DMSColSortManager.OnSortChange listener) {
		initHeaderTable(tableView, row, null, lstSort, listener);
	}
	
	/**
	 * tao table header, co xu ly cho sort column
	 * @param tableView
	 * @param row
	 */
	protected void initHeaderTable(DMSTableView tableView, DMSTableRow row) {
		tableView.addHeader(row);
	}

	/**
	 * tao table header, co xu ly cho sort column
	 * @param tableView
	 * @param row
	 * @param lstTag
	 */
	protected void initHeaderTable(DMSTableView tableView, DMSTableRow row, ArrayList<String> lstTag) {
		tableView.addHeader(row, lstTag);
	}

	/**
	 * "TAG" cho fragment
	 * @return TAG
	 */
	public String getTAG() {
		// Manager-mode fragments add "_" and their level to the class tag, for example "_2", so
		// stacked screens of the same class can be found separately with findFragmentByTag.
		String result = GlobalUtil.getTag(getClass());
		if (isManagerFragment) {
			result += "_" + managerLevelCurrent;
		}
		MyLog.d("Fragment getTAG", result);
		return result;
	}
	
	public Fragment findFragmentByTag(String tag) {
		// Searches the host activity's fragment manager, not a child fragment manager.
		return parent.getFragmentManager().findFragmentByTag(tag);
	}
	
	protected boolean isOutManagerLevel() { //vuot qua so level dc phep
		// With an allowed view level of 3, levels 1 and 2 may open a deeper screen and level 3 may
		// not.
		int level = GlobalInfo.getInstance().getManagerViewLevel();
		return (managerLevelCurrent >= level);
	}

	/**
	 * Dat fragment o che do ManagerFragment
	 */
	public void setManagerFragmentMode(){    
		// Must run before handleSwitchFragment or getTAG for manager mode to take effect. The
		// level defaults to 1 and the switch action to 0, both when the argument keys are missing
		// and when there are no arguments at all.
		isManagerFragment = true;
		Bundle bundle = this.getArguments();
		if(bundle != null) {
			managerLevelCurrent = bundle.getInt("managerLevel", 1);
			switchAction = bundle.getInt("intentSwitchAction", 0);
			MyLog.d("Fragment setManagerFragment", "have getArguments managerLevelCurrent:" + managerLevelCurrent);
		}else{
			managerLevelCurrent = 1;
			switchAction = 0;
			MyLog.d("Fragment setManagerFragment", "not have getArguments managerLevelCurrent:" + managerLevelCurrent);
		}
	}
	
	public int getManagerLevelCurrent() {
		return managerLevelCurrent;
	}

	public boolean isManagerFragmentMode() {
		return isManagerFragment;
	}

	public int getSwitchAction() {
		return switchAction;
	}

	public void requestGetPromotionDetailKeyShop(String keyshopId) {
		// The keyshop id is sent under the promotionId key. The progress dialog is closed by the
		// GET_PROMOTION_DETAIL_KEYSHOP case of handleModelViewEvent, while errors fall through to
		// the host activity.
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putString("promotionId", keyshopId);
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		handleViewEvent(data, ActionEventConstant.GET_PROMOTION_DETAIL_KEYSHOP, SaleController.getInstance());
	}
	
	public void startActivity(Intent intent, String actionName) {
		// ActivityNotFoundException is caught before the general Exception so the user gets the
		// more specific message. Both paths show a dialog naming actionName and send a server log.
		try {
			GlobalUtil.startActivityOtherAppFromFragment(this, intent);
		} catch (ActivityNotFoundException ex) {
			String errMsg = StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, actionName);
			parent.showDialog(errMsg);
			ServerLogger.sendLog(actionName + " not found activity " + ex.getMessage(), 0);
		} catch (Exception e) {
			String errMsg = StringUtil.getString(R.string.TEXT_START_ACTIVITY_FAIL, actionName);
			parent.showDialog(errMsg);
			ServerLogger.sendLog(actionName + " fail " + e.getMessage(), 0);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode, String actionName) {
		// Same error handling as startActivity, for launches that return a result to
		// onActivityResult.
		try {
			GlobalUtil.startActivityForResultFromFragment(this, intent, requestCode);
		} catch (ActivityNotFoundException ex) {
			String errMsg = StringUtil.getString(R.string.TEXT_NOT_ACTIVITY_FOUND, actionName);
			parent.showDialog(errMsg);
			ServerLogger.sendLog(actionName + " not found activity " + ex.getMessage(), 0);
		} catch (Exception e) {
			String errMsg = StringUtil.getString(R.string.TEXT_START_ACTIVITY_FAIL, actionName);
			parent.showDialog(errMsg);
			ServerLogger.sendLog(actionName + " fail " + e.getMessage(), 0);
		}
	}
	
	/**
	 * Neu thay cac bien config SYS_SHOW_PRICE, SYS_CURRENCY_DIVIDE, SYS_CURRENCY thay doi
	 * thi return true, nguoc lai la false
	 */
	protected boolean isChangeSysConfig() {
		// Returns true and refreshes the snapshot when any of the three values differs, so an
		// immediate second call returns false. Example: a divide value of 1000 in the snapshot
		// against 1 now returns true and stores 1.
		boolean result = true;
		
		boolean newSysShowPrice = GlobalInfo.getInstance().isSysShowPrice();
		int newSysCurrencyDivide = GlobalInfo.getInstance().getSysCurrencyDivide();
		String newSysCurrency = GlobalInfo.getInstance().getSysCurrency();
		
		if (newSysShowPrice == isSysShowPrice
				&& newSysCurrencyDivide == isSysCurrencyDivide
				&& newSysCurrency.equals(sysCurrency)) {
			result = false;
		} else {
			isSysShowPrice = newSysShowPrice;
			isSysCurrencyDivide = newSysCurrencyDivide;
			sysCurrency = newSysCurrency;
		}
		
		return result;
	}
	
	/**
	 * Kiem tra dieu kien cho phep xu ly sau khi viengt tham khach hang
	 */
	protected boolean checkDistanceProcessAfterVisit() {
		// Returns true when no customer visit is logged. Otherwise the current GPS position is
		// compared with the customer's position: the customer is far away if the distance exceeds
		// the shop's distanceOrder, and the visit is closed if endTime is set. A missing visit
		// config returns false; otherwise the config decides from these flags and isOr.
		boolean result = true;

		ActionLogDTO actLogCus = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
		if (actLogCus != null) {
			GlobalInfo.VistConfig visitConfig = GlobalInfo.getInstance().getVisitConfig();
			LatLng myPosition = new LatLng(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(),
					GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude());
			LatLng cusPosition = new LatLng(actLogCus.aCustomer.lat,
					actLogCus.aCustomer.lng);
			
			double distance = GlobalUtil.getDistanceBetween(myPosition, cusPosition);
			boolean isFarAway = distance > actLogCus.aCustomer.shopDTO.distanceOrder;
			boolean isClosed = !StringUtil.isNullOrEmpty(actLogCus.endTime);
			
			if (visitConfig == null
					|| !visitConfig.isAllowProcessAfterVisit(isFarAway, actLogCus.isOr, isClosed)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Non-static inner class, so it can only be created through a BaseFragment instance. The int
	 * constructors resolve their text through StringUtil.getString, and the String constructor
	 * always uses separateVisible 0.
	 */
	public class MenuTab {
		public String text;
		public int drawableResId;
		public int action;
		public PriHashMap.PriForm menu;
		public int separateVisible;
		
		
		public MenuTab(String text, int drawableResId, int action, PriHashMap.PriForm menu) {
			super();
			this.text = text;
			this.drawableResId = drawableResId;
			this.action = action;
			this.menu = menu;
			this.separateVisible = 0;
		}
		
		public MenuTab(int stringId, int drawableResId, int action, PriHashMap.PriForm menu) {
			init(stringId, drawableResId, action,menu,0);
		}
		
		public MenuTab(int stringId, int drawableResId, int action, PriHashMap.PriForm menu, int separateVisible) {
			init(stringId, drawableResId, action,menu,separateVisible);
		}
		
		private void init(int stringId, int drawableResId, int action, PriHashMap.PriForm menu, int separateVisible) {
			this.text = StringUtil.getString(stringId);
			this.drawableResId = drawableResId;
			this.action = action;
			this.menu = menu;
			this.separateVisible = separateVisible;
		}
	}
}
