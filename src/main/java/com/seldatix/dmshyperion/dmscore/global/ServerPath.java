package com.seldatix.dmshyperion.dmscore.global;

/**
 * Dia chi server. API_URL va UPLOAD_URL duoc thay bang dia chi server_api tra ve khi mo man hinh
 * dang nhap (com.seldatix.dms / com.seldatix.dms_upload).
 */
public class ServerPath {
	public static String API_URL = "http://api.example:8580/webresources/ios";
	public static String UPLOAD_URL = "http://upload.example:8680/thsams/web/index.php?r=api%2Fuploadimagefilechecker";
}
