/*
 * Unchecked exception that the JSON wrappers throw, keeping the underlying library error as its
 * cause.
 */
package com.seldatix.dmshyperion.dmscore.lib.json.me;

/**
 * Loi khi doc / tao JSON.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
