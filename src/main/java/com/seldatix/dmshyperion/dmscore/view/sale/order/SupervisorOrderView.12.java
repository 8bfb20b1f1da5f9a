package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.constants.Constants;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.BigDecimalRound;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromoDetailDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.SortedMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SupervisorOrderView extends BaseFragment
        implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener,
        VinamilkTableListener, DialogInterface.OnDismissListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {

    private DisplayShop mDisplayShop;
    private RegisterDisplay mRegisterDisplay;
    public SortedMap<Long, ArrayList<OrderDetailViewDTO>> mSortListOutPut;

    public OrderViewDTO orderDTO = new OrderViewDTO();

    SupervisorActivity parent;

    private Button btSave;

    private TextView tvTotalAmountVansales;

    private LinearLayout llPromotionKeyShop;

    boolean firstTimeGetOrder;

    private CheckBox cbOrder;

    private String displayLevelId, dispplayId, displayName, displayListId, displayListName;
    private String displayLevelName;
    private String displayListLevelId;
    private String displayListLevelName;
    private LinearLayout llOrderPresale;

    private int mutiplier;

    private boolean isShowPrice;

    private int orderType;
    private Button btnCalRegisDisplay;
    private Button btnCalDelDisplay;
    private DeleteDisplay mDeleteDisplay;
    private ListDisplay mListDisplay;
    private ListDisplayLevel mListDisplayLevel;
    private boolean isRequesting = false;

    private boolean isCheckStockTotal = true;

    private TextView tvMessageCheckQuantityReceive;

    String shopId = "";

    private void layoutPromotionForKeyShop(DMSTableView tbListPromotionOrder, OrderDetailViewDTO od,
                                           int indexParent) {
        // Only promotion types 11 and 10 get a key shop row; any other row is skipped without
        // touching the totals.
        if (od.promotionType == 11
                || od.promotionType == 10) {
            // The stock texts are filled only when empty, so a value formatted earlier is kept.
            if (StringUtil.isNullOrEmpty(od.remaindStockFormat)) {
                od.remaindStockFormat = GlobalUtil.formatNumberProductFlowConvfact(
                        od.stock, od.convfact);
            }
            if (StringUtil.isNullOrEmpty(od.remaindStockFormatActual)) {
                od.remaindStockFormatActual = GlobalUtil.formatNumberProductFlowConvfact(
                        od.stockActual, od.convfact);
            }
            OrderPromotionKeyShopRow mKShopRow = new OrderPromotionKeyShopRow(parent, isShowPrice,
                    this);
            od.indexParent = indexParent;
            // Adds to totals that the caller resets. Laying out the same row twice counts its
            // quantity and weight twice.
            orderDTO.numSKUPromotion += od.orderDetailDTO.quantity;
            BigDecimal sumWeight = new BigDecimal(
                    StringUtil.decimalFormatSymbols("#.###", orderDTO.promotionTotalWeight))
                    .add(new BigDecimal(od.orderDetailDTO.totalWeight));
            // Keeps the promotion weight at 3 decimals with HALF_UP rounding. For example, 1.5 +
            // 0.0025 gives 1.503.
            sumWeight = sumWeight.setScale(3,
                    RoundingMode.HALF_UP);
            orderDTO.promotionTotalWeight = sumWeight.doubleValue();
            od.orderType = orderDTO.orderInfo.orderType;
            od.getQuantityReceived(orderDTO.productQuantityReceivedList);
            mKShopRow.updatePromotionKeyShop(od, isCheckStockTotal);
            tbListPromotionOrder.addRow(mKShopRow);
        }
    }

    /**
     * <p>
     * nội dung cần lấy giá xét chiết khấu key shop
     * </p>
     *
     */
    private void calPriceKeyShop() {
        double sumDiscount = 0;
        boolean isPromotionKeyShop = false;
        for (int i = 0, sz = orderDTO.listBuyOrders.size(); i < sz; i++) {
            OrderDetailViewDTO it = orderDTO.listBuyOrders.get(i);
            it.orderDetailDTO.getAmount();
            double zmCTKM = it.orderDetailDTO.getDiscountAmount();
            sumDiscount += zmCTKM;
        }

        // The cap for key shop discounts is the order amount left after the buy-line discounts.
        double sumDiscountDataBase = orderDTO.orderInfo.getAmount() - sumDiscount;
        // The key shop panel is hidden when there are no key shop promotions.
        if (orderDTO.listPromotionKeyShop.size() == 0) {
            llPromotionKeyShop.setVisibility(View.GONE);
        } else {
            llPromotionKeyShop.setVisibility(View.VISIBLE);
        }
        double sumKeyShopDiscount = 0;
        for (int i = 0, sz = orderDTO.listPromotionKeyShop.size(); i < sz; i++) {
            OrderDetailViewDTO it = orderDTO.listPromotionKeyShop.get(i);
            // Only type 2 rows take a discount, and only until the cap is reached. The row that
            // would cross it gets just the remainder, and every later row gets 0. For example,
            // with a cap of 100 and discounts 60, 50 and 30, the rows end at 60, 40 and 0.
            if (it.type == 2 && !isPromotionKeyShop) {
                if ((sumKeyShopDiscount + it.orderDetailDTO.getDiscountAmount()) > sumDiscountDataBase) {
                    it.orderDetailDTO
                            .setDiscountAmount(sumDiscountDataBase - sumKeyShopDiscount);
                    isPromotionKeyShop = true;
                } else {
                    // Restores the saved discount so a recalculation starts again from
                    // oldDiscountAmount rather than a value an earlier cap cut down.
                    it.orderDetailDTO.setDiscountAmount(it.oldDiscountAmount);
                    sumKeyShopDiscount += it.orderDetailDTO.getDiscountAmount();
                }
            } else {
                it.orderDetailDTO.setDiscountAmount(0);
            }
            new BigDecimalRound(it.orderDetailDTO.getDiscountAmount());
            it.orderDetailDTO.discountPercentage = 0;
            // Strips any earlier spread of this same program from every buy line before spreading
            // again. Without this, each rerun would add the discount on top of the previous one.
            if (it.promotionType == 11) {
                for (int k = 0; k < orderDTO.listBuyOrders.size(); k++) {
                    OrderDetailViewDTO buy = orderDTO.listBuyOrders.get(k);
                    ArrayList<SaleOrderPromoDetailDTO> lstForRemove = new ArrayList<SaleOrderPromoDetailDTO>();
                    for (SaleOrderPromoDetailDTO promo : buy.listPromoDetail) {
                        if (promo.programCode
                                .equals(it.orderDetailDTO.programeCode)) {
                            buy.orderDetailDTO
                                    .subtractDiscountAmount(promo.discountAmount);
                            lstForRemove.add(promo);
                        }
                    }
                    // Removal is done after the loop because removing from listPromoDetail while
                    // iterating it with for-each would throw ConcurrentModificationException.
                    buy.listPromoDetail.removeAll(lstForRemove);
                }
            }
            if (it.promotionType == 11) {
                /**
                 * neu la KM dang tien
                 */
                double total = it.orderDetailDTO.getDiscountAmount();
                BigDecimal bTotal = BigDecimal.valueOf(total);
                if (bTotal.compareTo(BigDecimal.ZERO) != 0) {
                    double totalTemp = 0;
                    int count = 0;
                    // Spreads the money promotion over the buy lines from the last index down to
                    // index 0. A positive total gives a zero amount to every line except index 0,
                    // which takes total - totalTemp, so the spread always sums to total. For
                    // example, total 30000 over 3 lines gives 0, 0 and 30000. An empty buy list
                    // spreads nothing.
                    for (int k = orderDTO.listBuyOrders.size() - 1; k >= 0; k--) {
                        OrderDetailViewDTO buy = orderDTO.listBuyOrders.get(k);
                        count++;
                        new BigDecimalRound(StringUtil.decimalFormatSymbols("#.##",
                                it.orderDetailDTO.discountPercentage));
                        // only a negative total is spread before the last product
                        double discountAmountUpdate = 0 > total ? total : 0;
                        if (totalTemp + discountAmountUpdate > total
                                || count == orderDTO.listBuyOrders.size()) {
                            discountAmountUpdate = total - totalTemp;// tru so tong vao sp cuoi cung
                        }
                        totalTemp += discountAmountUpdate;
                        buy.orderDetailDTO.addDiscountAmount(discountAmountUpdate);
                        SaleOrderPromoDetailDTO saleOrderPromoDetail = new SaleOrderPromoDetailDTO();
                        saleOrderPromoDetail.updateData(it, discountAmountUpdate);
                        // Every buy line gets a detail row for this program, even a zero one,
                        // marked isOwner 2.
                        saleOrderPromoDetail.isOwner = 2;
                        buy.listPromoDetail.add(saleOrderPromoDetail);
                    }
                }
            }
        }
    }

    /**
     * Yeu cau CT khuyen mai
     *
     * @param promotionCode
     * @param promotionId
     */
    @Override
    public void requestGetPromotionDetail(String promotionCode, String promotionId) {
        // The progress dialog is shown before the request and is not closed in this method.
        parent.showProgressDialog(StringUtil.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("promotionCode", promotionCode);
        data.putString("promotionId", promotionId);
        data.putString("shopId",
                shopId);
        handleViewEvent(data, 40, SaleController
                .getInstance());
    }

    /**
     * <p>
     * Render the order layout after the promotion calculation
     * </p>
     *
     */
    public void renderLayoutAfterCalPromotion() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            // numSKUPromotion is accumulated row by row in layoutPromotionForKeyShop, so it has to
            // be reset before the layout runs.
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                /**
                 * Get list buy products for Auto promotion
                 */
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                /**
                 * Get list promotion for Auto promotion
                 */
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                orderDTO.listPromotionAccumulationTemp = mSortListOutPut
                        .get(3L);
                orderDTO.listPromotionNewOpen = mSortListOutPut
                        .get(4L);
                // get list promotion for KeyShop
                orderDTO.listPromotionKeyShop = mSortListOutPut
                        .get(5L);
                //list khuyen mai tien
                orderDTO.listPromotionOrdersMoney = mSortListOutPut
                        .get(11L);
                //list khuyen mai khach hang moi
                orderDTO.listPromotionNewOpenMoney = mSortListOutPut
                        .get(4L);
                // The skip is by position in ascending key order, not by key value. It takes the
                // seven smallest keys as the fixed groups, and every later key goes to
                // listPromotionChange.
                if (mSortListOutPut.size() > 7) {
                    Iterator<Long> it = mSortListOutPut.keySet().iterator();
                    for (int i = 0; i < 7; i++) {
                        it.next();
                    }
                    while (it.hasNext()) {
                        Long promotion = (Long) it.next();
                        ArrayList<OrderDetailViewDTO> listZ = mSortListOutPut
                                .get(promotion);
                        orderDTO.listPromotionChange.put(promotion,
                                listZ);
                    }
                } //Quantity received promotion
                validatePromotionQuantityReceived();
                layoutOrder();

            }
            if (orderDTO.listBuyOrders.size() > 0) {
                enableButtonSave(true);
            } else {
                // With no buy lines, saving is allowed only when every promotion order has a
                // nonzero programeType. An empty promotion list leaves the button unchanged.
                boolean isFoundSwitch = false;
                boolean promotionType = false;
                for (OrderDetailViewDTO it : orderDTO.listPromotionOrders) {
                    if (it.orderDetailDTO.programeType != 0) {
                        isFoundSwitch = true;
                    } else {
                        promotionType = true;
                    }
                }
                if (!promotionType && isFoundSwitch) {
                    enableButtonSave(true);
                }
            }
            parent.hideKeyboardCustom();
            parent.closeProgressDialog();
            isRequesting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate quantity received promotion
     */
    private void validatePromotionQuantityReceived() {
        try {
            // checkQuantityReceivedFull has to run first because it fills
            // mapQuantityReceiveMissing, which the message is built from.
            orderDTO.checkQuantityReceivedFull();
            String message = "";
            if (orderDTO.mapQuantityReceiveMissing.size() > 0) {
                message = orderDTO.generateQuantityReceiveMissingMessage();
            }
            if (!StringUtil.isNullOrEmpty(message)) {
                tvMessageCheckQuantityReceive.setText(message);
                tvMessageCheckQuantityReceive.setVisibility(View.VISIBLE);
            } else {
                tvMessageCheckQuantityReceive.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
        }
    }

    /**
     * Draw data to control
     *
     */
    public void renderLayoutViewOrder() {
        if (mSortListOutPut == null) {
            return;
        }
        if (mSortListOutPut.isEmpty()) {
            return;
        }
        try {
            parent.showProgressDialog("\u0110ang x\u1eed l\u00fd");
            orderDTO.numSKUPromotion = 0;
            if (mSortListOutPut != null) {
                /**
                 * Get list buy products for Auto promotion
                 */
                ArrayList<OrderDetailViewDTO> listAutoPromotion = mSortListOutPut
                        .get(1L);
                calculatePromotionProduct(listAutoPromotion);
                /**
                 * Get list promotion for Auto promotion
                 */
                orderDTO.listPromotionOrder = mSortListOutPut
                        .get(2L);
                // Key 20 holds the buy lines of the existing order being viewed.
                orderDTO.listBuyOrders = mSortListOutPut.get(20L);
                // The change flags are cleared before the totals are recalculated, so loading an
                // order does not count as an edit.
                firstTimeGetOrder = true;
                orderDTO.isChangeData = false;
                orderDTO.isEnableButton = false;
                recalculateDeliveryDateAndTime();
                orderType = 0;
                PriUtils.getInstance().setStatus(tvTotalAmountVansales, 1);
                PriUtils.getInstance().setStatus(btSave, 1);
                llOrderPresale.setVisibility(View.VISIBLE);
                // The checkbox is checked for any nonzero stateOrder. Its status then depends on
                // whether approved is -1.
                if (orderDTO.stateOrder != 0) {
                    cbOrder.setChecked(true);
                    if (orderDTO.orderInfo.approved != -1) {
                        PriUtils.getInstance().setStatus(cbOrder, 3);
                    } else if (orderDTO.orderInfo.approved == -1) {
                        PriUtils.getInstance().setStatus(cbOrder, 2);
                    }

                }
                recalculateAmountOrder();
                checkEnableButton();
                layoutOrder();
            }
            if (parent != null) {
                parent.closeProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getListDisplay() {
        mListDisplay = new ListDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId, GlobalInfo
                .getInstance().getProfile().getUserData().getInheritId());
        mListDisplay.execute();
    }

    /**
     * Only the first DataResult is read. A missing or empty result gives an empty list, never
     * null. Each row becomes a new instance carrying only the display id and name.
     */
    public ArrayList<SupervisorOrderView> parseDisplayListFromMessage(MessageResult result) {
        ArrayList<SupervisorOrderView> viewData = new ArrayList<SupervisorOrderView>();
        List<DataResult> data = result.getData();
        if (data == null || data != null && data.size() == 0) {
            return viewData;
        }
        DataResult dataResult = data.get(0);
        List<List<Object>> listsData = dataResult.getResultData();
        if (listsData == null || listsData != null && listsData.size() == 0) {
            return viewData;
        }
        for (int i = 0, size = listsData.size(); i < size; i++) {
            SupervisorOrderView item = new SupervisorOrderView();
            item.displayListId = dataResult.getValByColName(i, "DISPLAY_ID");
            item.displayListName = dataResult.getValByColName(i, "DISPLAY_NAME");
            viewData.add(item);
        }
        return viewData;
    }

    private void getDiplayLevel() {
        mListDisplayLevel = new ListDisplayLevel(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId());
        mListDisplayLevel.execute();
    }

    /**
     * Same shape as parseDisplayListFromMessage, carrying only the display level id and name.
     */
    public ArrayList<SupervisorOrderView> parseDisplayLevelFromMessage(MessageResult result) {
        ArrayList<SupervisorOrderView> viewData = new ArrayList<SupervisorOrderView>();
        List<DataResult> data = result.getData();
        if (data == null || data != null && data.size() == 0) {
            return viewData;
        }
        DataResult dataResult = data.get(0);
        List<List<Object>> listsData = dataResult.getResultData();
        if (listsData == null || listsData != null && listsData.size() == 0) {
            return viewData;
        }
        for (int i = 0, size = listsData.size(); i < size; i++) {
            SupervisorOrderView item = new SupervisorOrderView();
            item.displayListLevelId = dataResult.getValByColName(i, "DISPLAY_LEVEL_ID");
            item.displayListLevelName = dataResult.getValByColName(i, "DISPLAY_LEVEL_NAME");
            viewData.add(item);
        }
        return viewData;
    }

    private void getRegisterDiplay() {
        mRegisterDisplay = new RegisterDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mRegisterDisplay.execute();
    }

    private void getDeleteDiplay() {
        mDeleteDisplay = new DeleteDisplay(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mDeleteDisplay.execute();
    }

    private void getDiplayShop() {
        mDisplayShop = new DisplayShop(this, GlobalInfo.getInstance().getProfile().getUserData().getShopManaged().shopId,
                GlobalInfo.getInstance()
                        .getProfile().getUserData().getInheritId(), orderDTO.customer.customerId);
        mDisplayShop.execute();
    }

    private void showPopUpPayment() {
    }

    public void calculateTotalQuantityUsingWhenPressOK(OrderDetailViewDTO item) {
    }

    @Override
    public void handleVinamilkTableloadMore(View control, Object data) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Fetches the customer's current display and level on a background thread. The fields it
     * writes belong to the enclosing fragment, not to the parent field.
     */
    public class DisplayShop extends AsyncTask<Void, Void, Boolean> {
        private final long shopId;
        private final long staffId, customerid;
        private final SupervisorOrderView parent;

        DisplayShop(SupervisorOrderView parent, long shopId, long staffId, long customerid) {
            this.shopId = shopId;
            this.staffId = staffId;
            this.customerid = customerid;
            this.parent = parent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String urlTinhWebKey = ServerPath.API_URL;
                BasicHttpParams params_ = new BasicHttpParams();
                // Both the connect and read timeouts are set, so a stalled server ends in an
                // exception and a false result instead of a hung task.
                HttpConnectionParams.setSoTimeout(params_, Constants.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params_, Constants.TIMEOUT_TIME);
                DefaultHttpClient client = new DefaultHttpClient(params_);
                HttpPost post = new HttpPost(urlTinhWebKey);
                // The body is JSON despite the variable name. The ids are longs, so no quoting is
                // needed.
                String xml = "{\"MESSAGE\":\"DMS.pkg_sync_display.customer_display_level_list\", "
                		+ "\"PARAMS\": [{\"p1\":\""
                        + shopId + "\",\"p2\":\"" + staffId + "\",\"p3\":\"" + customerid + "\"}]}";
                ByteArrayEntity entity = new ByteArrayEntity(
                        xml.getBytes("UTF-8"));
                post.setEntity(entity);
                HttpResponse res = client.execute(post);
                StringBuilder sb = new StringBuilder();
                // A null response or any status other than 200 returns false, and onPostExecute
                // then changes nothing.
                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    InputStream content = res.getEntity().getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        // nextLine drops the line breaks. That leaves JSON content intact, because
                        // a valid JSON string cannot contain a raw newline.
                        sb.append(scanner.nextLine());
                    }
                    content.close();
                    scanner.close();
                    Gson gson = new Gson();
                    MessageResult result = gson.fromJson(sb.toString(), MessageResult.class);
                    if (result == null) {
                        return false;
                    }
                    List<DataResult> data = result.getData();
                    // Only row 0 of the first result is read.
                    DataResult dataResult = data.get(0);
                    String sMul = dataResult.getValByColName(0, "MULTIPLIER");
                    // An empty MULTIPLIER leaves mutiplier at its previous value.
                    if(!sMul.equals(""))
                        mutiplier = Integer.parseInt(dataResult.getValByColName(0, "MULTIPLIER"));
                    // These fields are written on the background thread and read in onPostExecute
                    // on the UI thread after the task completes.
                    displayLevelId = dataResult.getValByColName(0, "DISPLAY_LEVEL_ID");
                    dispplayId = dataResult.getValByColName(0, "DISPLAY_ID");
                    displayName = dataResult.getValByColName(0, "DISPLAY_NAME");
                    displayLevelName = dataResult.getValByColName(0, "DISPLAY_LEVEL_NAME");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try{
                if (success){
                    if((!displayLevelName.equals("")) && (!displayName.equals(""))) {
                        // The register and delete buttons are disabled and dimmed only when
                        // stateOrder is 1.
                        if (orderDTO.stateOrder == 1) {
                            btnCalRegisDisplay.setEnabled(false);
                            btnCalRegisDisplay.setAlpha(0.5f);
                            btnCalDelDisplay.setEnabled(false);
                            btnCalDelDisplay.setAlpha(0.5f);
                        }
                    }else {
                        if (orderDTO.stateOrder == 1) {
                            btnCalRegisDisplay.setEnabled(false);
                            btnCalRegisDisplay.setAlpha(0.5f);
                            btnCalDelDisplay.setEnabled(false);
                            btnCalDelDisplay.setAlpha(0.5f);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
