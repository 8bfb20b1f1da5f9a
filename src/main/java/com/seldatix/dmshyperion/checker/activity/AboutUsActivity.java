/*
 * Shows the app name and the installed version name on the about screen, with an up button in the
 * action bar.
 */
package com.seldatix.dmshyperion.checker.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

/**
 * Ten va phien ban ung dung
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_about_us);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String version = "";
		// If the package lookup fails, the version stays empty and the name is still shown.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.checker_about_text)).setText(getString(R.string.app_name) + "\nPhiên bản " + version);
	}
}
