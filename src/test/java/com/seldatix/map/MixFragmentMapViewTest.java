/*
 * Checks MixFragmentMapView, which holds either the in-app MapView or Google's MapFragment. The
 * first test sets the profile's GPS position before building the view and checks that the map
 * opens there. It then sends a confirmed tap to place the flag marker, pans away and presses the
 * position button to return, then repaints to see that the children are not doubled. The second
 * test selects map type 2 through GlobalInfo and checks that the fragment is held under R.id.ggMap
 * instead of a MapView. Both tests lay the view out at 400x400 and idle the main looper so posted
 * setup runs before anything is read.
 */
package com.seldatix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.MapFragment;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.GPSInfo;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;
import com.seldatix.map.view.MarkerMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MixFragmentMapViewTest {
    /**
     * The map opens on my position with its marker; a tap puts the customer's flag there (its foot
     * on the point), and the position button takes the map back to me.
     */
    @Test
    public void tapPutsTheFlagAndTheButtonGoesBackToMe() {
        // The position is set before the view is built, so it is where the map opens and where the
        // position marker stands.
        GPSInfo gps = GlobalInfo.getInstance().getProfile().getMyGPSInfo();
        gps.setLattitude(10.7769);
        gps.setLongtitude(106.7009);
        GlobalBaseActivity activity = Robolectric.buildActivity(GlobalBaseActivity.class).setup().get();
        MixFragmentMapView view = new MixFragmentMapView(activity);
        // A 400x400 layout puts the map's centre at pixel (200, 200), which is where the position
        // marker is expected.
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = CustomerRouteMapTest.find(view, MapView.class).get(0);
        assertFalse(view.getIsUsingGoogleMap());
        assertEquals(10.7769, map.getCenter().getLatitude(), 1e-6);
        CustomerRouteMapTest.draw(map);
        List<MarkerMapView> markers = CustomerRouteMapTest.find(map, MarkerMapView.class);
        // find lists views in child order, so the flag comes before the position marker.
        MarkerMapView flag = markers.get(0);
        MarkerMapView me = markers.get(1);
        // The flag stays hidden until a tap places it.
        assertEquals(View.GONE, flag.getVisibility());
        assertEquals(new Point(200, 200), CustomerRouteMapTest.centreOf(me));

        LatLng shop = new LatLng(10.7790, 106.7030);
        // Projecting the shop gives the exact pixel to tap and to check the flag against.
        Point pt = map.getProjection().toViewPixel(shop);
        long now = SystemClock.uptimeMillis();
        // The tap is handed straight to the map as an ACTION_UP event at that pixel, with no meta
        // keys.
        map.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pt.x, pt.y, 0));
        CustomerRouteMapTest.draw(map);
        assertEquals(View.VISIBLE, flag.getVisibility());
        // The flag's left edge and its bottom meet the tapped pixel, so its foot is its
        // bottom-left corner, not its centre.
        assertEquals(pt.x, Math.round(flag.getLeft() + flag.getTranslationX()));
        assertEquals(pt.y, Math.round(flag.getTop() + flag.getTranslationY() + flag.getHeight()));

        // Panning away first makes the return to the position visible.
        map.moveBy(120, 80);
        // The position button is picked as the first clickable ImageView that is not a marker.
        CustomerRouteMapTest.find(view, ImageView.class).stream()
                .filter(v -> !(v instanceof MarkerMapView) && v.hasOnClickListeners()).findFirst().get().performClick();
        // Three seconds of looper time let the move back finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The 1e-4 degree tolerance allows for pixel rounding in the pan and the return.
        assertEquals(10.7769, map.getCenter().getLatitude(), 1e-4);
        assertEquals(106.7009, map.getCenter().getLongitude(), 1e-4);

        // drawn again, the view holds one map, one position button and one zoom control
        int children = view.getChildCount();
        view.repaint();
        assertEquals(children, view.getChildCount());
        assertEquals(1, CustomerRouteMapTest.find(view, MapView.class).size());
    }


    /** With the server's map type 2 the view holds the Google map fragment, which hands its map over once ready. */
    @Test
    public void googleMapTypeHoldsTheMapFragment() {
        // Map type 2 selects the Google fragment; the setting is kept in the shared GlobalInfo
        // instance.
        GlobalInfo.getInstance().setMapTypeIsUse(2, 1);
        GlobalBaseActivity activity = Robolectric.buildActivity(GlobalBaseActivity.class).setup().get();
        MixFragmentMapView view = new MixFragmentMapView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getIsUsingGoogleMap());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ggMap) instanceof MapFragment);
        // No in-app MapView is built on this path.
        assertTrue(CustomerRouteMapTest.find(view, MapView.class).isEmpty());

        view.repaint();
        shadowOf(Looper.getMainLooper()).idle();
        // Repainting keeps the single fragment container as the view's only child.
        assertEquals(1, view.getChildCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ggMap) instanceof MapFragment);
    }
}
