package com.seldatix.dmshyperion.dmsmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APICallBack;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class APIUtilsTest {
    /** The gift list that a consumer's points buy comes back from the server as rows. */
    @Test
    public void loadJsonPostsTheFormAndReturnsTheRows() throws Exception {
        StubServer.start().load();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompletableFuture<String> answer = new CompletableFuture<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("id", "1");
        APIUtils.LoadJSON(activity, data, "http://server.example:8680/thsams/web/index.php?r=api%2Fviewlistproductspromo",
                new APICallBack() {
                    public void success(String resultData, int code) { answer.complete(resultData); }
                    public void uiStart() { }
                    public void uiEnd() { }
                    public void fail(String error) { answer.completeExceptionally(new AssertionError(error)); }
                });
        JSONObject json = new JSONObject(answer.get(30, TimeUnit.SECONDS));
        assertEquals(1, json.getInt("status"));
        JSONArray gifts = json.getJSONArray("data");
        assertEquals(2, gifts.length());
        assertEquals("Áo thun", gifts.getJSONObject(0).getString("name"));
        assertTrue(gifts.getJSONObject(1).getDouble("point_to_product") <= gifts.getJSONObject(1).getDouble("totalpoint"));
    }
}
