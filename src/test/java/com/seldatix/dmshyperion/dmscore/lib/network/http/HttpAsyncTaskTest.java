/*
 * Calls server procedures through HttpAsyncTask against StubServer and checks the decoded answers.
 * send builds a JSON request from a procedure name and alternating parameter names and values,
 * runs the task, and blocks on a CompletableFuture. The observer completes that future with either
 * the data message or the error response, so one future carries both outcomes. rows then requires
 * that no error message came back, parses the body as a MessageResult and keeps its first data
 * set. The multipart test wires the same kind of observer itself because it sends an
 * HTTPMultiPartRequest instead of a JSON body.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@Config(application = GlobalInfo.class)
public class HttpAsyncTaskTest {

    /** Sends {"MESSAGE": method, "PARAMS": [params]} the way the models do and waits for the answer. */
    private static HTTPMessage send(String method, Object... params) throws Exception {
        // Both observer callbacks complete this future; an HTTPResponse is itself an HTTPMessage,
        // so a caller tells an error from data by its type.
        CompletableFuture<HTTPMessage> answer = new CompletableFuture<>();
        HTTPRequest request = new HTTPRequest();
        request.setMethodName(method);
        request.setContentType("application/json; charset=UTF-8");
        // The parameters are passed as name, value pairs in turn, as in "p1", "10", "p2", "0", and
        // go into one Vector that becomes the JSON body.
        request.setDataText(NetworkUtil.getJSONObject(new Vector<>(Arrays.asList(params))).toString());
        request.setObserver(new HTTPListenner() {
            public void onReceiveData(HTTPMessage object) { answer.complete(object); }
            public void onReceiveError(HTTPResponse error) { answer.complete(error); }
        });
        new HttpAsyncTask(request).execute();
        // get throws TimeoutException if neither callback fires within 20 seconds, so a lost
        // answer fails the test instead of hanging it.
        return answer.get(20, TimeUnit.SECONDS);
    }

    private static DataResult rows(HTTPMessage message) {
        // A plain HTTPMessage passes; an HTTPResponse passes only with a null error message. The
        // body is the assertion text, so a failure shows what the server said.
        assertTrue(message.getDataText(), !(message instanceof HTTPResponse) || ((HTTPResponse) message).getErrMessage() == null);
        return new Gson().fromJson(message.getDataText(), MessageResult.class).getData().get(0);
    }

    /** App settings and a shop's settings (just the codes asked) come back for GlobalBaseActivity to apply. */
    @Test
    public void settingsReachTheServer() throws Exception {
        StubServer.start();
        // p2 carries the wanted codes comma separated; asking for two codes gives exactly two
        // rows.
        DataResult data = rows(send("DMS.PKG_SYNC_CONFIG.shop_param_list", "p1", "10", "p2", "CC_END_TIME,CC_START_TIME"));
        assertEquals(2, data.getResultData().size());
        assertEquals("CC_END_TIME", data.getValByColName(0, "CODE"));
        assertEquals("17:30", data.getValByColName(0, "VALUE"));
        DataResult app = rows(send("DMS.PKG_SYNC_CONFIG.ap_param_list"));
        assertEquals("RADIUS_OF_POSITION", app.getValByColName(0, "AP_PARAM_CODE"));
        assertEquals("300", app.getValByColName(0, "VALUE"));
        assertEquals("APP", app.getValByColName(0, "TYPE"));
    }

    /** Sync hands out the shop's changes a page at a time until it is up to date. */
    @Test
    public void syncPagesThroughTheChangeLog() throws Exception {
        StubServer.start();
        // With p2 = 0 the page stops at log id 50 while the newest is 120, so STATE is CONTINUE;
        // with p2 = 100 the rest reaches 120 and STATE becomes UPDATE_TO_DATE.
        DataResult first = rows(send("DMS.PKG_SYNC_DATA.syn_data", "p1", "10", "p2", "0"));
        assertEquals("CONTINUE", first.getValByColName(0, "STATE"));
        assertEquals("50", first.getValByColName(0, "LAST_LOG_ID_UPDATE"));
        assertEquals("120", first.getValByColName(0, "MAX_DB_LOG_ID"));
        DataResult last = rows(send("DMS.PKG_SYNC_DATA.syn_data", "p1", "10", "p2", "100"));
        assertEquals("UPDATE_TO_DATE", last.getValByColName(0, "STATE"));
        assertEquals("120", last.getValByColName(0, "LAST_LOG_ID_UPDATE"));
    }

    /** A photo goes up as multipart (fields of the data plus the file) to UPLOAD_URL, as the close-door photo does. */
    @Test
    public void photoUploadIsMultipart() throws Exception {
        StubServer.start();
        java.io.File photo = java.io.File.createTempFile("close_door", ".jpg");
        // Three bytes are enough, because the check is on the echoed file name and not on the
        // picture.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        HTTPMultiPartRequest request = new HTTPMultiPartRequest();
        request.setContentType(HTTPMessage.MULTIPART_JSON);
        request.setMultipartStream(new MultiPartInputStream("{\"name\":\"" + photo.getName() + "\"}", photo.getPath(),
                "upfile", photo.getName(), "image/jpeg", ""));
        CompletableFuture<HTTPMessage> answer = new CompletableFuture<>();
        request.setObserver(new HTTPListenner() {
            public void onReceiveData(HTTPMessage object) { answer.complete(object); }
            public void onReceiveError(HTTPResponse error) { answer.complete(error); }
        });
        new HttpAsyncTask(request).execute();
        HTTPMessage message = answer.get(20, TimeUnit.SECONDS);
        assertEquals(200, message.getCode());
        // Spaces are stripped before comparing, so the spacing of the JSON the server returns does
        // not matter.
        assertEquals("{\"status\":1,\"data\":\"" + photo.getName() + "\"}", message.getDataText().replace(" ", ""));
    }

    /** A refused request reaches the observer as an error with the HTTP code and a message. */
    @Test
    public void unknownProcedureIsAnError() throws Exception {
        StubServer.start();
        // A procedure name the server does not know must come back through onReceiveError, not as
        // data.
        HTTPMessage answer = send("DMS.PKG_SYNC_CONFIG.no_such_procedure");
        assertTrue(answer instanceof HTTPResponse);
        assertEquals(404, answer.getCode());
        assertTrue(((HTTPResponse) answer).getErrMessage().length() > 0);
    }
}
