/*
 * Hands out data part by part, filling a Data holder's buffer, length and finish flag.
 */
package com.seldatix.dmshyperion.dmscore.lib.network.http;

interface DataSupplier {
    void getNextPart(Data data);
    void releaseData();
    int overallDataSize();
    void reset();

    class Data {
        byte[] buffer;
        int length;
        boolean isFinish;
    }
}
