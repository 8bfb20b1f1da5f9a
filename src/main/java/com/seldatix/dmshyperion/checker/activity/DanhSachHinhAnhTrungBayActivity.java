package com.seldatix.dmshyperion.checker.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.checker.entities.DanhSachHinhAnhTrungBayEntities;
import com.seldatix.dmshyperion.checker.entities.ListDanhSachHinhAnhTrungBayEntities;
import com.seldatix.dmshyperion.checker.entities.message.MessageResult;
import com.seldatix.dmshyperion.checker.httpUtils.APIUtils;
import com.seldatix.dmshyperion.checker.utils.StringUtil;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Danh sach hinh da chup cua mot trung bay (CUSTOMER_ID, KS_ID, KS_LEVEL_ID)
 */
public class DanhSachHinhAnhTrungBayActivity extends BaseActivity {
	private ListView lvImage;
	private ListDanhSachHinhAnhTrungBayEntities listEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checker_fragment_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lvImage = (ListView) findViewById(R.id.lvListStore);
		new ImageListTask(getIntent().getStringExtra("CUSTOMER_ID"), getIntent().getStringExtra("KS_ID"),
				getIntent().getStringExtra("KS_LEVEL_ID")).execute((Void) null);
	}

	public class ImageListTask extends AsyncTask<Void, Void, Boolean> {
		private final String customerId;
		private final String ksId;
		private final String ksLevelId;

		ImageListTask(String customerId, String ksId, String ksLevelId) {
			this.customerId = customerId;
			this.ksId = ksId;
			this.ksLevelId = ksLevelId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpConnectionParams.setConnectionTimeout(httpParameters, APIUtils.TIMEOUT_TIME);
				HttpPost post = new HttpPost("http://api.example:4580//webresources/ios");
				String entry = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER3.rpt_display_image\",\"PARAMS\":[{\"p1\":"
						+ new Gson().toJson(customerId) + ",\"p2\":" + new Gson().toJson(ksId) + ",\"p3\":" + new Gson().toJson(ksLevelId) + "}]}";
				post.setEntity(new ByteArrayEntity(entry.getBytes("UTF-8")));
				HttpResponse response = new DefaultHttpClient(httpParameters).execute(post);
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					StringBuilder builder = new StringBuilder();
					Scanner scan = new Scanner(is);
					while (scan.hasNext()) {
						builder.append(scan.nextLine());
					}
					is.close();
					scan.close();
					MessageResult mes = new Gson().fromJson(builder.toString(), MessageResult.class);
					if (mes == null)
						return false;
					listEntities = new ListDanhSachHinhAnhTrungBayEntities(mes);
					return true;
				}
			} catch (Exception e) {
				logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				lvImage.setAdapter(new ArrayAdapter<DanhSachHinhAnhTrungBayEntities>(DanhSachHinhAnhTrungBayActivity.this,
						android.R.layout.simple_list_item_2, android.R.id.text1, listEntities.getData()) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getCreateDate());
						((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getImageUrl());
						return view;
					}
				});
			}
		}
	}
}
