package com.seldatix.dmshyperion.checker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.CustomerByUserEntities;

/**
 * Cua hang cham trung bay truc tiep: mo danh sach trung bay va danh sach tra thuong
 */
public class StoreMainActivityNew extends BaseActivity implements View.OnClickListener {
	public static final String CUSTOMER_ENTITY = "CUSTOMER_ENTITY";
	private CustomerByUserEntities customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_store_main_new);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		customer = (CustomerByUserEntities) getIntent().getSerializableExtra(CUSTOMER_ENTITY);
		if (customer != null) {
			((TextView) findViewById(R.id.store_main_header)).setText(customer.getShortCode() + "-" + customer.getCustomerName());
		}
		findViewById(R.id.store_main_btn_display).setOnClickListener(this);
		findViewById(R.id.store_main_btn_reward).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.store_main_btn_display: {
				Intent intent = new Intent(this, DisplayListActivity.class);
				intent.putExtra(DisplayListActivity.CUSTOMER_ENTITY, customer);
				startActivity(intent);
				break;
			}
			case R.id.store_main_btn_reward: {
				Intent intent = new Intent(this, RewardListActivity.class);
				intent.putExtra("customer_entity", customer);
				startActivity(intent);
				break;
			}
		}
	}
}
