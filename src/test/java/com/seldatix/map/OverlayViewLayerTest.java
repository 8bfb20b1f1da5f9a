/*
 * Checks OverlayViewLayer, which places Android views on a MapView at a LatLng. Each test lays a
 * bare MapView out at 400x400, sets zoom 15 and a centre, and adds layers and then views with
 * OverlayViewOptions. It then idles the main looper and draws so the layer positions its views,
 * and compares their edges with the projection of each item's position. In the first test two
 * layers work together: the marker's map listener builds a popup into the second layer, which
 * clear then empties. The second test runs with native graphics so the popup's text is really
 * measured.
 */
package com.seldatix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.map.view.ShopPopupView;
import com.seldatix.map.view.TextMarkerMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class OverlayViewLayerTest {
    /**
     * A customer marker stands on its position; tapping it opens its popup just above it, and
     * clearing the popup layer takes the popup off the map (as the route and staff maps do).
     */
    @Test
    public void customerMarkerOpensItsPopupAboveIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        activity.setContentView(map, new ViewGroup.LayoutParams(400, 400));
        map.setZoom(15);
        map.setCenter(new LatLng(10.7769, 106.7009));
        // Markers and popups get separate layers, so clearing the popups leaves the marker in
        // place.
        OverlayViewLayer customers = new OverlayViewLayer();
        map.addLayer(customers);
        final OverlayViewLayer popups = new OverlayViewLayer();
        map.addLayer(popups);

        final LatLng shop = new LatLng(10.7790, 106.7010);
        TextMarkerMapView marker = new TextMarkerMapView(activity, R.drawable.icon_flag, "1", "Tạp hóa Minh Anh", 0, 0);
        // With drawMode 0 the marker stands on its bottom centre, as the checks after drawing
        // show.
        customers.addItemObj(marker, new OverlayViewOptions().position(shop).drawMode(0));
        final List<ShopPopupView> shown = new ArrayList<>();
        // Clicking the marker calls this listener, which builds the popup, puts it in the popup
        // layer and returns it.
        marker.setMapListener((action, control, data) -> {
            ShopPopupView popup = new ShopPopupView(control.getContext(), (type, v, d) -> { });
            popup.setInfo("Tạp hóa Minh Anh", "KH001", "12 Lê Văn Sỹ, Quận 3, TP.HCM");
            // offsetHeight(-15) lifts the popup's bottom 15 px above the projected point, so a
            // point at y 180 gives a bottom at 165.
            popups.addItemObj(popup, new OverlayViewOptions().position(shop).drawMode(0).offsetHeight(-15));
            shown.add(popup);
            return popup;
        }, 101, 0);
        shadowOf(Looper.getMainLooper()).idle();
        draw(map);

        Point pt = map.getProjection().toViewPixel(shop);
        // The marker's horizontal centre must match within one pixel, and its bottom must match
        // exactly.
        assertEquals(pt.x, Math.round(marker.getLeft() + marker.getTranslationX() + marker.getWidth() / 2f), 1);
        assertEquals(pt.y, Math.round(marker.getTop() + marker.getTranslationY() + marker.getHeight()));

        marker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw(map);
        View popup = shown.get(0);
        // The popup lives in the layer's container, whose parent is the map.
        assertSame(map, popup.getParent().getParent());
        assertEquals(pt.y - 15, Math.round(popup.getTop() + popup.getTranslationY() + popup.getHeight()));

        popups.clear();
        // Clearing the layer detaches its views from the map.
        assertNull(popup.getParent());
    }

    /**
     * A shop's popup on the map (as the shop and route maps open it) is as wide as its address line
     * plus its margin, and shows the address on one line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopPopupIsAsWideAsItsAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        activity.setContentView(map, new ViewGroup.LayoutParams(400, 400));
        map.setZoom(15);
        map.setCenter(new LatLng(10.7769, 106.7009));
        OverlayViewLayer shops = new OverlayViewLayer();
        map.addLayer(shops);
        // The action listener does nothing, since only layout is checked here.
        ShopPopupView popup = new ShopPopupView(activity, (type, v, d) -> { });
        popup.setInfo("NPP Sài Gòn", "NPP01", "25 Nguyễn Thị Minh Khai, Quận 1");
        shops.addItemObj(popup, new OverlayViewOptions().position(new LatLng(10.7790, 106.7010)).drawMode(0).offsetHeight(-15));
        shadowOf(Looper.getMainLooper()).idle();
        draw(map);

        // The layer must lay the popup out at the width the popup computes for itself, not at the
        // map's width.
        assertEquals(popup.getWidthOfPopup(), popup.getWidth());
        assertEquals(1, ((TextView) popup.findViewById(R.id.tvShopAddress)).getLineCount());
    }

    /**
     * The bitmap matches the 400x400 layout.
     */
    private static void draw(MapView map) {
        map.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
