/*
 * Robolectric tests that drive a MapView through touch events, controls and rendering. They check
 * projection, markers, tile loading, control placement, polygon hits, panning, flings, GPS moves
 * and teardown. Each test starts from setUp's 400 by 400 px map in a fresh activity. Work posted
 * to the main looper is run by idling it, while the zoom animation runs on its own thread and is
 * awaited by polling with real sleeps. draw renders into a bitmap so pixel colours can be read
 * back.
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.GPSControl;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ScaleControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polygon;
import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode lets map.draw render real pixels into the bitmap that centrePixelOnceLoaded
 * reads.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    /**
     * Fixed centre used by most tests; the polygon test's square is built around it.
     */
    private static final LatLng SAIGON = new LatLng(10.7769, 106.7009);
    private Activity activity;
    private MapView map;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = new MapView(activity);
        activity.setContentView(map, new ViewGroup.LayoutParams(400, 400));
        // Idling runs the pending layout pass, so the map has its 400 px size before a test
        // projects anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A position set on the map is the view's centre, and pixels project back onto the map. */
    @Test
    public void showsAPositionAndProjectsBothWays() {
        map.setZoom(14);
        map.setCenter(SAIGON);
        assertEquals(14, map.getZoom());
        Point centre = map.getProjection().toViewPixel(SAIGON);
        // With a 400 by 400 view, the centre pixel is (200, 200).
        assertEquals(new Point(200, 200), centre);
        LatLng corner = map.getProjection().fromViewPixel(0, 0);
        // Pixel (0, 0) is the top-left corner, so it lies north-west of the centre: larger
        // latitude, smaller longitude.
        assertTrue(corner.getLatitude() > SAIGON.getLatitude() && corner.getLongitude() < SAIGON.getLongitude());
        assertTrue(map.getViewBoundary().contains(SAIGON));
    }

    /** A marker is drawn at its projected pixel and a tap there reaches the marker click listener. */
    @Test
    public void markerIsDrawnAtItsPixelAndTapped() {
        map.setZoom(15);
        map.setCenter(SAIGON);
        LatLng shop = new LatLng(10.7780, 106.7020);
        Marker marker = map.addMarker(new MarkerOptions().position(shop).title("NPP Sài Gòn"));
        List<MapObject> clicked = new ArrayList<>();
        map.setMarkerClickListener(new MapLayer.OnClickListener() {
            public boolean onClick(Point pixel, LatLng latlon, MapObject object) {
                clicked.add(object);
                return true;
            }
        });
        // Drawing first gives the marker the on-screen rectangle that getRect returns.
        draw();
        Point pt = map.getProjection().toViewPixel(shop);
        // The tap goes 2 px above the projected point, at a pixel the drawn marker rectangle is
        // asserted to cover; onSingleTapConfirmed is then called directly with an up event.
        assertTrue(marker.getRect().contains(pt.x, pt.y - 2));
        assertTrue(map.onSingleTapConfirmed(event(MotionEvent.ACTION_UP, pt.x, pt.y - 2)));
        assertSame(marker, clicked.get(0));
    }

    /** Tiles come from the map server: the land tile of the transport layer, then the admin one. */
    @Test
    public void tilesComeFromTheMapServer() throws Exception {
        map.setZoom(12);
        map.setCenter(SAIGON);
        // Map type 0 must show this colour at the centre once a tile has drawn; the second button
        // of the map-type control then switches to type 1, which shows another colour.
        assertEquals(Color.rgb(242, 239, 233), centrePixelOnceLoaded());
        ((ImageButton) ((MapTypeControl) map.getControl(BaseControl.TYPE_CONTROL_MAPTYPE)).getChildAt(1)).performClick();
        assertEquals(1, map.getMapType());
        assertEquals(Color.rgb(255, 243, 205), centrePixelOnceLoaded());
    }

    /** On a map below a bar, the zoom buttons stand in the map's bottom-right corner, not below the map. */
    @Test
    public void zoomButtonsStayOnAMapBelowABar() {
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The 100 px bar above leaves the map 300 px tall, starting 100 px down the window.
        screen.addView(new View(activity), new LinearLayout.LayoutParams(400, 100));
        MapView below = new MapView(activity);
        screen.addView(below, new LinearLayout.LayoutParams(400, 300));
        activity.setContentView(screen, new ViewGroup.LayoutParams(400, 400));
        below.setZoomControlEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup buttons = (ViewGroup) ((ZoomControl) below.getControl(BaseControl.TYPE_CONTROL_ZOOM)).getChildAt(0);
        // This local array shadows the map field within this test and holds window coordinates.
        int[] map = new int[2];
        int[] zoomOut = new int[2];
        below.getLocationInWindow(map);
        buttons.getChildAt(1).getLocationInWindow(zoomOut);
        // The zoom-out button's bottom and right edges must sit 5 px inside the map's bottom-right
        // corner in window coordinates, so the control follows the map's own bounds rather than
        // the window's.
        assertEquals(map[1] + below.getHeight() - 5, zoomOut[1] + buttons.getChildAt(1).getHeight());
        assertEquals(map[0] + below.getWidth() - 5, zoomOut[0] + buttons.getChildAt(1).getWidth());
    }

    /** A polygon on the vector layer is hit inside and not outside. */
    @Test
    public void polygonLayerHitsInsideOnly() {
        // A square from latitude 10.77 to 10.79 and longitude 106.69 to 106.71; SAIGON lies inside
        // it, and latitude 10.80 lies north of it.
        Polygon area = map.addPolygon(new PolygonOptions().add(new LatLng(10.77, 106.69))
                .add(new LatLng(10.79, 106.69)).add(new LatLng(10.79, 106.71)).add(new LatLng(10.77, 106.71)));
        // A null pixel is passed, so the hit test has only the LatLng to go by.
        assertTrue(area.pointInObject(null, SAIGON));
        assertFalse(area.pointInObject(null, new LatLng(10.80, 106.70)));
    }

    /** The zoom control zooms in one level, a drag pans the centre, the scale ruler follows. */
    @Test
    public void zoomControlAndPanMoveTheMap() throws Exception {
        map.setScaleControlEnabled(true);
        map.setZoomControlEnabled(true);
        map.setZoom(14);
        map.setCenter(SAIGON);
        draw();
        // The zoom-in button is the first child of the control's first child.
        Button zoomIn = (Button) ((ViewGroup) ((ZoomControl) map.getControl(BaseControl.TYPE_CONTROL_ZOOM)).getChildAt(0)).getChildAt(0);
        zoomIn.performClick();
        assertEquals(15, zoomOnceAnimated(15));

        LatLng before = map.getCenter().clone();
        // Moving by 100 px along x must lower the centre's longitude and keep its latitude within
        // 1e-6.
        map.moveBy(100, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getCenter().getLongitude() < before.getLongitude());
        assertEquals(before.getLatitude(), map.getCenter().getLatitude(), 1e-6);
        ScaleControl scale = (ScaleControl) map.getControl(BaseControl.TYPE_CONTROL_SCALE);
        String label = "";
        // Keeps the last TextView child as the scale label; at zoom 15 it must read in metres.
        for (int i = 0; i < scale.getChildCount(); i++) {
            if (scale.getChildAt(i) instanceof TextView) {
                label = ((TextView) scale.getChildAt(i)).getText().toString();
            }
        }
        assertTrue(label, label.endsWith(" m"));
    }

    /** The GPS control takes the map to the first location fix. */
    @Test
    public void gpsControlMovesToTheFirstFix() {
        map.setGPSControlEnabled(true);
        map.setCenter(SAIGON);
        GPSControl gps = (GPSControl) map.getControl(BaseControl.TYPE_CONTROL_GPS);
        // GPS is enabled before the fix is simulated, so the fix arrives while the control is
        // listening.
        gps.enableGPS();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.7298);
        fix.setLongitude(106.7244);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // The move is animated frame by frame for up to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of idling covers the move animation, so the centre must match the fix to
        // 1e-4 degrees.
        assertEquals(10.7298, map.getCenter().getLatitude(), 1e-4);
        assertEquals(106.7244, map.getCenter().getLongitude(), 1e-4);
    }

    /**
     * A quick swipe flings the map on past the finger's way; a two-finger tap zooms out one level,
     * and none while zoom gestures are off.
     */
    @Test
    public void flingCarriesOnAndTwoFingerTapZoomsOut() throws Exception {
        map.setZoom(14);
        map.setCenter(SAIGON);
        // drag leaves the finger at x = 100 after 200 px to the left, so the centre is now 200 px
        // east of SAIGON, and pixel 400 is 400 px east of it, twice the drag.
        long t = drag();
        // 200 px dragged so far; the fling goes on at least as far again
        double twiceTheDrag = map.getProjection().fromViewPixel(400, 200).getLongitude() - SAIGON.getLongitude();
        // Lifting 10 ms after the last move, at the same spot, releases a drag of 200 px in 40 ms,
        // which sets off the fling.
        map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of idling, the centre must lie more than 400 px east of SAIGON, so the fling
        // carried the map more than another 200 px.
        assertTrue(map.getCenter().getLongitude() - SAIGON.getLongitude() > twiceTheDrag);

        map.setZoomGesturesEnabled(false);
        // With zoom gestures off, a two-finger tap is refused and the zoom stays at 14.
        assertFalse(map.onTwoFingerTap(null));
        assertEquals(14, map.getZoom());
        map.setZoomGesturesEnabled(true);
        t = SystemClock.uptimeMillis();
        // Two pointers, ids 0 and 1, at (150, 200) and (250, 200).
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 150;
        at[0].y = 200;
        at[1].x = 250;
        at[1].y = 200;
        // Down at 0 ms, second finger down at 10 ms and up at 60 ms, last finger up at 70 ms: a
        // short two-finger tap that must zoom out from 14 to 13.
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer index 1 shifted into the action marks the second finger as the one going down,
        // and the same is done for its release below.
        map.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(13, zoomOnceAnimated(13));
    }

    /** A map left and destroyed while it still flings stops moving and doesn't fail on the fling's next frame. */
    @Test
    public void destroyedWhileFlinging() {
        map.setZoom(14);
        map.setCenter(SAIGON);
        long t = drag();
        map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        // Replacing the content detaches the map before destroy, while the fling is still running.
        activity.setContentView(new View(activity));
        map.destroy();
        // No assertion follows: the test passes if 5 s of pending fling frames run after destroy
        // without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** A finger down that drags the map 200 px to the left in 40 ms; returns the time it went down. */
    private long drag() {
        long t = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of 50 px, 10 ms apart: x goes 250, 200, 150, 100, so the finger travels
            // 200 px left in 40 ms.
            map.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, 200, 0));
        }
        return t;
    }

    /** The zoom level once the zoom animation (a thread of its own) has reached the level or 10 s have passed. */
    private int zoomOnceAnimated(int level) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Returns as soon as the level is reached; after 10 s it returns whatever level the map
        // has, and the caller's assertEquals fails then.
        while (map.getZoom() != level && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map.getZoom();
    }

    private int centrePixelOnceLoaded() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Bitmap bm = draw();
            int pixel = bm.getPixel(200, 200);
            // Polls every 50 ms for up to 15 s until the centre pixel differs from this colour,
            // which the loop treats as no tile drawn yet; a timeout fails the test with no tile
            // came.
            if (pixel != 0xFFE5E3DF) {
                return pixel;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no tile came");
    }

    private Bitmap draw() {
        // Same 400 by 400 size as the map, so pixel (200, 200) is the map centre.
        Bitmap bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bm));
        return bm;
    }

    private static MotionEvent event(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event whose down time equals its event time, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
