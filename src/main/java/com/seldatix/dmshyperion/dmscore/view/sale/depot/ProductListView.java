/*
 * Shows a paged product stock table with a shop selector, a category spinner and a product-code
 * search box. initView fills the shop spinner from preferences, then starts two AsyncTasks that
 * POST JSON messages to ServerPath.API_URL: BrandListTask fills lstInfoSearch and the category
 * spinner, and ProductListTask fills listDTO and redraws the table through renderLayout. Picking a
 * category or pressing search reruns ProductListTask with the spinner's shopId, the category name
 * and the typed code. Paging, sort changes and the refresh broadcast take a second path:
 * getProductList sends a Bundle through SaleController, and handleModelViewEvent or
 * handleErrorModelViewEvent receive the reply. Both paths share listDTO, curPage, isUpdateData and
 * isFirstLoadProduct, so a change to one path can alter what the other draws.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.depot;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.UserController;
import com.seldatix.dmshyperion.dmscore.dto.db.ListProductDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ProductDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AutoCompleteFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ComboboxDisplayProgrameDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.DisplayProgrameItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.FindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListFindProductSaleOrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.SpannableObject;
import com.seldatix.dmshyperion.dmscore.view.control.SpinnerAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSColSortManager;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSListSortInfoBuilder;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSSortInfo;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.order.ProductListListRow;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The fragment is its own listener for table rows, paging, menu tabs, sort changes and the
 * category spinner. The shop spinner gets a separate anonymous listener in initView, so
 * onItemSelected below only ever sees spProductInfoCode.
 */
public class ProductListView  extends BaseFragment implements View.OnClickListener,
        VinamilkTableListener, OnEventControlListener, DMSColSortManager.OnSortChange, AdapterView.OnItemSelectedListener {

    private DMSListSortInfoBuilder sortInfo;
    private DMSTableView tbProductList;
    private EditText etInputProductCode ;
    private int currentIndex;
    private int currentIndexSubcat;
    private Spinner spProductInfoCode ;
    private Spinner spSubProductInfoCode;
    private TextView tvTotalProduct;
    private Spinner spShop;
    /**
     * Created at construction and never reassigned. Controller replies copy their lists into it
     * instead of replacing it.
     */
    private ComboboxDisplayProgrameDTO result = new ComboboxDisplayProgrameDTO();
    /**
     * Event codes given to the MenuTab entries in onResume and matched again in onEvent. onEvent
     * has a branch for the search-image, promotion and display codes only.
     */
    public static final int ACTION_SEARCH_IMAGE = 0;
    public static final int ACTION_PROMOTION = 1;
    public static final int ACTION_DISPLAY = 2;
    public static final int ACTION_PRODUCT = 3;
    /**
     * Parallel arrays read from preferences. Entry i of the names matches entry i of the ids, and
     * indexSPShop indexes both.
     */
    public String[] mArrShopId;
    public String[] mArrShopName;
    private int indexSPShop = 0;
    private Button ibtSearch;
    private String textProductCode = "";
    private String textProductName = "";
    private boolean isUpdateData = false;
    /**
     * Page size used for the SQL-style limit string in getProductList. Through pageItem it is also
     * used for the row numbers in renderLayout.
     */
    public static final int LIMIT_ROW_PER_PAGE = 10;
    private ProductListTask 	mAuthTask		= null;
    private BrandListTask 	brandTask		= null;
    /**
     * -1 means no page has been chosen since the last search or refresh. onSortChange treats it as
     * page 1.
     */
    private int curPage = -1;
    private boolean isBack = false;
    private String productInfoCode = "";
    private String productInfoCodeSubcat = "";


    private boolean isSysShowPrice = GlobalInfo.getInstance().isSysShowPrice();
    /**
     * Replaced by ProductListTask on its background thread and read on the UI thread by
     * renderLayout and both onPostExecute methods.
     */
    ListFindProductSaleOrderDetailViewDTO listDTO = new ListFindProductSaleOrderDetailViewDTO();

    /**
     * Category list filled by BrandListTask. When the All entry is present, spinner position p
     * maps to lstCat entry p-1.
     */
    AutoCompleteFindProductSaleOrderDetailViewDTO lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
    boolean isFirstLoadProduct =false;
    boolean isSearchingProduct = false;
    /**
     * Read once at construction and read again at the start of every renderLayout. The column
     * layout therefore follows the current setting.
     */
    boolean isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
    /**
     * Passed to every ProductListListRow. Nothing in this class sets it to true.
     */
    private boolean isAllowNegativeOrder = false;
    private int pageItem = LIMIT_ROW_PER_PAGE;
    private String productCodeKW = "";
    private String productNameKW = "";
    private String productInfoCat = "";
    /**
     * Set by renderSpShop from mArrShopId. It stays 0 if the preference arrays cannot be read.
     */
    public long shopId = 0;
    public static ProductListView newInstance(Bundle data) {
        ProductListView f = new ProductListView();
        f.setArguments(data);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at -1 makes the first spinner callback at position 0 count as a change, so it
        // sets isUpdateData and clears the category filter.
        currentIndex = -1;
        sortInfo = new DMSListSortInfoBuilder();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_product_view, container, false);

        // The inflated layout is passed to the base class as the container. The view it returns is
        // the one initView searches.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // Builds the permission map for this form before initView, whose findViewByIdGone calls
        // are keyed by controls of that form.
        PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_DSSANPHAM);
        hideHeaderview();
        initView(view);
        parent.setTitleName("Thông tin tồn kho");

        return view;
    }

    private void initView(View view){
        tbProductList = (DMSTableView) view.findViewById(R.id.tbProductList);
        tbProductList.setListener(this);

        // The code field, its label and the search area are looked up through PriUtils with
        // control keys from the map built in onCreateView.
        etInputProductCode = (EditText) PriUtils.getInstance().findViewByIdGone(view, R.id.etInputProductCode, PriHashMap.PriControl.NVBH_DSSP_MASP);
        PriUtils.getInstance().findViewByIdGone(view, R.id.tvInputProductCode, PriHashMap.PriControl.NVBH_DSSP_MASP);
        PriUtils.getInstance().findViewByIdGone(view, R.id.llSearchProduct, PriHashMap.PriControl.NVBH_DSSP_TIMKIEM);

        ibtSearch = (Button) view.findViewById(R.id.ibtSearch);
        ibtSearch.setOnClickListener(this);

        spProductInfoCode = (Spinner) PriUtils.getInstance().findViewByIdGone(view, R.id.spProductInfoCode, PriHashMap.PriControl.NVBH_DSSP_DANH_SACH_NGANH_HANG);
        // Registered through PriUtils rather than on the spinner directly, so the listener
        // attaches to the view that findViewByIdGone returned.
        PriUtils.getInstance().setOnItemSelectedListener(spProductInfoCode, this);
        spShop = (Spinner) view.findViewById(R.id.spShop);
        spShop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Picking a shop rebuilds the spinner and updates shopId, but does not reload the
                // list. The next search uses the new shopId. The rebuild selects the same shop
                // again, which must not rebuild once more.
                if (position != indexSPShop) {
                    indexSPShop = position;
                    renderSpShop();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Must run before getProductListView so that the first load already uses the first shop's
        // id rather than 0.
        renderSpShop();
        tvTotalProduct = (TextView) view.findViewById(R.id.tvTotalProduct);
        // Both tasks start at once and may finish in either order. BrandListTask's callback may
        // therefore show a total before the product list has arrived.
        getBrandItem();
        getProductListView(shopId);
    }


    @Override
    public void onResume() {
        super.onResume();
        enableMenuBar(this);

        // The four tabs map to the ACTION_* codes. Selecting a tab comes back through onEvent.
        addMenuItem(PriHashMap.PriForm.NVBH_DSSANPHAM, new MenuTab(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search,
                ACTION_SEARCH_IMAGE, PriHashMap.PriForm.NVBH_TIMKIEMHINHANH), new MenuTab(R.string.TEXT_HEADER_MENU_CTTB,
                R.drawable.menu_manage_icon, ACTION_DISPLAY, PriHashMap.PriForm.NVBH_CTTB), new MenuTab(R.string.TEXT_CTKM,
                R.drawable.menu_promotion_icon, ACTION_PROMOTION, PriHashMap.PriForm.NVBH_CTKM), new MenuTab(R.string.TEXT_PRODUCT,
                R.drawable.icon_product_list, ACTION_PRODUCT, PriHashMap.PriForm.NVBH_DSSANPHAM));
    }

    /**
     * Requests one page through SaleController, and the reply arrives in handleModelViewEvent. The
     * page number is 1-based, and getTotalPage is passed on as a flag: the refresh broadcast sends
     * 1, while paging and sort changes send 0.
     */
    private void getProductList(int page, int getTotalPage){

        parent.showLoadingDialog();
        Bundle data = new Bundle();
        // The page becomes an offset and count. For example, page 3 gives " limit 20,10" and page
        // 1 gives " limit 0,10".
        data.putString("page", " limit "+((page -1)*LIMIT_ROW_PER_PAGE)+","+LIMIT_ROW_PER_PAGE);
        data.putInt("getTotalPage", getTotalPage);
        if (!StringUtil.isNullOrEmpty(textProductCode)) {
            data.putString("productCode", textProductCode);
        }
        data.putString("product cat", productInfoCode);
        data.putString("product sub cat",productInfoCodeSubcat);
        if (!StringUtil.isNullOrEmpty(textProductName)) {
            data.putString("productName", textProductName);
        }
        // This path takes the shop, staff and sale type from the inherited profile, not from the
        // shop spinner's shopId.
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId());
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()));
        data.putString("saleTypeCode", GlobalInfo.getInstance().getProfile().getUserData().getInheritSaleTypeCode());
        // Sends the table's current sort state, so a sort change followed by this call returns
        // rows in the new order.
        data.putSerializable("sortData", tbProductList.getSortInfo());
        handleViewEvent(data, ActionEventConstant.GET_PRODUCT_LIST, SaleController.getInstance());
    }

    /**
     * Asks for the category and subcategory lists with an empty category. The reply is handled
     * under GET_LIST_COMBOBOX_DISPLAY_PROGRAME.
     */
    private void getProductInfoCode() {
        parent.showLoadingDialog();
        Bundle data = new Bundle();
        data.putString("product cat",  "");
        handleViewEvent(data, ActionEventConstant.GET_LIST_COMBOBOX_DISPLAY_PROGRAME, SaleController.getInstance());
    }

    /**
     * Rebuilds the shop spinner from preferences on every call, reselects indexSPShop and derives
     * shopId from the matching id.
     */
    public void renderSpShop() {
        try {
            mArrShopName = GlobalInfo.getPreferencesListShopName(getActivity());
            mArrShopId = GlobalInfo.getPreferencesListShopId(getActivity());
            SpinnerAdapter adapter = new SpinnerAdapter(parent, R.layout.simple_spinner_item, mArrShopName);
            spShop.setAdapter(adapter);
            spShop.setSelection(indexSPShop);
            // A non-numeric id or an index past the end of the id array throws an exception. The
            // catch below swallows it, and shopId keeps its previous value.
            shopId = Long.parseLong(mArrShopId[indexSPShop]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the subcategories of the current productInfoCode. The reply is handled under
     * GET_LIST_SUB_CAT.
     */
    private void getSubcat(){
        Bundle data = new Bundle();
        data.putString("product cat",  productInfoCode);
        handleViewEvent(data, ActionEventConstant.GET_LIST_SUB_CAT, SaleController.getInstance());
    }

    /**
     * Clears the header and rows, rebuilds both from listDTO, and numbers each row by its place
     * across pages. An empty list shows a no-content row instead.
     */
    private void renderLayout(){
        try {
            isFirstLoadProduct = true;
            tbProductList.clearAllDataAndHeader();
            isShowPrice = GlobalInfo.getInstance().isSysShowPrice();
            // Hiding prices removes two columns, so the sortable price columns shift left by two.
            // The sort column moves from 6 to 4 and the price column from 10 to 8.
            int idxPrice = 10;
            int idxSortPritce = 6;
            if (!isShowPrice) {
                idxPrice = 8;
                idxSortPritce = 4;
            }
            // Maps table column indexes to sort keys. Columns 2 and 3 sort without regard to case.
            SparseArray<DMSColSortInfo> lstSort = new DMSListSortInfoBuilder().addInfoCaseUnSensitive(2,
                    18).addInfoCaseUnSensitive(3, 19)
                    .addInfo(idxSortPritce, 24).addInfo(idxPrice, 20).build();
            initHeaderTable(tbProductList, new ProductListListRow(parent, tbProductList, isShowPrice, isAllowNegativeOrder), lstSort, this);
            tbProductList.clearAllData();
            int total = 0;
            if (listDTO.listObject.size() > 0) {
                total = listDTO.totalObject;
                // Despite its name, this holds the number of rows, not columns.
                int numCol = listDTO.listObject.size();
                int zebRowId = 1;
                for (int i = 0; i < numCol; i++) {
                    FindProductSaleOrderDetailViewDTO detailInfo = listDTO.listObject.get(i);
                    detailInfo.numProduct = "";
                    ProductListListRow itemRow = new ProductListListRow(parent, tbProductList, isShowPrice,
                            isAllowNegativeOrder);
                    itemRow.setClickable(true);
                    itemRow.setTag(zebRowId);
                    // When the result has exactly one row, that row is rendered with the true flag
                    // and the keyboard is opened. The custom keyboard is used when the settings
                    // ask for it, and the system keyboard otherwise.
                    if (numCol == 1) {
                        // Row numbers continue across pages. For example, the third row on page 2
                        // is (2-1)*10+3 = 13.
                        itemRow.renderLayout((tbProductList.getPagingControl().getCurrentPage() - 1) * pageItem + zebRowId,
                                detailInfo, true);
                        if (GlobalInfo.getInstance().isUsingCustomKeyboard()) {
                            parent.showKeyboardCustom(null);
                        } else {
                            GlobalUtil.getInstance()
                                    .showKeyboardUseToggle(parent);
                        }
                    } else {
                        itemRow.renderLayout((tbProductList.getPagingControl().getCurrentPage() - 1) * pageItem + zebRowId,
                                detailInfo, false);
                    }
                    itemRow.setListener(this);
                    tbProductList.addRow(itemRow);
                    zebRowId++;
                }
            } else {
                // With no rows, total stays 0.
                tbProductList.showNoContentRow(StringUtil.getString(R.string.TEXT_NOTIFY_PRODUCT_NULL));
            }
            if (isFirstLoadProduct) {
                SpannableObject obj = new SpannableObject();
                obj.addSpan(StringUtil.getString(R.string.TEXT_NOTIFY_TOTAL) + " ",
                        ImageUtil.getColor(R.color.BLACK), android.graphics.Typeface.NORMAL);
                obj.addSpan(total + "", ImageUtil.getColor(R.color.RED), android.graphics.Typeface.BOLD);
                obj.addSpan(" " + StringUtil.getString(R.string.TEXT_NOTIFY_PRODUCT),
                        ImageUtil.getColor(R.color.BLACK), android.graphics.Typeface.NORMAL);

            } else {
                if (isSearchingProduct) {
                    SpannableObject obj = new SpannableObject();
                    obj.addSpan(StringUtil.getString(R.string.TEXT_NOTIFY_TOTAL) + " ",
                            ImageUtil.getColor(R.color.BLACK), android.graphics.Typeface.NORMAL);
                    obj.addSpan(total + "", ImageUtil.getColor(R.color.RED), android.graphics.Typeface.BOLD);
                    obj.addSpan(
                            " " + StringUtil.getString(R.string.TEXT_NOTIFY_PRODUCT),
                            ImageUtil.getColor(R.color.BLACK),
                            android.graphics.Typeface.NORMAL);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Holds the last controller reply for GET_PRODUCT_LIST. A search sets it to null, so that the
     * next reply is taken whole.
     */
    private ListProductDTO listProductDto;
    @Override
    public void handleModelViewEvent(ModelEvent modelEvent) {
        // Closes the dialog before branching, so every action closes it, including those passed to
        // the base class.
        parent.closeProgressDialog();
        int action = modelEvent.getActionEvent().action;
        switch (action) {
            case ActionEventConstant.GET_PRODUCT_LIST: {
                ListProductDTO dto = (ListProductDTO) modelEvent.getModelData();
                // When an object already exists, only its product list is replaced, so the total
                // from an earlier reply is kept.
                if (listProductDto != null) {
                    listProductDto.producList = dto.producList;
                } else {
                    listProductDto = dto;
                }
                // isUpdateData is set by the refresh broadcast or by a category change. It is used
                // once here to reset curPage and take the new total.
                if (isUpdateData) {
                    isUpdateData = false;
                    curPage = -1;
                    listProductDto.total = dto.total;
                }
                // The table is drawn from listDTO, not from listProductDto.
                renderLayout();
                break;
            }
            case ActionEventConstant.GET_LIST_COMBOBOX_DISPLAY_PROGRAME:
                ComboboxDisplayProgrameDTO dto = (ComboboxDisplayProgrameDTO) modelEvent.getModelData();
                // Copies both lists into the long-lived result object.
                result.listDepartPrograme = dto.listDepartPrograme;
                result.listSubcat= dto.listSubcat;
                if (result != null) {
                    // The department spinner is rebuilt only when there are departments. New
                    // subcategories reset the subcategory filter to "" before they are drawn.
                    if (result.listDepartPrograme.size() > 0) {
                        renderSpinner();
                    }
                    if (result.listSubcat.size() > 0) {
                        productInfoCodeSubcat = "";
                        renderSubcat();
                    }
                }
                break;
            case ActionEventConstant.GET_LIST_SUB_CAT:
                // Only the subcategory list is replaced. The department list from the earlier
                // reply stays in result.
                dto = (ComboboxDisplayProgrameDTO) modelEvent.getModelData();
                this.result.listSubcat= dto.listSubcat;
                if (this.result != null) {
                    productInfoCodeSubcat = "";
                    renderSubcat();
                }
                break;
            default:
                super.handleModelViewEvent(modelEvent);
                break;
        }
    }

    /**
     * Builds the labels with All at position 0 followed by each department name. It then restores
     * currentIndex, or selects All when no index has been chosen yet.
     */
    private void renderSpinner(){

        String[] lstInfoCode = new String[result.listDepartPrograme.size()+1];
        lstInfoCode[0] = StringUtil.getString(R.string.TEXT_ALL1);
        int i = 1;
        for (DisplayProgrameItemDTO item : result.listDepartPrograme) {
            lstInfoCode[i] = item.name;
            i++;
        }
        // add data for spinner Product info code by program
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, R.layout.simple_spinner_item, lstInfoCode);
        spProductInfoCode.setAdapter(adapter);
        if(currentIndex >= 0){
            spProductInfoCode.setSelection(currentIndex);
        }else{
            spProductInfoCode.setSelection(0);
        }

    }
    private void renderSubcat(){

        // One extra slot is kept for the leading label. With no subcategories, the array holds
        // just one empty label.
        String[] lstInfoCode = new String[result.listSubcat.size() + 1];
        if (result.listSubcat.size() >0) {
            lstInfoCode[0] = StringUtil.getString(R.string.TEXT_ALL1);
        }else{
            lstInfoCode[0] ="";
        }
        int i = 1;
        for (DisplayProgrameItemDTO item : result.listSubcat) {
            lstInfoCode[i] = item.name;
            i++;
        }
        new ArrayAdapter<String>(parent, R.layout.simple_spinner_item, lstInfoCode);
    }
    @Override
    public void handleErrorModelViewEvent(ModelEvent modelEvent) {
        parent.closeProgressDialog();
        switch (modelEvent.getActionEvent().action) {
            case ActionEventConstant.GET_PRODUCT_LIST: {
                // Clears the list in place when an object exists. Otherwise it creates an empty
                // DTO so that later replies can merge into it.
                if (listProductDto != null) {
                    listProductDto.producList.clear();
                }else {
                    listProductDto = new ListProductDTO();
                }
                if (isUpdateData) {
                    isUpdateData = false;
                    curPage = -1;
                }
                renderLayout();
                break;
            }
            default:
                super.handleErrorModelViewEvent(modelEvent);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // A search drops the page and the stored reply, so the next controller reply is taken
        // whole and the count starts again.
        if (v == ibtSearch) {
            curPage = -1;
            listProductDto = null;
            // Stored for getProductList. searchProductFlowFillter reads the field again by itself.
            textProductCode = etInputProductCode.getText().toString().trim();
            GlobalUtil.forceHideKeyboard(parent);
            searchProductFlowFillter();
        }

    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
        // Fetches the page the paging control now shows, without asking for a new total.
        curPage = tbProductList.getPagingControl().getCurrentPage();
        getProductList(curPage, 0);
    }

    @Override
    public void handleVinamilkTableRowEvent(int action, View control, Object data) {
        switch (action) {
            // Remembers the current page and sets isBack before leaving for the product
            // introduction screen. The row data here is a ProductDTO.
            case ActionEventConstant.GOTO_PRODUCT_INTRODUCTION: {
                curPage = tbProductList.getPagingControl().getCurrentPage();
                isBack = true;
                ProductDTO productDTO = (ProductDTO) data;
                Bundle b = new Bundle();
                b.putString("productId", "" + productDTO.productId);
                b.putString("productCode", "" + productDTO.productCode);
                b.putString("productName", productDTO.productName);
                handleSwitchFragment(b, action, SaleController.getInstance());
                break;
            }
            case ActionEventConstant.ACTION_GO_TO_PRODUCT_IMAGE_LIST_VIEW:{
                Bundle b = new Bundle();
                // Here the row data is a FindProductSaleOrderDetailViewDTO, unlike the ProductDTO
                // in the case above. Each cast must match what that row sends.
                b.putString("productId", "" + ((FindProductSaleOrderDetailViewDTO)data).productId);
                handleSwitchFragment(b, ActionEventConstant.ACTION_GO_TO_PRODUCT_IMAGE_LIST_VIEW, SaleController.getInstance());
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onEvent(int eventType, View control, Object data) {
        // The checks are separate ifs, but the codes are distinct, so at most one of them fires
        // for an event.
        if (eventType == ACTION_DISPLAY) {
            handleSwitchFragment(null, ActionEventConstant.GO_TO_DISPLAY_PROGRAM, UserController.getInstance());
        }
        if (eventType == ACTION_PROMOTION) {
            handleSwitchFragment(null, ActionEventConstant.GO_TO_PROMOTION_PROGRAM, UserController.getInstance());
        }
        if (eventType == ACTION_SEARCH_IMAGE) {
            handleSwitchFragment(new Bundle(), ActionEventConstant.GO_TO_IMAGE_LIST_SEARCH, SaleController.getInstance());
        }
    }

    @Override
    protected void receiveBroadcast(int action, Bundle extras) {
        switch (action) {
            case ActionEventConstant.NOTIFY_REFRESH_VIEW: {
                if (isVisible()) {
                    isUpdateData = true;
                    textProductCode = "";
                    textProductName = "";
                    curPage = -1;
                    etInputProductCode.setText("");
                    isFirstLoadProduct = true;
                    GlobalUtil.forceHideKeyboard(parent);
                    tbProductList.resetSortInfo();
                    getProductList(1, 1);
                }
                break;
            }
            default:
                super.receiveBroadcast(action, extras);
                break;
        }

    }

    /**
     * Sets up the header with ProductInfoRow and a column-to-sort-key map. When prices are shown,
     * columns 10 to 12 can be sorted. Otherwise only column 10 can, with the key that column 12
     * has when prices are shown.
     */
    private void initHeaderTable() {
        tbProductList.clearAllDataAndHeader();
        sortInfo.build().clear();

        sortInfo.addInfoCaseUnSensitive(2, 1)
                .addInfoCaseUnSensitive(3, 2).addInfo(4, 7)
                .addInfo(5, 39).addInfo(6, 8).addInfo(9, 22);
        if (GlobalInfo.getInstance().isSysShowPrice()) {
            sortInfo.addInfo(10, 21).addInfo(11, 9)
                    .addInfo(12, 25);
        } else {
            sortInfo.addInfo(10, 25);
        }

        SparseArray<DMSColSortInfo> listSortInfo = sortInfo.build();
        initHeaderTable(tbProductList, new ProductInfoRow(parent, null, getTAG()), listSortInfo, this);
    }

    @Override
    public void onSortChange(DMSTableView tb, DMSSortInfo sortInfo) {
        // Re-requests the current page in the new sort order. The total is not recounted. A curPage
        // of -1, left by a search or a reload, stands for page 1.
        getProductList(curPage < 1 ? 1 : curPage, 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> adap, View view, int pos, long id) {
        if (adap == spProductInfoCode) {
            if (currentIndex != pos) {
                currentIndex = pos;
                currentIndexSubcat = -1;
                isUpdateData = true;
                // Position 0 always clears the category filter. When lstCat has a single entry
                // there is no All label, so that entry sits at position 0 and selecting it also
                // clears the filter.
                if (pos == 0) {
                    productInfoCat = "";
                } else if (pos > 0) {
                    // Position p maps to lstCat entry p-1 because of the leading All label. For
                    // example, position 2 picks the name of the second category.
                    productInfoCat =  lstInfoSearch.lstCat.get(currentIndex - 1).name;
                }
            }
            searchProductFlowFillter();
        }
    }

    /**
     * Runs ProductListTask with the spinner's shopId, the chosen category name as the brand code,
     * the typed code and an empty name. The customer id is -1.
     */
    private void searchProductFlowFillter(){
        try {
            GlobalUtil.getInstance().forceHideKeyboardUseToggle(parent);
            productCodeKW = etInputProductCode.getText().toString().trim();
            productNameKW = "";

            mAuthTask = new ProductListTask(this, shopId,  GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), -1, productInfoCat, productCodeKW, productNameKW);
            mAuthTask.execute((Void)null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getBrandItem(){
        // The brand list uses the managed shop from the profile, not the shop chosen in the
        // spinner.
        brandTask = new BrandListTask(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
        brandTask.execute((Void)null);
    }
    /**
     * Fills the category spinner from lstInfoSearch and resets its selection to position 0.
     * currentIndex is not touched.
     */
    private void renderSpCat() {
        try {
            String[] lstInfoCode;
            int i = 0;
            // An All label is added only when there is more than one category. For example, 3
            // categories give 4 labels, while 1 category gives a single label and no All.
            if (lstInfoSearch.lstCat.size() > 1) {
                lstInfoCode = new String[lstInfoSearch.lstCat.size() + 1];
                lstInfoCode[0] = StringUtil.getString(R.string.TEXT_ALL1);
                i = 1;
            } else {
                lstInfoCode = new String[lstInfoSearch.lstCat.size()];
            }
            for (DisplayProgrameItemDTO item : lstInfoSearch.lstCat) {
                // An item with value KM leaves an empty slot, but the index still advances. This
                // keeps spinner position p matched to lstCat entry p-1 when the All entry is
                // present.
                if(!item.value.equals("KM")) {
                    lstInfoCode[i] = item.name;
                } else {
                    lstInfoCode[i] = "";
                }
                i++;
            }

            // add data for spinner Product info code by program
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(parent, R.layout.simple_spinner_item, lstInfoCode);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spProductInfoCode.setAdapter(adapter);
            spProductInfoCode.setSelection(0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Loads the whole list for the given shop with no category, code or name filter.
     */
    public void getProductListView(long shopId){
        mAuthTask = new ProductListTask(this, shopId,  GlobalInfo.getInstance().getProfile().getUserData().getInheritId(), -1, "", "", "");
        mAuthTask.execute((Void)null);
    }
    /**
     * An inner class, so it writes the fragment's listDTO from its background thread. The UI
     * thread reads that value only in onPostExecute.
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final long customerId;
        private String brandCode;
        private String productCode;
        private String productName;
        private final ProductListView parent;
        /**
         * The parent argument is the fragment itself. In the callbacks, parent.parent is that
         * fragment's own parent field, which shows and closes the dialogs.
         */
        ProductListTask(ProductListView parent, long shopId, long staffId, long customerId, String brandCode,String productCode, String productName) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerId = customerId;
            this.brandCode = brandCode;
            this.productCode = productCode;
            this.productName= productName;
            this.parent = parent;
        }

        // Escapes a value for use inside a JSON string literal
        private String escapeJson(String value) {
            String quoted = new Gson().toJson(value);
            // Gson quotes the string and escapes it, and the outer quotes are then cut off. For
            // example, a"b becomes a\"b.
            return quoted.substring(1, quoted.length() - 1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MessageResult result = null;
            try
            {
                String KEY = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(KEY);
                // These nulls must become empty strings, because Gson turns null into the text
                // null, and escapeJson would then cut that down to ul.
                if(brandCode == null) brandCode = "";
                if(productCode == null) productCode = "";
                if(productName == null) productName = "";
                // All six parameters are sent as JSON strings, including the numeric ids. Callers
                // in this class always pass -1 as the customer id.
                String content = "{\"MESSAGE\":\"DMS.PKG_SYNC_IOS2.product_list\", \"PARAMS\": [{\"p1\":\""+ shopId +"\",\"p2\":\""+staffId+"\",\"p3\":\""+customerId+"\",\"p4\":\""+escapeJson(brandCode)+"\",\"p5\":\""+escapeJson(productCode)+"\",\"p6\":\""+escapeJson(productName)+"\"}]}";
                ByteArrayEntity httpEntity = new ByteArrayEntity(content.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                // Blocks this worker thread for at most the configured connect and read timeouts.
                // A timeout throws, is caught below, and ends in false.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    int sc = httpResponse.getStatusLine().getStatusCode();

                    // Any status other than 200 falls through to the final return false.
                    if (sc == 200) {

                        InputStream is = httpResponse.getEntity().getContent();
                        Scanner in = new Scanner(is);
                        // process
                        while (in.hasNext()) {
                            builder.append(in.nextLine());
                        }
                        is.close();
                        in.close();
                        Gson gson = new Gson();

                        result = gson.fromJson(builder.toString(), MessageResult.class);
                        // Gson returns null for an empty body, which counts as a failure.
                        if(result == null)return false;
                        // A fresh DTO is created and filled on every successful call, so the rows
                        // of earlier calls are not kept.
                        listDTO = new ListFindProductSaleOrderDetailViewDTO();
                        listDTO.parseFromMessage(result);
                        return true;
                    }

                } else {

                    return false;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if(success){
                if(isFirstLoadProduct)
                    isFirstLoadProduct = false;
                // The count label shows the total reported with this reply.
                tvTotalProduct.setText(String.valueOf(listDTO.totalObject));
                parent.renderLayout();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads the category list for a shop and staff, stores it in lstInfoSearch, and redraws the
     * category spinner on the UI thread.
     */
    public class BrandListTask extends AsyncTask<Void, Void, Boolean> {

        private final long shopId;
        private final long staffId;
        private final ProductListView parent;
        BrandListTask(ProductListView parent, long shopId, long staffId) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.parent = parent;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MessageResult result = null;
            try
            {
                String KEY = ServerPath.API_URL;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIMEOUT_TIME);
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(KEY);
                // Only the shop and staff ids are sent, both as JSON strings.
                String content = "{\"MESSAGE\":\"DMS.PKG_SYNC_COMMON.BRAND_LIST_BY_SHOP\", \"PARAMS\": [{\"p1\":\""+ shopId +"\",\"p2\":\""+staffId+"\"}]}";
                ByteArrayEntity httpEntity = new ByteArrayEntity(content.getBytes("UTF-8"));
                httpPost.setEntity(httpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (httpResponse != null) {
                    int sc = httpResponse.getStatusLine().getStatusCode();

                    if (sc == 200) {

                        InputStream is = httpResponse.getEntity().getContent();
                        Scanner in = new Scanner(is);
                        // process
                        while (in.hasNext()) {
                            builder.append(in.nextLine());
                        }
                        is.close();
                        in.close();
                        Gson gson = new Gson();

                        result = gson.fromJson(builder.toString(), MessageResult.class);
                        if(result == null)return false;
                        // Replaced on this background thread. It is read on the UI thread by
                        // renderSpCat and by onItemSelected.
                        lstInfoSearch = new AutoCompleteFindProductSaleOrderDetailViewDTO();
                        lstInfoSearch.parseFromMessage(result);
                        return true;
                    }
                } else {

                    return false;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if(success){
                // Shows whatever listDTO holds at this moment. If ProductListTask has not finished
                // yet, that is the value of the object created with the fragment.
                tvTotalProduct.setText(String.valueOf(listDTO.totalObject));
                // Rebuilding the category spinner resets it to position 0.
                parent.renderSpCat();
                parent.parent.closeProgressDialog();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
