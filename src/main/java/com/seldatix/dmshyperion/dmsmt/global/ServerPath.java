package com.seldatix.dmshyperion.dmsmt.global;

/**
 * Địa chỉ máy chủ của phân hệ MT.
 */
public class ServerPath {
    public static final String API_URL = "http://api.example:4580/webresources/ios";
    public static final String UPLOAD_URL = "http://upload.example:8680/thsams/web/index.php?r=api%2Fuploadimagefilechecker";
}
