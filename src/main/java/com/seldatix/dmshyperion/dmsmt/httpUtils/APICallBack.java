/*
 * Callback contract for HTTP requests: UI start and end hooks, plus success and failure.
 */
package com.seldatix.dmshyperion.dmsmt.httpUtils;

public interface APICallBack {
    void success(String resultData, int code);
    void uiStart();
    void uiEnd();
    void fail(String error);
}
