/*
 * Static helpers for a tiled map view that lay out the tiles covering the screen around a center
 * point, draw each tile bitmap into its screen rectangle and build the disk-cache path for it. A
 * tile's cache path is made from its map type, its zoom level, a coarse region of its south-west
 * corner and a hex MD5 of its URL. Other helpers pick zoom levels from scale ratios or bounds,
 * decode compact encoded point strings into LatLng lists, fetch text over HTTP with optional gzip,
 * and report free storage. The methods do not call one another, except that readDataFromServer
 * uses getMessageFromResponseErrorStream and buildTileCacheImagePath uses md5. The only shared
 * state is the tile Paint, which drawMap creates on first use.
 */
package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.StatFs;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MapUtils {

	/**
	 * Created by drawMap on its first call and reused for every later tile, so any setting changed
	 * on it affects all tile drawing from then on.
	 */
	public static Paint paintDrawMapTile;

	/**
	 * Scales the equator's circumference by cos(latitude) and divides it by the world width in
	 * screen pixels (256 << zoom, times the screen scale). At the equator, zoom 0 and scale 1 this
	 * gives 2πR/256 per pixel. At 60° latitude cos is 0.5, which halves it, and each zoom step
	 * halves it again. The long shift keeps large zooms from overflowing int.
	 */
	public static double calculateGroundResolution(double pLatitude, int pZoomLevel) {
		final double latitudeRadians = pLatitude * Math.PI / 180;
		// 6378137 m is the equatorial radius, 256 px the tile size
		return Math.cos(latitudeRadians) * 2 * Math.PI * MapConfig.MapConstants.EARTH_RADIUS / (AppInfo.getMapScreenScale() * (256L << pZoomLevel));
	}

	/**
	 * Works in degrees: RESOLUTIONS[zoom] is degrees per unscaled pixel, and a screen distance is
	 * divided by sc before it is multiplied by it. Columns count from -180 longitude and rows from
	 * -90 latitude, each one tileSpan wide. The grid is walked north to south and west to east,
	 * giving one MapTile per cell with row and column numbered from 0 at the top-left tile.
	 */
	public static List<MapTile> calculateTileGrid(int mapType, LatLng center, Rect screenRect, int pZoomLevel) {
		
		double halfScreenWidth = (screenRect.width() / 2.0);
		double halfScreenHeight = (screenRect.height() /2.0);
		float sc = AppInfo.getMapScreenScale();
		// geographic span of one 256 px tile at this zoom level
		double tileSpan = MapConfig.MapConstants.RESOLUTIONS[pZoomLevel] * MapConfig.TileInfo.TILE_SIZE;
		// Fractional column of the left screen edge, using +180 so the grid starts at 0. With
		// tileSpan 1° and a left edge at 10.3°, tmpLeftCol is 190.3 and leftCol is 190.
		double tmpLeftCol = (center.getLongitude() - (halfScreenWidth*MapConfig.MapConstants.RESOLUTIONS[pZoomLevel])/sc + 180.0)/tileSpan;
		int baseLeftCol = 0;
		int leftCol = (int)Math.floor(tmpLeftCol) + baseLeftCol;
		double north = (center.getLatitude() + (halfScreenHeight*MapConfig.MapConstants.RESOLUTIONS[pZoomLevel])/sc);
		int tilePixels = (int) (sc * MapConfig.TileInfo.TILE_SIZE);
		// This equals (north + 90) / tileSpan − 1, so ceil yields the row whose south edge is at
		// or below north and less than one span under it. With tileSpan 1° and north 45.4,
		// tmpTopRow is 134.4, topRow is 135, and the first row covers 45° to 46°.
		double tmpTopRow = ((north-(tileSpan - 90.0))/tileSpan);
		int baseTopRow = 0;
		int topRow = (int) Math.ceil(tmpTopRow) + baseTopRow;
		// Pixel offsets are zero or negative, so the first tile starts at or beyond the top-left
		// screen corner. With a fraction of 0.3 and 256 px tiles, deltaX is round(-76.8) = -77. In
		// the 45.4° example, deltaY is round(-0.6·256) = -154.
		double deltaXpixel = Math.round(- (tmpLeftCol - leftCol)*tilePixels);
		double deltaYpixel = Math.round(- (topRow-tmpTopRow)*tilePixels);
		List<MapTile> mapTiles = new ArrayList<MapTile>();
		
		int bignum = 0;
		
		// Right screen edge; columns keep going while a tile's west edge is at or left of it, so
		// the last column reaches past the edge. With bignum at 0 the extra span terms here and
		// below add nothing.
		double maxLongitude = (center.getLongitude() + (halfScreenWidth*MapConfig.MapConstants.RESOLUTIONS[pZoomLevel])/sc + bignum*tileSpan);
		// one extra row of tiles below the visible area
		double bottomlat = (center.getLatitude() - (halfScreenHeight*MapConfig.MapConstants.RESOLUTIONS[pZoomLevel])/sc - tileSpan - bignum*tileSpan);
		int column = 0, row = 0;
		
		double minLatitude = topRow*tileSpan - 90.0;
		// minLatitude is the south edge of the current row, starting with the top row found above.
		while (minLatitude >= bottomlat) {

			// Each row restarts at the west edge of leftCol and at the same left pixel offset.
			double x = leftCol*tileSpan - 180.0;
			double tileXpixel = deltaXpixel;
			column = 0;
			while (x <= maxLongitude) {			
				double tileBoundaryNorth = minLatitude+tileSpan;
				double tileBoundaryEast = x+tileSpan;
				LatLngBounds tileBoundary = new LatLngBounds(minLatitude, x, tileSpan, tileSpan);
				String imageUrl = MapConfig.getWMSURL(tileBoundary, mapType);				
								
				// The bounds go in as the cell's north, east, south and west edge values, followed
				// by its screen rectangle in scaled pixels.
				MapTile tile = new MapTile(
						tileBoundaryNorth,
						tileBoundaryEast,
						minLatitude,
						x,
						imageUrl,
						pZoomLevel,
						new RectF((float) tileXpixel, (float) deltaYpixel, (float) tileXpixel+tilePixels, (float) deltaYpixel+tilePixels),
						row,
						column,
						mapType);
				mapTiles.add(tile);
				
				x += tileSpan;
				tileXpixel += tilePixels;
				column++;
			}
			// Moves one tile south in degrees and one tile down in pixels, so geographic rows and
			// screen rectangles stay aligned.
			minLatitude -= tileSpan;
			deltaYpixel += tilePixels;
			row++;
		}
		
		return mapTiles;		
	}

	/**
	 * A null source rectangle stretches the whole bitmap into the tile's rectangle. Bitmap
	 * filtering on the shared Paint smooths that scaling when the screen scale is not 1.
	 */
	public static void drawMap(Canvas canvas, Bitmap image, MapTile tile) {
		canvas.save();
		
		if (paintDrawMapTile == null) {
			paintDrawMapTile = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDrawMapTile.setAntiAlias(true);
			paintDrawMapTile.setFilterBitmap(true);
			paintDrawMapTile.setDither(true);
		}
		
		canvas.drawBitmap(image, null, tile.getRect(), paintDrawMapTile);

		canvas.restore();
	}

	/**
	 * pTargetResolution is a scale relative to the current zoom, compared with currentRes /
	 * RESOLUTIONS[i]. Above 1 it searches finer levels, otherwise coarser ones, for two adjacent
	 * levels whose ratios bracket the target. If RESOLUTIONS halves per level, the zoom is 5 and
	 * the target is 1.8, then i=5 gives ratios 1 and 2. That pair is within one level, and 2−1.8 <
	 * 1.8−1, so it returns 6.
	 */
	public static int getNextLevelZoom(float pTargetResolution,	int pZoomLevel) {
		double currentRes = MapConfig.MapConstants.RESOLUTIONS[pZoomLevel];
		if (pTargetResolution > 1) {
			// i stops below length-2, so the last pair tested is (length-3, length-2). When no
			// pair brackets the target, the finest index is returned.
			for (int i = pZoomLevel; i < MapConfig.MapConstants.RESOLUTIONS.length - 2; i++) {
				float ratio1 = (float) (currentRes / MapConfig.MapConstants.RESOLUTIONS[i]);
				float ratio2 = (float) (currentRes / MapConfig.MapConstants.RESOLUTIONS[i + 1]);
				if (pTargetResolution >= ratio1
						&& pTargetResolution <= ratio2) {
					// jump to the nearest zoom level
					if (i-pZoomLevel<=1)
					{
						if (ratio2-pTargetResolution<pTargetResolution-ratio1)
							return i + 1;
						return i;
					}
					// A bracket more than one level away always resolves to the finer of its two
					// levels, without checking which is nearer.
					return i + 1;
				}
			}
			return MapConfig.MapConstants.RESOLUTIONS.length - 1;
		} else {
			// Ratios here are at or below 1 for coarser levels. With halving resolutions, zoom 5
			// and target 0.6, i=5 gives 0.5 and 1. Since 1−0.6 is not less than 0.6−0.5, it
			// returns 4. When nothing matches, the result is 0.
			for (int i = 1; i < MapConfig.MapConstants.RESOLUTIONS.length; i++) {
				float ratio1 = (float) (currentRes / MapConfig.MapConstants.RESOLUTIONS[i - 1]);
				float ratio2 = (float) (currentRes / MapConfig.MapConstants.RESOLUTIONS[i]);
				if (pTargetResolution >= ratio1
						&& pTargetResolution <= ratio2) {
					if (pZoomLevel-i<=1)
					{
						if (ratio2-pTargetResolution<pTargetResolution-ratio1)
							return i;
					}			
					return i - 1;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Distance in pixels between pointers 0 and 1, with getX(int) and getY(int) called through
	 * reflection on the event's runtime class. Any exception during lookup or invocation makes the
	 * result 0 instead of an error.
	 */
	public static float spacing(MotionEvent event) {
		try {
			  Method mGetX = event.getClass().getDeclaredMethod("getX", new Class<?>[]{ Integer.TYPE });
			  float x1 = (Float)mGetX.invoke(event, 0);
			  float x2 = (Float)mGetX.invoke(event, 1);
			  Method mGetY = event.getClass().getDeclaredMethod("getY", new Class<?>[]{ Integer.TYPE });
			  float y1 = (Float)mGetY.invoke(event, 0);
			  float y2 = (Float)mGetY.invoke(event, 1);
			  float dx = x1 - x2;
			  float dy = y1 - y2;
			  return (float)Math.sqrt((double)(dx * dx + dy * dy));
			} catch (Exception e) {
				return 0;
			}
	}

	/**
	 * Builds cacheRoot/typeName/LEVEL_zoom/lat_lon/md5(url). Region indices are the south-west
	 * corner divided by RESOLUTIONS[zoom]·51200 and truncated toward zero, so both -0.5 and 0.5 of
	 * a region map to index 0. Returns null, without creating anything, for tiles outside the
	 * cache boundary.
	 */
	public static File buildTileCacheImagePath(File pCachePath, MapTile pMapTile) throws NoSuchAlgorithmException {
		
		int regionLatLevel = (int) (pMapTile.getTileBoundary().getSouthWest().getLatitude() / (MapConfig.MapConstants.RESOLUTIONS[pMapTile.getZoomLevel()] * 51200.0));
		int regionLonLevel = (int) (pMapTile.getTileBoundary().getSouthWest().getLongitude() / (MapConfig.MapConstants.RESOLUTIONS[pMapTile.getZoomLevel()] * 51200.0));
		
		// The sign is encoded as a NEGATIVE or POSSITIVE prefix on the absolute value, not as a
		// minus sign.
		String regionLatLevelValue = regionLatLevel < 0 ? MapConfig.Cache.NEGATIVE + (-regionLatLevel) : MapConfig.Cache.POSSITIVE + regionLatLevel;
		String regionLonLevelValue = regionLonLevel < 0 ? MapConfig.Cache.NEGATIVE + (-regionLonLevel) : MapConfig.Cache.POSSITIVE + regionLonLevel;		
		
		File dir = new File(pCachePath.getAbsolutePath()
				+ File.separator
				+ MapConfig.getMapTypeName(pMapTile.getMapType())
				+ File.separator
				+ "LEVEL_" + String.valueOf(pMapTile.getZoomLevel())
				+ File.separator
				+ regionLatLevelValue
				+ "_" + regionLonLevelValue);

		// if cache map data is inside the cache boundary then store
		// the file in cache folder.
		// cache only created inside the cache boundary
		if (MapConfig.Cache.maxMapBoundary.intersects(pMapTile.getTileBoundary())) {
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					AppInfo.logE("Unable to create cache directory '" + dir.getAbsolutePath() + "'");
					// If the directory cannot be created, the file goes straight into the cache
					// root, still named by the URL hash.
					dir = pCachePath;
				}
			}
			
			File imageFile = new File(dir, md5(pMapTile.getUrl()));
			return imageFile;
		}
		
		return null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset. Each byte is written with
	 * toHexString and no padding, so 0x0A becomes "a" and the name can be shorter than 32
	 * characters. Cache file names depend on this exact form.
	 */
	public static String md5(String s) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(s.getBytes());
		byte[] digest = md5.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hexString.append(Integer.toHexString(0xFF & digest[i]));
		}
		return hexString.toString();
	}
	
	/**
	 * Calculates the sample size used to create the input bmp. When both the
	 * height ratio and the width ratio exceed 1, the larger one is returned, otherwise 1.
	 * 
	 * @param file The file containing the image data.
	 * @param reqWidth requested output width of bmp
	 * @param reqHeight requested output height of bmp
	 * @return the calculated sample size
	 */
	public static int computeSampleSizeFromFile(File file, int reqWidth, int reqHeight) {
		// A zero requested size returns 1 without reading the file.
		if (reqWidth == 0 || reqHeight == 0) return 1;

		// First get dimensions of bitmap when loading
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decoding allocates no pixels; it only fills outWidth and outHeight.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		final int heightRatio = (int)Math.ceil((double)options.outHeight/(double)reqHeight);
		final int widthRatio = (int)Math.ceil((double)options.outWidth/(double)reqWidth);

		options.inSampleSize = 1;

		// For a 1000×800 image and a request of 256×256, the ratios are ceil(3.9)=4 and
		// ceil(3.125)=4, giving 4. For 300×100 the height ratio is 1, so the result is 1 even
		// though the width ratio is 2.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				// Height ratio is larger, scale according to it
				options.inSampleSize = heightRatio;
			} else {
				// Width ratio is larger, scale according to it
				options.inSampleSize = widthRatio;
			}
		}

		return options.inSampleSize;
	}

	/**
	 * Calculates the sample size used to create the input bmp. When both the
	 * height ratio and the width ratio exceed 1, the larger one is returned, otherwise 1.
	 * 
	 * @param byteArray The array containing the image data.
	 * @param reqWidth requested output width of bmp
	 * @param reqHeight requested output height of bmp
	 * @return the calculated sample size
	 */
	public static int computeSampleSizeFromArray(byte[] byteArray, int reqWidth, int reqHeight) {
		// Same rule as computeSampleSizeFromFile, but it reads the bounds from an in-memory array.
		if (reqWidth == 0 || reqHeight == 0) return 1;

		// First get dimensions of bitmap when loading
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

		final int heightRatio = (int)Math.ceil((double)options.outHeight/(double)reqHeight);
		final int widthRatio = (int)Math.ceil((double)options.outWidth/(double)reqWidth);

		options.inSampleSize = 1;

		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				// Height ratio is larger, scale according to it
				options.inSampleSize = heightRatio;
			} else {
				// Width ratio is larger, scale according to it
				options.inSampleSize = widthRatio;
			}
		}

		return options.inSampleSize;
	}	
	
	/**
	 * read text data from the given URL using HttpGet 
	 *  
	 * @param urlStr
	 * @return String
	 */
	public static String readDataFromServer(String urlStr) {
		final StringBuilder builder = new StringBuilder();
		
		BasicHttpParams params = new BasicHttpParams();

	    // The same 30-second limit applies to connecting and to each socket read.
	    final int timeoutInMillis = 30000; 

	    HttpConnectionParams.setConnectionTimeout(params, timeoutInMillis);
	    HttpConnectionParams.setSoTimeout(params, timeoutInMillis);

	    HttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(urlStr);
		
		httpGet.setHeader("Accept-Encoding", "gzip,deflate");

		try {
			// On a non-200 status or any exception, only a log entry is written, and the caller
			// gets an empty string or whatever lines were read before the failure.
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				
				boolean isGZIP = false;
				
				Header[] headers = response.getHeaders("Content-Encoding");
				if (headers != null && headers.length > 0) {				
					for (int h = 0; h < headers.length; h++) {
						String encoding = headers[h].getValue();
						// Any Content-Encoding value that contains "gzip" switches to gzip
						// decoding; other encodings are read as plain text.
						if (encoding.indexOf("gzip") >= 0) {
							isGZIP = true;
							break;
						}
					}				
				}
				
			    InputStream content = response.getEntity().getContent();
			    
			    InputStreamReader streamReader = null;
			    
			    if (isGZIP) {			    	
			    	GZIPInputStream gis = new GZIPInputStream(content);
			    	streamReader = new InputStreamReader(gis);
			    }
			    else {
			    	streamReader = new InputStreamReader(content);
			    }
			    
			    BufferedReader reader = new BufferedReader(streamReader, MapConfig.BUFFER_READER_SIZE);
			    
			    String line;
			    // readLine strips line breaks, so a multi-line body comes back as one line with no
			    // separators.
			    while ((line = reader.readLine()) != null) {
			    	builder.append(line);
			    }
			} else {
				AppInfo.logE("Server response error when getting service data.");
				
				AppInfo.logE("Server response error: statusCode=" + statusCode + " (" + getMessageFromResponseErrorStream(response.getEntity().getContent()) + ")");
			}
			
		} catch (ConnectTimeoutException e) {
			AppInfo.logE("Exception time out when getting service data.");
		} 
		catch (Exception e) {
			AppInfo.logE("Unable to read data when getting service data.");
			if (MapConfig.ENABLE_MAP_LOG) {
				e.printStackTrace();
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Euclidean pixel distance; the squares and their sum are computed in int before the square
	 * root.
	 */
	public static double getDistanceBetween(Point firstPoint, Point secondPoint) {
		return Math.sqrt((secondPoint.x - firstPoint.x) * (secondPoint.x - firstPoint.x) + (secondPoint.y - firstPoint.y) * (secondPoint.y - firstPoint.y));
	}
	
	/**
	 * Decode coordinate points from string value from web server (lat1, lon1, lat2, lon2 ...)
	 * 
	 * @param encodedPoints from Web server
	 * @param dozen 2 when every point after the first is an offset from the previous one,
	 *              otherwise every point is absolute
	 * @return ArrayList of LatLng, or null for an empty string
	 */
	public static ArrayList<LatLng> decodePoints(String encodedPoints, int dozen) {
		
	    // An empty string returns null, while a null string throws. A string that ends in the
	    // middle of a value throws StringIndexOutOfBoundsException from charAt.
	    int len = encodedPoints.length();
	    if (len <= 0) return null;
	    
	    int index = 0;
	    int lat = 0, lng = 0;
	    ArrayList<LatLng> points = new ArrayList<LatLng>();
	    LatLng lastLatLng = null;
	    
	    if (dozen != 2) {	    
		    while (index < len) {
		        int b, shift = 0, result = 0;
		        do {
		            // Each value is read as 5-bit chunks from characters offset by 63, least
		            // significant first, and continues while bit 0x20 is set. For example, 'A'
		            // (65) gives 2 and ends the value.
		            b = encodedPoints.charAt(index++) - 63;
		            result |= (b & 0x1f) << shift;
		            shift += 5;
		        } while (b >= 0x20);
		        // The low bit carries the sign. Result 2 decodes to 1, and result 1 decodes to ~0
		        // = -1.
		        int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		
		        shift = 0;
		        result = 0;
		        do {
		            b = encodedPoints.charAt(index++) - 63;
		            result |= (b & 0x1f) << shift;
		            shift += 5;
		        } while (b >= 0x20);
		        int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		
		        // In this branch every pair is an absolute position in millionths of a degree,
		        // with no accumulation.
		        double latS = dlat*0.000001;
		        double lonS = dlng*0.000001;
		
		        points.add(new LatLng(latS, lonS));
		    }
	    }
	    else {
	    	// get the first masked lat/lon
	    	while (index < len) {
		        int b, shift = 0, result = 0;
		        do {
		            b = encodedPoints.charAt(index++) - 63;
		            result |= (b & 0x1f) << shift;
		            shift += 5;
		        } while (b >= 0x20);
		        int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		        lat += dlat;
		
		        shift = 0;
		        result = 0;
		        do {
		            b = encodedPoints.charAt(index++) - 63;
		            result |= (b & 0x1f) << shift;
		            shift += 5;
		        } while (b >= 0x20);
		        int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		        lng += dlng;
		
		        double latS = lat*0.000001;
		        double lonS = lng*0.000001;
		
		        lastLatLng = new LatLng(latS, lonS);
		        break;
		    }
	    	
	    	if (lastLatLng != null) {
	    		points.add(lastLatLng);
	    		
	    		while (index < len) {
	    			int b, shift = 0, result = 0;
		        	do {
		            	b = encodedPoints.charAt(index++) - 63;
		            	result |= (b & 0x1f) << shift;
		            	shift += 5;
		        	} while (b >= 0x20);
		        	int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		        
		        	shift = 0;
		        	result = 0;
		        	do {
		            	b = encodedPoints.charAt(index++) - 63;
		            	result |= (b & 0x1f) << shift;
		            	shift += 5;
		        	} while (b >= 0x20);
		        	int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

		        	// Later pairs are offsets added in double to the previous point, not to the
		        	// int accumulators.
		        	lastLatLng = new LatLng(lastLatLng.getLatitude()+dlat*0.000001, lastLatLng.getLongitude()+dlng*0.000001);
		    		points.add(lastLatLng);
	    		}
	    	}
	    }
	    
	    return points;
	}
	
	
	/**
	 * Every pair is a delta accumulated in int, then scaled by 10^-precision; precision 5
	 * multiplies by 0.00001. An empty string yields an empty list, not null.
	 */
	public static ArrayList<LatLng> decodePointsOSRM(String encodedString, double decodePrecision) {
		double token = Math.pow(10, -decodePrecision);
	    int len = encodedString.length();
	    int index = 0;
	    int lat = 0;
	    int lng = 0;
	    ArrayList<LatLng> points = new ArrayList<LatLng>();
	    
	    while (index < len) {
	        int b;
	        int shift = 0;
	        int result = 0;
	        do {
	            b = encodedString.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlat1 = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat+=dlat1;
	
	        shift = 0;
	        result = 0;
	        do {
	            b = encodedString.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng1 = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng+= dlng1;
	        
	        points.add(new LatLng(lat*token, lng*token));
	    }
	    
	    return points;
	}
	
	public static int getZoomFromBoundary(MapView mapView, LatLngBounds boundary) {		
		// With no bounds, or empty bounds, the zoom falls back to 15.
		if (boundary == null || boundary.isEmpty()) {
			return 15;
		}
		
		float mapDpi = AppInfo.getMapScreenScale();
		LatLng center = boundary.getCenter();
		LatLng southWest = boundary.getSouthWest();
		
		// Degrees per unscaled pixel that are needed to fit half the bounds into half the map,
		// matching how calculateTileGrid converts screen pixels. A 0.01° half-span on an 800 px
		// map at scale 2 needs 0.01·2/400 = 0.00005.
		double distanceLatRatioMeterPixel = (center.getLatitude() - southWest.getLatitude()) * mapDpi / (mapView.getMapHeight() / 2d);
		double distanceLonRatioMeterPixel = (center.getLongitude() - southWest.getLongitude()) * mapDpi / (mapView.getMapWidth() / 2d);
		
		double maxMeterPixel = (distanceLatRatioMeterPixel > distanceLonRatioMeterPixel) ? distanceLatRatioMeterPixel : distanceLonRatioMeterPixel;
		
		double[] resolutionMeter = MapConfig.MapConstants.RESOLUTIONS;
		int zoom = 0;
		
		// Scans from the last index down and takes the first level whose resolution is at least
		// the larger need. The result stays 0 if no level is coarse enough.
		for(int i = resolutionMeter.length-1; i >= 0; i--) {
			if (resolutionMeter[i] >= maxMeterPixel) {
				zoom = i;
				break;
			}
		}
		
		return zoom;
	}
	
	/**
	 * Joins the points' URL values with ";"; an empty list gives "".
	 */
	public static String toURLValue(ArrayList<LatLng> points) {
		String urlValue = "";
		for (int i = 0; i < points.size(); i++) {
			if (i > 0) {
				urlValue += ";";
			}
			urlValue += points.get(i).toUrlValue();
		}
		return urlValue;		
	}
	
	public static String getMessageFromResponseErrorStream(InputStream stream) {		
		String errorClassMsg = "Unknown error"; // default message		
		
		if (stream != null) {
			try {
				Scanner s = new Scanner(stream);
				// The "\Z" delimiter makes next() return the whole remaining body. An empty body
				// throws NoSuchElementException, which is caught and leaves "Unknown error".
				s.useDelimiter("\\Z");
				String errorStr = s.next();
				
				if (errorStr != null && errorStr.length() > 0) {
					errorClassMsg = errorStr;

					int errorIdx1 = errorStr.indexOf("<h1>");
					int errorIdx2 = errorStr.indexOf("</h1>");
					
					// Only when "<h1>" comes before "</h1>" is the text between them returned;
					// otherwise the whole body is.
					if (errorIdx1 != -1 && errorIdx2 != -1 && errorIdx2 > errorIdx1) {
						errorClassMsg = errorStr.substring(errorIdx1+4, errorIdx2);
					}
				}				
			}
			catch (Exception e) {
				AppInfo.logE("Error to parse message from ResponseErrorStream");
				if (MapConfig.ENABLE_MAP_LOG) {
					AppInfo.logE(e);
				}
			}
			finally {
				try {
					// The stream is closed on every path once it is non-null, and any failure
					// while closing is ignored.
					stream.close();
				}
				catch (Exception e) {				
				}				
			}
		}
			
		return errorClassMsg;
	}
	
	public static boolean externalMemoryAvailable() {
	    // A read-only mount reports a different state, so it gives false here.
	    return Environment.getExternalStorageState().equals(
	        Environment.MEDIA_MOUNTED);
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
	    // Free bytes are the available block count times the block size, computed in long. On any
	    // exception the result is 0, because availableBlocks is only assigned after the calls that
	    // can throw.
	    long availableBlocks = 0;
	    
	    try {
	    	File path = Environment.getDataDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    availableBlocks = stat.getAvailableBlocks();		    
		    return availableBlocks*blockSize;
	    }
	    catch (Exception e) {
	    	if (MapConfig.ENABLE_MAP_LOG) {
	    		AppInfo.logE(e);
			}
	    }
	    
	    return availableBlocks;
	    
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableExternalMemorySize() {
	    // Same calculation as getAvailableInternalMemorySize, for the external storage directory,
	    // also returning 0 on any exception.
	    long availableBlocks = 0;
	    
	    try {
	    	File path = Environment.getExternalStorageDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    availableBlocks = stat.getAvailableBlocks();
		    return availableBlocks*blockSize;
	    }
	    catch (Exception e) {
	    	if (MapConfig.ENABLE_MAP_LOG) {
				AppInfo.logE(e);
			}
		}
	    
	    return availableBlocks;	    
	}	
}
