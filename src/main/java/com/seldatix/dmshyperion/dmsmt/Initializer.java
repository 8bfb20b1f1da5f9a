/*
 * Sets the upload service's namespace when the application process starts, before any activity is
 * created.
 */
package com.seldatix.dmshyperion.dmsmt;

import android.app.Application;

import net.gotev.uploadservice.UploadService;

public class Initializer extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UploadService.NAMESPACE = "com.seldatix.dmshyperion.dmsmt";
    }

}
