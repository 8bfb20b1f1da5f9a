/*
 * Supplies a request body from a MultiPartInputStream, which setMultipartStream must set before
 * getNextPart is called; each part gets a new buffer sized to the stream's data array and is
 * filled by readFull.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

import com.seldatix.dmshyperion.dmscore.util.MyLog;

import java.io.IOException;

public class HTTPMultiPartRequest extends HTTPRequest {
    MultiPartInputStream multiPartStream;

    public void setMultipartStream(MultiPartInputStream stream) {
        multiPartStream = stream;
    }

    @Override
    public void getNextPart(DataSupplier.Data data) {
        try {
            data.buffer = new byte[multiPartStream.data.length];
            multiPartStream.readFull(data.buffer);
            data.isFinish = data.length != -1;
            if (data.isFinish) {
                multiPartStream.close();
            }
        } catch (IOException e) {
            // When readFull fails, isFinish keeps its earlier value and the stream is not closed.
            MyLog.e("getNextPart", "fail", e);
        }
    }
}
