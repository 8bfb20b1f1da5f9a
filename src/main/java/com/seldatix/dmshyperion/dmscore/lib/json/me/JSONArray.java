/*
 * Wraps an org.json array; put converts the library's own wrappers to their org.json form through
 * JSONObject.unwrap and turns any failure into the unchecked JSONException.
 */
package com.seldatix.dmshyperion.dmscore.lib.json.me;

/**
 * Mang JSON, dung org.json cua Android ben duoi.
 */
public class JSONArray {
    final org.json.JSONArray array = new org.json.JSONArray();

    public JSONArray put(Object value) throws JSONException {
        try {
            array.put(JSONObject.unwrap(value));
        } catch (Exception e) {
            throw new JSONException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
