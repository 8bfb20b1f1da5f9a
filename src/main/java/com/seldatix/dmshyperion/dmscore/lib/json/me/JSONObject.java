/*
 * Wraps an org.json object behind a small API: each accessor delegates to the library and rethrows
 * any failure as the unchecked JSONException. Values given to put pass through unwrap, so nested
 * wrappers are stored as their org.json objects; the package-private constructor wraps an existing
 * object without copying it.
 */
package com.seldatix.dmshyperion.dmscore.lib.json.me;

/**
 * Doi tuong JSON (cap ten / gia tri), dung org.json cua Android ben duoi.
 */
public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * A JSONString is parsed from its toJSONString text with JSONTokener, so text "[1,2]" becomes
     * an org.json array; other values pass through unchanged, and malformed text throws to the
     * caller.
     */
    static Object unwrap(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        if (value instanceof JSONString) {
            return new org.json.JSONTokener(((JSONString) value).toJSONString()).nextValue();
        }
        return value;
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            json.put(key, unwrap(value));
        } catch (Exception e) {
            throw new JSONException(e);
        }
        return this;
    }

    public int getInt(String key) throws JSONException {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(key));
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    /**
     * Unlike the other methods it wraps nothing, so a removed nested object comes back as the raw
     * org.json value.
     */
    public Object remove(String key) {
        return json.remove(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
