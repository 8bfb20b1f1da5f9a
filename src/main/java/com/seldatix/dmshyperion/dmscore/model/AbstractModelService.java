/*
 * Base class for model services that turn controller action events into JSON POST requests and
 * pass the handled result back to the controller. handleControllerEvent calls the subclass's
 * requestHandleModelData. It then either hands the returned ModelEvent to the controller's success
 * or error handler, or, for events of non-zero type, stores a returned HTTPRequest on the event.
 * The send helpers turn a Vector of alternating keys and values into JSON with NetworkUtil. For
 * actions that GlobalUtil.checkActionSave accepts, they replace the event's logData, which must
 * then hold a String log id, with a LogDTO wrapping the payload, and updateLog later stamps that
 * LogDTO's state. Requests that are sent carry this service as observer and the ActionEvent as
 * user data.
 */
package com.seldatix.dmshyperion.dmscore.model;

import com.seldatix.dmshyperion.dmscore.controller.AbstractController;
import com.seldatix.dmshyperion.dmscore.dto.db.AbstractTableDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.LogDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.json.me.JSONArray;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPListenner;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPMessage;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPMultiPartRequest;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPRequest;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HTTPResponse;
import com.seldatix.dmshyperion.dmscore.lib.network.http.HttpAsyncTask;
import com.seldatix.dmshyperion.dmscore.lib.network.http.MultiPartInputStream;
import com.seldatix.dmshyperion.dmscore.lib.network.http.NetworkTimeout;
import com.seldatix.dmshyperion.dmscore.lib.network.http.NetworkUtil;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.ServerLogger;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Implementing HTTPListenner lets this service be set as the observer of every request it sends;
 * the callbacks below do nothing, so a subclass that needs responses must override them.
 */
public abstract class AbstractModelService implements HTTPListenner, Serializable {

    /**
     * Handle event from Controller<br>
     * All request of client will be excepted here
     *
     * @param actionEvent action event object
     * @return object response
     * @throws Exception if can not handle this action event
     */
    public abstract Object requestHandleModelData(ActionEvent actionEvent) throws Exception;

    /**
     * update state of log
     * @param e action event holding the log
     * @param state new state
     */
    public void updateLog(ActionEvent e, String state){
        // Only events whose action is flagged for saving and that already carry log data are
        // stamped; all others return with no change.
        if (GlobalUtil.checkActionSave(e.action) && e.logData != null ){
            // logData must already be the LogDTO placed by a send helper; if it still holds the
            // String id set by genJsonSendToServer, this cast throws ClassCastException.
            LogDTO log = (LogDTO) e.logData;
            // A log without an id is left untouched.
            if (log == null || StringUtil.isNullOrEmpty(log.logId)){
                return;
            }else{
                log.setType(AbstractTableDTO.TableType.LOG);
            }
            // "-1" is the state the online send helpers give a new log, with no create fields yet.
            // So the first updateLog call fills createDate, createUser and needCheckDate, and any
            // later call, seeing the new state, fills updateDate and updateUser instead. Logs
            // built by the offline helpers start at "0" and so always take the update branch.
            if ("-1".equals(log.state)){
                log.state = state;
                log.createDate = DateUtils.now();
                log.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                // Stored as 1 when the event asks for a server time check, otherwise 0.
                log.needCheckDate = e.isNeedCheckTimeServer ? 1:0;
            }else {
                log.state = state;
                log.updateDate = DateUtils.now();
                log.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
                if (log.tableType == 3){
                    if (!StringUtil.isNullOrEmpty(log.tableId)){
                    }
                }
            }
        }
    }

    /**
     * Runs the subclass handler synchronously and routes its result. Any exception from the
     * handler or from the controller callbacks is turned into a code 201 error event instead of
     * propagating.
     */
    public void handleControllerEvent(AbstractController controller, final ActionEvent event) {
        try {
            // The handler must return a ModelEvent or null; any other type fails this cast and is
            // reported through the catch block as a 201 error.
            ModelEvent e = (ModelEvent) requestHandleModelData(event);
            // A null result ends handling without notifying the controller.
            if (e == null) {
                return;
            }
            Object modelData = e.getModelData();
            // Only type 0 events are delivered immediately: code 200 goes to handleModelEvent, any
            // other code, for example 500, to handleErrorModelEvent.
            if (event.type == 0) {
                if (e.getModelCode() == 200) {
                    controller.handleModelEvent(e);
                } else {
                    controller.handleErrorModelEvent(e);
                }
            } else if (modelData != null && modelData instanceof HTTPRequest) {
                event.request = (HTTPRequest) modelData;
            }
        } catch (Exception ex) {
            // The controller is told first, with an error event that carries the original
            // ActionEvent and has isSendLog false. The stack trace is then sent to the server
            // logger and written locally.
            String stacktrace = VNMTraceUnexceptionLog.getReportFromThrowable(ex);
            ModelEvent e = new ModelEvent();
            e.setModelCode(201);
            e.setIsSendLog(false);
            e.setActionEvent(event);
            controller.handleErrorModelEvent(e);

            String description = String.format("Controller: %s ActionCode: %s",
                    controller.getClass().getName(), event.action);
            ServerLogger.sendLog(stacktrace, description, 0);
            MyLog.e(description, stacktrace);
        }
    }

    /**
     * Sends with default timeouts and returns the request at once, before any response. For logged
     * actions it swaps logData for a LogDTO in state "-1", leaving the create fields for updateLog
     * to fill.
     */
    protected HTTPRequest sendHttpRequest(String method, Vector vs, ActionEvent actionEvent) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            // logData must be the String id here (or null). Calling a logging helper twice with
            // the same event fails on this cast, because the first call already replaced it with a
            // LogDTO.
            bo.logId = (String) actionEvent.logData;
            // The log keeps the exact JSON body, so the same payload can be rebuilt from the log
            // row.
            bo.value = paramStr.toString();
            bo.state = "-1";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            actionEvent.logData = bo;
        }
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setDataText(paramStr.toString());
        // Observer and user data link the asynchronous response back to this service and to the
        // originating event.
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        httpRequest.setMethodName(method);
        new HttpAsyncTask(httpRequest).execute();
        return httpRequest;
    }

    /**
     * Same as the default sendHttpRequest, except the read timeout comes from
     * NetworkTimeout.getREAD_TIME_OUT_SYNDATA().
     */
    protected HTTPRequest sendHttpRequestSyndata(String method, Vector vs, ActionEvent actionEvent) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "-1";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            actionEvent.logData = bo;
        }
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setDataText(paramStr.toString());
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        httpRequest.setMethodName(method);
        new HttpAsyncTask(httpRequest, NetworkTimeout.getREAD_TIME_OUT_SYNDATA()).execute();
        return httpRequest;
    }


    /**
     * Same logging as the default overload, but the task uses the caller's connect and read
     * timeouts.
     */
    protected HTTPRequest sendHttpRequest(String method, Vector vs, ActionEvent actionEvent, int connectTimeOut, int readTimeOut) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "-1";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            actionEvent.logData = bo;
        }
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setMethodName(method);
        httpRequest.setDataText(paramStr.toString());
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        new HttpAsyncTask(httpRequest, connectTimeOut, readTimeOut).execute();
        return httpRequest;
    }

    /**
     * For logged actions nothing is sent: only a LogDTO in state "0" is built, with its create
     * fields filled, and the returned HTTPRequest is left unconfigured. Other actions are sent at
     * once with default timeouts.
     */
    protected HTTPRequest sendHttpRequestOffline(String method, Vector vs, ActionEvent actionEvent) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "0";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            bo.createDate = DateUtils.now();
            bo.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            // Create fields are filled here rather than by updateLog, because a "0" state makes
            // updateLog take its update branch.
            bo.needCheckDate = actionEvent.isNeedCheckTimeServer?1:0;
            actionEvent.logData = bo;
        }else {
            if (!method.equals("gcm.registerStaffKey") && !method.equals("gcm.broadcastMessage")){
            }
            httpRequest.setAction(actionEvent.action);
            httpRequest.setContentType("application/json; charset=UTF-8");
            httpRequest.setMethod("POST");
            httpRequest.setDataText(paramStr.toString());
            httpRequest.setObserver(this);
            httpRequest.setUserData(actionEvent);
            httpRequest.setMethodName(method);
            new HttpAsyncTask(httpRequest).execute();
        }
        return httpRequest;
    }

    /**
     * Same split as the three-argument offline overload, but the log also records the target
     * object's type, id and name.
     */
    protected HTTPRequest sendHttpRequestOffline(String method, Vector vs, ActionEvent actionEvent, int objectType, String objectId, String objectName) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "0";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            bo.createDate = DateUtils.now();
            bo.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            bo.needCheckDate = actionEvent.isNeedCheckTimeServer?1:0;
            // objectType, objectId and objectName go into tableType, tableId and tableName.
            bo.tableType = objectType;
            bo.tableName = objectName;
            bo.tableId = objectId;
            actionEvent.logData = bo;
        }else {
            httpRequest.setAction(actionEvent.action);
            httpRequest.setContentType("application/json; charset=UTF-8");
            httpRequest.setMethod("POST");
            httpRequest.setDataText(paramStr.toString());
            httpRequest.setObserver(this);
            httpRequest.setUserData(actionEvent);
            httpRequest.setMethodName(method);
            new HttpAsyncTask(httpRequest).execute();
        }
        return httpRequest;
    }

    /**
     * Posts caller-built text as is, with no JSON conversion and no log handling, and passes false
     * as the task's extra argument.
     */
    protected HTTPRequest sendHttpRequest(String method, String dataText, ActionEvent actionEvent) {
        HTTPRequest httpRequest = new HTTPRequest();
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setDataText(dataText);
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        httpRequest.setMethodName(method);
        new HttpAsyncTask(httpRequest, false).execute();
        return httpRequest;
    }

    /**
     * Sends with one timeout value and does no log handling even for logged actions, so logData is
     * left as the caller set it.
     */
    protected HTTPRequest sendHttpRequest(String method, Vector vs, ActionEvent actionEvent, int timeOut) {
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        HTTPRequest httpRequest = new HTTPRequest();
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setMethodName(method);
        httpRequest.setDataText(paramStr.toString());
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        new HttpAsyncTask(httpRequest, timeOut).execute();
        return httpRequest;
    }

    @Override
    public void onReceiveError(HTTPResponse response) {
    }

    @Override
    public void onReceiveData(HTTPMessage response) {
    }

    /**
     * Adds logId and IMEI to the caller's Vector itself, so calling it twice with the same Vector
     * repeats those keys. For logged actions it records a LogDTO with tableType 2 and the file
     * path as tableId. Nothing is sent here, and the returned multipart request is left
     * unconfigured.
     */
    protected HTTPRequest httpMultiPartRequest(String method, Vector vs, String path, ActionEvent actionEvent, String fileNameName,
                                               String urlStr, String name) {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        vs.add("logId");
        // The id is appended before logData is swapped for the LogDTO, so the JSON in bo.value
        // carries the plain id string.
        vs.add(actionEvent.logData);
        vs.add("IMEI");
        vs.add(GlobalInfo.getInstance().getDeviceIMEI());
        String paramStr = NetworkUtil.getJSONObject(vs).toString();
        if (GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "0";
            bo.tableType = 2;
            bo.tableId = path;
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            bo.createDate = DateUtils.now();
            bo.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            actionEvent.logData = bo;
        }
        return httpMultiPartRequest;
    }

    /**
     * Send multipart post image
     * @param method String method will send to server
     * @param url String data text sent along with the file
     * @param path String path of image
     * @param actionEvent ActionEvent of model
     * @param fileNameName assign name of image
     * @param urlStr String form field of the file
     * @param name String type of the file
     * @return HTTPRequest
     * @throws Exception if request error
     */
    protected HTTPRequest httpMultiPartRequest(String method, String url, String path, ActionEvent actionEvent, String fileNameName,
                                               String urlStr, String name) throws Exception {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        // The url argument serves both as the JSON part of the multipart stream and as the
        // request's data text.
        httpMultiPartRequest.setContentType(HTTPMessage.MULTIPART_JSON);
        httpMultiPartRequest.setDataTypeSend("binary");
        try{
            MultiPartInputStream multipartInputStream = new MultiPartInputStream(url, path, fileNameName,
                    urlStr, name, "");
            httpMultiPartRequest.setMultipartStream(multipartInputStream);
            httpMultiPartRequest.setDataText(url);
            httpMultiPartRequest.setAction(actionEvent.action);
            httpMultiPartRequest.setMethod("POST");
            httpMultiPartRequest.setMethodName(method);
            httpMultiPartRequest.setObserver(this);
            httpMultiPartRequest.setUserData(actionEvent);
            // Runs asynchronously with the same false flag as the raw-text sendHttpRequest; errors
            // while building the stream propagate to the caller.
            new HttpAsyncTask(httpMultiPartRequest, false).execute();
        } catch (Exception e){
            throw e;
        }


        return httpMultiPartRequest;
    }


    /**
     * Takes its JSON from actionEvent.viewData, which must be a Vector.
     */
    protected HTTPRequest httpMultiPartRequest(String method, String path, ActionEvent actionEvent, String fileNameName,
                                               String urlStr, String name) {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        httpMultiPartRequest.setContentType(HTTPMessage.MULTIPART_JSON);
        httpMultiPartRequest.setDataTypeSend("binary");

        // This line is outside the try, so a viewData of the wrong type fails here without the
        // warning log below.
        String dataJson = NetworkUtil.getJSONObject((Vector) actionEvent.viewData).toString();
        try{

            MultiPartInputStream multipartInputStream = new MultiPartInputStream(dataJson, path, fileNameName, urlStr, name, "");
            httpMultiPartRequest.setMultipartStream(multipartInputStream);
            httpMultiPartRequest.setDataText(dataJson);


            httpMultiPartRequest.setAction(actionEvent.action);
            httpMultiPartRequest.setMethod("POST");
            httpMultiPartRequest.setMethodName(method);
            httpMultiPartRequest.setObserver(this);
            httpMultiPartRequest.setUserData(actionEvent);
            new HttpAsyncTask(httpMultiPartRequest).execute();
        } catch (Exception e){
            // Failures are logged as warnings and rethrown unchecked, so callers need no throws
            // clause.
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
            throw new RuntimeException(e);
        }


        return httpMultiPartRequest;
    }
    /**
     * Like the viewData multipart overload, but the JSON comes from vs and the stream is built
     * with the five-argument MultiPartInputStream constructor.
     */
    protected HTTPRequest httpMultiPartRequestWithDeoceImageFromImagePath(String method, Vector vs, String path, ActionEvent actionEvent, String fileNameName,
                                               String urlStr, String name) {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        httpMultiPartRequest.setContentType(HTTPMessage.MULTIPART_JSON);
        httpMultiPartRequest.setDataTypeSend("binary");
        try{
            String str = NetworkUtil.getJSONObject(vs).toString();
            MultiPartInputStream multipartInputStream = new MultiPartInputStream(str, path, fileNameName, urlStr, name);
            httpMultiPartRequest.setMultipartStream(multipartInputStream);
            httpMultiPartRequest.setDataText(str);


            httpMultiPartRequest.setAction(actionEvent.action);
            httpMultiPartRequest.setMethod("POST");
            httpMultiPartRequest.setMethodName(method);
            httpMultiPartRequest.setObserver(this);
            httpMultiPartRequest.setUserData(actionEvent);
            new HttpAsyncTask(httpMultiPartRequest).execute();
        } catch (Exception e){
            MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
            throw new RuntimeException(e);
        }


        return httpMultiPartRequest;
    }

    /**
     * Unlike the other logging multipart helpers, it does not add logId or IMEI to vs. For logged
     * actions it records tableType 6 with the path as tableId; nothing is sent, and the returned
     * request is left unconfigured.
     */
    protected HTTPRequest httpMultiPartRequestInventory(Vector vs, String path, ActionEvent actionEvent) {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        String paramStr = NetworkUtil.getJSONObject(vs).toString();

        if (GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "0";
            bo.tableType = 6;
            bo.tableId = path;
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            bo.createDate = DateUtils.now();
            bo.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            actionEvent.logData = bo;
        }
        return httpMultiPartRequest;
    }

    /**
     * Logs and sends with the given connect and read timeouts, in the same way as the
     * five-argument overload.
     */
    protected HTTPRequest sendHttpRequest(String method, Vector vs, ActionEvent actionEvent, int connectTimeOut, int readTimeOut, boolean isSelfSignNetwork) {
        HTTPRequest httpRequest = new HTTPRequest();
        StringBuffer paramStr = new StringBuffer();
        paramStr.append(NetworkUtil.getJSONObject(vs));
        if(GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "-1";
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            actionEvent.logData = bo;
        }
        httpRequest.setAction(actionEvent.action);
        httpRequest.setContentType("application/json; charset=UTF-8");
        httpRequest.setMethod("POST");
        httpRequest.setDataText(paramStr.toString());
        httpRequest.setObserver(this);
        httpRequest.setUserData(actionEvent);
        httpRequest.setMethodName(method);
        new HttpAsyncTask(httpRequest, connectTimeOut, readTimeOut).execute();
        return httpRequest;
    }

    /**
     * Same steps as the Vector-based httpMultiPartRequest, but the log uses tableType 7 for the
     * attached file path.
     */
    protected HTTPRequest httpMultiPartRequestAttachFile(Vector vs, String path, ActionEvent actionEvent) {
        HTTPMultiPartRequest httpMultiPartRequest = new HTTPMultiPartRequest();
        vs.add("logId");
        vs.add(actionEvent.logData);
        vs.add("IMEI");
        vs.add(GlobalInfo.getInstance().getDeviceIMEI());
        String paramStr = NetworkUtil.getJSONObject(vs).toString();
        if (GlobalUtil.checkActionSave(actionEvent.action)){
            LogDTO bo = new LogDTO();
            bo.setType(AbstractTableDTO.TableType.LOG);
            bo.logId = (String) actionEvent.logData;
            bo.value = paramStr.toString();
            bo.state = "0";
            bo.tableType = 7;
            bo.tableId = path;
            bo.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId());
            bo.createDate = DateUtils.now();
            bo.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserCode();
            actionEvent.logData = bo;
        }
        return httpMultiPartRequest;
    }

    /**
     * Packs a JSON array of SQL statements into one executeSql call under a freshly generated log
     * id.
     */
    public void genJsonSendToServer(ActionEvent e, JSONArray jarr) {
        String id = GlobalUtil.generateLogId();
        // Storing the id as a String first is what lets the send helper's String cast succeed and
        // turn logData into a LogDTO.
        e.logData = id;

        Vector<Object> v = new Vector<Object>();
        v.add("listSql");
        v.add(jarr.toString());
        v.add("md5Data");
        // md5Data is the MD5 of the same string sent as listSql, so both values depend on
        // jarr.toString() giving the same text each time.
        v.add(StringUtil.md5(jarr.toString()));
        v.add("logId");
        v.add(id);
        v.add("IMEI");
        v.add(GlobalInfo.getInstance().getDeviceIMEI());
        // Type 0 events take the offline path: logged actions are only saved as a log, others are
        // sent. Any other type is sent at once through the default online path.
        if (e.type == 0){
            sendHttpRequestOffline("queryController/executeSql", v, e);
        }else{
            sendHttpRequest("queryController/executeSql", v, e);
        }
    }
}
