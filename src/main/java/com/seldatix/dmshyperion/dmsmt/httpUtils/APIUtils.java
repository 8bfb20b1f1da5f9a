/*
 * Runs HTTP requests on a new background thread and reports each outcome through an APICallBack.
 * Every method follows the same path: it queues uiStart with runOnUiThread, then starts a thread
 * that builds the request and executes it with a fresh DefaultHttpClient. That thread joins the
 * response body into one string, calls success or fail, and queues uiEnd from a finally block. The
 * only shared state is TIMEOUT_TIME, which each thread reads when it builds its connection
 * parameters. The methods differ in verb, in where the data goes (form body or query string) and
 * in how headers are applied.
 */
package com.seldatix.dmshyperion.dmsmt.httpUtils;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class APIUtils {

    /**
     * Milliseconds used for both the connect timeout and the socket read timeout, so 30000 allows
     * 30 seconds for each. It is public and not final, so a change is seen by any request whose
     * thread has not yet built its parameters.
     */
    public static int TIMEOUT_TIME = 30000;

    /**
     * Posts data as a UTF-8 form body to url with no extra headers; activity must be non-null
     * because it is used for both UI hooks.
     */
    public static void LoadJSON(Activity activity, final HashMap<String,String> data, final String url, final APICallBack callBack) {
        // Called on the UI thread, runOnUiThread runs uiStart at once; from another thread it is
        // only queued, so it may run after success or fail on a fast response.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.uiStart();
            }
        });
        new Thread(new Runnable() {
            // synchronized locks only this new Runnable instance, so separate calls still run in
            // parallel and get no ordering between them.
            @Override
            public synchronized void run() {
                try {
                    // A null data map yields an empty list, and so an empty form body rather than
                    // an error.
                    List<NameValuePair> params = new ArrayList<>();
                    if (data != null) {
                        for (String key : data.keySet()) {
                            params.add(new BasicNameValuePair(key, data.get(key)));
                        }
                    }

                    // Each request builds its own params and client, so no connection or cookie
                    // state carries over between calls.
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpPost post = new HttpPost(url);
                    // UrlEncodedFormEntity percent-encodes keys and values in UTF-8, so {name: "a
                    // b"} is sent as name=a+b; pair order follows the HashMap's iteration order.
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = client.execute(post);

                    StringBuilder builder = new StringBuilder();
                    // Anything other than 200 counts as a failure, including other 2xx codes such
                    // as 201 or 204, whose body is then never read.
                    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorResp;
                        // The message passed to fail is either "response null" or the bare status
                        // code, e.g. a 404 reply gives fail("404").
                        if (response == null || response.getStatusLine() == null)
                            errorResp = "response null";
                        else
                            errorResp = "" + response.getStatusLine().getStatusCode();

                        // fail and success run on the worker thread, not the UI thread, so
                        // implementations that touch views must post to the UI thread themselves.
                        callBack.fail(errorResp);
                    } else {
                        InputStream in = response.getEntity().getContent();
                        Scanner sc = new Scanner(in);
                        // nextLine drops line terminators and nothing is added back, so a body of
                        // three lines "{", "\"a\":1", "}" arrives as {"a":1}, while lines of plain
                        // text are glued together.
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        in.close();
                        sc.close();

                        // The second argument is always 0, not the HTTP status, since only a 200
                        // reply reaches this branch.
                        callBack.success(builder.toString(), 0);
                    }
                } catch (Exception e) {
                    // Any exception lands here, including one thrown by success itself, so fail
                    // can follow success; getMessage may be null for some exceptions.
                    callBack.fail(e.getMessage());
                } finally {
                    // Because this sits in finally, uiEnd is queued after every outcome (success,
                    // HTTP failure or exception) and only after the matching callback has
                    // returned.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.uiEnd();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same as the form POST above, except that a non-empty header map contributes only its
     * "sessionid" entry, sent as the Cookie header.
     */
    public static void LoadJSON(Activity activity, final HashMap<String,String> data, final HashMap<String, String> header,
                                final String url, final APICallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.uiStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    if (data != null) {
                        for (String key : data.keySet()) {
                            params.add(new BasicNameValuePair(key, data.get(key)));
                        }
                    }

                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpPost post = new HttpPost(url);

                    if (header != null && header.size() != 0) {
                        // Other keys in header are ignored; if "sessionid" is absent, header.get
                        // returns null and that null is what is passed as the Cookie value.
                        post.setHeader("Cookie", header.get("sessionid"));
                    }
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = client.execute(post);

                    StringBuilder builder = new StringBuilder();
                    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorResp;
                        if (response == null || response.getStatusLine() == null)
                            errorResp = "response null";
                        else
                            errorResp = "" + response.getStatusLine().getStatusCode();

                        callBack.fail(errorResp);
                    } else {
                        InputStream in = response.getEntity().getContent();
                        Scanner sc = new Scanner(in);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        in.close();
                        sc.close();

                        callBack.success(builder.toString(), 0);
                    }
                } catch (Exception e) {
                    callBack.fail(e.getMessage());
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.uiEnd();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * GET variant that puts data in the query string and copies every header entry onto the
     * request; the response is then handled as in the POST methods.
     */
    public static void LoadJSONGet(Activity activity, final HashMap<String,String> data, final HashMap<String, String> header,
                                   final String url, final APICallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.uiStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    String nUrl;
                    // Keys and values are appended without URL-encoding, so {a: "1", b: "2"} gives
                    // url?a=1&b=2 in HashMap order. A value containing a space makes HttpGet
                    // reject the URL, which ends in fail.
                    if (data != null && data.size() > 0) {
                        boolean isFirst = true;
                        nUrl = url + "?";
                        if (data != null) {
                            for (String key : data.keySet()) {
                                if (isFirst) {
                                    nUrl += key + "=" + data.get(key);
                                    isFirst = false;
                                } else {
                                    nUrl += "&" + key + "=" + data.get(key);
                                }
                            }
                        }
                    } else {
                        // A null or empty map leaves url untouched, with no trailing "?".
                        nUrl = url;
                    }

                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpGet get = new HttpGet(nUrl);

                    if (header != null && header.size() > 0) {
                        // addHeader keeps every entry, unlike the POST variants, which use only
                        // "sessionid" as a Cookie.
                        for (String key : header.keySet()) {
                            get.addHeader(key, header.get(key));
                        }

                    }

                    HttpResponse response = client.execute(get);

                    // Status handling, body reading and the callbacks from here on match LoadJSON.
                    StringBuilder builder = new StringBuilder();
                    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorResp;
                        if (response == null || response.getStatusLine() == null)
                            errorResp = "response null";
                        else
                            errorResp = "" + response.getStatusLine().getStatusCode();

                        callBack.fail(errorResp);
                    } else {
                        InputStream in = response.getEntity().getContent();
                        Scanner sc = new Scanner(in);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        in.close();
                        sc.close();

                        callBack.success(builder.toString(), 0);
                    }
                } catch (Exception e) {
                    callBack.fail(e.getMessage());
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.uiEnd();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * GET variant whose whole payload is a JSON object, URL-encoded and appended directly to url,
     * so url must already carry whatever separator the server expects before it.
     */
    public static void LoadJSONGet(Activity activity, final JSONObject data, final HashMap<String, String> header,
                                   final String url, final APICallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.uiStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // Nothing is inserted between url and the encoded JSON: {"a":1} becomes
                    // %7B%22a%22%3A1%7D. A null data throws here and is reported through fail.
                    String nUrl = url + URLEncoder.encode(data.toString(), "UTF-8");

                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpGet get = new HttpGet(nUrl);

                    if (header != null && header.size() > 0) {
                        // Header handling matches the POST variants: only "sessionid" is used, and
                        // it is sent as the Cookie.
                        get.setHeader("Cookie", header.get("sessionid"));
                    }

                    HttpResponse response = client.execute(get);

                    StringBuilder builder = new StringBuilder();
                    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorResp;
                        if (response == null || response.getStatusLine() == null) {
                            errorResp = "response null";
                        } else {
                            errorResp = "" + response.getStatusLine().getStatusCode();
                        }

                        callBack.fail(errorResp);
                    } else {
                        InputStream in = response.getEntity().getContent();
                        Scanner sc = new Scanner(in);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        in.close();
                        sc.close();

                        callBack.success(builder.toString(), 0);
                    }
                } catch (Exception e) {
                    callBack.fail(e.getMessage());
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.uiEnd();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * POST with no body: data travels in the query string with its values URL-encoded. Unlike the
     * other methods, activity may be null, in which case uiStart and uiEnd are skipped.
     */
    public static void doPostData(final Activity activity,final HashMap<String, String> data, final HashMap<String, String> header, final String url, final APICallBack callBack) {
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.uiStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // The "?" is added even when data is null or empty, so the request then goes
                    // to url followed by a bare "?".
                    String nUrl = url + "?";
                    boolean isFirst = true;
                    if (data != null) {
                        for (String key : data.keySet()) {
                            if (isFirst) {
                                // Only values are encoded, not keys: {q: "a&b"} becomes ?q=a%26b,
                                // and a space in a value already becomes + here.
                                nUrl += key + "=" + URLEncoder.encode(data.get(key), "UTF-8");
                                isFirst = false;
                            } else {
                                nUrl += "&" + key + "=" + URLEncoder.encode(data.get(key), "UTF-8");
                            }
                        }
                    }

                    // Applies to the whole URL, base included: "a b" becomes "a+b". Apart from
                    // the values encoded above, no other characters are encoded.
                    nUrl = nUrl.replaceAll(" ", "+");

                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    // No entity is set, so this POST is sent without a body.
                    HttpPost post = new HttpPost(nUrl);

                    if (header != null && header.size() != 0) {
                        post.setHeader("Cookie", header.get("sessionid"));
                    }

                    HttpResponse response = client.execute(post);

                    StringBuilder builder = new StringBuilder();
                    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        String errorResp;
                        if (response == null || response.getStatusLine() == null)
                            errorResp = "response null";
                        else
                            errorResp = "" + response.getStatusLine().getStatusCode();

                        callBack.fail(errorResp);
                    } else {
                        InputStream in = response.getEntity().getContent();
                        Scanner sc = new Scanner(in);
                        while (sc.hasNext()) {
                            builder.append(sc.nextLine());
                        }

                        in.close();
                        sc.close();

                        callBack.success(builder.toString(), 0);
                    }
                } catch (Exception e) {
                    callBack.fail(e.getMessage());
                } finally {
                    // With a null activity neither UI hook runs, but success or fail is still
                    // called on the worker thread.
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.uiEnd();
                        }
                    });
                }
            }
        }).start();
    }
}
