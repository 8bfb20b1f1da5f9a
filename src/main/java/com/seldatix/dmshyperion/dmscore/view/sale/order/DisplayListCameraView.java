/*
 * Activity that takes photos for one display entity passed in by DisplayListActivity and sends it
 * back with its list position. Each tap on the photo button starts TakePhotoActivity with the
 * entity. Each OK result raises a photo counter shown in the label and enables Finish, which
 * returns the same entity and position with RESULT_OK and closes.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.entities.DisplayEntities;
import com.seldatix.dmshyperion.dmscore.view.TakePhotoActivity;

/**
 * Chup hinh muc trung bay cua khach hang: moi hinh chup va gui qua TakePhotoActivity; Hoan thanh
 * (sau it nhat mot hinh) tra muc trung bay va vi tri ve DisplayListActivity.
 */
public class DisplayListCameraView extends AppCompatActivity implements View.OnClickListener {
    private DisplayEntities displayEntity;
    private int entityPosition;
    private TextView tvDisplay;
    private Button btTakePhoto;
    private Button btFinish;
    private int imageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_list_camera);
        displayEntity = (DisplayEntities) getIntent().getSerializableExtra(DisplayListActivity.DISPLAY_ENTITY);
        // -1 when the caller gave no position; the value is passed back unchanged.
        entityPosition = getIntent().getIntExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, -1);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        btTakePhoto = (Button) findViewById(R.id.btTakePhoto);
        btFinish = (Button) findViewById(R.id.btFinish);
        // The entity must be in the intent, because its display text is read right away.
        tvDisplay.setText(displayEntity.getDisplay());
        btTakePhoto.setOnClickListener(this);
        btFinish.setOnClickListener(this);
        // Finish starts disabled, so the screen cannot be completed before a photo is taken.
        btFinish.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == btTakePhoto) {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            intent.putExtra("ACTIVITY_FRAGMENT", "DisplayListCameraView");
            intent.putExtra("DISPLAY_ENTITY", displayEntity);
            startActivityForResult(intent, TakePhotoActivity.REQUEST_TAKE_PHOTO_ACTIVITY);
        } else if (v == btFinish) {
            Intent result = new Intent();
            result.putExtra(DisplayListActivity.DISPLAY_ENTITY, displayEntity);
            result.putExtra(DisplayListActivity.DISPLAY_ENTITY_POSITION, entityPosition);
            // The returned entity is the one received; nothing here changes it.
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TakePhotoActivity.REQUEST_TAKE_PHOTO_ACTIVITY && resultCode == RESULT_OK) {
            // Only OK results count, so a cancelled capture leaves the counter and Finish
            // unchanged. The counter starts at 0, so after two photos the label shows the display
            // text, the picture label and 2.
            imageIndex++;
            tvDisplay.setText(displayEntity.getDisplay() + " - " + getString(R.string.TEXT_PICTURE) + " " + imageIndex);
            btFinish.setEnabled(true);
        }
    }
}
