/*
 * Callback receiving either an HTTPMessage, or an HTTPResponse through onReceiveError.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

public interface HTTPListenner {

    void onReceiveData(HTTPMessage object);

    void onReceiveError(HTTPResponse error);
}
