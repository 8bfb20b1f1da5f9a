/*
 * Holds the map library's configuration constants and builds the request URLs for the map web
 * services. Every URL builder starts with getMapServiceBaseURL. That method assembles protocol,
 * host and port into a cached prefix, then adds the service path and the appid and k query
 * parameters. Each builder then appends its own "&name=value" pairs. resetServiceBaseURL changes
 * the host fields and clears the cached prefix, so the next URL built picks up the new address.
 * Free text passes through encode before it is appended.
 */
package com.jalrolix.maps.util;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.services.AdminLevelType;
import com.jalrolix.maps.services.GeoObjType;
import com.jalrolix.maps.services.RoutingOptions;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MapConfig {
	/**
	 * Joins waypoints in getRoutingURL; the builder appends it after every point and then cuts the
	 * last one off.
	 */
	private static final String PARAM_ARRAY_DELIMETER = ";";

	public static final int OSRM_ALGO = 2;

	// Map & MapToll Settings
	public static LatLng MAP_CENTER_DEFAULT = new LatLng(21.0289442, 105.852731);
	public static float ZOOM_DISTANCE_CHECK = 5;
	public static float ZOOM_SCALE_CHECK = 0.01f;
	public static final float SCALE_FACTOR_CHECK = 0.05f;
	public static final int MAP_ZOOMLEVEL_DEFAULT = 15;
	public static int MAP_TYPE_DEFAULT = 0;
	public static int TOUCHEVENT_LONGTIME_CHECK = 1000;

	public static boolean USING_BACKGROUND_IMAGE = false;
	public static int MAP_BACKGROUND_COLOR = 0xFFE5E3DF;

	/**
	 * 10 * 1024 = 10240 bytes.
	 */
	public static final int BUFFER_READER_SIZE = 10 * 1024;
	public static final String BUNDLE_TILE_NAME = "tile";

	public static final double POLYLINE_TOLERANCE = 8;
	/**
	 * Selects one of the EncryptPoint modes and defaults to ENCRYPT_EARCH_POINT.
	 */
	public static int ENCRYPT_POINT_TYPE = EncryptPoint.ENCRYPT_EARCH_POINT;

	public static final int GEOSERIVCE_CONNECTION_TIMEOUT = 30000;
	public static final int GEOSERIVCE_SOCKET_TIMEOUT = 30000;
	public static int MAPTILE_THREAD_MAX = 5;
	public static int MAPTILE_RELOAD_COUNT = 0;

	public static final float VELOCITY_MINIMUM = 200f;
	public static final float VELOCITY_MAXIMUM = 5000f;

	public static boolean ENABLE_MAP_LOG = true;
	public static boolean SUPPORT_MULTIPLE_SCREEN = true;

	public interface TileInfo {
		int TILE_SIZE = 256;
		String SRS = "EPSG:4326";
		String TYPE = "png8";
	}

	public static class Cache {
		static final String NEGATIVE = "N";
		static final String POSSITIVE = "P";
		static final int RC_TILE_NUMBER = 200;
		static final float ALLOWED_MEMORY_SIZE = 20;
		/**
		 * 10 * 1024 * 1024 = 10485760 bytes; the line below works out to 20971520 bytes.
		 */
		static final long MIN_FREE_SIZE_DISK = 10 * 1024 * 1024;
		static final long MAX_SIZE_IMAGE_CACHE = 20 * 1024 * 1024;
		static final int TYPE_CACHE_EXTERNAL = 0;
		static final int TYPE_CACHE_INTERNAL = 1;

		static final int BUFFER_EXTEND = 0;
		static final boolean CHECK_MAP_BOUNDARY = true;
		static final LatLngBounds maxMapBoundary = new LatLngBounds(new LatLng(5, 102.144), new LatLng(23.392, 115));

		public static int MAX_CACHE_SIZE_DEFAULT = 32;
		/**
		 * Copies the default once at class initialisation, so a later change to
		 * MAX_CACHE_SIZE_DEFAULT does not reach this field.
		 */
		public static int MAX_CACHE_SIZE = MAX_CACHE_SIZE_DEFAULT;
		public static float MAX_CACHE_PERCENT = 0.3f;
		static String CACHE_FILE_INFO = "CacheInfo.txt";
		static String IMAGE_CACHE = "IMAGE_CACHE_MAP";
	}

	/**
	 * Map service host and service paths
	 */
	private static class MapAddress {
		static String IP_ADDRESS = "maps.example";
		static int PORT_ADDRESS = 80;
		static String PROTOCOL = "http";

		static final String ROUTING_SERVICE = "VTMapService/routing";
		static final String GEOCODE_SERVICE = "VTMapService/geocoding";
		static final String GEOPROCESS_SERVICE = "VTMapService/geoprocessing";
		static final String ADMIN_SERVICE = "VTMapService/administrationService";
		static final String IMAGE_SERVICE = "VTMapService/imageService";
		static final String WMS_SERVICE = "VTMapService/wms";
	}

	public interface EncryptPoint {
		final static int ENCRYPT_EARCH_POINT = 1;
		final static int ENCRYPT_DISTANCE_POINT = 2;
		final static double FLOOR_VALUE = 1000000;
	}

	public interface RoutingTurn {
		static final int GO_AHEAD = 0;
		static final int LEFT_LANE = 1;
		static final int RIGHT_LANE = 2;

		static final int TURN_LEFT = 3;
		static final int TURN_RIGHT = 4;

		static final int TWIST_LEFT = 5;
		static final int TWIST_RIGHT = 6;
		static final int TURN_BACK = 7;

		static final int TO_DESTINATION = 8;
	}

	public interface RoutingStatus {
		static final int OK = 0;
		static final int INVALID_REQUEST = 1;
		static final int REQUEST_DENIED = 2;
		static final int UNKNOWN_ERROR = 3;
		static final int ZERO_RESULTS = 4;
		static final int ERROR = 5;
		static final int MAX_WAYPOINTS_EXCEEDED = 6;
		static final int NOT_FOUND = 7;
		static final int OVER_QUERY_LIMIT = 8;
	}

	public interface TravelMode {
		public static final int WALKING = 0;
		public static final int MOTOR = 1;
		public static final int CAR = 2;
		public static final int LORRY = 3;
	}

	public interface MapType {
		public static final int TRANSPORT = 0;
		public static final int ADMIN = 1;
	}

	public interface MapMessage {
		public static final int MAP_TILE_OUTVIEW_LOADED = 2;
		public static final int MAP_TILE_INVIEW_LOADED = 1;
		public static final int MAP_CENTER_CHANGED = 10;
		public static final int MAP_BOUND_CHANGED = 11;
	}

	public interface MapConstants {
		int TIME_LOOP_WHEN_ZOOM = 20;
		float MIN_SMALL_SCALE = 0.0f;
		float VELOCITY_ZOOM = 0.05f;
		/**
		 * Works out to 1 + 0.05 = 1.05.
		 */
		float VELOCITY_ZOOM_FACTOR = 1 + VELOCITY_ZOOM;
		/**
		 * These are the Web Mercator latitude limits; isValidLatLng uses them with the longitude
		 * limits below.
		 */
		double MAX_LATITUDE = 85.05112878;
		double MIN_LATITUDE = -85.05112878;
		double MAX_LONGITUDE = 180.0;
		double MIN_LONGITUDE = -180.0;
		int EARTH_RADIUS = 6378137;
		int ANIMATION_DURATION_DEFAULT = 1000;
		/**
		 * Indexed by zoom level 0 to 19, with each entry half the one before. Entry 0 is 180 / 256
		 * = 0.703125, so at zoom 15 a 256-pixel tile spans 256 * 2.1457672119140625e-05 ≈ 0.0055
		 * units.
		 */
		double RESOLUTIONS[] = { 0.703125, // /* 0 */
				0.3515625, // /* 1 */
				0.17578125, // /* 2 */
				0.087890625, // /* 3 */
				0.0439453125, // /* 4 */
				0.02197265625, // /* 5 */
				0.010986328125, // /* 6 */
				0.0054931640625, // /* 7 */
				0.00274658203125, // /* 8 */
				0.001373291015625, // /* 9 */
				0.0006866455078125, // /* 10 */
				0.00034332275390625, // /* 11 */
				0.000171661376953125, // /* 12 */
				0.0000858306884765625, // /* 13 */
				0.00004291534423828125, // /* 14 */
				2.1457672119140625e-05, // /* 15 */
				1.0728836059570312e-05, // /* 16 */
				0.000005364418029785156, // /* 17 */
				2.682209014892578e-06, // /* 18 */
				1.341104507446289e-06 // /* 19 */
		};
	}

	/**
	 * Builds a WMS 1.1.1 GetMap request for one square TileInfo tile in EPSG:4326 as png8. The
	 * layer name comes from getMapTypeName, so type 1 gives LAYERS=Admin_02. The BBOX value comes
	 * from bounds.toUrlValueEx.
	 */
	public static String getWMSURL(LatLngBounds bounds, int type) {
		StringBuilder sb = new StringBuilder(
				getMapServiceBaseURL(MapAddress.WMS_SERVICE));
		sb.append("&LAYERS=").append(getMapTypeName(type));
		// "%2F" is the percent-encoded "/", so the server receives FORMAT=image/png8.
		sb.append("&FORMAT=image%2F").append(TileInfo.TYPE);
		sb.append("&TILED=true").append("&SERVICE=WMS");
		sb.append("&VERSION=1.1.1").append("&REQUEST=GetMap");
		sb.append("&SRS=").append(TileInfo.SRS);
		sb.append("&WIDTH=").append(TileInfo.TILE_SIZE);
		sb.append("&HEIGHT=").append(TileInfo.TILE_SIZE);
		sb.append("&BBOX=").append(bounds.toUrlValueEx());
		return sb.toString();
	}

	/**
	 * Reverse-geocodes a single point with f=getaddr.
	 */
	public static String getGeoProcessURL(LatLng location) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=getaddr";
		url = url + "&pt=" + location.toUrlValue();
		return url;
	}

	/**
	 * Reverse-geocodes several points in one request with f=getmultiaddr; MapUtils.toURLValue
	 * formats the list.
	 */
	public static String getGeoProcessURL(ArrayList<LatLng> raw) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=getmultiaddr";
		url = url + "&pt=" + MapUtils.toURLValue(raw);
		return url;
	}

	public static String getGeoCodingURL(String t, int off, int lm) {
		String url = getMapServiceBaseURL(MapAddress.GEOCODE_SERVICE);
		// The text is percent-encoded; off and lm are appended as plain integers.
		url = url + "&t=" + encode(t);
		url = url + "&off=" + off;
		url = url + "&lm=" + lm;
		return url;
	}

	/**
	 * Searches within radius r around a point. The type codes are joined with commas, so two types
	 * whose toInt values are 3 and 7 give "&t=3,7". A null list sends "&t=0", while an empty list
	 * sends "&t=" with nothing after it. The text parameter is added only when t is not null.
	 */
	public static String getGeoProcessURL(LatLng point, double r,
			ArrayList<GeoObjType> types, String t, int off, int lm) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=search";
		url = url + "&pt=" + point.toUrlValue();
		url = url + "&r=" + r;
		String tString ="";
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				if (i > 0)
					tString = tString + ",";
				tString += types.get(i).toInt();
			}
		}else {
			tString = "0";
		}
		url = url + "&t=" + tString;
		
		if (t != null)
			url = url + "&text=" + encode(t);

		url = url + "&off=" + off;
		url = url + "&lm=" + lm;
		return url;
	}

	/**
	 * Works like the radius search but limits the area to a bounding box sent as "b" instead of a
	 * point and radius.
	 */
	public static String getGeoProcessURL(LatLngBounds bounds,
			ArrayList<GeoObjType> types, String t, int off, int lm) {
		String url = getMapServiceBaseURL(MapAddress.GEOPROCESS_SERVICE);
		url = url + "&f=search";
		url = url + "&b=" + bounds.toUrlValue();
		
		String tString = "";
		if (types != null) {
			for (int i = 0; i < types.size(); i++) {
				if (i > 0)
					tString = tString + ",";
				tString += types.get(i).toInt();
			}
		}else {
			tString = "0";
		}
		url = url + "&t=" + tString;
		if (t != null)
			url = url + "&text=" + encode(t);

		url = url + "&off=" + off;
		url = url + "&lm=" + lm;
		return url;
	}

	/**
	 * Builds a route request from start to end. A null options argument is replaced with a new
	 * RoutingOptions, so its getters are always called on an object. The builder adds waypoints
	 * only when the list is non-empty, "at" only when an algorithm type is set, and "mode" only
	 * when it is non-empty. tt, instruction and alt are always appended.
	 */
	public static String getRoutingURL(LatLng start, LatLng end,
			RoutingOptions options) {
		String url = getMapServiceBaseURL(MapAddress.ROUTING_SERVICE)
				+ "&sp=" + start.toUrlValue();
		url = url + "&ep=" + end.toUrlValue();
		if (options == null) 
			options = new RoutingOptions();
		ArrayList<LatLng> wp = options.getWaypoints();
		if (wp != null && !wp.isEmpty()) {
			String waypoints = "&wp=";
			for (LatLng latLng : wp) {
				waypoints += latLng.toUrlValue();
				waypoints += PARAM_ARRAY_DELIMETER;
			}

			/**
			 * bo dau ;
			 */
			waypoints = waypoints.substring(0, waypoints.length() - 1);
			url = url + waypoints;
		}

		if (options.getAlgoType() != null)
			url = url + "&at=" + options.getAlgoType().toInt();
		
		String md = options.getMode();
		if (md != null && md.length() > 0) {
			url = url + "&mode=" + md;
		}

		url = url + "&tt=" + options.getTravelMode().toInt();
		url = url + "&instruction=" + options.getInstruction();
		url = url + "&alt=" + options.getAlternative();
		return url;
	}

	/**
	 * Looks up an administrative unit by its code. The code is percent-encoded; the level comes
	 * from type.toInt(); rt is passed through unchanged.
	 */
	public static String getAdminServiceURL(String code, AdminLevelType type,
			int rt) {
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE) + "&f=code";
		url = url + "&code=" + encode(code);
		url = url + "&l=" + type.toInt();
		url = url + "&rt=" + rt;
		return url;
	}

	/**
	 * Looks up the administrative unit that contains a point, with f=point.
	 */
	public static String getAdminServiceURL(LatLng point, AdminLevelType type,
			int rt) {
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE)+ "&f=point";
		url = url + "&pt=" + point.toUrlValue();
		url = url + "&l=" + type.toInt();
		url = url + "&rt=" + rt;
		return url;
	}

	/**
	 * Looks up administrative units within radius r of a point, with f=circle.
	 */
	public static String getAdminServiceURL(LatLng point, double r,
			AdminLevelType type, int rt) {
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE)+ "&f=circle";
		url = url + "&pt=" + point.toUrlValue();
		url = url + "&r=" + r;
		url = url + "&l=" + type.toInt();
		url = url + "&rt=" + rt;
		return url;
	}

	/**
	 * Looks up administrative units within a bounding box, with f=view.
	 */
	public static String getAdminServiceURL(LatLngBounds bound,
			AdminLevelType type, int rt) {
		String url = getMapServiceBaseURL(MapAddress.ADMIN_SERVICE)+ "&f=view";
		url = url + "&b=" + bound.toUrlValue();
		url = url + "&l=" + type.toInt();
		url = url + "&rt=" + rt;
		return url;
	}

	/**
	 * retreive the image image url
	 * 
	 * @param id
	 * @param fullimage
	 * @return the image service url
	 */
	public static String getImageServiceURL(long id, boolean fullimage) {
		// fullimage is sent as the literal string "true" or "false".
		String url = getMapServiceBaseURL(MapAddress.IMAGE_SERVICE);
		url = url + "&id=" + id;
		url = url + "&fullimage=" + (fullimage ? "true" : "false");
		return url;
	}

	private static String mapServiceBaseURL = null;

	private static String getMapServiceBaseURL(String suffix) {

		if (mapServiceBaseURL == null) {
			mapServiceBaseURL = MapAddress.PROTOCOL + "://"
					+ MapAddress.IP_ADDRESS
					+ (MapAddress.PORT_ADDRESS == 80 ? "" : (":" + MapAddress.PORT_ADDRESS)) + "/";
		}

		// Works on a local copy, so adding the suffix and keys never changes the cached prefix.
		String _mapServiceBaseURL = mapServiceBaseURL;

		_mapServiceBaseURL += suffix;
		_mapServiceBaseURL += "?appid=" + AppInfo.appId;
		_mapServiceBaseURL += "&k=" + AppInfo.appKey;

		return _mapServiceBaseURL;
	}

	/**
	 * URLs built before this call keep the old address; only the URLs built after it use the new
	 * values.
	 */
	public static void resetServiceBaseURL(String protocol, String ipaddress,
			int port) {
		MapAddress.PROTOCOL = protocol;
		MapAddress.IP_ADDRESS = ipaddress;
		MapAddress.PORT_ADDRESS = port;

		mapServiceBaseURL = null;
	}

	public static String encode(String url) {
		// URLEncoder writes a space as "+", and the replace turns it into "%20", so "Ha Noi"
		// becomes "Ha%20Noi". A literal "+" in the input is already encoded as "%2B" at that
		// point, so only spaces are affected.
		url = URLEncoder.encode(url).replace("+", "%20");
		return url;
	}

	/**
	 * A null point is invalid. Both ranges are inclusive, so exactly 85.05112878 or -180.0 still
	 * passes.
	 */
	public static boolean isValidLatLng(LatLng point) {
		if (point == null)
			return false;

		double lat = point.getLatitude();
		double lon = point.getLongitude();

		if (lat < MapConstants.MIN_LATITUDE || lat > MapConstants.MAX_LATITUDE)
			return false;

		if (lon < MapConstants.MIN_LONGITUDE
				|| lon > MapConstants.MAX_LONGITUDE)
			return false;

		return true;
	}

	public static String getMapTypeName(int type) {
		// Only type 1 (MapType.ADMIN) picks "Admin_02"; TRANSPORT and any other value fall through
		// to "Trans_02".
		return type == MapType.ADMIN ? "Admin_02" : "Trans_02";
	}

}
