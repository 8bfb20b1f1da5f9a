package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ServerPath;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Chup hinh muc trung bay cua khach hang: moi hinh duoc gui len (file va thong tin anh), xong thi
 * tra muc trung bay va vi tri ve DisplayListActivity.
 */
public class DisplayListCameraView extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private DisplayEntities displayEntity;
    private int entityPosition;
    private CustomerListItem customer;
    private TextView tvDisplay;
    private Button btTakePhoto;
    private Button btFinish;
    private File takenPhoto;
    private int imageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_list_camera);
        displayEntity = (DisplayEntities) getIntent().getSerializableExtra(DisplayListActivity.DISPLAY_ENTITY);
        entityPosition = getIntent().getIntExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, -1);
        customer = (CustomerListItem) getIntent().getSerializableExtra(DisplayListActivity.CUSTOMER_ENTITY);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        btTakePhoto = (Button) findViewById(R.id.btTakePhoto);
        btFinish = (Button) findViewById(R.id.btFinish);
        tvDisplay.setText(displayEntity.getDisplay());
        btTakePhoto.setOnClickListener(this);
        btFinish.setOnClickListener(this);
        // chi ket thuc duoc khi da gui it nhat mot hinh
        btFinish.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == btTakePhoto) {
            takenPhoto = GlobalUtil.takePhoto(this, REQUEST_TAKE_PHOTO);
        } else if (v == btFinish) {
            Intent result = new Intent();
            result.putExtra(DisplayListActivity.DISPLAY_ENTITY, displayEntity);
            result.putExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, entityPosition);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && takenPhoto != null) {
            new MultipartUploadRequest(this, UUID.randomUUID().toString(), ServerPath.UPLOAD_URL)
                    .addFileToUpload(takenPhoto.getAbsolutePath(), "upfile")
                    .addParameter("name", takenPhoto.getName())
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .startUpload();
            new UploadImageTask(takenPhoto.getName()).execute((Void) null);
        }
    }

    /**
     * Luu thong tin hinh trung bay (p6 loai hinh 4: hinh trung bay)
     */
    private class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
        private final String fileName;

        UploadImageTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setSoTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
                HttpConnectionParams.setConnectionTimeout(httpParameters, DisplayListActivity.TIMEOUT_TIME);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost(ServerPath.API_URL);
                String data = "{\"MESSAGE\":\"DMS.PKG_SYNC_CHECKER.upload_image\", \"PARAMS\": [{\"p1\":\""
                        + GlobalInfo.getInstance().getProfile().getUserData().getInheritId()
                        + "\",\"p2\":\"" + customer.aCustomer.customerId + "\",\"p3\":\"" + displayEntity.getDisplayId()
                        + "\",\"p4\":\"" + GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude()
                        + "\",\"p5\":\"" + GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongtitude()
                        + "\",\"p6\":\"4\",\"p7\":\"" + DateUtils.nowVN() + "\",\"p8\":\"" + fileName + "\"}]}";
                request.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
                HttpResponse response = httpClient.execute(request);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    Scanner scanner = new Scanner(in);
                    StringBuilder str = new StringBuilder();
                    while (scanner.hasNext()) {
                        str.append(scanner.nextLine());
                    }
                    in.close();
                    scanner.close();
                    return new Gson().fromJson(str.toString(), MessageResult.class) != null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                imageIndex++;
                tvDisplay.setText(displayEntity.getDisplay() + " - " + getString(R.string.TEXT_PICTURE) + " " + imageIndex);
                btFinish.setEnabled(true);
            }
        }
    }
}
