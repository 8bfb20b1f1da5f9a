/*
 * Takes the reward photo for one customer's display programme and returns the programme marked as
 * gifted. The camera's answer reaches onActivityResult, which shows the image and uploads it. A
 * successful upload raises the display's status, and Save in onClick finishes only once that
 * status is reached.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.CustomerEntities;
import com.seldatix.dmshyperion.dmsmt.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmsmt.global.GlobalInfo;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

/**
 * Chụp hình trả thưởng cho một chương trình trưng bày (display_entity của customer_entity): mở máy ảnh ngay, gửi
 * hình (trạng thái 31); Lưu trả chương trình (trạng thái 32) và vị trí của nó về RewardListActivity.
 */
public class RewardListCameraActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_TAKE_PHOTO = 1;

    private DisplayEntities display;
    private CustomerEntities customer;
    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_reward_list_camera);
        display = (DisplayEntities) getIntent().getSerializableExtra("display_entity");
        customer = (CustomerEntities) getIntent().getSerializableExtra("customer_entity");
        ((TextView) findViewById(R.id.tvDisplay)).setText(display.getDisplay());
        ivPhoto = findViewById(R.id.ivPhoto);
        findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        // A null state means this is the first creation, so the camera opens by itself only once
        // and not again after the activity is recreated.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CameraXActivity.class), REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTakePhoto) {
            startActivityForResult(new Intent(this, CameraXActivity.class), REQUEST_TAKE_PHOTO);
        } else if (display.getStatus() >= DisplayEntities.STATUS_REWARD_DONE_CAMERA) {
            display.setStatus(DisplayEntities.STATUS_REWARD_GIFTED);
            // The starting intent is sent back, so the caller gets its own extras again, with
            // display_entity replaced by the updated object.
            Intent data = getIntent();
            data.putExtra("display_entity", display);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Toast.makeText(this, "Bạn chưa chụp hình trả thưởng", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, a different request code or an answer without an image URI leaves
        // the photo and the status unchanged.
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        ivPhoto.setImageURI(data.getData());
        // Ids and the customer's coordinates go as text. StringUtil.toString turns a null
        // coordinate into an empty string and a whole Double such as 10.0 into 10.
        new PhotoUploadTask(this, "DMS.PKG_SYNC_CHECKER.upload_image", data.getData(), GlobalInfo.getstaffidafterlogin(this),
                customer.getCustomerId(), display.getDisplayId(), StringUtil.toString(customer.getLat()),
                StringUtil.toString(customer.getLng()), 4) {
            @Override
            protected void onDone(boolean success) {
                // A failed upload keeps the old status, so Save keeps refusing until a later photo
                // uploads.
                if (success) {
                    display.setStatus(DisplayEntities.STATUS_REWARD_DONE_CAMERA);
                }
                Toast.makeText(RewardListCameraActivity.this, success ? "Lưu hình chụp thành công" : "Chụp hình chưa thành công",
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
