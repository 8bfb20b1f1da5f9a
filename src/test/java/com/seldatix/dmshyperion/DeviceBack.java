package com.seldatix.dmshyperion;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Back as on a device: Activity.onBackPressed pops the fragment back stack and finishes the
 * activity only when there is nothing to pop (Robolectric's own shadow only finishes it).
 * robolectric.properties names it.
 */
@Implements(Activity.class)
public class DeviceBack extends ShadowActivity {

    @Implementation
    protected void onBackPressed() {
        reflector(ActivityReflector.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
