/*
 * Shows a paged table of customers and their photo counts for a supervisor, filtered by shop,
 * sales staff, display program, weekday route, customer code and a date range. Opening the screen
 * first requests the combobox data. Its reply fills the shop, staff and program spinners and
 * requests page 1, and renderLayout draws each reply to the list request. The filter values live
 * in fragment fields across view recreation, so onCreateView either starts that chain or rebuilds
 * the spinners from stored adapters and indices. Row taps open album screens with the customer and
 * the last searched filters, and a refresh broadcast resets everything and restarts the chain.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AlbumDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageListItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListComboboxShopStaffDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * The fragment is the listener for its own spinners, buttons, date fields, date picker, table
 * paging and sorting, and menu and dialog events, so all interaction flows back into its fields.
 */
public class SupervisorImageListView extends BaseFragment implements OnEventControlListener, VinamilkTableListener,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange {
	/**
	 * Event code the invalid-date dialogs send back when closed; onEvent then puts both date
	 * fields back to the default range.
	 */
	public static final int ACTION_CANCEL = 0;

	/**
	 * Values for currentCalender, which records the date field that opened the picker so
	 * updateDate fills that field.
	 */
	private static final int DATE_FROM_CONTROL = 1;
	private static final int DATE_TO_CONTROL = 2;

	/**
	 * Event ids of the action-bar tabs built in initMenuActionBar; onEvent handles the customer
	 * and image-search ids, while the image id falls through to the base class.
	 */
	private static final int MENU_CUSTOMER = 15;
	private static final int MENU_IMAGE = 17;
	private static final int MENU_SEARCH_IMAGE = 18;

	/**
	 * A fresh load replaces this object wholesale, but a page change swaps only its listItem and
	 * keeps totalCustomer from the earlier reply.
	 */
	public ImageListDTO ilDTO = new ImageListDTO();// khỏi tạo 1 DTO hình ảnh
													// list dto chứa 1 list
													// item cùng với tổng số
													// Khách hàng mà GSNPP có

	boolean isReload = false;
	/**
	 * Selected display program id sent with the list request; null or empty means no program
	 * filter, because position 0 of the program spinner is the inserted All entry.
	 */
	private String programeId;
	private VNMEditTextClearable edCusCode, edFromDate, edToDate;
	private Button btSearch, btReInput;
	private DMSTableView tbCusList;
	private Spinner spNVBH, spPrograme, spLine;
	// edit and spinner use in screen

	private int currentPage = -1;
	/**
	 * Shop spinner; its selection sets textShopId and, after the first pick, re-requests the staff
	 * and program lists for that shop.
	 */
	private Spinner spShop;

	/**
	 * Arguments may carry staffId and shopId; onAttach treats a non-empty staffId as opening from
	 * the TBHV side.
	 */
	public static SupervisorImageListView getInstance(Bundle b) {
		SupervisorImageListView instance = new SupervisorImageListView();
		instance.setArguments(b);
		return instance;
	}

	/**
	 * Trimmed text of the customer code field as of the last search; it is sent only when
	 * non-empty.
	 */
	private String customerCode = "";
	/**
	 * Sales staff id for the request; it is not set while the staff spinner is on its All entry at
	 * index 0.
	 */
	private String staffId;
	/**
	 * True after a page change, so the next list reply replaces only the rows and keeps the
	 * earlier total; a new search, shop change or reset sets it back to false.
	 */
	private boolean isLoadMore = false;
	/**
	 * Bounds in yyyy-MM-dd form for the request; an empty string means that bound is not sent.
	 */
	private String fromDateForRequest = "";
	private String toDateForRequest = "";
	/**
	 * Date texts as typed, trimmed, at the last search; onClick compares them with the default
	 * range to decide whether a request is needed.
	 */
	private String fromDate;
	private String toDate;
	/**
	 * True until the first shop selection event; while true, onCreateView requests the comboboxes
	 * instead of reusing adapters, and initSpinner rebuilds the shop spinner.
	 */
	private boolean isFirst = true;
	/**
	 * Combobox reply with shops, staff and programs; initSpNVBH and initSpDisplayProgram insert an
	 * All entry at index 0 of the staff and program lists, so spinner positions index these lists
	 * directly.
	 */
	ListComboboxShopStaffDTO combobox = new ListComboboxShopStaffDTO();
	private int currentCalender;
	/**
	 * Spinner positions saved at the last search or combobox load; they restore selections when
	 * the view is recreated and pick list entries when navigating to an album.
	 */
	private int indexSPLine;
	/**
	 * Starts at -1; the shop listener sets it back to -1 so the staff spinner of the new shop has
	 * no saved choice.
	 */
	private int indexSpNVBH = -1;
	/**
	 * A negative value makes initSpNPP select the first shop.
	 */
	private int indexSPShop = -1;
	private int indexSPProgram;
	/**
	 * Dates of the last search that passed validation; goProgrameShowImage hands them on while
	 * isSearch is true.
	 */
	private String preFromDate;
	private String preToDate;
	/**
	 * True when the last search used non-default filters; a staff or program spinner change clears
	 * it, so the album screen falls back to the default dates.
	 */
	private boolean isSearch;
	/**
	 * Set by initValueSearch only after both date fields pass; onClick stops when it is false.
	 */
	private boolean isSearchValid;
	/**
	 * Supervisor whose customers are listed, sent as staffOwnerId; taken from the arguments or
	 * else from the signed-in profile.
	 */
	private String gsnppStaffId;
	private String gsnppShopId;
	/**
	 * True when the arguments named a staff id; onResume then builds no menu bar, and album
	 * navigation passes it as FROM.
	 */
	private boolean isFromTBHV;
	/**
	 * Shop id sent with both requests; it starts from gsnppShopId and then follows the shop
	 * spinner.
	 */
	private String textShopId = "";

	/**
	 * Labels of the route spinner: index 0 is All, then Monday to Sunday; getVisitPlan turns the
	 * chosen label into the code sent as line.
	 */
	private String[] arrLineChoose = { StringUtil.getString(R.string.TEXT_ALL),
			StringUtil.getString(R.string.TEXT_MONDAY), StringUtil.getString(R.string.TEXT_TUESDAY),
			StringUtil.getString(R.string.TEXT_WEDNESDAY), StringUtil.getString(R.string.TEXT_THURSDAY),
			StringUtil.getString(R.string.TEXT_FRIDAY), StringUtil.getString(R.string.TEXT_SATURDAY),
			StringUtil.getString(R.string.TEXT_SUNDAY) };
	/**
	 * Set by a refresh broadcast; after that, every shop change re-requests the comboboxes even on
	 * what would be the first selection event.
	 */
	private boolean isUpdateData = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without a staffId argument the screen lists the signed-in user's inherited staff and
		// shop; with one it uses the staff and shop the caller gave.
		Bundle b = getArguments();
		this.gsnppStaffId = b.getString("staffId");
		if (StringUtil.isNullOrEmpty(this.gsnppStaffId)) {
			this.gsnppStaffId = String
					.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
			this.gsnppShopId = String
					.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		} else {
			isFromTBHV = true;
			String shopId = b.getString("shopId");
			this.gsnppShopId = shopId;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout goes to the base class as its container, and the view the base class
		// returns is the one set up and returned here.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_image_list, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeaderview();
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_GSNPP_IMAGE_LIST));
		initView(view);
		initHeaderTable(view);
		// On first creation the comboboxes are fetched and their reply drives the list load; on
		// recreation the stored adapters, saved positions and ilDTO are shown again without a
		// request.
		if (isFirst) {
			textShopId = gsnppShopId;
			getListCombobox();
		} else {
			spShop.setAdapter(adapterNPP);
			spShop.setSelection(indexSPShop);

			spPrograme.setAdapter(adapterDisPlay);
			spPrograme.setSelection(indexSPProgram);

			spNVBH.setAdapter(adapterNVBH);
			spNVBH.setSelection(indexSpNVBH);

			spLine.setAdapter(adapterLine);
			spLine.setSelection(indexSPLine);

			renderLayout();
		}
		return view;
	}

	private void getListCombobox() {
		// The reply arrives in handleModelViewEvent under GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR,
		// where the spinners are built and page 1 is requested. The staff owner sent here is the
		// signed-in user's inherited id, not gsnppStaffId.
		parent.showLoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", combobox);
		bundle.putString("shopId", textShopId);
		bundle.putString("staffOwnerId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
		bundle.putBoolean("isRequestFirst", isFirst);
		bundle.putBoolean("isStaffOwnerId", false);
		handleViewEvent(bundle, ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR,
				SupervisorController.getInstance());
	}

	private void initSpinner() {
		// The shop spinner is built only on the first load; a reload caused by a shop change keeps
		// it. Order matters: the staff and program builders set staffId and programeId before
		// getCustomerList(1) reads them.
		if (isFirst) {
			initSpNPP();
		}
		initSpNVBH();
		initSpDisplayProgram();
		getCustomerList(1);
	}

	SpinnerAdapter adapterNPP;
	private void initSpNPP() {
		if (combobox.listShop != null && combobox.listShop.size() > 0) {
			// Each label is "code - name", or whichever of the two is present, or empty; positions
			// match combobox.listShop one to one, so the selected position picks the shop id.
			String[] cusName = new String[combobox.listShop.size()];
			int i = 0;
			for (ShopDTO shopItem : combobox.listShop) {
				if(!StringUtil.isNullOrEmpty(shopItem.shopCode) && !StringUtil.isNullOrEmpty(shopItem.shopName)){
					cusName[i] = shopItem.shopCode + " - " + shopItem.shopName;
				}else if(StringUtil.isNullOrEmpty(shopItem.shopCode) && !StringUtil.isNullOrEmpty(shopItem.shopName)){
					cusName[i] = shopItem.shopName;
				}else if(!StringUtil.isNullOrEmpty(shopItem.shopCode) && StringUtil.isNullOrEmpty(shopItem.shopName)){
					cusName[i] = shopItem.shopCode;
				} else {
					cusName[i] = "";
				}
				i++;
			}

			adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item, cusName);
			spShop.setAdapter(adapterNPP);
			// A negative saved index means no shop was chosen yet, so the first shop is shown.
			if(indexSPShop < 0){
				spShop.setSelection(0);
			}else{
				spShop.setSelection(indexSPShop);
			}
			// Position -1 means nothing is selected; otherwise textShopId follows the shown shop.
			if(spShop.getSelectedItemPosition() != -1){
				textShopId = String.valueOf(combobox.listShop.get(spShop.getSelectedItemPosition()).shopId);
			}
		} else {
			// With no shops, the table total and rows are cleared and the empty state is drawn.
			adapterNPP = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					new String[] {});
			spShop.setAdapter(adapterNPP);
			ilDTO.totalCustomer = 0;
			ilDTO.listItem.clear();
			renderLayout();
		}
	}

	SpinnerAdapter adapterNVBH;

	private String[] arrMaNPP;

	private void initSpNVBH() {
		if (combobox.listStaff != null && combobox.listStaff.size() > 0) {
			int i = 0;
			// One slot more than the reply's staff count, for the All entry inserted at index 0
			// just below; with 3 staff the array has 4 labels and All sits at position 0.
			arrMaNPP = new String[combobox.listStaff.size() + 1];
			ListComboboxShopStaffDTO.StaffItemDTO all = new ListComboboxShopStaffDTO().newStaffItem();
			all.addAll(-1L, StringUtil.getString(R.string.TEXT_ALL), "");
			combobox.listStaff.add(0, all);
			for (ListComboboxShopStaffDTO.StaffItemDTO staffItem : combobox.listStaff) {
				if(!StringUtil.isNullOrEmpty(staffItem.staffCode) && !StringUtil.isNullOrEmpty(staffItem.staffName)){
					arrMaNPP[i] = staffItem.staffCode + " - " + staffItem.staffName;
				}else if(StringUtil.isNullOrEmpty(staffItem.staffCode) && !StringUtil.isNullOrEmpty(staffItem.staffName)){
					arrMaNPP[i] = staffItem.staffName;
				}else if(!StringUtil.isNullOrEmpty(staffItem.staffCode) && StringUtil.isNullOrEmpty(staffItem.staffName)){
					arrMaNPP[i] = staffItem.staffCode;
				} else {
					arrMaNPP[i] = "";
				}
				i++;
			}

			adapterNVBH = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrMaNPP);
			spNVBH.setAdapter(adapterNVBH);

			// Re-applies the saved position, then reads back what the spinner shows so indexSpNVBH
			// matches the display. Position 0 is All, so only a position above 0 sets staffId.
			spNVBH.setSelection(indexSpNVBH);
			indexSpNVBH = spNVBH.getSelectedItemPosition();
			if (spNVBH.getSelectedItemPosition() > 0) {
				staffId = String.valueOf(combobox.listStaff.get(spNVBH.getSelectedItemPosition()).staffId);
			}
		} else {
			adapterNVBH = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					new String[] {});
			spNVBH.setAdapter(adapterNVBH);
			ilDTO.totalCustomer = 0;
			ilDTO.listItem.clear();
			renderLayout();
		}
	}

	private String[] arrDisplayPro;
	SpinnerAdapter adapterDisPlay;

	private void initSpDisplayProgram() {
		if (combobox.listDisplayProgram != null && combobox.listDisplayProgram.size() > 0) {
			int i = 0;
			// As for staff, the extra slot holds the All entry added at index 0, so spinner
			// position p is entry p of listDisplayProgram.
			arrDisplayPro = new String[combobox.listDisplayProgram.size() + 1];
			DisplayProgrameDTO all = new DisplayProgrameDTO();
			all.addAll(-1L, StringUtil.getString(R.string.TEXT_ALL), "");
			combobox.listDisplayProgram.add(0, all);
			for (DisplayProgrameDTO displayItem : combobox.listDisplayProgram) {
				if(!StringUtil.isNullOrEmpty(displayItem.displayProgrameCode) && !StringUtil.isNullOrEmpty(displayItem.displayProgrameName)){
					arrDisplayPro[i] = displayItem.displayProgrameCode + " - " + displayItem.displayProgrameName;
				}else if(StringUtil.isNullOrEmpty(displayItem.displayProgrameCode) && !StringUtil.isNullOrEmpty(displayItem.displayProgrameName)){
					arrDisplayPro[i] = displayItem.displayProgrameName;
				}else if(!StringUtil.isNullOrEmpty(displayItem.displayProgrameCode) && StringUtil.isNullOrEmpty(displayItem.displayProgrameName)){
					arrDisplayPro[i] = displayItem.displayProgrameCode;
				} else {
					arrDisplayPro[i] = "";
				}
				i++;
			}
			
			adapterDisPlay = new SpinnerAdapter(parent, R.layout.simple_spinner_item, arrDisplayPro);
			spPrograme.setAdapter(adapterDisPlay);

			// Restores the saved program and reads the shown position back; position 0 (All)
			// leaves programeId as it was.
			spPrograme.setSelection(indexSPProgram);
			indexSPProgram = spPrograme.getSelectedItemPosition();
			if (spPrograme.getSelectedItemPosition() > 0) {
				programeId = String.valueOf(
						combobox.listDisplayProgram.get(spPrograme.getSelectedItemPosition()).displayProgrameId);
			}
		} else {
			adapterDisPlay = new SpinnerAdapter(parent, R.layout.simple_spinner_item,	new String[] {});
			spPrograme.setAdapter(adapterDisPlay);
			ilDTO.totalCustomer = 0;
			ilDTO.listItem.clear();
			renderLayout();
		}
	}

	private void initView(View v) {
		// Inherit type 2 and type 3 users get the same controls under different permission forms
		// and keys; each control is fetched through PriUtils together with its key.
		if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_DSHINHANH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.lnSearch, PriHashMap.PriControl.GSNPP_DSHINHANH_TIMKIEM);
			edCusCode = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edCusCode,
					PriHashMap.PriControl.GSNPP_DSHINHANH_MATENKH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvCusCode, PriHashMap.PriControl.GSNPP_DSHINHANH_MATENKH);
			spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spNVBH,
					PriHashMap.PriControl.GSNPP_DSHINHANH_NHANVIEN);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvStaff, PriHashMap.PriControl.GSNPP_DSHINHANH_NHANVIEN);
			spPrograme = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spPrograme,
					PriHashMap.PriControl.GSNPP_DSHINHANH_CHUONGTRINH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvPrograme, PriHashMap.PriControl.GSNPP_DSHINHANH_CHUONGTRINH);
			spLine = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spLine,
					PriHashMap.PriControl.GSNPP_DSHINHANH_TUYEN);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvLine, PriHashMap.PriControl.GSNPP_DSHINHANH_TUYEN);
			// The route spinner always lists arrLineChoose and restores indexSPLine, so a
			// recreated view keeps the chosen weekday.
			adapterLine = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					arrLineChoose);
			spLine.setAdapter(adapterLine);
			spLine.setSelection(indexSPLine);
			btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSearch,
					PriHashMap.PriControl.GSNPP_DSHINHANH_TIMKIEM);
			btReInput = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btReInput,
					PriHashMap.PriControl.GSNPP_DSHINHANH_NHAPLAI);
			edFromDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edFromDate,
					PriHashMap.PriControl.GSNPP_DSHINHANH_TUNGAY, 0);
			edToDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edToDate,
					PriHashMap.PriControl.GSNPP_DSHINHANH_DENNGAY, 0);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvFromeDate, PriHashMap.PriControl.GSNPP_DSHINHANH_TUNGAY);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvCrossLine, PriHashMap.PriControl.GSNPP_DSHINHANH_DENNGAY);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 3) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_DSHINHANH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.lnSearch,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TIMKIEM);
			edCusCode = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edCusCode,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_MATENKH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvCusCode,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_MATENKH);

			spNVBH = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spNVBH,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_NHANVIEN);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvStaff,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_NHANVIEN);

			spPrograme = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spPrograme,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_CHUONGTRINH);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvPrograme,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_CHUONGTRINH);

			spLine = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spLine,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TUYEN);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvLine, PriHashMap.PriControl.GSNPP_DSHINHANH_TUYEN);
			adapterLine = new SpinnerAdapter(parent, R.layout.simple_spinner_item,
					arrLineChoose);
			spLine.setAdapter(adapterLine);
			spLine.setSelection(indexSPLine);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvLine,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TUYEN);
			btSearch = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btSearch,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TIMKIEM);
			btReInput = (Button) PriUtils.getInstance().findViewByIdGone(v, R.id.btReInput,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_NHAPLAI);
			edFromDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edFromDate,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TUNGAY);
			edToDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(v, R.id.edToDate,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_DENNGAY);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvFromeDate,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_TUNGAY);
			PriUtils.getInstance().findViewByIdGone(v, R.id.tvCrossLine,
					PriHashMap.PriControl.TBHV_HINHANH_DANHSACHHINHANH_GS_DENNGAY);
		}

		PriUtils.getInstance().setOnItemSelectedListener(spNVBH, this);
		PriUtils.getInstance().setOnItemSelectedListener(spPrograme, this);
		PriUtils.getInstance().setOnItemSelectedListener(spLine, this);
		PriUtils.getInstance().setOnClickListener(btSearch, this);
		PriUtils.getInstance().setOnClickListener(btReInput, this);
		PriUtils.getInstance().setOnTouchListener(edFromDate, this);
		PriUtils.getInstance().setOnTouchListener(edToDate, this);

		edFromDate.setIsHandleDefault(false);
		edToDate.setIsHandleDefault(false);
		// Default range runs from the date DateUtils.getFirstDateOfOffsetMonth(-2) gives to the
		// start of today; onClick, resetLayout, resetAllValue and the cancel handler rebuild the
		// same pair to compare against it or restore it.
		edFromDate.setText(DateUtils.convertDateTimeWithFormat(
				DateUtils.getFirstDateOfOffsetMonth(-2), DateUtils.defaultDateFormat.toPattern()));
		edToDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()),
				DateUtils.defaultDateFormat.toPattern()));

		tbCusList = (DMSTableView) v.findViewById(R.id.tbCusList);
		tbCusList.setListener(this);

		// The shop spinner and its label use the GSNPP shop-list key for both user types.
		PriUtils.getInstance().findViewByIdGone(v, R.id.lnSearch,PriHashMap.PriControl.GSNPP_DSHINHANH_DSDONVI);
		spShop = (Spinner) PriUtils.getInstance().findViewByIdGone(v, R.id.spShop, PriHashMap.PriControl.GSNPP_DSHINHANH_DSDONVI);
		PriUtils.getInstance().setOnItemSelectedListener(spShop, this);
		PriUtils.getInstance().findViewByIdGone(v, R.id.tvShop, PriHashMap.PriControl.GSNPP_DSHINHANH_DSDONVI);
	}

	private void initMenuActionBar() {
		// Each tab carries its event id and permission form; taps arrive in onEvent through the
		// listener set by enableMenuBar in onResume.
		BaseFragment.MenuTab[] menus = { 
				new BaseFragment.MenuTab(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search,
						MENU_SEARCH_IMAGE, PriHashMap.PriForm.GSNPP_TIMKIEMHINHANH),
				new BaseFragment.MenuTab(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
						MENU_IMAGE, PriHashMap.PriForm.GSNPP_DSHINHANH),
				new BaseFragment.MenuTab(R.string.TEXT_CUSTOMER, R.drawable.menu_customer_icon, MENU_CUSTOMER,
						PriHashMap.PriForm.GSNPP_DSKHACHHANG, 4)		
		};
		addMenuItem(PriHashMap.PriForm.GSNPP_DSHINHANH, menus);
	}

	/**
	 * get value for search
	 */
	private void initValueSearch(){
		// Cleared first, so any return below for a bad date leaves the search marked invalid.
		isSearchValid = false;
		isLoadMore = false;
		customerCode = edCusCode.getText().toString().trim();
		// Dates of the previous search are kept before the fields are read again.
		preFromDate = fromDate;
		preToDate = toDate;
		// Setting both the page and the paging control's total to -1 makes renderLayout start at
		// page 1 for the new result.
		currentPage = -1;
		tbCusList.getPagingControl().totalPage = -1;
		indexSPProgram = spPrograme.getSelectedItemPosition();
		indexSPLine = spLine.getSelectedItemPosition();
		indexSpNVBH = spNVBH.getSelectedItemPosition();
		indexSPShop = spShop.getSelectedItemPosition();
		// With shops loaded, the spinner must have a selected position, since that position is
		// used as a list index.
		if(combobox.listShop != null && combobox.listShop.size() > 0){
			textShopId = String.valueOf(combobox.listShop.get(spShop.getSelectedItemPosition()).shopId);
		}
		// Reset to null so the All entry at position 0 sends no program or staff filter; only
		// positions above 0 give an id.
		programeId = null;
		staffId = null;
		if (spPrograme.getSelectedItemPosition() > 0) {
			programeId = String
					.valueOf(combobox.listDisplayProgram.get(indexSPProgram).displayProgrameId);
		}

		if (spNVBH.getSelectedItemPosition() > 0) {
			staffId = String
					.valueOf(combobox.listStaff.get(spNVBH.getSelectedItemPosition()).staffId);
		}
		/* nhap ngay thang */
		Pattern pattern = Pattern
				.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));
		// Each date must match the pattern from TEXT_DATE_TIME_PATTERN and parse; it is then
		// rewritten as yyyy-MM-dd for the request. A mismatch or parse failure shows the matching
		// error and returns with isSearchValid still false, and an empty field clears that bound.
		if (!StringUtil.isNullOrEmpty(edFromDate.getText().toString())) {
			fromDate = edFromDate.getText().toString().trim();
			if (pattern.matcher(fromDate).matches()) {
				try {
					fromDateForRequest = StringUtil.dateToString(
							StringUtil.stringToDate(fromDate, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					parent.showDialog(StringUtil
							.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			fromDate = "";
			fromDateForRequest = "";
		}
		// The end date goes through the same checks with its own error message.
		if (!StringUtil.isNullOrEmpty(edToDate.getText().toString())) {
			toDate = edToDate.getText().toString().trim();
			if (pattern.matcher(toDate).matches()) {
				try {
					toDateForRequest = StringUtil.dateToString(
							StringUtil.stringToDate(toDate, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}

			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			toDate = "";
			toDateForRequest = "";
		}
		isSearchValid = true;
	}

	/**
	 * Add header for table
	 *
	 */
	private void initHeaderTable(View v) {
		// Registers case-insensitive sorting for four table columns, each paired with a sort key;
		// sort changes call onSortChange, which reloads the current page.
		DMSListSortInfoBuilder sortInfoBuilder = new DMSListSortInfoBuilder()
				.addInfoCaseUnSensitive(2, 1)
				.addInfoCaseUnSensitive(3, 2)
				.addInfoCaseUnSensitive(5, 36)
				.addInfoCaseUnSensitive(7, 33);
		initHeaderTable(tbCusList, new SupervisorImageListRow(parent), sortInfoBuilder.build(), this);
	}
	/**
	 * Request the customer image list for a page
	 * 
	 */
	private void getCustomerList(int page) {
		// No second loading dialog opens when one is already up, as during the combobox load. The
		// reply arrives in handleModelViewEvent under GO_TO_GSNPP_IMAGE_LIST.
		if (!parent.isShowProgressDialog())
			parent.showLoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		if (!StringUtil.isNullOrEmpty(customerCode)) { // ma khach hang

			bundle.putString("cusCode", customerCode);
		}

		// indexSPLine indexes arrLineChoose; the label there becomes the route code, and an index
		// past the end sends an empty line.
		if (arrLineChoose != null && indexSPLine < arrLineChoose.length) {

			bundle.putString("line", getVisitPlan(arrLineChoose[indexSPLine]));
		} else {
			bundle.putString("line", "");
		}

		bundle.putString("displayProgramId", programeId);
		/** Parameter quan ly NPP */

		bundle.putString("staffOwnerId", String.valueOf(gsnppStaffId));
		bundle.putString("FROM_DATE", fromDateForRequest);
		bundle.putString("TO_DATE", toDateForRequest);
		bundle.putBoolean("isSearch", isSearch);
		bundle.putString("shopId", textShopId);
		bundle.putString("staffId", staffId);
		// listStaffId is joined to an empty string, so it is sent as its text form.
		bundle.putString("lstStaffId", "" + combobox.listStaffId);
		// The table's current sort info goes with every request, so paging and sorting keep the
		// same order.
		bundle.putSerializable("sortData", tbCusList.getSortInfo());
		handleViewEvent(bundle, ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST, SupervisorController.getInstance());
	}

	/**
	 * Map a weekday name to its visit plan code
	 * 
	 * @param date
	 * @return
	 */
	private String getVisitPlan(String date) {
		// Matches the label against the weekday strings and returns the paired code string; All
		// and any unlisted label give an empty string.
		String result = "";
		if (date.equals(StringUtil.getString(R.string.TEXT_MONDAY))) {
			result = StringUtil.getString(R.string.TEXT_MONDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_TUESDAY))) {
			result = StringUtil.getString(R.string.TEXT_TUESDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_WEDNESDAY))) {
			result = StringUtil.getString(R.string.TEXT_WEDNESDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_THURSDAY))) {
			result = StringUtil.getString(R.string.TEXT_THUSDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_FRIDAY))) {
			result = StringUtil.getString(R.string.TEXT_FRIDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_SATURDAY))) {
			result = StringUtil.getString(R.string.TEXT_SATURDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_SUNDAY))) {
			result = StringUtil.getString(R.string.TEXT_SUNDAY_);
		} else if (date.equals(StringUtil.getString(R.string.TEXT_ALL))) {
			result = "";

		}
		return result;
	}

	SpinnerAdapter adapterLine;

	/* modelEvent va action */
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		// Every handled reply ends with the progress dialog closed after the switch.
		int action = modelEvent.getActionEvent().action;
		switch (action) {
		case ActionEventConstant.GO_TO_GSNPP_IMAGE_LIST: {
			ImageListDTO modelData = (ImageListDTO) modelEvent.getModelData();
			// A page change keeps ilDTO and its total and swaps only the rows; a new search or
			// reload takes the whole reply, total included.
			if (isLoadMore) {
				this.ilDTO.listItem.clear();
				this.ilDTO.listItem.addAll(modelData.listItem);
			} else {
				this.ilDTO = modelData;
			}

			renderLayout();
			parent.closeProgressDialog();
			break;
		}
		
		case ActionEventConstant.GET_DATA_COMBOBOX_IMAGE_LIST_SUPERVISOR:
			// A reply with data builds the spinners, which also requests page 1; a null reply just
			// shows an empty table.
			combobox = (ListComboboxShopStaffDTO) modelEvent.getModelData();
			if (combobox != null) {
				initSpinner();
			} else {
				ilDTO.totalCustomer = 0;
				ilDTO.listItem.clear();
				renderLayout();
			}

			break;
		
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}
		parent.closeProgressDialog();

		
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		// Closes the loading dialog before the base class handles the error, so a failed request
		// does not leave it open.
		parent.closeProgressDialog();
		super.handleErrorModelViewEvent(modelEvent);
	}

	/**
	 * render layout
	 * 
	 */

	private void renderLayout() {
		
		// currentPage at or below 0 marks a fresh result: the paging control is reset from the
		// total and currentPage takes its page. isReload, set when leaving for an album, makes the
		// next render re-apply the total once. Otherwise the stored page is put back on the paging
		// control.
		tbCusList.clearAllData();
		if (currentPage <= 0) {
			tbCusList.setTotalSize(ilDTO.totalCustomer, 1);
			currentPage = tbCusList.getPagingControl().getCurrentPage();
		} else if (isReload == true) {
			isReload = false;
			tbCusList.setTotalSize(ilDTO.totalCustomer, 1);
		} else {
			tbCusList.getPagingControl().setCurrentPage(currentPage);
		}
		// Row numbers assume 10 rows per page: page 3 starts at 1 + 10 * 2 = 21.
		int pos = 1 + 10 * (tbCusList.getPagingControl().getCurrentPage() - 1);
		if (ilDTO.listItem.size() > 0) {
			for (int i = 0, size = ilDTO.listItem.size(); i < size; i++) {
				SupervisorImageListRow row = new SupervisorImageListRow(parent);
				row.renderLayout(pos, ilDTO.listItem.get(i));
				pos++;
				row.setListener(this);
				tbCusList.addRow(row);
			}
		} else {
			tbCusList.showNoContentRow();
		}
	}

	/* xu ly su kien */
	@Override
	public void onClick(View v) {
		// initValueSearch can show a date error and leave isSearchValid false, and then nothing is
		// requested.
		if (v == btSearch && this.ilDTO != null) {
			initValueSearch();
			GlobalUtil.forceHideKeyboard(parent);
			if (!isSearchValid) {
				return;
			}
			// The defaults are rebuilt to check whether every filter is at its start value.
			String fromDateBackup = DateUtils.convertDateTimeWithFormat(
					DateUtils.getFirstDateOfOffsetMonth(-2), DateUtils.defaultDateFormat.toPattern());
			String toDateBackup = DateUtils.convertDateTimeWithFormat(
					DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern());
			// With every filter at default (no program, customer or staff, default dates, and the
			// route index at the last index of Constants.getArrayLineChoose()), page 1 is reloaded
			// without date bounds only if a filtered search was active; otherwise nothing is
			// reloaded.
			if (StringUtil.isNullOrEmpty(programeId)
					&&

					StringUtil.isNullOrEmpty(customerCode)

					&& fromDateBackup.equals(fromDate) && toDateBackup.equals(toDate)

					&& indexSPLine == Constants.getArrayLineChoose().length - 1
					&& StringUtil.isNullOrEmpty(staffId)) {

				if (isSearch) {
					isSearch = false;
					// These defaults are stored in the SQL date format, unlike the display format
					// used elsewhere.
					fromDate = DateUtils.convertDateTimeWithFormat(
							DateUtils.getFirstDateOfOffsetMonth(-2),DateUtils.defaultSqlDateFormat.toPattern());
					toDate = DateUtils.convertDateTimeWithFormat(
							DateUtils.getStartTimeOfDay(new Date()),DateUtils.defaultSqlDateFormat.toPattern());
					fromDateForRequest = "";
					toDateForRequest = "";
					getCustomerList(1);
					preFromDate = fromDate;
					preToDate = toDate;

				}
				isSearch = false;
			} else if (!StringUtil.isNullOrEmpty(fromDate) && !StringUtil.isNullOrEmpty(toDate)
					&& DateUtils.compareDate(fromDateForRequest, toDateForRequest) == 1) {
				// So sánh từ ngày đến ngày
				GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID_2),
						StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_CANCEL, null, false);
			} else {
				// Any other filter set with an ordered range starts a filtered search at page 1
				// and records its dates for the album screens; when DateUtils.compareDate returns
				// 1 for the two request dates, the branch above shows the invalid-range dialog
				// instead.
				isSearch = true;
				getCustomerList(1);
				preFromDate = fromDate;
				preToDate = toDate;
			}

		} else if (v == btReInput) {
			// Resets only the controls; the table keeps its rows until the next search.
			resetLayout();
		}
	}

	/**
	 * Used by the refresh broadcast before the comboboxes are re-requested: isFirst true makes the
	 * coming reply rebuild the shop spinner, and textShopId goes back to the screen's own shop.
	 */
	private void resetAllValue() {
		isSearch = false;
		indexSPLine = 0;
		staffId = "";
		indexSpNVBH = 0;
		indexSPProgram = 0;
		customerCode = "";
		programeId = "";
		currentPage = -1;
		isFirst = true;
		textShopId = gsnppShopId;
		resetLayout();

		fromDate = DateUtils.convertDateTimeWithFormat(
				DateUtils.getFirstDateOfOffsetMonth(-2), DateUtils.defaultDateFormat.toPattern());
		toDate = DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern());
		fromDateForRequest = "";
		toDateForRequest = "";
		isLoadMore = false;
	}

	/**
	 * Puts the controls back to defaults without touching the saved filter fields; each
	 * setSelection may fire onItemSelected.
	 */
	private void resetLayout() {
		edFromDate.setText(DateUtils.convertDateTimeWithFormat(
				DateUtils.getFirstDateOfOffsetMonth(-2), DateUtils.defaultDateFormat.toPattern()));
		edToDate.setText(DateUtils.convertDateTimeWithFormat(
				DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
		spLine.setSelection(0);
		spPrograme.setSelection(0);
		spNVBH.setSelection(0);
		spShop.setSelection(0);
		edCusCode.setText("");
	}

	@Override
	public void onEvent(int eventType, View control, Object data) {
		switch (eventType) {
		case MENU_CUSTOMER: {
			handleSwitchFragment(null, ActionEventConstant.GO_TO_CUSTOMER_SALE_LIST
					, SupervisorController.getInstance());
 			break;
		}

		case MENU_SEARCH_IMAGE: {
			handleSwitchFragment(null, ActionEventConstant.GO_TO_SEARCH_IMAGE
					, SupervisorController.getInstance());
			break;
		}
		// Close action of the invalid-date dialogs: both fields return to the default range, and
		// fromDate and toDate are synced to them.
		case ACTION_CANCEL: {

			edFromDate.setText(DateUtils.convertDateTimeWithFormat(
					DateUtils.getFirstDateOfOffsetMonth(-2), DateUtils.defaultDateFormat.toPattern()));
			edToDate.setText(DateUtils.convertDateTimeWithFormat(
					DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
			fromDate = edFromDate.getText().toString();
			toDate = edToDate.getText().toString();
			break;
		}
		default:
			super.onEvent(eventType, control, data);
			break;
		}
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		// A page change from the table's paging: the new page is requested, and because isLoadMore
		// is set, its reply replaces only the rows.
		if (control == tbCusList) {
			currentPage = tbCusList.getPagingControl().getCurrentPage();
			isLoadMore = true;
			getCustomerList(currentPage);

		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		switch (action) {
		case ActionEventConstant.ACTION_VIEW_ALBUM: {
			// isReload makes the table re-apply its total when this screen is drawn again.
			isReload = true;
			ImageListItemDTO item = (ImageListItemDTO) data;
			gotoListAlbumUser(initDataCustomer(item), item.nvbhStaffId + "",item.routingId,item.cycleId);
			break;
		}
			case ActionEventConstant.ACTION_VIEW_FULL_ALBUM: {
			isReload = true;
			ImageListItemDTO item = (ImageListItemDTO) data;
			// The staff item is passed only when a specific staff was chosen at the last search or
			// combobox load; a spinner change alone does not update indexSpNVBH.
			goProgrameShowImage(initDataCustomer(item), initDataAlbum(item),
					indexSpNVBH > 0 ? combobox.listStaff.get(indexSpNVBH) : null);
			break;
		}
		}
	}

	private void goProgrameShowImage(CustomerDTO customerDTO, AlbumDTO albumDTO,
			ListComboboxShopStaffDTO.StaffItemDTO staffDTO) {
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerDTO.getCustomerId());
		bundle.putString("cusName", customerDTO.getCustomerName());
		bundle.putString("cusCode", customerDTO.getCustomerCode());
		// While a filtered search is active, the album gets that search's dates; otherwise it gets
		// the default range.
		if (isSearch) {
			bundle.putString("FROM_DATE", preFromDate);
			bundle.putString("TO_DATE", preToDate);
		} else {
			bundle.putString("FROM_DATE",
					DateUtils.convertDateTimeWithFormat(
							DateUtils.getFirstDateOfOffsetMonth(-2),
							DateUtils.defaultDateFormat.toPattern()));
			bundle.putString("TO_DATE",
					DateUtils.convertDateTimeWithFormat(
							DateUtils.getStartTimeOfDay(new Date()),DateUtils.defaultDateFormat.toPattern()));
		}

		// 3. Chương trình
		if (combobox.listDisplayProgram.size() > 0) {
			// At indexSPProgram 0 this is the inserted All entry, whose id is sent as is.
			bundle.putString("programCode",
					combobox.listDisplayProgram.get(indexSPProgram).displayProgrameId + "");
		} else {
			bundle.putString("programCode", "");
		}

		bundle.putSerializable("album_info", albumDTO);
		bundle.putString("shopId", textShopId);

		// Staff keys are added only for a chosen staff; otherwise the album screen gets none.
		if (staffDTO != null) {
			bundle.putString("staffId", String.valueOf(staffDTO.staffId));
			bundle.putString("staffName", staffDTO.staffName);
			bundle.putString("staffCode", staffDTO.staffCode);
		}
		
		
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_ALBUM_DETAIL_PROGRAME
				, SupervisorController.getInstance());
	}

	/**
	 * Chuyen den danh sach album user
	 * 
	 * @param customerDTO
	 */
	private void gotoListAlbumUser(CustomerDTO customerDTO, String staffID, long routingId,long cycleId) {
		Bundle bundle = new Bundle();
		// The staff id comes from the tapped row, not the spinner, and the owner is the supervisor
		// being viewed.
		bundle.putSerializable("customerDTO", customerDTO);
		bundle.putBoolean("FROM", isFromTBHV);
		bundle.putString("shopId", textShopId);
		bundle.putLong("routingId", routingId);
		bundle.putLong("cycleId", cycleId);
		bundle.putString("staffOwnerId", gsnppStaffId);
		if (staffID != null) {
			bundle.putString("staffId", staffID);
		}
		handleSwitchFragment(bundle, ActionEventConstant.GO_TO_LIST_ALBUM_USER
				, SupervisorController.getInstance());

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// If the field's own touch handling does not consume the event, the picker opens on the
		// field's current text, and currentCalender records which field to fill. Returning false
		// lets the touch go on to the view.
		if (v == edFromDate && !v.onTouchEvent(event)) {
			currentCalender = DATE_FROM_CONTROL;
			parent.showDatePickerDialog(edFromDate.getText().toString(), true, this);
		}
		if (v == edToDate && !v.onTouchEvent(event)) {
			currentCalender = DATE_TO_CONTROL;
			parent.showDatePickerDialog(edToDate.getText().toString(), true, this);
		}
		return false;
	}

	public void updateDate(int dayOfMonth, int monthOfYear, int year) {
		String day = String.valueOf(dayOfMonth);
		// DatePicker months count from 0, so 1 is added; day and month are padded to two digits,
		// so day 5 and month index 2 become 05 and 03.
		monthOfYear = monthOfYear + 1;
		String month = String.valueOf(monthOfYear);
		if (dayOfMonth < 10) {
			day = "0" + day;
		}
		if (monthOfYear < 10) {
			month = "0" + month;
		}
		if (currentCalender == DATE_FROM_CONTROL) {
			// Only dates that DateUtils.checkDateInOffsetMonth accepts for offset -2 are written,
			// as dd/MM/yyyy plus a trailing space that initValueSearch trims; others raise the
			// invalid-date dialog, whose close resets both fields.
			if (DateUtils.checkDateInOffsetMonth(day, month, year, -2)) {
				edFromDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
				edFromDate.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year).append(" "));
			} else {
				GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID),
						StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_CANCEL, null, false);
			}
		}
		if (currentCalender == DATE_TO_CONTROL) {
			if (DateUtils.checkDateInOffsetMonth(day, month, year, -2)) {
				edToDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
				edToDate.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year).append(" "));
			} else {
				GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID),
						StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_CANCEL, null, false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == spShop) {
			// Reacts only when the position differs from the saved one. The first such event after
			// the spinners are built just records the shop, since initSpinner already requested
			// page 1; later events, or any after a refresh broadcast, drop the staff list and
			// re-request the comboboxes for the new shop.
			if (indexSPShop != spShop.getSelectedItemPosition()) {//khác thì set lại để nó bắn ra requkest
				indexSPLine = spLine.getSelectedItemPosition();//(Lịch viếng thăm: thứ 2) = 1
				indexSPShop = spShop.getSelectedItemPosition();
				currentPage = -1;
				isLoadMore = false;
				indexSpNVBH = -1;
				if(combobox.listShop.size() > spShop.getSelectedItemPosition()){
					textShopId = String.valueOf(combobox.listShop.get(spShop.getSelectedItemPosition()).shopId);
				}
				if(isUpdateData){
					isFirst = false;
				}
				if(!isFirst){
					combobox.listStaff = null;
					getListCombobox();
				}
				isFirst = false;
			}
		} else if (arg0 == spNVBH) {
			// Staff and program changes do not reload; they only end the filtered-search state
			// until Search is pressed again.
			if (indexSpNVBH != spNVBH.getSelectedItemPosition()) {
				isSearch = false;
			}
		} else if (arg0 == spPrograme) {
			if (indexSPProgram != spPrograme.getSelectedItemPosition()) {
				isSearch = false;//set lại false
			}
		} else if (arg0 == spLine && arg0.getSelectedItemPosition() != indexSPLine) {
			// A route change is saved at once and resets paging, but the list reloads only on the
			// next search.
			indexSPLine = spLine.getSelectedItemPosition();
			currentPage = -1;
			if(spNVBH.getSelectedItemPosition() > 0){
				staffId = String.valueOf(combobox.listStaff.get(spNVBH.getSelectedItemPosition()).staffId);
			}
		}
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// Runs only while visible: every filter and control is reset, then the comboboxes are
		// reloaded, and their reply loads page 1.
		case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
			if (isVisible()) {
				GlobalUtil.forceHideKeyboard(parent);
				isUpdateData = true;
				resetAllValue();
				getListCombobox();
			}
			break;
		}
		default:
			super.receiveBroadcast(action, extras);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar is built only for the supervisor's own view, not when a caller passed a
		// staff id.
		if(!isFromTBHV){
			enableMenuBar(this);
			initMenuActionBar();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Forwards the picker values; updateDate does the 0-based month shift.
		this.updateDate(dayOfMonth, monthOfYear, year);
	}


	private CustomerDTO initDataCustomer(ImageListItemDTO item){
		// Copies only the row's id, code, name, coordinates, street and house number into a new
		// CustomerDTO for the album screens.
		CustomerDTO dto = new CustomerDTO();
		dto.customerId = item.customerId;
		dto.customerCode = item.customerCode;
		dto.customerName = item.customerName;
		dto.setLat(item.lat);
		dto.setLng(item.lng);
		dto.setStreet(item.street);
		dto.setHouseNumber(item.houseNumber);
		return dto;
	}

	private AlbumDTO initDataAlbum(ImageListItemDTO item){
		AlbumDTO dto = new AlbumDTO();
		// Title and program id come from the program at indexSPProgram, and album type 4 is set
		// only when that program has a non-empty code; the image count comes from the row.
		if(combobox.listDisplayProgram.size() > 0){
			dto.setAlbumTitle(combobox.listDisplayProgram.get(indexSPProgram).displayProgrameName);
			dto.setDisplayProgrameId(combobox.listDisplayProgram.get(indexSPProgram).displayProgrameId);
			if(!StringUtil.isNullOrEmpty(combobox.listDisplayProgram.get(indexSPProgram).displayProgrameCode)){
				dto.setAlbumType(4);
			}
		}
		dto.setNumImage(item.imageNumber);
		return dto;
	}

	@Override
	public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
		// Re-requests the current page; getCustomerList reads the new sort info from the table.
		getCustomerList(currentPage);
	}
}
