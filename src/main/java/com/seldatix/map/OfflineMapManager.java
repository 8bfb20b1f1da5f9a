package com.seldatix.map;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.MapConfig;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Phủ lên bản đồ Google các tile của máy chủ bản đồ riêng (WMS của MapConfig), để bản đồ vẫn có
 * nền khi không lấy được tile của Google.
 */
public class OfflineMapManager {

	public OfflineMapManager(GoogleMap googleMap, Context context, RelativeLayout rlRoot) {
		if (googleMap == null) {
			return;
		}
		googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE) {
			@Override
			public URL getTileUrl(int x, int y, int zoom) {
				// Tile x, y của Google (Web Mercator) đổi ra vùng kinh độ, vĩ độ
				double n = Math.pow(2, zoom);
				double west = x / n * 360 - 180;
				double east = (x + 1) / n * 360 - 180;
				double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
				double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
				try {
					return new URL(MapConfig.getWMSURL(new LatLngBounds(new LatLng(south, west),
							new LatLng(north, east)), MapConfig.MAP_TYPE_DEFAULT));
				} catch (MalformedURLException e) {
					return null;
				}
			}
		}));
	}
}
