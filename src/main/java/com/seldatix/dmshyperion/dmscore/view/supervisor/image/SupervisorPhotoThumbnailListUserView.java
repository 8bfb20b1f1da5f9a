package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListView;

/**
 * The photos of one album of a customer as the supervisor opens them (152).
 */
public class SupervisorPhotoThumbnailListUserView extends PhotoThumbnailListView {

    public static SupervisorPhotoThumbnailListUserView getInstance(Bundle data) {
        SupervisorPhotoThumbnailListUserView f = new SupervisorPhotoThumbnailListUserView();
        f.setArguments(data);
        return f;
    }
}
