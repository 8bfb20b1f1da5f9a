package com.seldatix.dmshyperion.checker.activity;

import android.content.Intent;
import android.widget.Toast;

/**
 * Cua hang dong cua: chup mot hinh cua hang (loai hinh 38) roi ket thuc lan cham cua hang.
 */
public class CheckinstorecloseAuditActivity extends AuditListCameraActivity {
	{
		maxImageIndex = 1;
	}

	@Override
	protected String photoTitle() {
		return "Cửa hàng đóng cửa";
	}

	@Override
	protected String photoDisplayId() {
		return "38";
	}

	@Override
	protected void photosDone() {
		customer.setCheckStatus("2");
		Toast.makeText(this, "Cửa hàng đóng cửa", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void finish() {
		Intent intent = getIntent();
		intent.putExtra(StoreMainAuditActivity.CUSTOMER_ENTITY, customer);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
