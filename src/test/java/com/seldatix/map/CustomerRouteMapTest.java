/*
 * Drives the sales person's route screen end to end and checks the map's overlay views by where
 * they are drawn. The static helpers, which MixFragmentMapViewTest also calls, work as a set. find
 * walks a view tree depth first and collects the views of a class. draw paints the map once into a
 * throwaway bitmap so its overlay views get placed. centreOf reads where a view really sits,
 * translation included, and text joins every TextView's text so one containment check covers the
 * whole popup.
 */
package com.seldatix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.customer.CustomerRouteView;
import com.seldatix.map.view.CustomerPopupView;
import com.seldatix.map.view.TextMarkerMapView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CustomerRouteMapTest {
    /**
     * The sales person's route map (from the menu) lists today's visits and shows a marker on each
     * customer of the day, all within the map; tapping the first opens its customer's popup just above it,
     * as wide as its texts (a panel as wide as the map would leave them off the map's side).
     */
    @Test
    public void routeMapShowsCustomerMarkers() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        CustomerRouteView route = SaleStart.open(a, "Khách hàng", "Lộ trình", CustomerRouteView.class);
        SaleStart.awaitText(route.getView(), "Tạp hóa Minh Anh");
        SaleStart.awaitText(route.getView(), "Cửa hàng Bình Minh");
        MapView map = find(route.getView(), MapView.class).get(0);
        // The markers can appear after the list's texts, so the test waits for the first one
        // before drawing and counting.
        SaleStart.await(() -> !find(map, TextMarkerMapView.class).isEmpty());
        // Drawing once lets the map place its overlay views before any position is read.
        draw(map);
        List<TextMarkerMapView> markers = find(map, TextMarkerMapView.class);
        assertEquals(3, markers.size());
        for (TextMarkerMapView m : markers) {
            Point c = centreOf(m);
            // Each centre must fall inside the map's bounds, edges included; the message shows the
            // failing point.
            assertTrue(c.toString(), c.x >= 0 && c.x <= map.getWidth() && c.y >= 0 && c.y <= map.getHeight());
        }
        Point first = centreOf(markers.get(0));
        // The first marker must sit on Minh Anh's coordinates projected to view pixels, within one
        // pixel to allow for the rounding in centreOf.
        Point minhAnh = map.getProjection().toViewPixel(new LatLng(10.7890, 106.6780));
        assertEquals(minhAnh.x, first.x, 1);
        assertEquals(minhAnh.y, first.y, 1);

        markers.get(0).performClick();
        SaleStart.await(() -> !find(map, CustomerPopupView.class).isEmpty());
        draw(map);
        CustomerPopupView popup = find(map, CustomerPopupView.class).get(0);
        // Because text joins every TextView with '|', the code and the address are found whichever
        // child view holds them.
        assertTrue(text(popup), text(popup).contains("KH001") && text(popup).contains("12 Lê Văn Sỹ"));
        assertTrue(popup.getWidth() + " of " + map.getWidth(), popup.getWidth() < map.getWidth());
        // The popup's bottom (top plus translation plus height) must sit 15 px above the marker's
        // centre, so a marker centred at y 200 puts it at 185.
        assertEquals(first.y - 15, Math.round(popup.getTop() + popup.getTranslationY() + popup.getHeight()), 1);
        assertEquals(first.x, Math.round(popup.getLeft() + popup.getTranslationX() + popup.getWidth() / 2f), 1);
    }

    /**
     * The centre is left plus translationX plus half the width, rounded, and likewise for y; left
     * 90, translation 10 and width 40 give x 120.
     */
    static Point centreOf(View v) {
        return new Point(Math.round(v.getLeft() + v.getTranslationX() + v.getWidth() / 2f),
                Math.round(v.getTop() + v.getTranslationY() + v.getHeight() / 2f));
    }

    /**
     * Math.max keeps the bitmap at least 1x1, since Bitmap.createBitmap throws on a zero size, as
     * before layout.
     */
    static void draw(MapView map) {
        map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    /**
     * The view itself comes before its children, which follow in child order, so get(0) on the
     * result is the first match in that order.
     */
    static <T extends View> List<T> find(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(v)) {
            found.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return found;
    }

    static String text(View v) {
        StringBuilder s = new StringBuilder();
        for (TextView t : find(v, TextView.class)) {
            s.append(t.getText()).append('|');
        }
        return s.toString();
    }
}
