/*
 * Runs a photo search screen: a form of filters (customer code and name, staff, line, program,
 * image type, date range) drives paged requests to TBHVController, and the results fill a
 * thumbnail grid. Search goes through compareDate and refreshData, which copy the form into
 * imageSearchDTO. getListAlbum then asks for the first page with tag 0. handleModelViewEvent
 * replaces the results for tag 0 and appends them for tag 1. Drawing the last loaded cell, or a
 * GET_MORE_PHOTOS broadcast from the full image view, calls getMorePhoto. numTopLoaded,
 * isAbleGetMore and isLoadingMore keep those page requests in order, one at a time.
 */
package com.seldatix.dmshyperion.dmscore.view.tbhv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SupervisorController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.StaffChoosenDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.DisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayProgrameItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ImageSearchViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap.PriControl;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap.PriForm;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.VNMStableGridView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.supervisor.image.SupervisorFullImageView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.routed.StaffListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for touches, clicks, grid and spinner selection, and date
 * picker results, so each callback tells its sources apart by comparing view references.
 */
public class ImageSearchTBHVView extends BaseFragment
		implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Stored in currentCalender by onTouch before the date picker opens, so updateDate knows which
	 * field the picked date belongs to.
	 */
	private static final int DATE_FROM_CONTROL = 1;
	private static final int DATE_TO_CONTROL = 2;
	private LinearLayout lnSearch;
	TextView tvNoDataResult;
	boolean isReload = false;
	private VNMEditTextClearable edCusCode;
	private VNMEditTextClearable edCusName;
	private Spinner spPrograme;
	private Spinner spLine;
	
	private Spinner spImage;
	
	private VNMEditTextClearable edFromDate;
	private VNMEditTextClearable edToDate;
	/**
	 * Holds DATE_FROM_CONTROL or DATE_TO_CONTROL. While it is still 0, updateDate writes to
	 * neither field.
	 */
	private int currentCalender;
	
	private TextView tvCusCode;
	private TextView tvCrossLine;
	private TextView tvCTTB;
	private TextView tvLine;
	
	private TextView tvFromDate;
	
	private TextView tvTypeImage;
	private Button btSearch;
	private Button btReInput;
	
	private GridView 				gvUserImageView;
	View viewLayout;
	/**
	 * onCreateView reuses the existing line and program adapters only when this is above 0.
	 * resetAllValue sets it back to -1.
	 */
	private int currentPage = -1;
	/**
	 * Parallel to spPrograme's adapter: spinner position i maps to entry i. Entry 0 is the "all"
	 * entry with an empty value. Setting this to null makes updateProgrameSpinner rebuild the
	 * spinner.
	 */
	private List<DisplayProgrameItemDTO> listDisplayPrograme = null;
	/**
	 * Built once by updateDataSpImage. Each spinner position maps to the objectType value sent
	 * with the request.
	 */
	private List<DisplayProgrameItemDTO> listImage = null;

	private static final int MENU_SEARCH_IMAGE_TBHV = 16;

	SpinnerAdapter adLine;
	SpinnerAdapter adPrograme,adImage;
	Boolean isSearch = false;
	/**
	 * Holds both the filters sent with each request and the accumulated results (program list,
	 * staff list, album photos). Its isFirstInit flag outlives view recreation, so returning to
	 * the screen does not send a new request.
	 */
	ImageSearchViewDTO imageSearchDTO = new ImageSearchViewDTO();
	 /**
	  * Rebuilt on each first-page result and recycled in onDestroy. The tag 1 branch of
	  * handleModelViewEvent expects it to exist already.
	  */
	 private ThumbnailAdapter thumbs = null;
	 private ThumbnailBus bus;
	
	
	private static final int MENU_IMAGE = 15;
	/**
	 * Page size. The page index sent is numTopLoaded / NUM_LOAD_MORE, so 40 loaded photos ask for
	 * page 2. A response with fewer than 20 photos ends paging.
	 */
	private static final int NUM_LOAD_MORE = 20;
	/**
	 * Count of photos in imageSearchDTO.albumInfo. It gives the next page number and tells
	 * ImageAdapter which cell is the last one loaded.
	 */
	private int numTopLoaded = 0;
	/**
	 * Cleared when a page comes back shorter than NUM_LOAD_MORE. refreshData and resetAllValue set
	 * it again.
	 */
	private boolean isAbleGetMore = true;
	/**
	 * Set while a next-page request is outstanding, so repeated redraws of the last cell do not
	 * send duplicate requests. A response or an error clears it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * True only when refreshData reaches its end with both dates valid. onClick checks it before
	 * sending a search.
	 */
	private boolean isInputValid = false;
	/**
	 * Factory that attaches the arguments bundle before the fragment is added.
	 */
	public static ImageSearchTBHVView getInstance(Bundle data) {
		ImageSearchTBHVView instance = new ImageSearchTBHVView();
		instance.setArguments(data);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base fragment wraps the inflated search layout, and init looks up every control
		// inside the returned view.
		viewLayout = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_image_search_gsnpp_view, container, false),
				savedInstanceState);
		// generate quyen cho form
		PriUtils.getInstance().genPriHashMapForForm(PriForm.TBHV_HINHANH_TIMKIEMHINHANH);
		hideHeaderview();
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_TBHV_IMAGE_LIST_SEARCH));
		// Must run before the spinner setup below, because it assigns spLine, spImage and the
		// other controls.
		init();
		
		// A fresh view has no adapters yet. When currentPage is not above 0, the line spinner
		// starts on its last entry and the image type spinner is rebuilt.
		if (currentPage > 0) {
			spLine.setAdapter(adLine);
			spPrograme.setAdapter(adPrograme);
		} else {
			adLine = new SpinnerAdapter(parent, R.layout.simple_spinner_item, Constants.getArrayLineChoose());
			spLine.setAdapter(adLine);
			// The last index of the line array, e.g. 2 for a three-entry array. getListAlbum turns
			// it into the "line" parameter.
			selectedLineIndex = Constants.getArrayLineChoose().length - 1;
			spLine.setSelection(selectedLineIndex);

			// initial adapter for spinner
			updateDataSpImage();
		}
		// On first creation isFirstInit is false, so the default form values are validated and the
		// first page is requested along with the program and staff lists. On later recreation the
		// kept thumbnail adapter is reattached and nothing is requested.
		if (imageSearchDTO.isFirstInit) {
			
			if (thumbs != null) {
				gvUserImageView.setAdapter(thumbs);
				thumbs.notifyDataSetChanged();
			}
			// Nulling the list makes updateProgrameSpinner rebuild the program spinner from the
			// stored imageSearchDTO.listPrograme, since the new spinner view has no adapter.
			listDisplayPrograme = null;
			updateProgrameSpinner();
		} else {
			// Copies the default form values (today for both dates) into imageSearchDTO, so the
			// first request carries valid dates.
			refreshData();
			imageSearchDTO.isFirstInit = true;
			// Asks handleModelViewEvent to fill the program spinner and the staff list from this
			// first response.
			imageSearchDTO.isUpdateProgame = true;
			getListAlbum();
		}
		
		return viewLayout;
	}
	
	public void init() {
		

		// Each control here is looked up through PriUtils together with a PriControl key from the
		// permission map generated in onCreateView.
		lnSearch = (LinearLayout) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.lnSearch, PriControl.TBHV_TIMKIEMHINHANH_TIMKIEM);
		
		edCusCode = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edCusCode,PriControl.TBHV_TIMKIEMHINHANH_KHACHHANG);
		edCusName = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edCusName,PriControl.TBHV_TIMKIEMHINHANH_KHACHHANG);
		tvCusCode = (TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvCusCode,PriControl.TBHV_TIMKIEMHINHANH_KHACHHANG);
		edStaffCode = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edStaffCode,PriControl.TBHV_TIMKIEMHINHANH_NGUOICHUP);
		// Touching the staff field opens the staff list dialog through onTouch; the value is never
		// typed directly.
		PriUtils.getInstance().setOnTouchListener(edStaffCode, this);
		spImage = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spTypeImage,PriControl.TBHV_TIMKIEMHINHANH_ALBUM);
		tvTypeImage=(TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvTypeImage,PriControl.TBHV_TIMKIEMHINHANH_ALBUM);
		PriUtils.getInstance().setOnItemSelectedListener(spImage, this);
		spPrograme = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spProgram,PriControl.TBHV_TIMKIEMHINHANH_CHUONGTRINH);
		PriUtils.getInstance().setOnItemSelectedListener(spPrograme, this);
		tvCTTB = (TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvProgram,PriControl.TBHV_TIMKIEMHINHANH_CHUONGTRINH);
		spLine = (Spinner) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.spLine,PriControl.TBHV_TIMKIEMHINHANH_TUYEN);
		tvLine = (TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvLine,PriControl.TBHV_TIMKIEMHINHANH_TUYEN);
		PriUtils.getInstance().setOnItemSelectedListener(spLine, this);
		// onCreateView's else branch replaces this adapter right after init returns.
		adLine = new SpinnerAdapter(parent, R.layout.simple_spinner_item, Constants.getArrayLineChoose());
		spLine.setAdapter(adLine);
		
		edFromDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edFromDate,PriControl.TBHV_TIMKIEMHINHANH_NGAYCHUP,0);
		tvFromDate = (TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvFromDate,PriControl.TBHV_TIMKIEMHINHANH_NGAYCHUP);
		tvCrossLine = (TextView) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.tvCrossLine,PriControl.TBHV_TIMKIEMHINHANH_NGAYCHUP);
		PriUtils.getInstance().setOnTouchListener(edFromDate, this);
		edToDate = (VNMEditTextClearable) PriUtils.getInstance().findViewByIdGone(viewLayout, R.id.edToDate,PriControl.TBHV_TIMKIEMHINHANH_NGAYCHUP,0);
		PriUtils.getInstance().setOnTouchListener(edToDate, this);
		
		edFromDate.setIsHandleDefault(false);
		edToDate.setIsHandleDefault(false);
		
		// Both dates start as today in DateUtils.defaultDateFormat. refreshData later requires
		// this text to match TEXT_DATE_TIME_PATTERN.
		edFromDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
		edToDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
		
		btSearch = (Button) viewLayout.findViewById(R.id.btSearch);
		btSearch.setOnClickListener(this);
		
	
		

		gvUserImageView = (VNMStableGridView) viewLayout.findViewById(R.id.gvImageUserAlbumView);
		gvUserImageView.setOnItemClickListener(this);
		
		btReInput = (Button) viewLayout.findViewById(R.id.btReInput);
		btReInput.setOnClickListener(this);

		tvNoDataResult = (TextView) viewLayout.findViewById(R.id.tvNoDataResult);
		tvNoDataResult.setVisibility(View.GONE);
	}
	/**
	 * Restores the form controls to their defaults without touching imageSearchDTO or sending a
	 * request. The reset filters take effect on the next Search through refreshData.
	 */
	private void resetLayout() {
		edFromDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
		edToDate.setText(DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern()));
		spLine.setSelection(Constants.getArrayLineChoose().length - 1);
		spPrograme.setSelection(0);
		edCusCode.setText("");
		edCusName.setText("");
		spImage.setSelection(0);
		edStaffCode.setText("");
	}

	
	/**
	 * The five entries are fixed. Value "" means no type filter, and "2", "0", "1" and "4" are
	 * sent as the objectType parameter. selectedImageIndex, 0 by default, restores the previous
	 * choice after view recreation.
	 */
	private void updateDataSpImage(){
		if (listImage == null) {
			listImage = new ArrayList<DisplayProgrameItemDTO>();
			DisplayProgrameItemDTO item = new DisplayProgrameItemDTO();
			item.name = StringUtil.getString(R.string.TEXT_ALL);
			item.value = "";
			listImage.add(item);

			DisplayProgrameItemDTO item1 = new DisplayProgrameItemDTO();
			item1.name = StringUtil.getString(R.string.TEXT_SALE);
			item1.value = String.valueOf(2);
			listImage.add(item1);

			DisplayProgrameItemDTO item2 = new DisplayProgrameItemDTO();
			item2.name = StringUtil.getString(R.string.TEXT_CLOSE);
			item2.value = String.valueOf(0);
			listImage.add(item2);

			DisplayProgrameItemDTO item3 = new DisplayProgrameItemDTO();
			item3.name = StringUtil.getString(R.string.TEXT_TB_GENERATE);
			item3.value = String.valueOf(1);
			listImage.add(item3);

			DisplayProgrameItemDTO item4 = new DisplayProgrameItemDTO();
			item4.name = StringUtil.getString(R.string.TEXT_TB_PRIVATE);
			item4.value = String.valueOf(4);
			listImage.add(item4);
		}

		String[] mStringArray = new String[listImage.size()];
		for (int i = 0; i < mStringArray.length; i++) {
			mStringArray[i] = listImage.get(i).name;
		}

		SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mStringArray);
		spImage.setAdapter(adapter);
		spImage.setSelection(selectedImageIndex);
	}
	
	/**
	 * Rebuilds only when listDisplayPrograme is null; otherwise the spinner and its selection stay
	 * as they are. Programs from imageSearchDTO.listPrograme follow the "all" entry, with their
	 * code shown and their id as the value.
	 */
	private void updateProgrameSpinner() {
		if (listDisplayPrograme == null) {
			listDisplayPrograme = new ArrayList<DisplayProgrameItemDTO>();
			DisplayProgrameItemDTO item = new DisplayProgrameItemDTO();
			item.name = StringUtil.getString(R.string.TEXT_ALL);
			item.value = "";
			listDisplayPrograme.add(item);

			if (imageSearchDTO.listPrograme != null) {
				int size = imageSearchDTO.listPrograme.size();
				for (int i = 0; i < size; i++) {
					DisplayProgrameDTO tempDTO = imageSearchDTO.listPrograme.get(i);
					DisplayProgrameItemDTO displayProgrameDTO = new DisplayProgrameItemDTO();
					displayProgrameDTO.name = tempDTO.displayProgrameCode;
					displayProgrameDTO.value= String.valueOf(tempDTO.displayProgrameId);
					listDisplayPrograme.add(displayProgrameDTO);
				} // end for
			}
			String[]  mStringArray = new String[listDisplayPrograme.size()];
			for (int i = 0; i < mStringArray.length; i++) {
				mStringArray[i] = listDisplayPrograme.get(i).name;
			}
			adPrograme = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mStringArray);
			spPrograme.setAdapter(adPrograme);
			// A rebuild always returns the selection to "all".
			spPrograme.setSelection(0);

			
		}
	}



	
	/**
	 * Formats the picker result as dd/MM/yyyy followed by a space. DatePicker months count from
	 * zero, so day 5 with month index 2 yields "05" and "03".
	 */
	public void updateDate(int dayOfMonth, int monthOfYear, int year) {
		String tempDay = String.valueOf(dayOfMonth);
		String tempMonth = String.valueOf(monthOfYear + 1);
		if (dayOfMonth < 10) {
			tempDay = "0" + tempDay;
		} // end if
		if (monthOfYear + 1 < 10) {
			tempMonth = "0" + tempMonth;
		}
		if (currentCalender == DATE_FROM_CONTROL) {
			// A date that DateUtils.checkDateInOffsetMonth rejects with offset -2 leaves the field
			// unchanged and shows the invalid-date dialog instead.
			if (DateUtils.checkDateInOffsetMonth(tempDay, tempMonth, year, -2)) {
				edFromDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
				// The trailing space is removed by trim in refreshData. compareDate's parse stops
				// before it.
				edFromDate.setText(new StringBuilder().append(tempDay).append("/").append(tempMonth).append("/").append(year).append(" "));
			} else {
				GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID), StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
				return;
			}
		}
		if (currentCalender == DATE_TO_CONTROL) {
			if (DateUtils.checkDateInOffsetMonth(tempDay, tempMonth, year, -2)) {
				edToDate.setTextColor(ImageUtil.getColor(R.color.BLACK));
				edToDate.setText(new StringBuilder().append(tempDay).append("/").append(tempMonth).append("/").append(year).append(" "));
			} else {
				GlobalUtil.showDialogConfirm(this, parent, StringUtil.getString(R.string.TEXT_DATE_TIME_INVALID), StringUtil.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
				return;
			}
		}

	}

	/**
	 * Copies the form into imageSearchDTO and resets paging to the first page. Any date syntax
	 * error returns early with isInputValid still false, so onClick sends nothing, although the
	 * paging counters have already been reset.
	 */
	public void refreshData() {
		isInputValid = false;
		isAbleGetMore = true;
		numTopLoaded = 0;
		// luu lai luc search moi
		int selectedIndex = spImage.getSelectedItemPosition();

		// Saved so that updateDataSpImage can restore this choice when the view is recreated.
		selectedImageIndex = selectedIndex;
		
		// getSelectedItemPosition gives a negative value when nothing is selected. The stored
		// filter is then left as it was.
		if (selectedIndex >= 0) {
			DisplayProgrameItemDTO displayProgrameDTO = listImage.get(selectedIndex);
			if (!StringUtil.isNullOrEmpty(displayProgrameDTO.value)) {
				imageSearchDTO.objectTypeImage = displayProgrameDTO.value;
			} else {
				imageSearchDTO.objectTypeImage= "";
			}
		}
	
		int selectedProgrameIndex = spPrograme.getSelectedItemPosition();
		
		this.selectedProgrameIndex =selectedProgrameIndex;
		// The same index lookup as above, into listDisplayPrograme. Entry 0, "all", carries an
		// empty value, which leaves programeId empty.
		if(selectedProgrameIndex>=0){
			DisplayProgrameItemDTO displayProgrameDTO = listDisplayPrograme.get(selectedProgrameIndex);
			if(displayProgrameDTO.value!=""){
				imageSearchDTO.programeId =displayProgrameDTO.value;
			}else{
				imageSearchDTO.programeId ="";
			}			
		}		
		
		// getListAlbum and getMorePhoto index Constants.getArrayLineChoose with this value.
		this.selectedLineIndex = spLine.getSelectedItemPosition();
		GlobalUtil.forceHideKeyboard(parent);
		// Each non-empty date must fully match TEXT_DATE_TIME_PATTERN. It is then parsed and
		// rewritten as yyyy-MM-dd for the request, while fromDate and toDate keep the text as
		// displayed. An empty field sets both strings to "", meaning no bound.
		Pattern pattern = Pattern.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtil.isNullOrEmpty(edFromDate.getText().toString())) {
			String fromDate = edFromDate.getText().toString().trim();
			imageSearchDTO.fromDate = fromDate;
			Matcher matcher = pattern.matcher(fromDate);
			if (matcher.matches()) {
				String dateForRequest = "";
				try {
					Date date = StringUtil.stringToDate(fromDate, "");
					dateForRequest = StringUtil.dateToString(date, "yyyy-MM-dd");
				} catch (Exception e) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
				imageSearchDTO.fromDateForRequest = dateForRequest;
			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			imageSearchDTO.fromDate = "";
			imageSearchDTO.fromDateForRequest = "";
		}
		if (!StringUtil.isNullOrEmpty(edToDate.getText().toString())) {
			String toDate = edToDate.getText().toString().trim();
			imageSearchDTO.toDate = toDate;
			Matcher matcher = pattern.matcher(toDate);
			if (matcher.matches()) {
				String dateForRequest = "";
				try {
					Date date = StringUtil.stringToDate(toDate, "");
					dateForRequest = StringUtil.dateToString(date, "yyyy-MM-dd");
				} catch (Exception e) {
					parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
				imageSearchDTO.toDateForRequest = dateForRequest;
			} else {
				parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			imageSearchDTO.toDate = "";
			imageSearchDTO.toDateForRequest = "";
		}
		// The customer filters are trimmed. getListAlbum leaves out empty ones.
		imageSearchDTO.customerCode=edCusCode.getText().toString().trim();
		imageSearchDTO.customerName=edCusName.getText().toString().trim();
		isInputValid = true;
	}
	/**
	 * Sends the first-page request. The page is 0 here because refreshData or resetAllValue has
	 * just zeroed numTopLoaded. Tag 0 makes handleModelViewEvent replace the results.
	 * handleModelViewEvent or handleErrorModelViewEvent closes the loading dialog.
	 */
	private void getListAlbum() {
		parent.showLoadingDialog();
		Bundle bundle = new Bundle();
		// Only this first-page request carries isAll; getMorePhoto leaves it out.
		bundle.putBoolean("isAll", true);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
		bundle.putString("staffId",String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
		if(!StringUtil.isNullOrEmpty(imageSearchDTO.customerCode))
			bundle.putString("cusCode", imageSearchDTO.customerCode);
		if(!StringUtil.isNullOrEmpty(imageSearchDTO.customerName))
			bundle.putString("cusName", StringUtil.getEngStringFromUnicodeString(imageSearchDTO.customerName));
	
		bundle.putString("objectType", imageSearchDTO.objectTypeImage);
		// The chosen line label is turned into the request value by DateUtils.getVisitPlan.
		bundle.putString("line", DateUtils.getVisitPlan(Constants.getArrayLineChoose()[selectedLineIndex]) );
		// The program id is sent only when the image type is "all" or "4", the same two cases in
		// which onItemSelected enables spPrograme.
		if(StringUtil.isNullOrEmpty(imageSearchDTO.objectTypeImage) || imageSearchDTO.objectTypeImage.equals(String.valueOf(4)))
			bundle.putString("displayProgramId", imageSearchDTO.programeId);
		// The staff filter needs both a chosen staff member and a non-empty field, so clearing the
		// field drops the filter even though currentStaff keeps its value.
		if (currentStaff != null && !StringUtil.isNullOrEmpty(edStaffCode.getText().toString())) {
			bundle.putString("staff_id", String.valueOf(currentStaff.statffId));
		}
		bundle.putString("FROM_DATE", imageSearchDTO.fromDateForRequest);
		bundle.putString("TO_DATE", imageSearchDTO.toDateForRequest);
		bundle.putInt("max_image_per_page", NUM_LOAD_MORE);
		bundle.putInt("page",numTopLoaded/NUM_LOAD_MORE);
		
		// 305: load album list
		handleViewEventWithTag(bundle, ActionEventConstant.GET_IMAGE_LIST_SEARCH, TBHVController.getInstance(), 0);
	}
	/**
	 * Unlike getListAlbum, this shows no loading dialog.
	 */
	public void getMorePhoto(){
		// Proceeds only if the last page was full and no page request is outstanding. Without this
		// check every redraw of the last grid cell would send another request.
		if(isAbleGetMore && !isLoadingMore){
      		Bundle bundle = new Bundle();
    		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
    		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
    		
    		if(!StringUtil.isNullOrEmpty(imageSearchDTO.customerCode))
    			bundle.putString("cusCode", imageSearchDTO.customerCode);
    		if(!StringUtil.isNullOrEmpty(imageSearchDTO.customerName))
    			bundle.putString("cusName", StringUtil.getEngStringFromUnicodeString(imageSearchDTO.customerName));
    	
    		bundle.putString("objectType", imageSearchDTO.objectTypeImage);
    		bundle.putString("line", DateUtils.getVisitPlan(Constants.getArrayLineChoose()[selectedLineIndex]) );
    		if(StringUtil.isNullOrEmpty(imageSearchDTO.objectTypeImage) || imageSearchDTO.objectTypeImage.equals(String.valueOf(4)))
    			bundle.putString("displayProgramId", imageSearchDTO.programeId);
    		if (currentStaff != null && !StringUtil.isNullOrEmpty(edStaffCode.getText().toString())) {
    			bundle.putString("staff_id", String.valueOf(currentStaff.statffId));
    		}
			bundle.putString("FROM_DATE", imageSearchDTO.fromDateForRequest);
			bundle.putString("TO_DATE", imageSearchDTO.toDateForRequest);
			bundle.putInt("max_image_per_page", NUM_LOAD_MORE);
			// With 20 photos loaded this asks for page 1, which holds the 21st to 40th photos.
			bundle.putInt("page",numTopLoaded/NUM_LOAD_MORE);
			// Keeps the program spinner and staff list as they are when this page comes back.
			imageSearchDTO.isUpdateProgame = false;
			isLoadingMore = true;
			// Tag 1 makes handleModelViewEvent append the photos instead of replacing them.
			handleViewEventWithTag(bundle, ActionEventConstant.GET_IMAGE_LIST_SEARCH, TBHVController.getInstance(), 1);
		}
	}




	@SuppressWarnings("unchecked")
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		case ActionEventConstant.GET_IMAGE_LIST_SEARCH:
			ImageSearchViewDTO imageSearch = (ImageSearchViewDTO) modelEvent.getModelData();
			// The lists are replaced in place. updateProgrameSpinner rebuilds the spinner only if
			// listDisplayPrograme was nulled beforehand, as onCreateView and resetAllValue do.
			if (imageSearchDTO.isUpdateProgame) {
				imageSearchDTO.listPrograme.clear();	
				imageSearchDTO.listPrograme.addAll(imageSearch.listPrograme);
				updateProgrameSpinner();
				imageSearchDTO.listStaff.clear();
				imageSearchDTO.listStaff.addAll(imageSearch.listStaff);
			} 

			// A first page replaces the contents of the existing photo list in place rather than
			// swapping the list object.
			if(e.tag==0){
				
				imageSearchDTO.albumInfo.getListPhoto().clear();
				imageSearchDTO.albumInfo.getListPhoto().addAll(imageSearch.albumInfo.getListPhoto());
				
				if(imageSearchDTO.albumInfo.getListPhoto().size()==0){
					// Chi hien thi dong chu bao ko co anh
					tvNoDataResult.setVisibility(View.VISIBLE);
					gvUserImageView.setVisibility(View.GONE);
				}else
				{
					tvNoDataResult.setVisibility(View.GONE);
					gvUserImageView.setVisibility(View.VISIBLE);
				}
				// Each first page gets a new bus and adapter. ImageAdapter keeps the same list
				// object as imageSearchDTO.albumInfo, so photos appended later appear after
				// notifyDataSetChanged.
				try{
			        bus=new ThumbnailBus();
			        thumbs=new ThumbnailAdapter(parent,new ImageAdapter(parent,imageSearchDTO.albumInfo.getListPhoto()),
			                                    new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null, null, 101,  bus),
			                                    IMAGE_IDS);
			        
			        gvUserImageView.setAdapter(thumbs);
			        thumbs.notifyDataSetChanged();
		        } catch (Exception e1) {
		        }			
				// A first page of 20 leaves paging open. A first page of 7 sets isAbleGetMore to
				// false, so getMorePhoto sends nothing.
				numTopLoaded =imageSearchDTO.albumInfo.getListPhoto().size();
				if(numTopLoaded<NUM_LOAD_MORE)
					isAbleGetMore = false;
			}else{
				// For an appended page the counter grows by the page size, e.g. 20 + 13 = 33. A
				// page shorter than 20 also stops further requests.
				isLoadingMore = false;
				if(imageSearch.albumInfo.getListPhoto().size()<NUM_LOAD_MORE){
					isAbleGetMore = false;
				}
				
					int s = imageSearch.albumInfo.getListPhoto().size();
					numTopLoaded+=s;
					imageSearchDTO.albumInfo.getListPhoto().addAll(imageSearch.albumInfo.getListPhoto());
					
					// If the full image view is open, it gets the merged album so it can show the
					// new photos and keep paging.
					Bundle bundle = new Bundle();
					bundle.putSerializable("album_info", imageSearchDTO.albumInfo);
					SupervisorFullImageView supervisorFullImageView = (SupervisorFullImageView) findFragmentByTag(GlobalUtil.getTag(SupervisorFullImageView.class));
					if (supervisorFullImageView != null) {
						// 159: push the new photos to the full image view
						supervisorFullImageView.receiveBroadcast(ActionEventConstant.GET_RESULT_MORE_PHOTOS, bundle);
					}
					
					thumbs.notifyDataSetChanged();		
			}
			// Called after both tags, even though a tag 1 request showed no loading dialog.
			parent.closeProgressDialog();
			break;
		default:
			super.handleModelViewEvent(modelEvent);
			parent.closeProgressDialog();
			break;
		}
	}
	
	/**
	 * Clearing isLoadingMore lets the next redraw of the last cell retry a page request that
	 * failed.
	 */
	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();
		isLoadingMore = false;
		super.handleErrorModelViewEvent(modelEvent);		
	}

	@Override
	public void receiveBroadcast(int action, Bundle bundle) {

		// NOTIFY_REFRESH_VIEW is acted on only while the fragment is visible. It resets every
		// filter and reloads the first page together with the program and staff lists.
		switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				if (isVisible()) {
					imageSearchDTO.isUpdateProgame=true;
					resetAllValue();
					getListAlbum();
				}
				break;
			case ActionEventConstant.GET_MORE_PHOTOS:
				 // Sent by the full image view to ask for the next page. getMorePhoto's guard
				 // still applies.
				 getMorePhoto();
				break;
			default:
				super.receiveBroadcast(action, bundle);
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(arg0==spImage){
			DisplayProgrameItemDTO displayProgrameDTO = listImage.get(arg2);
			if (displayProgrameDTO.value.equals(String.valueOf(4)) || StringUtil.isNullOrEmpty(displayProgrameDTO.value)) {
				spPrograme.setEnabled(true);
			} else{
				spPrograme.setEnabled(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_info", imageSearchDTO.albumInfo);
		bundle.putInt("album_index_image", arg2);
		bundle.putString("FROM",getTag());
		// 151: open the full image view
		handleSwitchFragment(bundle, ActionEventConstant.ACTION_LOAD_IMAGE_FULL, SupervisorController.getInstance());
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
       
    }
	
    @Override
    public void onDestroy() {
    	// thumbs is null until the first result arrives, so there may be nothing to recycle.
    	if (thumbs != null) {
            thumbs.recycleAllBitmaps();
          }
        super.onDestroy();
    }


	protected static final int[] IMAGE_IDS={R.id.imgAlbumImage};
	
	/** Implementing adapters */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<PhotoDTO>  list = new  ArrayList<PhotoDTO>();
		

		
		
		public ImageAdapter(Context c,ArrayList<PhotoDTO> aList) {
			// Keeps the caller's list object, which the fragment grows when new pages arrive.
			list=aList;			
		}
		
		@Override
		public int getCount() {
			return (list!=null)?list.size():0;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View view, ViewGroup pt) {
			
			ViewHolder holder;
			 // A recycled cell reuses the views stored in its ViewHolder tag, and only new cells
			 // get their styling set.
			 if (view == null) {
		            LayoutInflater vi = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            view = vi.inflate(R.layout.layout_album_detail_user, pt, false);
		            
		            holder = new ViewHolder();
		            holder.imageView =(ImageView)view.findViewById(R.id.imgAlbumImage);
				
		            holder.staffName =(TextView)view.findViewById(R.id.tvStaffName);
					holder.staffName.setVisibility(View.VISIBLE);
					
		            holder.titleAlbum=(TextView)view.findViewById(R.id.tvAlbumName);
		            holder.titleAlbum.setTextColor(getResources().getColor(R.color.BLACK));
		            holder.titleAlbum.setTypeface(null, Typeface.NORMAL);
		            holder.titleAlbum.setTextSize(GlobalUtil.dip2Pixel(16));
					view.setTag(holder);
		        }
		        else {
		        	holder = (ViewHolder) view.getTag();
		        }
				// A recycled cell first shows the default drawable, so it never keeps the previous
				// photo while the new thumbnail loads.
				holder.imageView.setImageResource(R.drawable.album_default);
				if (!StringUtil.isNullOrEmpty(list.get(position).thumbUrl)) {
					// A path containing ExternalStorage.SDCARD_PATH is used as it is. Any other
					// path gets a fixed remote prefix.
					if (list.get(position).thumbUrl.contains(ExternalStorage.SDCARD_PATH)) {
						holder.imageView.setTag(list.get(position).thumbUrl);
					} else {
						holder.imageView.setTag("http://dms.example/media" + list.get(position).thumbUrl);
					}

				}
		        holder.staffName.setText(list.get(position).customerCode+" - "+list.get(position).customerName);
		        holder.titleAlbum.setText(list.get(position).createdTime);
		        
		        // Drawing the last loaded cell triggers the next page, e.g. position 19 when
		        // numTopLoaded is 20.
		        if(position == numTopLoaded-1){
		        	getMorePhoto();
		        }
				return view;
		}
	}

	 /**
	  * Holds the views of one grid cell, stored as the cell's tag.
	  */
	 public static class ViewHolder {
		 public ImageView imageView;
		 public ImageView imageViewBg;
		 public TextView staffName;
		 public TextView titleAlbum;
	    }

	    @Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == edFromDate && !v.onTouchEvent(event)) {
				currentCalender = DATE_FROM_CONTROL;
				parent.showDatePickerDialog(edFromDate.getText().toString(), true, this);
			}
			if (v == edToDate && !v.onTouchEvent(event)) {
				currentCalender = DATE_TO_CONTROL;
				parent.showDatePickerDialog(edToDate.getText().toString(), true, this);
			}
			if(v == edStaffCode && !v.onTouchEvent(event)){
				showStaffList();
			}
			return false;
		}

		@Override
		public void onClick(View v) {
			// A search needs compareDate to pass and refreshData to finish with valid input.
			// isUpdateProgame is set to false so the program spinner and staff list stay as they
			// are.
			if (v == btSearch) {
				if (compareDate()) {
					refreshData();
					if (isInputValid) {
						imageSearchDTO.isUpdateProgame =false;
						getListAlbum();
					}
				}
			} else if (v == btReInput) {
				resetLayout();
			}
			super.onClick(v);
		}
		/** Lay danh sach NV bi config */
		StaffListView staffListView;
		AlertDialog alertListStaff;
		/**
		 * Set by onEvent when a staff member is picked, and read by both request builders.
		 */
		StaffChoosenDTO currentStaff;
		VNMEditTextClearable edStaffCode;

		/**
		 * The dialog and its StaffListView are built on first use and reused afterwards, on a
		 * transparent background, centered and sized to their content. renderLayout receives 0
		 * when the staff field is empty and -1 otherwise.
		 */
		private void showStaffList() {
			if (alertListStaff == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent, R.style.CustomDialogTheme);
				staffListView = new StaffListView(parent, this);
				alertDialogBuilder.setView(staffListView.viewLayout);
				alertListStaff = alertDialogBuilder.create();
				Window window = alertListStaff.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
				window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				
			}
			if (StringUtil.isNullOrEmpty(edStaffCode.getText().toString())) {
				staffListView.renderLayout(imageSearchDTO.listStaff, 0);
			} else {
				staffListView.renderLayout(imageSearchDTO.listStaff, -1);
			}
			alertListStaff.show();
		}
		@Override
		public void onEvent(int eventType, View control, Object data) {
			switch (eventType) {
			case MENU_IMAGE:{
				gotoTBHVImageView();
				break;
			}
			case 307: {
				// staff chosen from the list
				currentStaff = (StaffChoosenDTO) data;
				// An empty staff code clears the field, which also drops the staff filter from
				// later requests.
				if (!StringUtil.isNullOrEmpty(currentStaff.staffCode)) {
					edStaffCode.setText(currentStaff.staffCode + " - " + currentStaff.staffName);
				} else {
					edStaffCode.setText("");
				}
				
				alertListStaff.dismiss();
				break;
			}
			case 308: {
				// staff list cancelled
				alertListStaff.dismiss();
				break;
			}
		
			default:
				break;
			}
		}
		/** Goi Controller chuyen man hinh */
		private void gotoTBHVImageView() {
			// Moves to the image list screen with an empty bundle and this fragment as the sender.
			Bundle bundle = new Bundle();
			ActionEvent action = new ActionEvent();
			action.sender = this;
			action.viewData = bundle;
			action.action = ActionEventConstant.GET_LIST_IMAGE_OF_TBHV;
			TBHVController.getInstance().handleSwitchFragment(action);
		}

		/**
		 * Selections saved between view recreations. selectedLineIndex also picks the "line" value
		 * in requests.
		 */
		private int selectedImageIndex;
		private int selectedLineIndex;
		private int selectedProgrameIndex;

		/** Reset tat ca cac value ve trang thai mac dinh */
		private void resetAllValue() {
			isAbleGetMore = true;
			numTopLoaded = 0;
			isSearch = false;
			selectedLineIndex = Constants.getArrayLineChoose().length - 1;
			selectedProgrameIndex = 0;		
			
			imageSearchDTO.customerName = "";
			imageSearchDTO.customerCode = "";
			imageSearchDTO.programeId = "";
			currentPage = -1;
			listDisplayPrograme = null;
			resetLayout();
			// lay tu ngay map match voi dau vao
			imageSearchDTO.fromDate=DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern());
			imageSearchDTO.toDate=DateUtils.convertDateTimeWithFormat(DateUtils.getStartTimeOfDay(new Date()), DateUtils.defaultDateFormat.toPattern());
			Pattern pattern = Pattern.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));
			if (!StringUtil.isNullOrEmpty(edFromDate.getText().toString())) {
				String fromDate = edFromDate.getText().toString().trim();
				imageSearchDTO.fromDate = fromDate;
				Matcher matcher = pattern.matcher(fromDate);
				if (matcher.matches()) {
					String dateForRequest = "";
					try {
						Date date = StringUtil.stringToDate(fromDate, "");
						dateForRequest = StringUtil.dateToString(date, "yyyy-MM-dd");
					} catch (Exception e) {
						parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
					imageSearchDTO.fromDateForRequest = dateForRequest;
				} else {
					parent.showDialog(StringUtil.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				imageSearchDTO.fromDate = "";
				imageSearchDTO.fromDateForRequest = "";
			}
			if (!StringUtil.isNullOrEmpty(edToDate.getText().toString())) {
				String toDate = edToDate.getText().toString().trim();
				imageSearchDTO.toDate = toDate;
				Matcher matcher = pattern.matcher(toDate);
				if (matcher.matches()) {
					String dateForRequest = "";
					try {
						Date date = StringUtil.stringToDate(toDate, "");
						dateForRequest = StringUtil.dateToString(date, "yyyy-MM-dd");
					} catch (Exception e) {
						parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
					imageSearchDTO.toDateForRequest = dateForRequest;
				} else {
					parent.showDialog(StringUtil.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				imageSearchDTO.toDate = "";
				imageSearchDTO.toDateForRequest = "";
			}
			// Cleared again after the date checks, so the refresh request has no type or program
			// filter.
			imageSearchDTO.objectTypeImage = "";
			imageSearchDTO.programeId = "";
		}
	/**
	 * kiem tra ngay bat dau va ngay ket thuc
	 */
	public boolean compareDate() {
		boolean result = true;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date startDate = new Date();
		Date endDate = new Date();
		try {
			startDate = formatter.parse(edFromDate.getText().toString());
			endDate = formatter.parse(edToDate.getText().toString());
		} catch (ParseException e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
		if (endDate.compareTo(startDate) == -1) {
			parent.showDialog(StringUtil.getString(R.string.TEXT_REMIND_SEARCH_IMAGE));
			result = false;
		}
		return result;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Adds the search and picture menu items under their permission forms. Picking MENU_IMAGE
		// reaches onEvent.
		enableMenuBar(this);
		int currentPosition = 0;
		currentPosition += addMenuItemPri(StringUtil.getString(R.string.TEXT_SEARCH_IMAGE), R.drawable.icon_image_search, MENU_SEARCH_IMAGE_TBHV, PriForm.TBHV_HINHANH_TIMKIEMHINHANH);
		currentPosition += addMenuItemPri(StringUtil.getString(R.string.TEXT_PICTURE), R.drawable.menu_picture_icon, MENU_IMAGE, PriForm.TBHV_HINHANH_DANHSACHHINHANH);
		setMenuItemFocus(1 - currentPosition);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateDate(dayOfMonth, monthOfYear, year);
		
	}
}
