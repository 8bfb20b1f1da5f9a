/*
 * Runs HTTP GET and POST requests on a new background thread per call and reports the outcome
 * through an APICallBack. Every method follows the same sequence: post uiStart to the activity's
 * UI thread, build the request from the parameter maps (form body, hand-built query string, or
 * URL-encoded JSON), execute it with TIMEOUT_TIME for both connect and read, then call success
 * with the whole body for status 200 or fail otherwise. uiEnd is posted from a finally block, so
 * it follows success or fail on every path. success and fail run on the worker thread, not the UI
 * thread.
 */
package com.seldatix.dmshyperion.checker.httpUtils;

import android.app.Activity;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Static helpers only; each call builds its own client, so nothing is shared between calls except
 * TIMEOUT_TIME.
 */
public class APIUtils {
    /**
     * 30000 ms, used as both the connection timeout and the socket read timeout; it is public and
     * mutable and read when each request is built, so changing it affects only later requests.
     */
    public static int TIMEOUT_TIME = 1000 * 30;
    /**
     * POSTs dataApps as a UTF-8 form body to nUrl without any cookie header; returns at once, and
     * the result arrives later through apiCallBack.
     */
    public static void LoadJSON(final Activity mActivity,final HashMap<String, String> dataApps,
                                final String nUrl, final APICallBack apiCallBack){
        // runOnUiThread runs the action immediately when called from the UI thread and otherwise
        // queues it, so from a background caller uiStart may run after the request has already
        // started.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiCallBack.uiStart();
            }
        });

        // A fresh thread per call, so concurrent calls run in parallel and their callbacks may
        // interleave.
        Thread thread = new Thread(new Runnable() {

            @Override
            public synchronized  void run() {
                try {
                    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
                    // A null map yields an empty form body rather than an error; HashMap iteration
                    // order means parameter order is not fixed.
                    if(dataApps!=null){
                        for(String key: dataApps.keySet()){
                            nameValuePairs.add(new BasicNameValuePair(key, dataApps.get(key)));
                        }
                    }
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);

                    DefaultHttpClient client= new DefaultHttpClient(httpParameters);
                    HttpPost httpPost;
                    httpPost = new HttpPost(nUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // Timeouts and connection errors throw here and are routed to fail by the
                    // catch below.
                    HttpResponse response=client.execute(httpPost);
                    StringBuilder builder = new StringBuilder();
                    // A null response leads to fail("response null"); any non-200 status leads to
                    // fail with the code as text, e.g. 404 gives "404".
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream in =response.getEntity().getContent();
                            Scanner scanner=new Scanner(in);
                            // nextLine strips line separators, so a two-line body "a\nb" reaches
                            // success as "ab"; hasNext stops once only whitespace remains, so
                            // trailing blank lines are dropped.
                            while (scanner.hasNext()) {
                                builder.append(scanner.nextLine());
                            }
                            in.close();
                            scanner.close();
                            // The tag is always 0 in this class, and this call runs on the worker
                            // thread, so UI work inside success must be posted by the callback
                            // itself.
                            apiCallBack.success(builder.toString(), 0);
                        }else
                            apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                    "" + response.getStatusLine().getStatusCode());
                    } else
                        apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                "" + response.getStatusLine().getStatusCode());

                } catch (Exception e) {
                    // getMessage may be null, so fail can receive null.
                    apiCallBack.fail(e.getMessage());
                }finally{
                    // Posted from finally so uiEnd follows success or fail even after an
                    // exception; it is queued and so runs after that callback has returned.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiCallBack.uiEnd();
                        }
                    });
                }
            }
        });
        // The method returns as soon as the thread is started.
        thread.start();
    }
    /**
     * Same as the form POST above, with an optional session cookie taken from headerApp.
     */
    public static void LoadJSON(final Activity mActivity,final HashMap<String, String> dataApps,
                                final HashMap<String, String> headerApp,final String nUrl, final APICallBack apiCallBack){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiCallBack.uiStart();
            }
        });

        Thread thread = new Thread(new Runnable() {

            @Override
            public synchronized  void run() {
                try {
                    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
                    if(dataApps!=null){
                        for(String key: dataApps.keySet()){
                            nameValuePairs.add(new BasicNameValuePair(key, dataApps.get(key)));
                        }
                    }
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);

                    DefaultHttpClient client= new DefaultHttpClient(httpParameters);

                    HttpPost httpPost = new HttpPost(nUrl);
                    // Only the "sessionid" entry is used, sent as the whole Cookie header value;
                    // every other key in headerApp is ignored.
                    if (headerApp != null && headerApp.size() != 0) {
                        httpPost.setHeader("Cookie", headerApp.get("sessionid"));
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response=client.execute(httpPost);
                    StringBuilder builder = new StringBuilder();
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream in =response.getEntity().getContent();
                            Scanner scanner=new Scanner(in);
                            while (scanner.hasNext()) {
                                builder.append(scanner.nextLine());
                            }
                            in.close();
                            scanner.close();
                            apiCallBack.success(builder.toString(), 0);
                        }else
                            apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                    "" + response.getStatusLine().getStatusCode());
                    } else
                        apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                "" + response.getStatusLine().getStatusCode());

                } catch (Exception e) {
                    apiCallBack.fail(e.getMessage());
                }finally{
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiCallBack.uiEnd();
                        }
                    });
                }
            }
        });

        thread.start();
    }
    /**
     * GET with dataApps appended as a query string and every headerApp entry sent as a request
     * header.
     */
    public static void LoadJSONGet(final Activity mActivity, final HashMap<String, String> dataApps,
                                   final HashMap<String, String> headerApp,
                                   final String nUrl, final APICallBack apiCallBack){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiCallBack.uiStart();
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    String url = nUrl;
                    // Keys and values are concatenated without encoding: {a=1, b=2} on base "u"
                    // gives "u?a=1&b=2" (order follows the HashMap); an empty or null map leaves
                    // nUrl unchanged with no "?".
                    if (dataApps != null && dataApps.size() > 0) {
                        url += "?";
                        boolean isFirst = true;
                        if (dataApps != null) {
                            for (String key : dataApps.keySet()) {
                                if (isFirst) {
                                    url += key + "=" + dataApps.get(key);
                                    isFirst = false;
                                } else {
                                    url += "&" + key + "=" + dataApps.get(key);
                                }
                            }
                        }
                    }
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);

                    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                    // Because nothing was encoded, a value containing a space or other character
                    // illegal in a URI makes this constructor throw IllegalArgumentException,
                    // which ends in fail.
                    HttpGet httpGet = new HttpGet(url);
                    // Unlike the other methods, this one copies every entry as its own header via
                    // addHeader rather than mapping "sessionid" to Cookie.
                    if (headerApp != null && headerApp.size() > 0) {
                        for (String key : headerApp.keySet()) {
                            httpGet.addHeader(key, headerApp.get(key));
                        }
                    }
                    HttpResponse response = client.execute(httpGet);
                    StringBuilder builder = new StringBuilder();
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream in = response.getEntity().getContent();
                            Scanner scanner = new Scanner(in);
                            while (scanner.hasNext()) {
                                builder.append(scanner.nextLine());
                            }
                            in.close();
                            scanner.close();
                            apiCallBack.success(builder.toString(), 0);
                        }else
                            apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                    "" + response.getStatusLine().getStatusCode());
                    } else
                        apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                "" + response.getStatusLine().getStatusCode());

                } catch (Exception e) {
                    apiCallBack.fail(e.getMessage());
                }finally{
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiCallBack.uiEnd();
                        }
                    });
                }
            }
        });

        thread.start();
    }
    /**
     * GET that sends a whole JSON object as one URL-encoded value appended to nUrl, with the
     * session cookie from headerApp.
     */
    public static void LoadJSONGet(final Activity mActivity, final JSONObject dataApps,
                                   final HashMap<String, String> headerApp,
                                   final String nUrl, final APICallBack apiCallBack){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiCallBack.uiStart();
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // No "?" or key is added, so nUrl must already end with the parameter prefix;
                    // {"a":1} is appended as "%7B%22a%22%3A1%7D". A null dataApps throws here and
                    // reaches fail.
                    String url = nUrl + URLEncoder.encode(dataApps.toString(), HTTP.UTF_8);
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);

                    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet httpGet = new HttpGet(url);
                    if (headerApp != null && headerApp.size() > 0) {
                        // As in the POST variant, only headerApp's "sessionid" value is sent, as
                        // the Cookie header.
                        httpGet.setHeader("Cookie", headerApp.get("sessionid"));
                    }
                    HttpResponse response = client.execute(httpGet);
                    StringBuilder builder = new StringBuilder();
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream in = response.getEntity().getContent();
                            Scanner scanner = new Scanner(in);
                            while (scanner.hasNext()) {
                                builder.append(scanner.nextLine());
                            }
                            in.close();
                            scanner.close();
                            apiCallBack.success(builder.toString(), 0);
                        }else
                            apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                    "" + response.getStatusLine().getStatusCode());
                    } else
                        apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                "" + response.getStatusLine().getStatusCode());

                } catch (Exception e) {
                    apiCallBack.fail(e.getMessage());
                }finally{
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiCallBack.uiEnd();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * POST whose parameters travel in the URL query string instead of a body; mActivity may be
     * null, in which case uiStart and uiEnd are never called.
     */
    public static void doPostData(final Activity mActivity, final HashMap<String, String> dataApps,
                                  final HashMap<String, String> headerApp,final String nUrl, final APICallBack apiCallBack){
        // With a null activity there is no UI thread to post to, so the start hook is skipped
        // rather than failing.
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apiCallBack.uiStart();
                }
            });
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public synchronized void run() {
                try {
                    // The "?" is appended even when dataApps is null or empty, so the request URL
                    // then ends in "?".
                    String url = nUrl + "?";
                    boolean isFirst = true;
                    if (dataApps != null) {
                        for (String key : dataApps.keySet()) {
                            if (isFirst) {
                                url += key + "=" + dataApps.get(key);
                                isFirst = false;
                            } else {
                                url += "&" + key + "=" + dataApps.get(key);
                            }
                        }
                    }
                    // Spaces anywhere in the URL, base included, become "+", e.g. name="a b" gives
                    // "?name=a+b"; no other character is escaped, so other URI-illegal characters
                    // still make the request constructor throw and end in fail.
                    url = url.replaceAll(" ", "+");

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);

                    DefaultHttpClient client= new DefaultHttpClient(httpParameters);

                    // No entity is set, so the POST body is empty and the server sees the data
                    // only in the query string.
                    HttpPost httpPost = new HttpPost(url);
                    if (headerApp != null && headerApp.size() != 0) {
                        httpPost.setHeader("Cookie", headerApp.get("sessionid"));
                    }

                    HttpResponse response = client.execute(httpPost);
                    StringBuilder builder = new StringBuilder();
                    if (response != null) {
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream in =response.getEntity().getContent();
                            Scanner scanner=new Scanner(in);
                            while (scanner.hasNext()) {
                                builder.append(scanner.nextLine());
                            }
                            in.close();
                            scanner.close();
                            apiCallBack.success(builder.toString(), 0);
                        }else
                            apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                    "" + response.getStatusLine().getStatusCode());
                    } else
                        apiCallBack.fail(response == null || response.getStatusLine() == null ? "response null" :
                                "" + response.getStatusLine().getStatusCode());

                } catch (Exception e) {
                    apiCallBack.fail(e.getMessage());
                }finally{
                    // Mirrors the null check before the thread starts, so a null activity gets
                    // neither UI hook while success or fail is still delivered.
                    if(mActivity != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                apiCallBack.uiEnd();
                            }
                        });
                    }
                }
            }
        });

        // Returns immediately; the only result is through apiCallBack on the worker thread.
        thread.start();
    }

}
