/*
 * Takes inline and outline display photos of one store, limited to a per-day maximum for each
 * kind. onCreate reads the store id and the two limits from the intent and starts CountImageTask
 * to fetch how many photos were taken today. A button press checks the count against its limit,
 * remembers the photo type and opens the camera. The camera result is uploaded with the phone's
 * last GPS position, and a new count is fetched whether the upload succeeded or failed. The count
 * fields are written by the background task and read by the click handler and the labels.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.util.Scanner;

/**
 * Chụp hình trưng bày của cửa hàng: hình inline (loại 65) và outline (loại 66), mỗi loại tối đa NO_INLINE / NO_OUTLINE
 * hình trong ngày; số hình đã chụp lấy từ pkg_mt_api.customer_count_image.
 */
public class DisplayViewListActivity extends BaseActivity implements View.OnClickListener {
    private static final int TYPE_INLINE = 65;
    private static final int TYPE_OUTLINE = 66;
    private static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Long.parseLong throws if the CUSTOMER_ID extra is missing or not a number, which ends
     * onCreate.
     */
    private long customerId;
    /**
     * Limits stay as the strings from the intent; below parses them each time they are checked.
     */
    private String noInline;
    private String noOutline;
    /**
     * Counts start at "0", so before the first count arrives the only check is against the limits.
     */
    private String countInline = "0";
    private String countOutline = "0";
    /**
     * Set just before the camera opens and read when its result comes back.
     */
    private int takingType;
    private TextView tvInline;
    private TextView tvOutline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_display_view_list);
        Intent intent = getIntent();
        customerId = Long.parseLong(intent.getStringExtra("CUSTOMER_ID"));
        noInline = intent.getStringExtra("NO_INLINE");
        noOutline = intent.getStringExtra("NO_OUTLINE");
        ((TextView) findViewById(R.id.tvCustomer)).setText(intent.getStringExtra("SHORT_CODE") + " - " + intent.getStringExtra("CUSTOMER_NAME"));
        ((TextView) findViewById(R.id.tvAddress)).setText(intent.getStringExtra("ADDRESS"));
        tvInline = findViewById(R.id.tvInline);
        tvOutline = findViewById(R.id.tvOutline);
        findViewById(R.id.btnTakeInline).setOnClickListener(this);
        findViewById(R.id.btnTakeOutline).setOnClickListener(this);
        new CountImageTask().execute();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the inline button is treated as the outline button.
        boolean inline = v.getId() == R.id.btnTakeInline;
        // Đủ số hình tối đa của loại thì không chụp thêm.
        if (inline ? !below(countInline, noInline) : !below(countOutline, noOutline)) {
            Toast.makeText(this, "Số lượng hình " + (inline ? "inline" : "outline") + " vượt quá quy định", Toast.LENGTH_SHORT).show();
            return;
        }
        takingType = inline ? TYPE_INLINE : TYPE_OUTLINE;
        startActivityForResult(new Intent(this, CameraXActivity.class), REQUEST_TAKE_PHOTO);
    }

    /**
     * Returns false when either value cannot be parsed, including a null limit, which blocks that
     * photo type. For example, count "2" and max "3" give true, but "3" and "3" give false.
     */
    private static boolean below(String count, String max) {
        try {
            return Integer.parseInt(count) < Integer.parseInt(max);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // "0" is sent for both coordinates when there is no permission or no cached GPS fix; the
        // network provider is not tried.
        String lat = "0";
        String lng = "0";
        try {
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                lat = StringUtil.toString(location.getLatitude());
                lng = StringUtil.toString(location.getLongitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // 0 is passed in the display id position for these photos, and takingType selects inline
        // or outline.
        new PhotoUploadTask(this, "DMS.pkg_mt_api.upload_image", data.getData(), GlobalInfo.getstaffidafterlogin(this),
                customerId, 0, lat, lng, takingType) {
            @Override
            protected void onDone(boolean success) {
                Toast.makeText(DisplayViewListActivity.this, success ? "Chụp hình thành công." : "Lưu hình không thành công",
                        Toast.LENGTH_SHORT).show();
                // The count is fetched again after either outcome, so the labels and limit checks
                // follow the server's count.
                new CountImageTask().execute();
            }
        }.execute();
    }

    /**
     * Số hình inline / outline đã chụp hôm nay (pkg_mt_api.customer_count_image).
     */
    private class CountImageTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                String message = "{\"MESSAGE\":\"DMS.pkg_mt_api.customer_count_image\",\"PARAMS\":[{\"p1\":\""
                        + GlobalInfo.getshopidfafterlogin(DisplayViewListActivity.this) + "\",\"p2\":\""
                        + GlobalInfo.getstaffidafterlogin(DisplayViewListActivity.this) + "\",\"p3\":\"" + customerId
                        + "\",\"p4\":\"" + DateUtils.getCurrentDate() + "\"}]}";
                post.setEntity(new ByteArrayEntity(message.getBytes("UTF-8")));
                HttpResponse response = new DefaultHttpClient(params).execute(post);
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Scanner scanner = new Scanner(response.getEntity().getContent());
                    StringBuilder builder = new StringBuilder();
                    while (scanner.hasNext()) {
                        builder.append(scanner.nextLine());
                    }
                    scanner.close();
                    MessageResult result = new Gson().fromJson(builder.toString(), MessageResult.class);
                    // With no result set the task returns false and the counts keep their previous
                    // values.
                    if (result == null || result.getData() == null || result.getData().isEmpty()) {
                        return false;
                    }
                    DataResult rows = result.getData().get(0);
                    // Only the first row is read. Blank or missing column values become "0", so
                    // the limit checks can still parse them.
                    if (rows.getResultData() != null && rows.getResultData().size() > 0) {
                        countInline = StringUtil.isNullOrEmpty(rows.getValByColName(0, "NO_INLINE")) ? "0" : rows.getValByColName(0, "NO_INLINE");
                        countOutline = StringUtil.isNullOrEmpty(rows.getValByColName(0, "NO_OUTLINE")) ? "0" : rows.getValByColName(0, "NO_OUTLINE");
                    }
                    return true;
                }
            } catch (Exception e) {
                logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The labels are redrawn even after a failure, showing the last known counts against
            // the limits from the intent.
            tvInline.setText("Hình inline: " + countInline + " / " + noInline);
            tvOutline.setText("Hình outline: " + countOutline + " / " + noOutline);
        }
    }
}
