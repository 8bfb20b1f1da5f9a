/*
 * Shows a supervisor a paged table of customers that can be filtered by customer code and name,
 * with menu tabs that switch to the training plan and accumulated report screens and rows that
 * open a customer's detail screen. getCustomerList sends a load request to SupervisorController,
 * the result comes back through handleModelViewEvent, and renderLayout fills the table from
 * cusDto. The shared fields cusDto and currentPage, plus the flags isFirstLoad, isUpdateData,
 * isSearchOrSelectSpiner and isBack, decide whether a result replaces the whole DTO or only its
 * rows, and whether paging and the total count are reset.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.dto.view.SupervisorCustomerListDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.VinamilkTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

public class SupervisorCustomerList extends BaseFragment implements VinamilkTableListener {
	private final static int ACTION_ACC = 1;
	private final static int ACTION_PLAN = 2;
	private final static int ACTION_CUSTOMER_LIST = 3;
	private VinamilkTableView tbCusList;
	/**
	 * A value of -1 means no page is chosen yet, so renderLayout sets the total size and then
	 * reads the page back from the paging control.
	 */
	private int currentPage = -1;
	/**
	 * Lets getCustomerList run before the fragment is visible, and makes onResume skip a reload
	 * until the first result or error has arrived.
	 */
	private boolean isFirstLoad = true;
	private GlobalBaseActivity parent;
	private String textCusCode = "";
	private String textCusName = "";
	private VNMEditTextClearable edMKH;
	private VNMEditTextClearable edTKH;
	private Button btReInPut;
	/**
	 * Set by a search, so the next result throws away the kept DTO and page instead of only
	 * replacing its rows.
	 */
	boolean isSearchOrSelectSpiner = false;
	private Button btSearch;
	public SupervisorCustomerListDTO cusDto;
	/**
	 * Set by the refresh paths, so the next result's totalCustomer overwrites the kept total and
	 * paging starts again.
	 */
	private boolean isUpdateData = false;
	/**
	 * When true, onCreateView loads nothing and onResume clears the flag instead of reloading.
	 */
	public boolean isBackFromPopStack = false;
	public static SupervisorCustomerList newInstance(Bundle data) {
		SupervisorCustomerList f = new SupervisorCustomerList();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = (GlobalBaseActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		enableMenuBar(this);
		addMenuItem(PriHashMap.PriForm.GSNPP_HUANLUYEN_DANHSACHKH, new MenuTab[] { new MenuTab(
				StringUtil.getString(R.string.TEXT_MENU_CUS_LIST),
				R.drawable.menu_customer_icon, ACTION_CUSTOMER_LIST,
				PriHashMap.PriForm.GSNPP_HUANLUYEN_DANHSACHKH), new MenuTab(
				StringUtil.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
				R.drawable.icon_accumulated, ACTION_ACC, PriHashMap.PriForm.GSNPP_HUANLUYEN_LUYKE), new MenuTab(
				StringUtil.getString(R.string.TEXT_HEADER_TABLE_PLAN),
				R.drawable.icon_calendar, ACTION_PLAN,PriHashMap.PriForm.GSNPP_HUANLUYEN_KEHOACH) }
				);

		// On a later resume that is not a return from the back stack, the filter is cleared and
		// page 1 is reloaded with its total.
		if (!isFirstLoad && !isBackFromPopStack) {
			parent.showLoadingDialog();
			isUpdateData = true;
			resetAllValue();
			getCustomerList(1, 1);
		} else {
			isBackFromPopStack = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_customer_list,
				container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);

		PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_HUANLUYEN_DANHSACHKH);
		hideHeaderview();
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_CUSTOMER_03_03));
		edMKH = (VNMEditTextClearable)PriUtils.getInstance().findViewByIdGone(view, R.id.edCusCode, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_MATENKH);
		edTKH = (VNMEditTextClearable)PriUtils.getInstance().findViewByIdGone(view, R.id.edCusName, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_MATENKH) ;
		btSearch = (Button) PriUtils.getInstance().findViewByIdGone(view, R.id.btSearch, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_TIMKIEM); 
		PriUtils.getInstance().setOnClickListener(btSearch, this);
		PriUtils.getInstance().findViewByIdGone(view, R.id.tvMKH, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_MATENKH);
		PriUtils.getInstance().findViewByIdGone(view, R.id.tvTen, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_MATENKH);		
		btReInPut = (Button) PriUtils.getInstance().findViewByIdGone(view, R.id.btReText, PriHashMap.PriControl.GSNPP_DSKHHUANLUYEN_NHAPLAI);
		PriUtils.getInstance().setOnClickListener(btReInPut, this);
		
		
		
		tbCusList = (VinamilkTableView) v.findViewById(R.id.tbCusList);
		tbCusList.setListener(this);
		layoutTableHeader();
		// If the view is rebuilt while data and a page are kept, the table is redrawn without a
		// query; otherwise page 1 is requested together with the total count.
		if (!isBackFromPopStack) {
			if (cusDto != null && currentPage != -1) {
				renderLayout();
			} else {
				getCustomerList(1, 1);
			}
		}		
		return view;
	}
	
	/**
	 * Set when a row opens customer info, so the next render sets the total size again before
	 * restoring the remembered page.
	 */
	private boolean isBack = false;

	/**
	 * Render layout sau khi update data
	 */
	private void renderLayout() {
		// With a kept page such as 3, the paging control is moved to page 3. With -1, the total is
		// applied first and the page the control then shows is stored.
		if (currentPage != -1) {
			if (isBack) {
				isBack = false;
				tbCusList.setTotalSize(cusDto.totalCustomer);
			}
			tbCusList.getPagingControl().setCurrentPage(currentPage);
		} else {
			tbCusList.setTotalSize(cusDto.totalCustomer);
			currentPage = tbCusList.getPagingControl().getCurrentPage();
		}
		// Row numbers assume ten rows per page: page 3 gives (3 - 1) * 10 + 1 = 21, so the rows
		// are numbered 21, 22 and so on.
		int flagRow = (tbCusList.getPagingControl().getCurrentPage() - 1)
				* 10 + 1;
		tbCusList.clearAllData();
		for (int i = 0, s = cusDto.cusList.size(); i < s; i++) {
			SupervisorCustomerListRow row = new SupervisorCustomerListRow(parent, this);
			row.render(flagRow++, cusDto.cusList.get(i));
			tbCusList.addRow(row);
		}
	}
	
	
	/**
	 * Clears the stored filter and both fields, and sets currentPage to -1 so the next render sets
	 * the table total again.
	 */
	private void resetAllValue(){
		textCusCode = "";
		textCusName = "";
		edMKH.setText("");
		edTKH.setText(textCusName);
		currentPage = -1;
	}

	/**
	 * Goi lay danh sach khach hang
	 * 
	 * @param page
	 * @param getTotalPage
	 */
	private void getCustomerList(int page, int getTotalPage) {
		// Requests are dropped while the fragment is hidden, except on the first load, which
		// starts from onCreateView before the fragment is visible.
		if (!this.isVisible() && !isFirstLoad)
			return;
		parent.showLoadingDialog();
		ActionEvent e = new ActionEvent();
		Bundle viewData = new Bundle();
		viewData.putInt("page", page);
		viewData.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
		viewData.putInt("getTotalPage", getTotalPage);
		viewData.putString("cusCode", textCusCode);
		viewData.putString("cusName", textCusName);
		e.viewData = viewData;
		e.action = ActionEventConstant.ACTION_LOAD_LIST_CUSTOMER;
		e.sender = this;
		SupervisorController.getInstance().handleViewEvent(e);
	}

	
	/**
	 * Layout table header
	 */
	public void layoutTableHeader() {
		// Column widths follow the header order: number, code, name, address.
		int[] width = { 60, 90, 350, 400 };
		String[] header = new String[] { StringUtil.getString(R.string.TEXT_STT),
				StringUtil.getString(R.string.TEXT_TB_CUSTOMER_CODE),
				StringUtil.getString(R.string.TEXT_TB_CUSTOMER_NAME),
				StringUtil.getString(R.string.TEXT_CUSTOMER_ADDRESS)
		};
		tbCusList.getHeaderView().addColumns(width, header,
				ImageUtil.getColor(R.color.BLACK),
				ImageUtil.getColor(R.color.TABLE_HEADER_BG));
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		// Only menu tab taps are handled; the customer list tab is this screen, so it does
		// nothing.
		if (control instanceof MenuItem) {
			switch (eventType) {
			case ACTION_CUSTOMER_LIST:
				break;

			case ACTION_PLAN:
				ActionEvent e = new ActionEvent();
				e.action = ActionEventConstant.GSNPP_TRAINING_PLAN;
				e.sender = this;
				SupervisorController.getInstance().handleSwitchFragment(e);
				break;

			case ACTION_ACC:
				ActionEvent e1 = new ActionEvent();
				e1.action = ActionEventConstant.GSNPP_TRAINING_RESULT_ACC_REPORT;
				e1.sender = this;
				SupervisorController.getInstance().handleSwitchFragment(e1);
				break;
			
			default:
				break;
			}
		}

	}

	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		if (e.action == ActionEventConstant.ACTION_LOAD_LIST_CUSTOMER) {
			// A search result replaces the whole DTO, so its own total and page 1 take effect.
			if(isSearchOrSelectSpiner){
				isSearchOrSelectSpiner = false;
				cusDto = null;
				currentPage = -1;
			}
			SupervisorCustomerListDTO dto = (SupervisorCustomerListDTO) modelEvent
					.getModelData();
			// Otherwise only the rows are swapped and the kept total stays, which suits load-more
			// requests that did not ask for a total.
			if(cusDto == null){
				cusDto = dto;
			} else {
				cusDto.cusList = dto.cusList;
			}
			
			// After a refresh, the new total is copied and currentPage is set to -1, so
			// renderLayout resizes the paging before showing rows.
			if(isUpdateData){
				isUpdateData = false;
				currentPage = -1;
				cusDto.totalCustomer = dto.totalCustomer;
			}
			
			if (cusDto != null) {
				renderLayout();
			}
			isFirstLoad = false;
			parent.closeProgressDialog();
		}  else {
			super.handleModelViewEvent(modelEvent);
		}

	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Clears every pending mode, so a failed search or refresh does not change how the next
		// result is handled.
		isFirstLoad = false;
		isUpdateData = false;
		isSearchOrSelectSpiner = false;
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		if (control == tbCusList) {
			// The paging control has already moved, so its page is stored and fetched without
			// asking again for the total.
			currentPage = tbCusList.getPagingControl().getCurrentPage();
			getCustomerList(currentPage, 0);
		}

	}

	@Override
	public void handleVinamilkTableRowEvent(int actionEvent, View control,
			Object data) {
		switch (actionEvent) {
		case ActionEventConstant.GO_TO_CUSTOMER_INFO:
			CustomerListItem dto = (CustomerListItem) data;
			// Remembers the page and sets isBack, so the list can return to this page after the
			// detail screen.
			currentPage = tbCusList.getPagingControl().getCurrentPage();
			isBack = true;
			gotoCustomerInfo(dto.aCustomer.getCustomerId());
			break;
		default:
			break;
		}

	}

	/**
	 * Xem chi tiet trang ca nhan khach hang
	 */
	public void gotoCustomerInfo(String customerId) {
		ActionEvent e = new ActionEvent();
		e.sender = this;
		Bundle bunde=new Bundle();
		bunde.putString("cusID", customerId);
		// Tells the customer info screen that it was opened from the supervisor view.
		bunde.putBoolean("supervisor", true);
		e.viewData = bunde;
		e.action = ActionEventConstant.GO_TO_CUSTOMER_INFO;
		SaleController.getInstance().handleSwitchFragment(e);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Clears the fields and the stored filter but does not reload; the next search or page
		// change uses the empty filter.
		case R.id.btReText:
			edMKH.setText("");
			edTKH.setText("");
			textCusCode = edMKH.getText().toString().trim();
			textCusName = edTKH.getText().toString().trim();
			break;
			
		case R.id.btSearch:
			// Makes the result replace the whole DTO, and requests page 1 with a total for the new
			// filter.
			isSearchOrSelectSpiner = true;
			textCusCode = edMKH.getText().toString().trim();
			textCusName = edTKH.getText().toString().trim();
			GlobalUtil.forceHideKeyboard(parent);
			getCustomerList(1, 1);
			break;


		default:
			break;
		}
		
	}
	
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		case ActionEventConstant.NOTIFY_REFRESH_VIEW:
			// A refresh is handled only while visible, and works like a later onResume: clear the
			// filter and reload page 1 with its total.
			if(this.isVisible()){
				parent.showLoadingDialog();
				isUpdateData = true;
				resetAllValue();
				getCustomerList(1, 1);
			}
			break;

		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}
}
