/*
 * Callback contract for the asynchronous HTTP helpers: UI start/end hooks plus result or failure.
 */
package com.seldatix.dmshyperion.checker.httpUtils;

public interface APICallBack {
    public void uiStart();
    public void uiEnd();
    public void success(String result, int tag);
    public void fail(String msg);
}
