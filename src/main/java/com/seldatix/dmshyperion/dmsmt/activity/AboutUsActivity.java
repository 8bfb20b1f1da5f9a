/*
 * Shows the app name and the installed version name on one screen.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

/**
 * Thông tin ứng dụng: tên và phiên bản.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_about_us);
        // If the package lookup throws, version stays empty and the text ends after the word for
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvAboutUs)).setText(getString(R.string.app_name) + "\nPhiên bản " + version);
    }
}
