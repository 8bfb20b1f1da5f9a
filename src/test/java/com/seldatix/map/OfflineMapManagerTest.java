package com.seldatix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapManagerTest {
    /**
     * The Google map gets an overlay whose tile x, y, zoom is asked of the map server as the box of
     * longitudes and latitudes that the tile covers; the tile holding Sài Gòn comes back as land.
     */
    @Test
    public void googleTilesComeFromTheMapServer() {
        // The Google map can't be had here: its delegate only records the overlays added to it.
        List<TileOverlayOptions> overlays = new ArrayList<>();
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(
                IGoogleMapDelegate.class.getClassLoader(), new Class<?>[] {IGoogleMapDelegate.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addTileOverlay")) {
                        overlays.add((TileOverlayOptions) args[0]);
                    }
                    return null;
                });
        new OfflineMapManager(new GoogleMap(delegate), RuntimeEnvironment.getApplication(), null);
        UrlTileProvider tiles = (UrlTileProvider) overlays.get(0).getTileProvider();

        double lat = 10.7769, lng = 106.7009;
        int zoom = 15, n = 1 << zoom;
        int x = (int) ((lng + 180) / 360 * n);
        int y = (int) ((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * n);
        String query = tiles.getTileUrl(x, y, zoom).getQuery();
        String[] box = query.substring(query.indexOf("BBOX=") + 5).split("&")[0].split(",");
        double west = Double.parseDouble(box[0]), south = Double.parseDouble(box[1]);
        double east = Double.parseDouble(box[2]), north = Double.parseDouble(box[3]);
        assertTrue(query, west <= lng && lng <= east && south <= lat && lat <= north);
        assertEquals(360.0 / n, east - west, 1e-5);

        Tile tile = tiles.getTile(x, y, zoom);
        Bitmap bm = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        assertEquals(Color.rgb(242, 239, 233), bm.getPixel(128, 128));
    }
}
