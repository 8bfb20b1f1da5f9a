package com.seldatix.dmshyperion;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as on a device: Activity.onBackPressed pops the fragment back stack and finishes the
 * activity only when there is nothing to pop (the framework asks the system's task manager to
 * finish it, which the Robolectric host does not have; Robolectric's own shadow only finishes it).
 * robolectric.properties names it.
 */
@Implements(Activity.class)
public class DeviceBack extends ShadowActivity {

    @Implementation
    protected void onBackPressed() {
        FragmentManager fragments = realActivity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
            return;
        }
        realActivity.finish();
    }
}
