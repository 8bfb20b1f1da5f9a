package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListProgrameView;

/**
 * The photos of a customer for one display program as the supervisor opens them (294) from its
 * image list.
 */
public class SupervisorPhotoThumbnailListProgrameView extends PhotoThumbnailListProgrameView {

    public static SupervisorPhotoThumbnailListProgrameView getInstance(Bundle data) {
        SupervisorPhotoThumbnailListProgrameView f = new SupervisorPhotoThumbnailListProgrameView();
        f.setArguments(data);
        return f;
    }
}
