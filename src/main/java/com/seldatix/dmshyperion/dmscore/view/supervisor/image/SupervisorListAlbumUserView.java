package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.image.ListAlbumUserView;

/**
 * The albums of a customer as the supervisor opens them (148) from its image list; a photo taken
 * meanwhile is added through updateTakenPhoto, as on ListAlbumUserView.
 */
public class SupervisorListAlbumUserView extends ListAlbumUserView {

    public static SupervisorListAlbumUserView getInstance(Bundle data) {
        SupervisorListAlbumUserView f = new SupervisorListAlbumUserView();
        f.setArguments(data);
        return f;
    }
}
