/*
 * Shows a per-customer product stock report in a paged table, with a filter panel for customer
 * text, product text, an end date and a category spinner. When the fragment is created,
 * BrandListTask posts a brand_list message, stores the parsed categories in lstInfoSearch and
 * fills the spinner through renderSpCat. When the view is built, getApiReportStore starts a
 * ListReport task. That task posts rpt_customer_stock with the shop, the supervisor, the search
 * texts, the category and the date, replaces listMngDTO with the parsed result, and calls
 * renderLayout on the UI thread. The search button, a changed spinner position and a date picked
 * for edDN all update the filter fields tkh, msp, to_date and productInfoCat, which both the UI
 * and the tasks read.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayProgrameItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListOrderMngDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.SaleOrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ListReportStore extends BaseFragment implements
	View.OnClickListener, AdapterView.OnItemSelectedListener,
	OnEventControlListener, VinamilkTableListener, View.OnTouchListener,
	DatePickerDialog.OnDateSetListener, DMSColSortManager.OnSortChange {
    
    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
	
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
	
    }
    VNMEditTextClearable edTKH;
    /**
     * Holds the category list. BrandListTask replaces it wholesale after a successful load, and
     * renderSpCat and onItemSelected read its lstCat.
     */
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    private BrandListTask brandTask;
    View llSearch;
    TextView tvHideShowFilter;
    private boolean isVisible = false;
    DMSTableView tbOrder;
    /**
     * A value of -1 means no page is fixed yet: renderLayout then sizes the table starting at page
     * 1 and records that page. A search sets it back to -1.
     */
    int currentPage = -1;
    /**
     * When true and a page is already known, renderLayout re-applies the total size at the saved
     * page, then clears the flag.
     */
    boolean isBack = false;
    Button btSearch;
    Button btReset;
    /**
     * Holds the rows and total of the latest report. ListReport.doInBackground replaces it and
     * renderLayout reads it.
     */
    ListOrderMngDTO listMngDTO = new ListOrderMngDTO();
    TextView tvNotChecked;
    /**
     * A result row that equals an entry here is rendered from the stored entry instead of the
     * freshly loaded one.
     */
    ArrayList<SaleOrderViewDTO> listSelectedOrder = new ArrayList<SaleOrderViewDTO>();
    private SparseArray<DMSColSortInfo> lstSortInfo;
    /**
     * Read from the global profile when the fragment is constructed. It is sent as p1 of the
     * report request, and supervisorId below is sent as p2.
     */
    public long shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId;
    public long supervisorId = GlobalInfo.getInstance().getProfile().getUserData().getInheritId();
   
    /**
     * The category name filter, sent as p5. It is an empty string when the leading "all" spinner
     * entry is chosen.
     */
    private String productInfoCat = "";
    private ListReport mlistReport;
    Spinner spinnerDepart;
  
    /**
     * Trimmed search values copied from the fields by updateSearchValue. to_date stays null until
     * that runs or until ListReport fills in today's date.
     */
    String tkh = "";
    String msp = "";
    String to_date;
    /**
     * Starts at -1 so the first spinner callback always counts as a change. renderSpCat sets it to
     * 0.
     */
    private int indexCat = -1;
    VNMEditTextClearable edTSP;
    VNMEditTextClearable edDN;
    LinearLayout llShopStaff;
    /**
     * Stored in currentCalender while the date picker is open for edDN, so that updateDate writes
     * the chosen date into that field.
     */
    private static final int DATE_FROM_CONTROL = 2;
    private int currentCalender;
    private int mYear;
    private int mMonth;
    private int mDay;
    public static ListReportStore newInstance(Bundle data) {
	ListReportStore f = new ListReportStore();
	f.setArguments(data);
	return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Runs once per fragment creation, before the view exists. On success its onPostExecute fills
	// the spinner through renderSpCat.
	brandTask = new BrandListTask(
		ListReportStore.this,
		GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
		GlobalInfo.getInstance().getProfile().getUserData().getInheritId()
	);
	brandTask.execute();
	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_report_store, container, false);
	// The inflated group is passed to the base class, which returns the view actually shown.
	// initView then binds controls inside that group.
	View view = super.onCreateView(inflater, viewGroup, savedInstanceState);

	parent.setTitleName("BCKT điểm bán");
	hideHeaderview();
	initView(viewGroup);
	// Loads the report right away with the default filters: empty texts, an empty category and
	// today's date.
	getApiReportStore();
	
	
	return view;
    }

    public void initView(View view) {
	edTKH = (VNMEditTextClearable) PriUtils
		.getInstance().findViewByIdGone(view, R.id.edTKH,
			PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TENMA);
	// Caps typed input at 60 characters. The same limit is applied to edTSP below.
	GlobalUtil.setEditTextMaxLength(edTKH, 60);
	
	edTSP = (VNMEditTextClearable) PriUtils
		.getInstance().findViewByIdGone(view, R.id.edTSP,
			PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TENSP);
	GlobalUtil.setEditTextMaxLength(edTSP, 60);
	
	edDN = (VNMEditTextClearable) PriUtils
		.getInstance().findViewByIdGone(view, R.id.edDN,
			PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_DENNGAY, 0);
	// Touches on the date field go to this fragment's onTouch, which opens the date picker. The
	// field starts at the current date.
	PriUtils.getInstance().setOnTouchListener(edDN, this);
	edDN.setIsHandleDefault(false);
	edDN.setText(DateUtils.getCurrentDate());
	
	
	spinnerDepart = (Spinner) PriUtils.getInstance().findViewByIdGone(view,
		R.id.spinnerDepart, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TUYEN);
	PriUtils.getInstance().setOnItemSelectedListener(spinnerDepart, this);
	tvNotChecked = (TextView) view.findViewById(R.id.tvNotChecked);
	llSearch = view.findViewById(R.id.llSearch);
	tvHideShowFilter = (TextView) view.findViewById(R.id.tvHideShowFilter);
	// Switches the filter panel between visible and gone and swaps the label text to match.
	tvHideShowFilter.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (llSearch.getVisibility() == View.VISIBLE) {
		    tvHideShowFilter.setText("Hiện bộ lọc");
		    llSearch.setVisibility(View.GONE);
		} else {
		    tvHideShowFilter.setText("Ẩn bộ lọc");
		    llSearch.setVisibility(View.VISIBLE);
		}
	    }
	});
	tbOrder = (DMSTableView) view.findViewById(R.id.tbOrder);
	tbOrder.setListener(this);
	btSearch = (Button) PriUtils.getInstance().findViewByIdGone(view,
		R.id.btSearch, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_TIM);
	PriUtils.getInstance().setOnClickListener(btSearch, this);
	btReset = (Button) PriUtils.getInstance().findViewByIdGone(view,
		R.id.btReset, PriHashMap.PriControl.NVBH_DSDONHANG_TIMKIEM_NHAPLAI);
	PriUtils.getInstance().setOnClickListener(btReset, this);
	llShopStaff = (LinearLayout) view.findViewById(R.id.llShopStaff);
    }
    
    /**
     * Rebuilds the table from listMngDTO. It clears data and headers, re-adds the header, sets up
     * paging, then adds one row per DTO with a running row number. For example, page 3 at 10 rows
     * per page starts numbering at 21.
     */
    private void renderLayout() {
	tbOrder.clearAllDataAndHeader();
	initHeaderTable(tbOrder, new ListReportStoreMngRow(parent), lstSortInfo,
		ListReportStore.this);
	// With a page already known, only the paging position is restored. Otherwise the total is
	// applied starting at page 1 and the resulting page is remembered.
	if (currentPage != -1) {
	    if (isBack) {
		tbOrder.setTotalSize(listMngDTO.total, currentPage);
		isBack = false;
	    }
	    tbOrder.getPagingControl().setCurrentPage(currentPage);
	} else {
	    tbOrder.setTotalSize(listMngDTO.total, 1);
	    currentPage = tbOrder.getPagingControl().getCurrentPage();
	}

	if (listMngDTO != null) {
	    // row number of the first item on the current page (10 rows per page)
	    int pakage = ((tbOrder.getPagingControl().getCurrentPage() - 1) * 10 + 1);
	    for (SaleOrderViewDTO dto : this.listMngDTO.getListDTO()) {
		ListReportStoreMngRow row = new ListReportStoreMngRow(
			this.parent);
		row.setClickable(true);
		// contains and indexOf rely on SaleOrderViewDTO equality to find the matching selected
		// entry.
		if (this.listSelectedOrder.contains(dto)) {
		    row.renderLayout(
			    pakage,
			    this.listSelectedOrder.get(this.listSelectedOrder
				    .indexOf(dto)));
		} else {
		    row.renderLayout(pakage, dto);
		}
		pakage++;
		tbOrder.addRow(row);
	    }
	}
    }
    
    /**
     * Copies the trimmed field texts into the search values and resets paging to page 1.
     * ListReport later re-reads both edit texts itself when they are non-empty.
     */
    private void updateSearchValue() {
	tkh = edTKH.getText().toString().trim();
	msp = edTSP.getText().toString().trim();	
	tbOrder.getPagingControl().setCurrentPage(1);
	to_date = edDN.getText().toString().trim();
    }
    
    @Override
    public void onClick(View v) {
	if (v == btSearch) {
	    // Clearing currentPage makes the next renderLayout set up paging from page 1.
	    currentPage = -1;
	    GlobalUtil.forceHideKeyboard(parent);
	    updateSearchValue();
	    Pattern.compile(StringUtil.getString(R.string.TEXT_DATE_TIME_PATTERN));
	    getApiReportStore();
	}
	if (v == btReset) {
	    // Reset restores the default filters but does not fetch by itself. Selecting position 0
	    // triggers a fetch through onItemSelected only if the spinner was on another position.
	    resetSearchValue();
	}
    }
    
    private void resetSearchValue() {
	edTKH.getText().clear();
	edTSP.getText().clear();
	edDN.getText().clear();
	edDN.setText(DateUtils.getCurrentDate());
	spinnerDepart.setSelection(0);
	updateSearchValue();
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
	    int dayOfMonth) {
	// DatePicker months are zero-based and are passed through unchanged. updateDate adds 1 when it
	// formats the month.
	this.updateDate(dayOfMonth, monthOfYear , year);
    }
    
    /**
     * Stores the picked date and pads day and month to two digits. For day 5 and month index 0 it
     * writes "05/01/" followed by the year and a trailing space. The write happens only when the
     * picker was opened for edDN.
     */
    public void updateDate(int day, int month, int year) {
	mDay = day;
	mMonth = month;
	mYear = year;
	String textDay = String.valueOf(day);
	String textMonth = String.valueOf(mMonth + 1);
	if (mDay < 10) {
		textDay = "0" + textDay;
	}
	if (mMonth + 1 < 10) {
		textMonth = "0" + textMonth;
	}

	if (currentCalender == DATE_FROM_CONTROL)
	{
	    edDN.setTextColor(ImageUtil.getColor(R.color.BLACK));
	    edDN.setText(new StringBuilder().append(textDay).append("/")
		.append(textMonth).append("/").append(mYear).append(" "));
	} 

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	if (v == edDN) {
		if (!edDN.onTouchEvent(event)) {
		    currentCalender = DATE_FROM_CONTROL;
		    parent.showDatePickerDialog(edDN.getText().toString(), true, this);
		}				
	    }
	return true;
    }
    
    /**
     * Hides the keyboard and starts a fresh ListReport with the current category. Any exception is
     * printed rather than thrown.
     */
    private void searchProductFlowFillter() {
	try {
	   
	    GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
	   
	    mlistReport = new ListReport(
		    ListReportStore.this,
		   shopId,
		    supervisorId,
		    productInfoCat);
	    mlistReport.execute();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
	    long id) {
	try {
	    if (parent == spinnerDepart && indexCat != position) {
		indexCat = position;
		if (lstInfoSearch.lstCat.size() > 1)
		{
		    if (indexCat == 0) {
			productInfoCat = "";
		    } else {			
			productInfoCat = lstInfoSearch.lstCat.get(indexCat - 1).name;
		    }
		} else {			
		    productInfoCat = lstInfoSearch.lstCat.get(indexCat).name;
		}
		searchProductFlowFillter();
	    }	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }



    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
	
    }
    
    /**
     * Builds the spinner labels, prepending the "all" entry only when there is more than one
     * category. For example, two categories give three labels, with the categories at indexes 1
     * and 2.
     */
    private void renderSpCat() {
	try {
	    int size = 0;
	    int arrayIdx = 0;
	    if (lstInfoSearch.lstCat.size() > 1 ) {
		size = lstInfoSearch.lstCat.size() + 1;
		arrayIdx = 1;
	    } else {
		size = lstInfoSearch.lstCat.size();
		arrayIdx = 0;
	    }
	    
	    String[] s = new String[size];
	    if (lstInfoSearch.lstCat.size() > 1 ) {
		s[0] = StringUtil.getString(R.string.TEXT_ALL1);
	    }
	    
	    for (DisplayProgrameItemDTO catItem : lstInfoSearch.lstCat) {	
		// An entry whose value is "KM" gets a blank label, but arrayIdx still advances so
		// positions stay aligned with lstCat for onItemSelected.
		if (!catItem.value.equals("KM")) {
		    s[arrayIdx] = catItem.name;
		} else {
		    s[arrayIdx] = "";
		}
		arrayIdx++;
	    }
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
		    this.parent, R.layout.simple_spinner_item, s);
	    dataAdapter
		    .setDropDownViewResource(R.layout.simple_spinner_dropdown);
	    spinnerDepart.setAdapter(dataAdapter);
	    // Setting indexCat to 0 means a later selection callback for position 0 does not trigger
	    // another fetch.
	    spinnerDepart.setSelection(0);
	    indexCat = 0;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
	
    }

    // escapes a value placed inside a JSON string literal
    private static String escapeJson(String value) {
	// Backslashes are escaped before quotes so the added escape characters are not doubled. For
	// example, a"b becomes a\"b. A null input stays null and is concatenated as the text null.
	return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    /**
     * Captures the shop, supervisor and category when it is constructed, but reads the edit texts,
     * tkh, msp and to_date from the enclosing fragment when it runs. A new instance is needed for
     * each run.
     */
    public class ListReport extends AsyncTask<Void, Void, Boolean> {
	private final long shopId;
	private final long supervisorId;
	private final ListReportStore parent;
	private String productInfoCat;
	    
	ListReport(ListReportStore parent, long shopId, long supervisorId, String productInfoCat) {
	    this.shopId = shopId;
	    this.supervisorId = supervisorId;
	    this.parent = parent;
	    this.productInfoCat = productInfoCat;
	}
	    
	@Override
	protected Boolean doInBackground(Void... params) {
	    try {	        
	        String page = ServerPath.API_URL;
	        
	        BasicHttpParams httpParameters = new BasicHttpParams();
	        // Applies the same timeout to connecting and to reading the socket.
	        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
	        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

	        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	        HttpPost httpPost = new HttpPost(page);
	        // A non-empty field overrides the trimmed value, and the raw text is sent as is.
	        if (!edTKH.getText().toString().equals("")) {
	            tkh = edTKH.getText().toString();
	        }
	        if (!edTSP.getText().toString().equals("")) {
	            msp = edTSP.getText().toString();
	        }
	        // default to today's date when no date has been chosen yet
	        if (to_date == null) {
	            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
	            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	            calendar.add(Calendar.DAY_OF_YEAR, 0);
	            to_date = format.format(calendar.getTime());
	        }
	        // Sends shop, supervisor, customer text, product text, category and date as string
	        // parameters p1 to p6. Only the two search texts go through escapeJson.
	        String json = "{\"MESSAGE\":\"DMS.pkg_sync_rpt.rpt_customer_stock\", \"PARAMS\": [{\"p1\":\""
	        		+ shopId+ "\",\"p2\":\""
	        		+supervisorId+ "\",\"p3\":\""
	                        + escapeJson(tkh) + "\",\"p4\" : \""
	                        + escapeJson(msp) + "\",\"p5\":\""
	        		+productInfoCat + "\",\"p6\":\"" 
	                        + to_date + "\"}]}";
	        httpPost.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        StringBuilder builder = new StringBuilder();
	        // The body is read only on status 200. Any other status, a thrown exception or a null
	        // parse result makes the task return false and leaves listMngDTO unchanged.
	        if (httpResponse != null
	        	&& httpResponse.getStatusLine().getStatusCode() == 200) {

	            InputStream inputStream = httpResponse.getEntity().getContent();
	            Scanner in = new Scanner(inputStream);
	            while (in.hasNext()) {
	        	// Lines are joined with no separator, which is harmless for JSON.
	        	builder.append(in.nextLine());
	            }
	            inputStream.close();
	            in.close();

	            MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
	            if (messageResult == null) {
	        	return false;
	            }
	            
	            // listMngDTO is replaced from this background thread, and renderLayout reads it
	            // afterwards in onPostExecute.
	            listMngDTO = new ListOrderMngDTO();
	            listMngDTO.parseFromMessageReportStore(messageResult);
	            
	            return true;
	        }
	        
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return false;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
	    try {
		// On failure only a console message is printed, so the table keeps its previous content.
		if (success) {
		    parent.renderLayout();
		} else {
		    System.out.println("Có lỗi xảy ra");
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    /**
     * Builds a new task on each call because an AsyncTask instance can execute only once.
     */
    public void getApiReportStore (){
	mlistReport = new ListReport(
	    ListReportStore.this,
	    shopId,
	    supervisorId,
	    productInfoCat);
    mlistReport.execute();
    }
    /**
     * Fetches the category list with an empty parameter object, replaces lstInfoSearch on success,
     * then renders the spinner. A failed or non-200 request leaves the spinner unchanged.
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {

	private final long shopId;
	private final long staffId;
	private final ListReportStore parent;

	BrandListTask(ListReportStore parent, long shopId, long staffId) {
	    this.shopId = shopId;
	    this.staffId = staffId;
	    this.parent = parent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	    try {
	        String page = ServerPath.API_URL;

	        BasicHttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
	        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);

	        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	        HttpPost httpPost = new HttpPost(page);
	        String json = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.brand_list\", \"PARAMS\": [{}]}";
	        httpPost.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        StringBuilder builder = new StringBuilder();
	        if (httpResponse != null
	        	&& httpResponse.getStatusLine().getStatusCode() == 200) {

	            InputStream inputStream = httpResponse.getEntity().getContent();
	            Scanner in = new Scanner(inputStream);
	            while (in.hasNext()) {
	        	builder.append(in.nextLine());
	            }
	            inputStream.close();
	            in.close();

	            MessageResult messageResult = new Gson().fromJson(builder.toString(), MessageResult.class);
	            if (messageResult == null) {
	        	return false;
	            }
	            
	            lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
	            lstInfoSearch.parseFromMessage(messageResult);
	            
	            return true;
	        }
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return false;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
	    if (success) {
		parent.renderSpCat();
	    }
	}

	@Override
	protected void onCancelled() {
	}
    }

    
}
