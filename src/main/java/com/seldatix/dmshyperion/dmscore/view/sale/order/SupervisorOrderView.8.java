package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.SaleOrderPromotionDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil.QuantityInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.RoleActivity;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import java.util.ArrayList;

/**
 * Order screen used from the supervisor flow. All control and dialog callbacks arrive in onEvent
 * as integer codes, and unhandled codes fall through to BaseFragment.
 */
public class SupervisorOrderView extends BaseFragment implements View.OnClickListener,
        OnEventControlListener, AdapterView.OnItemSelectedListener
        , VinamilkTableListener
        , DialogInterface.OnDismissListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.PreProcess {
    SupervisorActivity parent;
    private DMSTableView tbListPromotionNewOpen;
    private DMSTableView tbListPromotionOrder;
    private DMSTableView tbListPromotionAccumulation;
    private DMSTableView tbPromotionProducts;
    private DMSTableView tbProducts;
    private CheckBox cbOrder;
    private Button btSaveAndSend;

    /**
     * Created eagerly, so onEvent can read orderDTO flags before any order is loaded.
     */
    public OrderViewDTO orderDTO = new OrderViewDTO();
    private AlertDialog alertProductDetail;
    /**
     * Set in the save path (code 6) when the order was still approved == -1. While true,
     * updateDate and updateUser are left as they were.
     */
    private boolean isDraftOrder = false;//order draft

    private OrderProductRow productTotalRow;
    private boolean isWrongPromotionOrder = false;
    private int orderType;
    /**
     * Stays null until a keyboard window is captured. Until then, code 447 does nothing.
     */
    Window keyboardWindowCurrent = null;

    /**
     * Handles the events raised by the controls and dialogs of this view.
     *
     * @param code event code
     */
    @Override
    public void onEvent(int code, View control, Object data) {
        switch (code) {
            case 9: {
                // close the visit action log if it is still open
                ActionLogDTO action = GlobalInfo.getInstance().getProfile().getActionLogVisitCustomer();
                // The visit action log is closed only when isOr is 1 and no endTime has been
                // written yet.
                if (action != null && action.isOr == 1 && StringUtil.isNullOrEmpty(action.endTime)) {
                    parent.requestUpdateActionLog("0", "0", null, this);
                }
                // RemainProductView gets event 141 before the pop, so it can react while it is
                // still reachable by tag.
                if (orderDTO.isBackToRemainOrder) {
                    RemainProductView remainProductView = (RemainProductView) parent.getFragmentManager().findFragmentByTag(GlobalUtil.getTag(RemainProductView.class));
                    if (remainProductView != null) {
                        remainProductView.receiveBroadcast(141, null);
                    }
                    GlobalUtil.popBackStack(parent);
                } else if (orderDTO.isChangeData) {
                    GlobalUtil.popBackStack(parent);
                }
                break;
            }
            case 10:
                break;
            case 0: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null) {
                    requestGetProductInfoDetail(String.valueOf(dto.orderDetailDTO.productId));
                }
                break;
            }
            case 1: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null) {
                    // programeIdBuyView takes priority when it is non-empty. Otherwise the numeric
                    // programeId is sent as a string.
                    if (!StringUtil.isNullOrEmpty(dto.orderDetailDTO.programeIdBuyView)) {
                        requestGetPromotionDetail(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeIdBuyView);
                    } else {
                        requestGetPromotionDetail(dto.orderDetailDTO.programeCode, dto.orderDetailDTO.programeId + "");
                    }
                    orderDTO.isFirstInit = false;
                }
                break;
            }
            // Deleting is allowed only for stateOrder 0 or 3, or an order with approved == -1.
            case 2:
                // delete row order
                if (orderDTO.orderInfo != null && (orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                    if (dto != null) {
                        // Recalculate with an empty QuantityInfo (zero quantity) while the row is
                        // still at indexParent. The row is removed only if the result is >= 0,
                        // since removing first would make the index point at the wrong row.
                        if (reCalTotalPrice(dto.indexParent, new QuantityInfo()) >= 0) {
                            orderDTO.listBuyOrders.remove(dto.indexParent);
                            tbProducts.removeRowAt(dto.indexParent);
                            OrderProductRow row;
                            // Rows after the removed one shift up by one, so their indexParent
                            // values are renumbered to keep later events pointing at the right
                            // row. For example, removing index 2 of 5 turns old rows 3 and 4 into
                            // 2 and 3.
                            for (int i = dto.indexParent, size = orderDTO.listBuyOrders.size(); i < size; i++) {
                                row = (OrderProductRow) tbProducts.getRowAt(i);
                                if (row != null) {
                                    orderDTO.listBuyOrders.get(i).indexParent = i;
                                    row.updateOrderNumber();
                                }
                            }
                            // With no rows left, SKU count and amount are reset explicitly to 0
                            // and the total row is redrawn.
                            if (orderDTO.listBuyOrders.size() == 0) {
                                orderDTO.numSKU = 0;
                                orderDTO.orderInfo.setAmount(0.0);
                                productTotalRow.updateTotalValue(orderDTO.orderInfo.getAmount(), this.orderDTO.numSKU);
                            }
                        }
                    }
                }
                break;
            case 3: {
                final Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                QuantityInfo quantityInfo = (QuantityInfo) bundle.getSerializable("value");
                // Recalculation is skipped until the total row and products table exist.
                if (productTotalRow != null && tbProducts != null) {
                    reCalTotalPrice(indexParent, quantityInfo);
                }
                break;
            }
            case 4: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                for (Long promotionProductId : orderDTO.listPromotionChange.keySet()) {
                    ArrayList<OrderDetailViewDTO> listPromotion = orderDTO.listPromotionChange.get(promotionProductId);
                    // Long values are compared through longValue(), because == on two Long objects
                    // compares references. Only the first group whose head has the same keyList is
                    // shown.
                    if (listPromotion.size() > 0
                            && listPromotion.get(0).keyList.longValue() == dto.keyList.longValue()) {
                        showPopupChangePromotionProduct(listPromotion, dto);
                        break;
                    }
                }
                break;
            }
            case 5: {
                // delete row order
                final OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null && (orderDTO.stateOrder == 0
                        || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    orderDTO.numSKUPromotion -= dto.orderDetailDTO.quantity;
                    // Guards against an index that no longer matches listPromotionOrders.
                    if (dto.indexParent >= 0 && dto.indexParent < orderDTO.listPromotionOrders.size()) {
                        orderDTO.listPromotionOrders.remove(dto.indexParent);
                        tbPromotionProducts.removeRowAt(dto.indexParent);
                        OrderPromotionRow row;
                        for (int i = dto.indexParent, size = orderDTO.listPromotionOrders.size(); i < size; i++) {
                            row = (OrderPromotionRow) tbPromotionProducts.getRowAt(i);
                            if (row != null) {
                                orderDTO.listPromotionOrders.get(i).indexParent = i;
                                row.updateNumberRow();
                            }
                        }

                        // For program types 1, 3, 4 and 5, only the first received-quantity entry
                        // with the same program code is removed. The break also keeps the for-each
                        // from throwing ConcurrentModificationException.
                        if (dto.orderDetailDTO.programeType == 1
                                || dto.orderDetailDTO.programeType == 4
                                || dto.orderDetailDTO.programeType == 3
                                || dto.orderDetailDTO.programeType == 5) {
                            for (SaleOrderPromotionDTO saleDTO : orderDTO.productQuantityReceivedList) {
                                if (dto.orderDetailDTO.programeCode.equals(saleDTO.promotionProgramCode)) {
                                    orderDTO.productQuantityReceivedList.remove(saleDTO);
                                    break;
                                }
                            }
                        }
                    }
                    // Totals are recomputed, save is disabled and the order is marked changed, so
                    // code 9 pops back instead of staying.
                    initTotalPriveVAT();
                    enableButtonSave(false);
                    orderDTO.isChangeData = true;
                }
                break;
            }
            case 30: {
                // delete row order
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                if (dto != null && (orderDTO.stateOrder == 0 || orderDTO.stateOrder == 3
                        || orderDTO.orderInfo.approved == -1)) {
                    // Deletion happens only after confirmation. Agree raises 31 and cancel raises
                    // 32, both carrying dto.
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, parent, StringUtil.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                            StringUtil.getString(R.string.TEXT_AGREE), 31,
                            StringUtil.getString(R.string.TEXT_CANCEL), 32, dto);
                }
                break;
            }
            case 31: {
                final OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                // The index is checked against the current accumulation list before removing.
                // layoutOrder then rebuilds all tables from the lists.
                if (dto.indexParent >= 0 && dto.indexParent < orderDTO.listPromotionAccumulation.size()) {
                    orderDTO.listPromotionAccumulation.remove(dto.indexParent);
                    layoutOrder();
                    parent.showDialog(StringUtil.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                }
                break;
            }
            // These codes are consumed here on purpose, so they never reach super.onEvent.
            case 24:
            case 25:
            case 32:
            case 35:
            case 37:
                break;
            case 21:
                handleAgreeBack();
                break;
            case 7:
                break;
            // Save path. The button is disabled first so a second tap cannot start another save.
            case 6: {
                enableButtonSave(false);
                if (orderDTO.orderInfo.approved == -1) {
                    isDraftOrder = true;
                }
                // set order type
                orderDTO.orderInfo.type = 1;

                // These add to the order's existing weight and discount, so every pass through
                // this code adds the promotion amounts again.
                orderDTO.orderInfo.totalWeight += orderDTO.promotionTotalWeight;
                orderDTO.orderInfo.adddDiscount(orderDTO.getPromotionDiscount());
                // update status order
                if (!orderDTO.lstWrongProgrameId.isEmpty()) {
                    orderDTO.orderInfo.approved = 2;
                    orderDTO.orderInfo.description = StringUtil.getString(R.string.PROMOTION_IMPORT_CODE);
                } else {
                    orderDTO.orderInfo.approved = 0;
                }

                this.orderDTO.listProduct.clear();
                if (!isDraftOrder) {
                    orderDTO.orderInfo.updateDate = DateUtils.now();
                    orderDTO.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                }
                // stateOrder 3 edits and stateOrder 0 creates. Any other state sends no request.
                if (orderDTO.stateOrder == 3) {
                    requestEditOrder();
                } else if (orderDTO.stateOrder == 0) {
                    requestCreateOrder();
                }
                break;
            }
            case 22:
                if(data != null && data instanceof Integer){
                    saveOrderDraft((Integer) data);
                }
                break;
            case 12:
                gotoCustomerInfo();
                break;
            case 14:
                // The checkbox is toggled, then routed through onClick so it is handled exactly
                // like a user tap.
                cbOrder.setChecked(!cbOrder.isChecked());
                onClick(cbOrder);
                break;
            case 15:
            case 17:
            case 19:
                break;
            case 13: {
                final Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                // With a keyList, the quantity is computed over the whole change group. If that
                // group is missing or empty, quantityInfo stays at zero. Without a keyList, the
                // single row is used.
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);
                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }

                if (productTotalRow != null && tbPromotionProducts != null) {
                    reCalQuantityPromotion(row, indexParent, quantityInfo);
                    // Only for orderType 1 and a new order (stateOrder 0). If the product also
                    // appears in an accumulation order, the layout is rebuilt and focus returned
                    // to its total field.
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            case 18: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo qualtityInfo = new QuantityInfo();
                OrderDetailViewDTO orderDetailViewDTO = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                // Same rules as code 13, applied to the order-promotion table with a child index.
                if (orderDetailViewDTO.keyList != null) {
                    list = orderDTO.listPromotionChange.get(orderDetailViewDTO.keyList);
                    if (list != null && list.size() > 0) {
                        qualtityInfo = calculateQuantity(list, orderDetailViewDTO, row);
                    }
                } else {
                    list.add(orderDetailViewDTO);
                    qualtityInfo = calculateQuantity(list, orderDetailViewDTO, row);
                }
                if (productTotalRow != null && tbListPromotionOrder != null) {
                    reCalQuantityPromotionOrder(row, indexParent, indexChild, qualtityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(orderDetailViewDTO )){
        						// refresh layout order
        						layoutOrder();
        						orderDetailViewDTO.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            case 27: {
                OrderDetailViewDTO orderChangeDTO = (OrderDetailViewDTO) ((Bundle) data).getSerializable("data");
                orderChangeDTO.quantityReceived.isShowed = false;
                int indexInOrders = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionOrders);
                int indexInOrder = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionOrder);
                int indexInNewOpen = isContainOldProduct(orderChangeDTO, orderDTO.listPromotionNewOpen);
                // pick the promotion list that holds the changed product
                ArrayList listSrc = new ArrayList<>();
                // Later matches override earlier ones, so listPromotionNewOpen wins over
                // listPromotionOrder, which wins over listPromotionOrders. If none matches,
                // listSrc stays an empty list and the loop does nothing.
                if (indexInOrders >= 0) {
                    listSrc = orderDTO.listPromotionOrders;
                }
                if (indexInOrder >= 0) {
                    listSrc = orderDTO.listPromotionOrder.get(indexInOrder).listPromotionForPromo21;
                }
                if (indexInNewOpen >= 0) {
                    listSrc = orderDTO.listPromotionNewOpen.get(indexInNewOpen).listPromotionForPromo21;
                }
                ArrayList listDes = new ArrayList<>();
                ArrayList listRemove = new ArrayList<>();
                int desIndex = -1;
                for (OrderDetailViewDTO order : (ArrayList<OrderDetailViewDTO>) listSrc) {
                    if (order.orderDetailDTO.programeCode.equals(orderChangeDTO.quantityReceived.promotionProgramCode)
                            && order.orderDetailDTO.productGroupId == orderChangeDTO.quantityReceived.productGroupId
                            && order.orderDetailDTO.groupLevelId == orderChangeDTO.quantityReceived.groupLevelId) {
                        QuantityInfo qualtityInfo = new QuantityInfo();
                        // Integer division truncates the received share of the free quantity. For
                        // example, 3 received of 4 max with maxQuantityFree 10 gives 30 / 4 = 7. A
                        // quantityReceivedMax of 0 throws ArithmeticException.
                        int quantity = order.quantityReceived.quantityReceived * order.orderDetailDTO.maxQuantityFree / (order.quantityReceived.quantityReceivedMax);
                        qualtityInfo.quantityPackage = 0;
                        qualtityInfo.quantitySingle = quantity;
                        qualtityInfo.quantityTotal = quantity;
                        if (indexInOrders >= 0) {
                            reCalQuantityPromotion(order.row, order.indexParent, qualtityInfo);
                        }
                        if (indexInOrder >= 0) {
                            reCalQuantityPromotionOrder(order.row, order.indexParent, order.indexChild, qualtityInfo);
                        }
                        if (indexInNewOpen >= 0) {
                            reCalQuantityPromotionNewOpen(order.row, order.indexParent, order.indexChild, qualtityInfo);
                        }
                        if (order.keyList != null) {
                            ArrayList<OrderDetailViewDTO> listTmp = orderDTO.listPromotionChange.get(order.keyList);
                            if (listTmp != null && listTmp.size() > 0) {
                                for (OrderDetailViewDTO orrder : listTmp) {
                                    // Reload quantityReceived from productQuantityReceivedList
                                    // before using it, so each member of the change group is
                                    // scaled with the current received values.
                                    orrder.getQuantityReceived(orderDTO.productQuantityReceivedList);
                                    int quan = orrder.quantityReceived.quantityReceived * orrder.orderDetailDTO.maxQuantityFree / (orrder.quantityReceived.quantityReceivedMax);
                                    orrder.orderDetailDTO.quantity = quan;
                                    // Only the first matching row that has a change group sets
                                    // desIndex. Its whole group is queued for removal, and the row
                                    // itself is kept for reinsertion.
                                    if (desIndex == -1) {
                                        desIndex = listSrc.indexOf(order);
                                        listRemove.addAll(listTmp);
                                        listDes.add(order);
                                    }
                                }
                            }
                        }
                    }
                }
                // replace the changeable products by the first matching row
                if (desIndex >= 0) {
                    listSrc.removeAll(listRemove);
                    listSrc.addAll(desIndex, listDes);
                }
                // layoutOrder rebuilds the rows, so focus is requested again on the changed row's
                // field only after the rebuild.
                layoutOrder();
                orderChangeDTO.row.etQuantityReceived.requestFocus();
                break;
            }
            case 33: // change value of quantity
            {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                // Same rules as code 13, applied to the new-open promotion table.
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);

                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }
                if (productTotalRow != null && tbListPromotionNewOpen != null) {
                    reCalQuantityPromotionNewOpen(row, indexParent, indexChild, quantityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            case 29:
            {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                QuantityInfo quantityInfo = new QuantityInfo();
                OrderDetailViewDTO dto = (OrderDetailViewDTO) bundle.getSerializable("value");
                OrderPromotionRow row = (OrderPromotionRow) bundle.getSerializable("tableRow");
                ArrayList<OrderDetailViewDTO> list = new ArrayList<OrderDetailViewDTO>();
                // Same rules as code 13, applied to the accumulation promotion table.
                if (dto.keyList != null) {
                    list = orderDTO.listPromotionChange.get(dto.keyList);
                    if (list != null && list.size() > 0) {
                        quantityInfo = calculateQuantity(list, dto, row);

                    }
                } else {
                    list.add(dto);
                    quantityInfo = calculateQuantity(list, dto, row);
                }
                if (productTotalRow != null && tbListPromotionAccumulation != null) {
                    reCalQuantityPromotionAccumulation(row, indexParent, indexChild, quantityInfo);
                    if(orderType == 1){
                    	if (orderDTO.stateOrder == 0) {
        					if(existInAccumulationOrder(dto)){
        						// refresh layout order
        						layoutOrder();
        						dto.row.etTotal.requestFocus();
        					}
        				}
                    }
                    
                }
                break;
            }
            case 49: {
                getDeleteDiplay();
                break;
            }
            case 50:
                // Returns without calling super.onEvent.
                return;
            case 36: {
                // Checks run in a fixed order: manual promotions first (agree 34 / deny 35), then
                // products without a price (agree 44 / deny 45). Saving happens only when both
                // pass or are accepted.
                String listPromo = orderDTO.hasProgramePromotionManual();
                if (!StringUtil.isNullOrEmpty(listPromo)) {
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, listPromo),
                            StringUtil.getString(R.string.TEXT_AGREE), 34,
                            StringUtil.getString(R.string.TEXT_DENY), 35, null);
                } else {
                    String promoMissPrice = getListPromotionProductMissingPrice();
                    if (!StringUtil.isNullOrEmpty(promoMissPrice)) {
                        GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, promoMissPrice),
                                StringUtil.getString(R.string.TEXT_AGREE), 44,
                                StringUtil.getString(R.string.TEXT_DENY), 45, null);
                    } else {
                        processSaveOrder();
                    }
                }
                break;
            }
            case 34: {
                // The manual-promotion check was already accepted, so only the price check
                // remains.
                String promoMissPrice = getListPromotionProductMissingPrice();
                if (!StringUtil.isNullOrEmpty(promoMissPrice)) {
                    GlobalUtil.showDialogConfirm(SupervisorOrderView.this, "", StringUtil.getStringAndReplace(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, promoMissPrice),
                            StringUtil.getString(R.string.TEXT_AGREE), 44,
                            StringUtil.getString(R.string.TEXT_DENY), 45, null);
                } else {
                    processSaveOrder();
                }
                break;
            }
            case 44:
                processSaveOrder();
                break;
            case 26: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                showPopupPromotionHasDiscount(dto);
                break;
            }
            case 16: {
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                showPopupChangePromotionForPromotionTypeOrder(dto);
                break;
            }
            case 23: {
                // The product detail dialog is closed before the progress dialog is shown.
                if (alertProductDetail != null) {
                    alertProductDetail.dismiss();
                }
                parent.showProgressDialog(StringUtil.getString(R.string.TEXT_SAVING_OWE));
                calPayment();
                break;
            }
            case 40: {
                ChangeNumPromotionProductRow changeNumPromotionProductRow = (ChangeNumPromotionProductRow) control;
                OrderDetailViewDTO dto = (OrderDetailViewDTO) data;
                int quantity = 0;
                // Accumulation quantities are used only for orderType 1 with promotionType 6.
                // Everywhere else, quantityTotal is cast to int, which drops any fraction.
                if(orderType == 1){
                	if(dto.promotionType == 6){
                    	quantity = checkAndGetQuantityAcumulation(changeNumPromotionProductRow.edNumberPromotion, dto);
                    }
                    else{
                    	QuantityInfo quantityInfo = checkAndGetQuantity(changeNumPromotionProductRow.edNumberPromotion, dto);
                    	quantity = (int) quantityInfo.quantityTotal;
                    }
                }
                else{
                	QuantityInfo quantityInfo = checkAndGetQuantity(changeNumPromotionProductRow.edNumberPromotion, dto);
                	quantity = (int) quantityInfo.quantityTotal;
                }
                
                // Runs before the new quantity is assigned, so it sees dto's previous quantity.
                calculateTotalQuantityUsingWhenChangeValueInPopup(dto);
                dto.orderDetailDTO.quantity = quantity;
                changeNumPromotionProductRow.checkStockTotal(dto);
                break;
            }
            case 41: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                double price = bundle.getDouble("value");
                if (productTotalRow != null && tbProducts != null) {
                    // Codes 41 and 42 differ only in the flag passed to reCalPrice.
                    reCalPrice(indexParent, price, false);
                }
                break;
            }
            case 42: {
                Bundle bundle = (Bundle) data;
                int indexParent = bundle.getInt("indexParent");
                double price = bundle.getDouble("value");
                if (productTotalRow != null && tbProducts != null) {
                    reCalPrice(indexParent, price, true);
                }
                break;
            }
            case 43:
                // -1 behaves like code 21. Any other Integer switches to the last save action.
                // Non-Integer data is ignored.
                if (data != null && data instanceof Integer) {
                    if (((Integer) data).intValue() == -1) {
                        handleAgreeBack();
                    } else {
                        parent.switchMenuLastSaveAction();
                    }
                }
                break;
            case 447:
                if (this.keyboardWindowCurrent != null) {
                    parent.showKeyboardCustom(this.keyboardWindowCurrent, control);
                }
                break;
            case 408: {
                parent.showKeyboardCustom(control);
                break;
            }
            case 39: {
                // Re-enables save and relabels the button as plain save.
                enableButtonSave(true);
                btSaveAndSend.setText(StringUtil.getString(R.string.TEXT_SAVE));
                break;
            }
            case 28: {
                // A wrong-promotion order just pops back. Otherwise the after-create handling runs
                // for the current customer.
                if (isWrongPromotionOrder) {
                    // from route supervisor
                    GlobalUtil.popBackStack(parent);
                } else {
                    // return from customer route
                    handleAfterCreateOrder(this.orderDTO.customer.getCustomerId());
                }
                break;
            }
            case 38: {
                parent.showProgressDialog(StringUtil.getString(R.string.PROMOTION_SYN), false);
                // Only the first wrong program id is synced. An empty list throws
                // IndexOutOfBoundsException here.
                parent.requestSynProgrameData((Long) GlobalInfo.getInstance().getLstWrongProgrameId().get(0));
                break;
            }
            default:
                super.onEvent(code, control, data);
                break;
        }
    }
}
