package com.seldatix.dmshyperion.dmscore.model;

import android.os.Bundle;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerStockHistoryDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LockDateDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderDetailViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.OrderViewDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ReportKPIViewDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONObject;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPMessage;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPResponse;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SaleModel extends AbstractModelService {
    protected volatile static SaleModel instance = null;

    protected SaleModel() {
        super();
    }

    public static SaleModel getInstance() {
        if (instance == null) {
            instance = new SaleModel();
        }
        return instance;
    }

    @Override
    public Object requestHandleModelData(ActionEvent e) throws Exception {
        Object result = null;
        switch (e.action) {
            case 11:
                result = getListCustomer(e);
                break;
            case 12:
                result = requestCreateOrder(e);
                break;
            case 16:
                result = requestGetListProductAddToOrderView(e);
                break;
            case 22:
                result = getListSalesOrderInDate(e);
                break;
            case 27:
                result = getOrderForEdit(e);
                break;
            case 30:
                result = requestEditAndSendOrder(e);
                break;
            case 36:
                result = getRemainProduct(e);
                break;
            case 40:
                result = getPromotionDetail(e);
                break;
            case 49:
                result = getReviewShowroom_GoodList(e);
                break;
            case 50:
                result = getReviewShowroom(e);
                break;
            case 51:
                result = getPaidPromotionList(e);
                break;
            case 61:
                result = requestGetListPromotionPrograme(e);
                break;
            case 62:
                result = requestGetListDisplayPrograme(e);
                break;
            case 68:
                result = getGeneralStatisticsReportInfo(e);
                break;
            case 69:
                result = getProductList(e);
                break;
            case 70:
                result = getCustomerBaseInfo(e);
                break;
            case 77:
                result = getLastSaleOrders(e);
                break;
            case 79:
                result = getPromotionProducts(e);
                break;
            case 83:
                result = cancelSaleOrder(e);
                break;
            case 85:
                result = getSaleLevelCustomer(e);
                break;
            case 86:
                result = requestUpdateVoteProductDisplay(e);
                break;
            case 87:
                result = inserActionLogToDB(e);
                break;
            case 89:
                result = getListCategoryCodeProduct(e);
                break;
            case 93:
                result = requestTranferListOrder2(e);
                break;
            case 96:
                result = getListProgrameForProduct(e);
                break;
            case 99:
                result = requestSaveRemainProduct(e);
                break;
            case 101:
                result = getListCustomerAttentPrograme(e);
                break;
            case 102:
                result = getCommonDataInOrder(e);
                break;
            case 109:
                result = requestUpdateCustomerLocation(e);
                break;
            case 110:
                result = getCustomerListForRoute(e);
                break;
            case 113:
                result = getListComboboxDisplayPrograme(e);
                break;
            case 115:
                result = updateClientThumbnailUrl(e);
                break;
            case 131:
                result = inserVisitActionLogToDB(e);
                break;
            case 132:
                result = updateActionLogToDB(e);
                break;
            case 142:
                result = checkVisitFromActionLog(e);
                break;
            case 148:
                result = getListAlbumUser(e);
                break;
            case 152:
                result = getAlbumDetailUser(e);
                break;
            case 164:
                result = requestInsertMediaItem(e);
                break;
            case 168:
                result = requestGetProductInfoDetail(e);
                break;
            case 174:
                result = getNoSuccessOrderList(e);
                break;
            case 178:
                result = requestGetOrderInLog(e);
                break;
            case 203:
                result = requestGetCustomerSaleList(e);
                break;
            case 238:
                result = requestGetAllOrderFail(e);
                break;
            case 242:
                result = requestListProductPreSaleSold(e);
                break;
            case 244:
                result = requestUpdateExceptionOrderDate(e);
                break;
            case 245:
                result = requestGetInitListProductAddToOrderView(e);
                break;
            case 246:
                result = requestSaleStatisticsAccumulateDay(e);
                break;
            case 265:
                result = requestCountSaleStatisticsAccumulateDayListProduct(e);
                break;
            case 273:
                result = getCusImageListGSNPP(e);
                break;
            case 278:
                result = getTBHVCustomerInVisitPlan(e);
                break;
            case 279:
                result = getListTypeProblemNVBHGSNPP(e);
                break;
            case 281:
                result = requestListProductVanSaleSold(e);
                break;
            case 282:
                result = requestGetTypeFeedback(e);
                break;
            case 287:
                result = deleteActionLogToDB(e);
                break;
            case 291:
                result = requestGetCusNoPSDS(e);
                break;
            case 294:
                result = getAlbumDetailPrograme(e);
                break;
            case 295:
                result = gotoListAlbumPrograme(e);
                break;
            case 303:
                result = getListImageCTTB(e);
                break;
            case 305:
                result = getListAlbum(e);
                break;
            case 310:
                result = deleteDraftSaleOrder(e);
                break;
            case 315:
                result = getCustomerSaleSKUInMonth(e);
                break;
            case 316:
                result = getCustomerCatAmountInNearly3Month(e);
                break;
            case 327:
                result = requestGetOrderDraft(e);
                break;
            case 331:
                result = checkCreateOrderFromActionLog(e);
                break;
            case 333:
                result = getListCustomerVisited(e);
                break;
            case 334:
                result = getListSelectCustomer(e);
                break;
            case 335:
                result = insertMediaLog(e);
                break;
            case 336:
                result = updateEndtimeMediaLog(e);
                break;
            case 338:
                result = getCustomerInfoVisit(e);
                break;
            case 341:
                result = getPO(e);
                break;
            case 346:
                result = createReturnOrder(e);
                break;
            case 348:
                result = readShopLock(e);
                break;
            case 349:
                result = getStockState(e);
                break;
            case 350:
                result = insertStockState(e);
                break;
            case 353:
                result = getShopInfo(e);
                break;
            case 365:
                result = checkDBLogForDateLock(e);
                break;
            case 367:
                result = requestGetOrderDraftType(e);
                break;
            case 411:
                result = getWorkingDay(e);
                break;
            case 423:
                result = getListNewCustomer(e);
                break;
            case 426:
                result = deleteCustomerInfo(e);
                break;
            case 427:
                result = getCreateCustomerAreaInfo(e);
                break;
            case 428:
                result = getCreateCustomerInfo(e);
                break;
            case 429:
                result = insertCustomer(e);
                break;
            case 430:
                result = updateCustomerInfo(e);
                break;
            case 431:
                result = getCustomerById(e);
                break;
            case 433:
                result = getExtraCustomerInfo(e);
                break;
            case 454:
                result = getCusImageList(e);
                break;
            case 481:
                result = getListSubcat(e);
                break;
            case 500:
                result = getReportKPISale(e);
                break;
            case 593:
                result = getReportListCustomer(e);
                break;
            case 599:
                result = getLastOrdinalRemainProduct(e);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onReceiveData(HTTPMessage mes) {
        ActionEvent userData = (ActionEvent) mes.getUserData();
        ModelEvent e = new ModelEvent();
        e.setDataText(mes.getDataText());
        e.setCode(mes.getCode());
        e.setParams(((HTTPResponse) mes).getRequest().getDataText());
        e.setActionEvent(userData);
        if (StringUtil.isNullOrEmpty(mes.getDataText())) {
            e.setModelCode(201);
            SaleController.getInstance().handleErrorModelEvent(e);
            return;
        }
        int errorCode = 201;
        switch (mes.getAction()) {
            case 109: {
                try {
                    JSONObject json = new JSONObject(mes.getDataText());
                    JSONObject object = json.getJSONObject("result");
                    errorCode = object.getInt("errorCode");
                    e.setModelCode(errorCode);
                    if (errorCode == 200) {
                        SaleController.getInstance().handleModelEvent(e);
                    } else {
                        String errorMs = object.getString("errorMessage");
                        e.setModelMessage(errorMs);
                        SaleController.getInstance().handleErrorModelEvent(e);
                    }
                } catch (Exception e1) {
                    e.setModelCode(201);
                    SaleController.getInstance().handleErrorModelEvent(e);
                }
            }
            break;
            case 350: {
                try {
                    JSONObject json = new JSONObject(mes.getDataText());
                    JSONObject object = json.getJSONObject("result");
                    errorCode = object.getInt("errorCode");
                    e.setModelCode(errorCode);
                    if (errorCode == 200) {
                        SaleController.getInstance().handleModelEvent(e);
                    } else {
                        String errorMs = object.getString("errorMessage");
                        e.setModelMessage(errorMs);
                        SaleController.getInstance().handleErrorModelEvent(e);
                    }
                } catch (Exception e1) {
                    e.setModelCode(201);
                    SaleController.getInstance().handleErrorModelEvent(e);
                }
            }
            break;
            default: {
                try {
                    JSONObject json = new JSONObject(mes.getDataText());
                    JSONObject object = json.getJSONObject("result");
                    errorCode = object.getInt("errorCode");

                    e.setModelCode(errorCode);
                    e.setModelData(userData.userData);
                } catch (Exception e1) {
                    e.setModelCode(201);
                    e.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
                } finally {
                    // log state follows the server's error code
                    if (errorCode == 200) {
                        updateLog(userData, "2");
                        e.setModelCode(200);
                        SaleController.getInstance().handleModelEvent(e);
                    } else if (errorCode == 244) {
                        updateLog(userData, "4");
                        SaleController.getInstance().handleErrorModelEvent(e);
                    } else {
                        updateLog(userData, "1");
                        SaleController.getInstance().handleErrorModelEvent(e);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onReceiveError(HTTPResponse response) {
        ActionEvent userData = (ActionEvent) response.getUserData();
        ModelEvent e = new ModelEvent();
        e.setDataText(response.getDataText());
        e.setParams(response.getRequest().getDataText());
        e.setActionEvent(userData);
        if (GlobalUtil.checkActionSave(userData.action)) {
            if (userData.logData != null) {
                if ("-1".equals(((LogDTO) userData.logData).state)) {
                    updateLog(userData, "0");
                }
                e.setModelCode(200);
                SaleController.getInstance().handleModelEvent(e);
            } else {
                e.setModelCode(404);
                e.setModelMessage(response.getErrMessage());
                SaleController.getInstance().handleErrorModelEvent(e);
            }
        } else {
            e.setModelCode(404);
            e.setModelMessage(response.getErrMessage());
            SaleController.getInstance().handleErrorModelEvent(e);
        }
    }

    private HTTPRequest sendReturnOrderToServer(ActionEvent e, JSONArray listOrderSQL, long orderId) {
        return null;
    }

    public ModelEvent postNote(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetListPromotionPrograme(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetListDisplayPrograme(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListProgrameForProduct(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListComboboxDisplayPrograme(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getReviewShowroom(ActionEvent e) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        return modelEvent;
    }

    public ModelEvent getReviewShowroom_GoodList(ActionEvent e) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        return modelEvent;
    }

    public ModelEvent getPaidPromotionList(ActionEvent e) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        return modelEvent;
    }

    public ModelEvent requestListProductVanSaleSold(ActionEvent e) throws Exception {
        return null;
    }

    private void sendCreateOrderSqlToServer(ActionEvent e, JSONArray listOrderSQL, long orderId) {
    }

    private void sendPOCustomerSqlToServer(ActionEvent e, JSONArray listOrderSQL, long orderId) {
    }

    private HTTPRequest paymentAtCreateOrderTime(ActionEvent e, JSONArray listPOSql) {
        String logId = GlobalUtil.generateLogId();
        e.logData = logId;
        Vector<Object> param = new Vector<Object>();
        param.add("listSql");
        param.add(listPOSql);
        param.add("md5Data");
        param.add(StringUtil.md5(listPOSql.toString()));
        param.add("logId");
        param.add(logId);
        param.add("IMEI");
        param.add(GlobalInfo.getInstance().getDeviceIMEI());
        return sendHttpRequestOffline("queryController/executeSql", param, e);
    }

    private HTTPRequest updatePaymentDetailStatus(ActionEvent e, JSONArray listPOSql) {
        String logId = GlobalUtil.generateLogId();
        e.logData = logId;
        Vector<Object> param = new Vector<Object>();
        param.add("listSql");
        param.add(listPOSql);
        param.add("md5Data");
        param.add(StringUtil.md5(listPOSql.toString()));
        param.add("logId");
        param.add(logId);
        param.add("IMEI");
        param.add(GlobalInfo.getInstance().getDeviceIMEI());
        return sendHttpRequestOffline("queryController/executeSql", param, e);
    }

    public ModelEvent requestCreateOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestEditAndSendOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getRemainProduct(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getProductList(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestTranferListOrder2(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent deleteDraftSaleOrder(ActionEvent e) throws Exception {
        return null;
    }

    public boolean deleteDraftSaleOrder(String orderId) throws Exception {
        return false;
    }

    public ModelEvent getOrderForEdit(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetListProductAddToOrderView(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent requestGetInitListProductAddToOrderView(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent requestSaveRemainProduct(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent updateClientThumbnailUrl(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getCustomerListForRoute(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCustomerCatAmountInNearly3Month(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getCustomerSaleSKUInMonth(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getCusImageListGSNPP(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getCusImageList(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListTypeProblemNVBHGSNPP(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListSubcat(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestUpdateCustomerLocation(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListCustomerAttentPrograme(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getAlbumDetailPrograme(ActionEvent e) throws Exception {
        ModelEvent modelEvent = new ModelEvent();


        return null;
    }

    public ModelEvent gotoListAlbumPrograme(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListCategoryCodeProduct(ActionEvent e) {
        return null;
    }

    public ModelEvent getListNewCustomer(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetProductInfoDetail(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestUpdateVoteProductDisplay(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListSalesOrderInDate(ActionEvent ae) throws Exception {
        return null;
    }


    public ModelEvent requestListProductPreSaleSold(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getListCustomer(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getPromotionDetail(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getLastSaleOrders(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getSaleLevelCustomer(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getGeneralStatisticsReportInfo(ActionEvent e) throws Exception {
        return null;
    }


    private JSONArray generateSaveRemainProductSql(ArrayList<CustomerStockHistoryDTO> list) {
        JSONArray listJSON = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            listJSON.put(list.get(i).generateUpdateRemainProductSql());
        }
        return listJSON;
    }

    private ModelEvent getWorkingDay(ActionEvent e) throws Exception {
        return null;
    }


    private Object getExtraCustomerInfo(ActionEvent e) throws Exception {
        return null;
    }

    private Object readShopLock(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCustomerInfoVisit(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getListCustomerVisited(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListSelectCustomer(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent updateCustomerInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent insertCustomer(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getShopInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getStockState(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        MessageResult msg = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.staff_lock_date",
                data.getString("shopId"), data.getString("staffId"));
        if (msg == null || msg.getData() == null || msg.getData().isEmpty()) {
            return new ModelEvent(e, null, 201, "");
        }
        DataResult rows = msg.getData().get(0);
        LockDateDTO dto = new LockDateDTO();
        dto.vanLock = Integer.parseInt(rows.getValByColName(0, "VAN_LOCK"));
        dto.hasDP = "1".equals(rows.getValByColName(0, "HAS_DP"));
        return new ModelEvent(e, dto, 200, "");
    }

    public ModelEvent insertStockState(ActionEvent e) throws Exception {
        LockDateDTO lockDate = (LockDateDTO) ((Bundle) e.viewData).getSerializable("stockDTO");
        MessageResult msg = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.staff_lock_date_save",
                String.valueOf(lockDate.shopId), String.valueOf(lockDate.staffId),
                String.valueOf(lockDate.vanLock));
        if (msg == null || msg.getData() == null || msg.getData().isEmpty()) {
            return new ModelEvent(e, null, 201, "");
        }
        return new ModelEvent(e, lockDate, 200, "");
    }

    public ModelEvent inserActionLogToDB(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent inserVisitActionLogToDB(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent updateActionLogToDB(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent checkVisitFromActionLog(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent checkCreateOrderFromActionLog(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent deleteActionLogToDB(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getListImageCTTB(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent insertMediaLog(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent updateEndtimeMediaLog(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent requestGetCusNoPSDS(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;

        return null;
    }


    /**
     * Giao dich gui ngay len server, khong con gd nao luu tren may cho gui
     */
    public ModelEvent checkDBLogForDateLock(ActionEvent e) throws Exception {
        return new ModelEvent(e, Boolean.TRUE, 200, "");
    }


    public ModelEvent getListAlbumUser(ActionEvent e) throws Exception {
        return null;
    }

    public ArrayList<OrderDetailViewDTO> getListGroupedPromotion(List<OrderDetailViewDTO> listPromotionOfOrder,
                                                                 int promotionTypePromotionForPercent) {
        return null;
    }

    public ModelEvent getListAlbum(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent requestInsertMediaItem(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getAlbumDetailUser(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getTBHVCustomerInVisitPlan(ActionEvent event) throws Exception {
        return null;
    }


    public ModelEvent requestGetTypeFeedback(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getNoSuccessOrderList(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getCustomerById(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetAllOrderFail(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetCustomerSaleList(ActionEvent e) throws Exception {

        return null;
    }

    public ModelEvent requestGetOrderInLog(ActionEvent e) throws Exception {
        return null;
    }


    public ModelEvent getLastOrdinalRemainProduct(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetOrderDraft(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCommonDataInOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestGetOrderDraftType(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getPO(ActionEvent e) throws Exception {

        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);

        Bundle data = (Bundle) e.viewData;
        OrderViewDTO order = new OrderViewDTO();
        modelEvent.setModelCode(200);
        modelEvent.setModelData(order);
        return modelEvent;
    }

    public ModelEvent cancelSaleOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCustomerBaseInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCreateCustomerInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getCreateCustomerAreaInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent deleteCustomerInfo(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestUpdateExceptionOrderDate(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestSaleStatisticsAccumulateDay(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent requestCountSaleStatisticsAccumulateDayListProduct(ActionEvent e)
            throws Exception {
        return null;
    }

    public ModelEvent createReturnOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getReportListCustomer(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        return null;
    }

    public ModelEvent getPromotionProducts(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent getReportKPISale(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        ReportKPIViewDTO obj = new ReportKPIViewDTO();
        return new ModelEvent(e, obj, 200, "");
    }
}
