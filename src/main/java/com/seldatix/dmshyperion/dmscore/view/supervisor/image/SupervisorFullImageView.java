package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.view.sale.image.FullImageView;

/**
 * The full-screen photo viewer opened from the supervisor's image search (151). It takes the same
 * arguments as FullImageView ("album_info", "album_index_image") and is given the grown album
 * through broadcast 159 when the search loads more photos.
 */
public class SupervisorFullImageView extends FullImageView {

    public static SupervisorFullImageView newInstance(Bundle bundle) {
        SupervisorFullImageView instance = new SupervisorFullImageView();
        instance.setArguments(bundle);
        return instance;
    }
}
