/*
 * Runs the display checks of one store, taking each program from photo to pass or fail. A
 * background task loads the store's display programs into listEntities and shows them.
 * showCameraActivity opens the camera for one row and remembers that row in cameraPosition. The
 * camera result starts an upload, and a successful upload marks the row as photographed and opens
 * the confirm screen. The confirm result replaces that row, and once every program is checked the
 * screen closes itself. finish always hands the list back to the caller with RESULT_OK.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.adapter.ArrayDisplayAdapter;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.ListDisplayEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.global.ServerPath;
import com.seldatix.dmshyperion.dmsmt.httpUtils.APIUtils;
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
 * Danh sách chương trình trưng bày của cửa hàng (customer_entity). Chạm một chương trình chưa chấm: chụp hình
 * trưng bày (trạng thái 21) rồi chấm đạt / không đạt ở DisplayListConfirmActivity. Khi đóng trả về
 * list_display_entities.
 */
public class DisplayListActivity extends BaseActivity {
    /**
     * Request code of the camera screen; the result is matched to a row through cameraPosition.
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * Request code of the confirm screen, which returns the updated entity and its position.
     */
    public static final int REQUEST_CONFIRM = 2;

    private CustomerEntities customer;
    private ListDisplayEntities listEntities;
    private ListView lvDisplay;
    /**
     * -1 means no row has been sent to the camera yet; camera results are ignored until a row is
     * chosen.
     */
    private int cameraPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_display_list);
        customer = (CustomerEntities) getIntent().getSerializableExtra("customer_entity");
        ((TextView) findViewById(R.id.tvCustomer)).setText(customer.getShortCode() + " - " + customer.getCustomerName());
        ((TextView) findViewById(R.id.tvAddress)).setText(customer.getAddress());
        lvDisplay = findViewById(R.id.lvDisplay);
        new DisplayListTask().execute();
    }

    /**
     * Chụp hình cho chương trình ở vị trí rowPos (chỉ khi chưa chấm đạt / không đạt).
     */
    public void showCameraActivity(int rowPos) {
        // Taps before the list has loaded are ignored, and so are rows whose status has already
        // reached the pass value or higher.
        if (listEntities != null && listEntities.getData().get(rowPos).getStatus() < DisplayEntities.STATUS_DISPLAY_PASS) {
            cameraPosition = rowPos;
            startActivityForResult(new Intent(this, CameraXActivity.class), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is dropped for both request codes, so a cancelled confirm
        // leaves the row as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && data.getData() != null && cameraPosition >= 0) {
            // The row index and entity are captured now, so the upload callback uses this row even
            // if cameraPosition changes before it runs.
            final int pos = cameraPosition;
            final DisplayEntities display = listEntities.getData().get(pos);
            // The coordinates sent are the ones stored on the store entity, not the phone's
            // current position.
            new PhotoUploadTask(this, "DMS.PKG_SYNC_CHECKER.upload_image", data.getData(), GlobalInfo.getstaffidafterlogin(this),
                    customer.getCustomerId(), display.getDisplayId(), StringUtil.toString(customer.getLat()),
                    StringUtil.toString(customer.getLng()), 4) {
                @Override
                protected void onDone(boolean success) {
                    // On failure the status stays the same, so the row can be photographed again.
                    if (!success) {
                        Toast.makeText(DisplayListActivity.this, "Chụp hình chưa thành công", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The new status is set before the list is redrawn, so the row shows its new
                    // state before the confirm screen opens.
                    display.setStatus(DisplayEntities.STATUS_DISPLAY_DONE_CAMERA);
                    display.setPhotoTaken(true);
                    showList();
                    Intent confirm = new Intent(DisplayListActivity.this, DisplayListConfirmActivity.class);
                    confirm.putExtra("display_entity", display);
                    confirm.putExtra("display_entity_position", pos);
                    startActivityForResult(confirm, REQUEST_CONFIRM);
                }
            }.execute();
        } else if (requestCode == REQUEST_CONFIRM) {
            // A missing position gives -1, and then nothing is replaced.
            DisplayEntities display = (DisplayEntities) data.getSerializableExtra("display_entity");
            int pos = data.getIntExtra("display_entity_position", -1);
            if (pos >= 0 && display != null) {
                listEntities.getData().set(pos, display);
                showList();
            }
            // Checked after each confirm result, so the screen closes as soon as the last program
            // has a result.
            if (listEntities.isCheckAllDisplay()) {
                finish();
            }
        }
    }

    /**
     * Back navigation also goes through finish, so the caller always gets RESULT_OK. The list
     * extra is null if loading never succeeded.
     */
    @Override
    public void finish() {
        // The launching intent is reused, so its own extras, such as customer_entity, go back to
        // the caller too.
        Intent intent = getIntent();
        intent.putExtra(StoreMainActivity.LIST_DISPLAY_ENTITIES, listEntities);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void showList() {
        // A new adapter is built from the current list each time, so changes made to entities in
        // place show up.
        lvDisplay.setAdapter(new ArrayDisplayAdapter(this, listEntities.getData(), true));
    }

    /**
     * Các chương trình trưng bày của cửa hàng (PKG_SYNC_CHECKER.customer_display_list).
     */
    private class DisplayListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(params, APIUtils.TIMEOUT_TIME);
                HttpPost post = new HttpPost(ServerPath.API_URL);
                String message = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.customer_display_list\",\"PARAMS\":[{\"p1\":\""
                        + GlobalInfo.getstaffidafterlogin(DisplayListActivity.this) + "\",\"p2\":\"" + customer.getCustomerId() + "\"}]}";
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
                    if (result != null) {
                        // Set on the background thread; showCameraActivity and the result handling
                        // only use it after it is non-null.
                        listEntities = new ListDisplayEntities(result);
                        return true;
                    }
                }
            } catch (Exception e) {
                logMobile(LOG_TYPE_EXCEPTION, StringUtil.getExceptionMessage(e));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                showList();
            }
        }
    }
}
