/*
 * Routes sale-related action events to handler methods and turns server replies to asynchronous
 * requests into model events for SaleController. requestHandleModelData picks a handler from the
 * event's action constant and returns its result to the caller as is. onReceiveData and
 * onReceiveError are the network callbacks: they build a ModelEvent from the reply, read the
 * "result" object's errorCode, and forward the event to either handleModelEvent or
 * handleErrorModelEvent. For most actions, onReceiveData also moves the request's log to a state
 * chosen by that code through updateLog. The lock-date handlers call stored procedures through
 * SaleRequestUtil and wrap the first returned row, and callers share one instance obtained from
 * getInstance.
 */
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
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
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
    /**
     * Holds the single shared model. It is created on the first getInstance call and reused by
     * every later call.
     */
    protected volatile static SaleModel instance = null;

    /**
     * Protected, so code outside the package and subclasses reaches the model through getInstance
     * rather than building its own copies.
     */
    protected SaleModel() {
        super();
    }

    /**
     * Lazily creates the shared instance on first use. Every later call returns that same object.
     */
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
            case ActionEventConstant.GET_CUSTOMER_LIST:
                result = getListCustomer(e);
                break;
            case ActionEventConstant.CREATE_NEW_ORDER:
                result = requestCreateOrder(e);
                break;
            case ActionEventConstant.GET_LIST_PRODUCT_ADD_TO_ORDER_VIEW:
                result = requestGetListProductAddToOrderView(e);
                break;
            case ActionEventConstant.GET_SALE_ORDER:
                result = getListSalesOrderInDate(e);
                break;
            case ActionEventConstant.GET_ORDER_FOR_EDIT:
                result = getOrderForEdit(e);
                break;
            case ActionEventConstant.EDIT_AND_SEND_ORDER:
                result = requestEditAndSendOrder(e);
                break;
            case ActionEventConstant.GET_REMAIN_PRODUCT:
                result = getRemainProduct(e);
                break;
            case ActionEventConstant.GO_TO_PROMOTION_PROGRAME_DETAIL:
                result = getPromotionDetail(e);
                break;
            case ActionEventConstant.REVIEW_SHOWROOM_GOODS_LIST:
                result = getReviewShowroom_GoodList(e);
                break;
            case ActionEventConstant.REVIEW_SHOWROOM_TOOL_LIST:
                result = getReviewShowroom(e);
                break;
            case ActionEventConstant.PAID_PROMOTION_LIST:
                result = getPaidPromotionList(e);
                break;
            case ActionEventConstant.GET_LIST_PROMOTION_PROGRAME:
                result = requestGetListPromotionPrograme(e);
                break;
            case ActionEventConstant.GET_LIST_DISPLAY_PROGRAM:
                result = requestGetListDisplayPrograme(e);
                break;
            case ActionEventConstant.GET_GENERAL_STATISTICS_REPORT_INFO:
                result = getGeneralStatisticsReportInfo(e);
                break;
            case ActionEventConstant.GET_PRODUCT_LIST:
                result = getProductList(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_BASE_INFO:
                result = getCustomerBaseInfo(e);
                break;
            case ActionEventConstant.GET_LAST_SALE_ORDERS:
                result = getLastSaleOrders(e);
                break;
            case ActionEventConstant.GET_PROMOTION_PRODUCT_FROM_SALE_PRODUCT:
                result = getPromotionProducts(e);
                break;
            case ActionEventConstant.DELETE_SALE_ORDER:
                result = cancelSaleOrder(e);
                break;
            case ActionEventConstant.GET_SALE_LEVEL_CUSTOMER:
                result = getSaleLevelCustomer(e);
                break;
            case ActionEventConstant.SAVE_VOTE_DISPLAY_PRESENT_PRODUCT:
                result = requestUpdateVoteProductDisplay(e);
                break;
            case ActionEventConstant.INSERT_ACTION_LOG:
                // The handler name is spelled inserActionLogToDB. Any rename must match at this
                // call site as well.
                result = inserActionLogToDB(e);
                break;
            case ActionEventConstant.GET_LIST_CATEGORY_CODE_PRODUCT:
                result = getListCategoryCodeProduct(e);
                break;
            case ActionEventConstant.TRANSFER_LIST_ORDER:
                result = requestTranferListOrder(e);
                break;
            case ActionEventConstant.GET_LIST_PROGRAME_FOR_PRODUCT:
                result = getListProgrameForProduct(e);
                break;
            case ActionEventConstant.SAVE_NUMBER_REMAIN_PRODUCT:
                result = requestSaveRemainProduct(e);
                break;
            case ActionEventConstant.GET_LIST_CUSTOMER_ATTENT_PROGRAME:
                result = getListCustomerAttentPrograme(e);
                break;
            case ActionEventConstant.GET_COMMON_DATA_ORDER:
                result = getCommonDataInOrder(e);
                break;
            case ActionEventConstant.UPDATE_CUSTOMER_LOATION:
                result = requestUpdateCustomerLocation(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_LIST_FOR_ROUTE:
                result = getCustomerListForRoute(e);
                break;
            case ActionEventConstant.GET_LIST_COMBOBOX_DISPLAY_PROGRAME:
                result = getListComboboxDisplayPrograme(e);
                break;
            case ActionEventConstant.UPDATE_CLIENT_THUMNAIL_URL:
                result = updateClientThumbnailUrl(e);
                break;
            case ActionEventConstant.START_INSERT_ACTION_LOG:
                // Visit logging uses a separate handler, inserVisitActionLogToDB, from the plain
                // INSERT_ACTION_LOG case above.
                result = inserVisitActionLogToDB(e);
                break;
            case ActionEventConstant.UPDATE_ACTION_LOG:
                result = updateActionLogToDB(e);
                break;
            case ActionEventConstant.CHECK_VISIT_FROM_ACTION_LOG:
                result = checkVisitFromActionLog(e);
                break;
            case ActionEventConstant.GO_TO_LIST_ALBUM_USER:
                result = getListAlbumUser(e);
                break;
            case ActionEventConstant.GO_TO_ALBUM_DETAIL_USER:
                result = getAlbumDetailUser(e);
                break;
            case ActionEventConstant.INSERT_MEDIA_ITEM:
                result = requestInsertMediaItem(e);
                break;
            case ActionEventConstant.GO_TO_PRODUCT_INFO_DETAIL:
                result = requestGetProductInfoDetail(e);
                break;
            case ActionEventConstant.NO_SUCCESS_ORDER_LIST:
                result = getNoSuccessOrderList(e);
                break;
            case ActionEventConstant.GET_ORDER_IN_LOG:
                result = requestGetOrderInLog(e);
                break;
            case ActionEventConstant.ACTION_GET_CUSTOMER_SALE_LIST:
                result = requestGetCustomerSaleList(e);
                break;
            case ActionEventConstant.ACTION_GET_ALL_ORDER_FAIL:
                result = requestGetAllOrderFail(e);
                break;
            case ActionEventConstant.GET_LIST_PRODUCT_PRE_SALE_SOLD:
                result = requestListProductPreSaleSold(e);
                break;
            case ActionEventConstant.UPDATE_EXCEPTION_ORDER_DATE:
                result = requestUpdateExceptionOrderDate(e);
                break;
            case ActionEventConstant.GET_INIT_LIST_PRODUCT_ADD_TO_ORDER_VIEW:
                result = requestGetInitListProductAddToOrderView(e);
                break;
            case ActionEventConstant.GET_LIST_PRODUCT_SALE_STATISTICS_ACCUMULATE_DAY:
                result = requestSaleStatisticsAccumulateDay(e);
                break;
            case ActionEventConstant.GET_COUNT_SALE_STATISTICS_ACCUMULATE_DAY_LIST_PRODUCT:
                result = requestCountSaleStatisticsAccumulateDayListProduct(e);
                break;
            case ActionEventConstant.GO_TO_IMAGE_LIST_GSNPP:
                result = getCusImageListGSNPP(e);
                break;
            case ActionEventConstant.TBHV_CUSTOMER_LIST_FOR_SUPERVISION:
                result = getTBHVCustomerInVisitPlan(e);
                break;
            case ActionEventConstant.GET_LIST_TYPE_PROBLEM_NVBH_GSNPP:
                result = getListTypeProblemNVBHGSNPP(e);
                break;
            case ActionEventConstant.GET_LIST_PRODUCT_VAN_SALE_SOLD:
                result = requestListProductVanSaleSold(e);
                break;
            case ActionEventConstant.GET_TYPE_FEEDBACK:
                result = requestGetTypeFeedback(e);
                break;
            case ActionEventConstant.DELETE_ACTION_LOG:
                result = deleteActionLogToDB(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_NO_PSDS:
                result = requestGetCusNoPSDS(e);
                break;
            case ActionEventConstant.GO_TO_ALBUM_DETAIL_PROGRAME:
                result = getAlbumDetailPrograme(e);
                break;
            case ActionEventConstant.GO_TO_LIST_ALBUM_PROGRAME:
                result = gotoListAlbumPrograme(e);
                break;
            case ActionEventConstant.ACTION_LOAD_LIST_IMAGE_CTTB:
                result = getListImageCTTB(e);
                break;
            case ActionEventConstant.GET_IMAGE_LIST_SEARCH:
                result = getListAlbum(e);
                break;
            case ActionEventConstant.DELETE_DRAFT_ORDER:
                result = deleteDraftSaleOrder(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_SALE_SKU:
                result = getCustomerSaleSKUInMonth(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_CAT_AMOUNT_IN_NEARLY_3_MONTH:
                result = getCustomerCatAmountInNearly3Month(e);
                break;
            case ActionEventConstant.GET_ORDER_DRAFT:
                result = requestGetOrderDraft(e);
                break;
            case ActionEventConstant.CHECK_CREATE_ORDER_FROM_ACTION_LOG:
                result = checkCreateOrderFromActionLog(e);
                break;
            case ActionEventConstant.GET_LIST_CUSTOMER_VISITED:
                result = getListCustomerVisited(e);
                break;
            case ActionEventConstant.ACTION_LOAD_LIST_SELECT_CUSTOMER:
                result = getListSelectCustomer(e);
                break;
            case ActionEventConstant.INSERT_MEDIA_LOG:
                result = insertMediaLog(e);
                break;
            case ActionEventConstant.UPDATE_ENDTIME_MEDIA_LOG:
                result = updateEndtimeMediaLog(e);
                break;
            case ActionEventConstant.ACTION_CUSTOMER_INFO_VISIT:
                result = getCustomerInfoVisit(e);
                break;
            case ActionEventConstant.GET_PO:
                result = getPO(e);
                break;
            case ActionEventConstant.ACTION_CREATE_RETURN_ORDER:
                result = createReturnOrder(e);
                break;
            case ActionEventConstant.ACTION_READ_SHOP_LOCK:
                result = readShopLock(e);
                break;
            case ActionEventConstant.ACTION_GET_LOCK_DATE_STATE:
                // The lock-date state query is handled by getStockState, and the lock-date insert
                // below is handled by insertStockState, despite the "stock" wording in their
                // names.
                result = getStockState(e);
                break;
            case ActionEventConstant.ACTION_INSERT_LOCK_DATE:
                result = insertStockState(e);
                break;
            case ActionEventConstant.GET_SHOP_INFO:
                result = getShopInfo(e);
                break;
            case ActionEventConstant.ACTION_CHECK_DB_LOG_FOR_DATE_LOCK:
                result = checkDBLogForDateLock(e);
                break;
            case ActionEventConstant.GET_ORDER_DRAFT_TYPE:
                result = requestGetOrderDraftType(e);
                break;
            case ActionEventConstant.GET_WORKING_DAY:
                result = getWorkingDay(e);
                break;
            case ActionEventConstant.GET_LIST_NEW_CUSTOMER:
                result = getListNewCustomer(e);
                break;
            case ActionEventConstant.ACTION_DELETE_CUSTOMER:
                result = deleteCustomerInfo(e);
                break;
            case ActionEventConstant.GET_CREATE_CUSTOMER_AREA_INFO:
                result = getCreateCustomerAreaInfo(e);
                break;
            case ActionEventConstant.GET_CREATE_CUSTOMER_INFO:
                result = getCreateCustomerInfo(e);
                break;
            case ActionEventConstant.ACTION_CREATE_CUSTOMER:
                result = insertCustomer(e);
                break;
            case ActionEventConstant.ACTION_UPDATE_CUSTOMER:
                result = updateCustomerInfo(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_BY_ID:
                result = getCustomerById(e);
                break;
            case ActionEventConstant.GET_EXTRA_CUSTOMER_INFO:
                result = getExtraCustomerInfo(e);
                break;
            case ActionEventConstant.GET_CUSTOMER_IMAGE_LIST:
                result = getCusImageList(e);
                break;
            case ActionEventConstant.GET_LIST_SUB_CAT:
                result = getListSubcat(e);
                break;
            case ActionEventConstant.GET_REPORT_KPI_SALE:
                result = getReportKPISale(e);
                break;
            case ActionEventConstant.ACTION_GET_REPORT_CUSTOMER:
                result = getReportListCustomer(e);
                break;
            case ActionEventConstant.GET_LAST_ORDINAL_REMAIN_PRODUCT:
                result = getLastOrdinalRemainProduct(e);
                break;
            // Actions not listed here return null to the caller without raising an error.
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
        // Keeps the request body that was sent, so error handlers can see which parameters
        // produced the reply. The cast assumes every message delivered here is an HTTPResponse.
        e.setParams(((HTTPResponse) mes).getRequest().getDataText());
        e.setActionEvent(userData);
        // An empty or null body is reported as an error with code 201 straight away. This path
        // never touches the log, unlike the default branch below.
        if (StringUtil.isNullOrEmpty(mes.getDataText())) {
            e.setModelCode(201);
            SaleController.getInstance().handleErrorModelEvent(e);
            return;
        }
        // Starts at 201 so that, if JSON parsing fails before errorCode is read, the default
        // branch's finally block still treats the reply as a failure.
        int errorCode = 201;
        switch (mes.getAction()) {
            // Location updates forward the server's errorCode as the model code and never update a
            // log. Only 200 counts as success, and any other code carries the server's
            // errorMessage to the error handler.
            case ActionEventConstant.UPDATE_CUSTOMER_LOATION: {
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
            // Lock-date inserts follow exactly the same success and error handling as location
            // updates, also without touching a log.
            case ActionEventConstant.ACTION_INSERT_LOCK_DATE: {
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
            // All other actions go through the logged path. The original user data is attached as
            // model data only when the body parses, and the finally block always decides the
            // outcome and the log state.
            default: {
                try {
                    JSONObject json = new JSONObject(mes.getDataText());
                    JSONObject object = json.getJSONObject("result");
                    errorCode = object.getInt("errorCode");

                    e.setModelCode(errorCode);
                    // Attaches the payload the caller originally sent, not anything from the
                    // reply, so success handlers work with the data they submitted.
                    e.setModelData(userData.userData);
                } catch (Exception e1) {
                    // On a parse failure, errorCode keeps its value of 201 unless getInt had
                    // already succeeded. The generic error text from resources then becomes the
                    // model message.
                    e.setModelCode(201);
                    e.setModelMessage(StringUtil.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
                } finally {
                    // log state follows the server's error code
                    if (errorCode == 200) {
                        // A server code of 200 marks the log with state "2" and forces the model
                        // code to 200 before dispatching success.
                        updateLog(userData, "2");
                        e.setModelCode(200);
                        SaleController.getInstance().handleModelEvent(e);
                    } else if (errorCode == 244) {
                        // Server code 244 gets a separate log state, "4", but is still reported to
                        // the controller as an error.
                        updateLog(userData, "4");
                        SaleController.getInstance().handleErrorModelEvent(e);
                    } else {
                        // Every other code, including the default 201 after a parse failure, sets
                        // log state "1". For example, a reply with errorCode 500 updates the log
                        // to "1" and goes to handleErrorModelEvent with model code 500.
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
        // For actions that GlobalUtil.checkActionSave accepts, a failed send that carries log data
        // is still reported to the controller as success with code 200.
        if (GlobalUtil.checkActionSave(userData.action)) {
            if (userData.logData != null) {
                // Only a log whose state is "-1" is moved to "0". Logs already in any other state
                // are left as they are. logData is read as a LogDTO here.
                if ("-1".equals(((LogDTO) userData.logData).state)) {
                    updateLog(userData, "0");
                }
                e.setModelCode(200);
                SaleController.getInstance().handleModelEvent(e);
            } else {
                // A save-type action without log data is reported as a 404 error carrying the
                // transport's error message.
                e.setModelCode(404);
                e.setModelMessage(response.getErrMessage());
                SaleController.getInstance().handleErrorModelEvent(e);
            }
        } else {
            // Non-save actions always surface transport failures as 404 with the response's error
            // message.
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

    /**
     * Answers synchronously with code 200 and no model data, so the controller receives an
     * immediate success for this action without any query being made.
     */
    public ModelEvent getReviewShowroom(ActionEvent e) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        return modelEvent;
    }

    /**
     * Gives the same data-less success reply as getReviewShowroom, for the goods-list variant of
     * the showroom review.
     */
    public ModelEvent getReviewShowroom_GoodList(ActionEvent e) {
        ModelEvent modelEvent = new ModelEvent();
        modelEvent.setActionEvent(e);
        modelEvent.setModelCode(200);
        return modelEvent;
    }

    /**
     * Gives the same data-less success reply with code 200, here for the paid promotion list
     * action.
     */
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

    /**
     * Sends the given SQL statements to the server's queryController/executeSql endpoint through
     * sendHttpRequestOffline and returns the HTTPRequest it produces. A fresh log id is generated
     * per call and stored in e.logData, so the event carries the same id that goes in the request.
     */
    private HTTPRequest paymentAtCreateOrderTime(ActionEvent e, JSONArray listPOSql) {
        String logId = GlobalUtil.generateLogId();
        e.logData = logId;
        // The Vector holds alternating key and value entries, so each key must sit directly before
        // its value. For example, "listSql" is followed by the JSON array and "md5Data" by its
        // hash.
        Vector<Object> param = new Vector<Object>();
        param.add("listSql");
        param.add(listPOSql);
        param.add("md5Data");
        // The hash is taken from the JSON text of the same array being sent, so the receiver can
        // compare it against listSql. Adding statements to listPOSql after this line would make
        // the two disagree.
        param.add(StringUtil.md5(listPOSql.toString()));
        param.add("logId");
        param.add(logId);
        param.add("IMEI");
        // The device IMEI from GlobalInfo is sent with every batch, next to the log id.
        param.add(GlobalInfo.getInstance().getDeviceIMEI());
        return sendHttpRequestOffline("queryController/executeSql", param, e);
    }

    /**
     * Builds exactly the same payload as paymentAtCreateOrderTime: a new log id stored in
     * e.logData, then listSql, its MD5, logId and IMEI, all sent to the same executeSql endpoint.
     */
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

    public ModelEvent requestTranferListOrder(ActionEvent e) throws Exception {
        return null;
    }

    public ModelEvent deleteDraftSaleOrder(ActionEvent e) throws Exception {
        return null;
    }

    /**
     * This overload takes the draft order id directly and returns a boolean instead of a
     * ModelEvent. It shares its name with the event-based handler above.
     */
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


    /**
     * Turns each CustomerStockHistoryDTO into the statement its generateUpdateRemainProductSql
     * returns, keeping list order. For example, a list of three histories yields a JSON array of
     * three entries. An empty list yields an empty array, and a null list throws a
     * NullPointerException when size() is called.
     */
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
        // viewData must be a Bundle holding "shopId" and "staffId" as strings. These are passed in
        // that order as the arguments of the staff_lock_date procedure.
        Bundle data = (Bundle) e.viewData;
        MessageResult msg = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.staff_lock_date",
                data.getString("shopId"), data.getString("staffId"));
        // A missing reply, missing data or an empty result list is reported as code 201 with null
        // data rather than as an exception, so callers must check the model code before reading
        // the data.
        if (msg == null || msg.getData() == null || msg.getData().isEmpty()) {
            return new ModelEvent(e, null, 201, "");
        }
        // Only the first result set is used, and only its row 0 is read. Any further rows are
        // ignored.
        DataResult rows = msg.getData().get(0);
        LockDateDTO dto = new LockDateDTO();
        // VAN_LOCK is parsed with Integer.parseInt, so a null or non-numeric value throws a
        // NumberFormatException out of this method. shopId and staffId are not filled on the
        // returned DTO.
        dto.vanLock = Integer.parseInt(rows.getValByColName(0, "VAN_LOCK"));
        // HAS_DP counts as true only for the exact string "1". Values such as "0", "true" or null
        // all give false.
        dto.hasDP = "1".equals(rows.getValByColName(0, "HAS_DP"));
        return new ModelEvent(e, dto, 200, "");
    }

    /**
     * Expects viewData to be a Bundle carrying a serialized LockDateDTO under "stockDTO". Its
     * shopId, staffId and vanLock are sent as strings, in that order, to the staff_lock_date_save
     * procedure.
     */
    public ModelEvent insertStockState(ActionEvent e) throws Exception {
        LockDateDTO lockDate = (LockDateDTO) ((Bundle) e.viewData).getSerializable("stockDTO");
        MessageResult msg = SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.staff_lock_date_save",
                String.valueOf(lockDate.shopId), String.valueOf(lockDate.staffId),
                String.valueOf(lockDate.vanLock));
        // Uses the same empty-reply rule as getStockState: no message, no data or an empty result
        // list gives code 201 with null data.
        if (msg == null || msg.getData() == null || msg.getData().isEmpty()) {
            return new ModelEvent(e, null, 201, "");
        }
        // Success returns the same LockDateDTO that was passed in. The content of the reply is not
        // inspected beyond being non-empty, so the DTO reflects what was sent, not what was
        // stored.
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
        // Returns Boolean.TRUE with code 200 without reading any log table, so any check built on
        // this result always proceeds.
        return new ModelEvent(e, Boolean.TRUE, 200, "");
    }


    public ModelEvent getListAlbumUser(ActionEvent e) throws Exception {
        return null;
    }

    /**
     * The second argument is passed in as a plain int, so callers supply which promotion type to
     * group by.
     */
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

    /**
     * Returns code 200 with a newly constructed OrderViewDTO as model data. Nothing from the
     * Bundle in viewData is copied into that order.
     */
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
        // viewData is cast to a Bundle here, so a non-Bundle value fails with a ClassCastException
        // before the method returns.
        Bundle data = (Bundle) e.viewData;
        return null;
    }

    public ModelEvent getPromotionProducts(ActionEvent e) throws Exception {
        return null;
    }

    /**
     * Like getPO, answers with code 200 and a freshly constructed ReportKPIViewDTO, built with the
     * same four-argument ModelEvent constructor used by the lock-date handlers. No Bundle value is
     * read into it.
     */
    public ModelEvent getReportKPISale(ActionEvent e) throws Exception {
        Bundle data = (Bundle) e.viewData;
        ReportKPIViewDTO obj = new ReportKPIViewDTO();
        return new ModelEvent(e, obj, 200, "");
    }
}
