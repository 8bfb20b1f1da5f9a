package com.jalrolix.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.controls.GPSControl;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ScaleControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.eventdetector.TwoFingerTapDetector;
import com.jalrolix.maps.layers.InfoBoxLayer;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.InfoWindow;
import com.jalrolix.maps.objects.InfoWindowOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.MapConfig;
import com.jalrolix.maps.util.MapTile;
import com.jalrolix.maps.util.MapTileManager;
import com.jalrolix.maps.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A ViewGroup that draws map tiles, then layers, then child views (controls) on top, and turns
 * touch gestures into pan and zoom. Layers are keyed by z-index: drawing goes from low to high,
 * touch dispatch from high to low.
 */
public class MapView extends ViewGroup implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, TwoFingerTapDetector.OnTwoFingerListener {
	
	/**
	 * Các tham số cấu hình cho bản đồ
	 */
	MapOptions mapOptions = new MapOptions();
	
	/**
	 * Kích thước của MapView
	 */
	private int viewWidth = 0, viewHeight = 0;
	/**
	 * Khung nhìn của MapView
	 * Toạ độ góc trên bên trái luôn là [0; 0]
	 */
	private Rect rectView = new Rect();
	
	/**
	 * Toạ độ tâm hiện tại của MapView
	 */
	private LatLng ptCenter;
	/**
	 * Toạ độ tâm trước đó của MapView
	 */
	private LatLng ptOldCenter;
	/**
	 * Mức độ ZOOM của bản đồ
	 */
	private int mZoomLevel;
	
	/**
	 * Listener callbacks are posted through this handler, so they run after the current call
	 * returns, on the thread that created the view.
	 */
	Handler handlerMapEvent = new MapEventHandler();
	/**
	 * Đối tượng lắng nghe các sự kiện của bản đồ gửi, sử dụng để tạo Callback
	 */
	MapEventListener mapEventListener = null;
	
	/**
	 * Đối tượng xử lý di chuyển map và zoom map khi nhận GESTURE
	 */
	private GestureDetector gdGestureScan;
	/**
	 *  Đối tượng xử lý ZOOM map sử dụng 2 ngón tay
	 */
	private TwoFingerTapDetector mTwoFingerTapDetector;
	/**
	 *  Đối tượng xử lý ZOOM map sử dụng 2 ngón tay
	 */
	private ScaleGestureDetector mScaleDetector;
	
	/**
	 * Set by onDoubleTap and cleared on each ACTION_DOWN.
	 */
	private boolean hasJustDoubleTap = false;
	
	private AnimateMoveMapHandler handlerAnimateMoveMap;
	
	/**
	 * Đối tượng quản lý các Tile
	 */
	private MapTileManager mapTileManager;
	/**
	 * Lưu giữ các tile map sử dụng để vẽ
	 */
	private List<MapTile> gridTiles;
	/**
	 * Lưu giữ các tile map sử dụng để vẽ khi chạy hiệu ứng ZOOM
	 */
	private List<MapTile> cacheScreenGridTiles = new LinkedList<MapTile>(); 
	
	/**
	 * While a zoom animation is running, zoomIn/zoomOut return true without starting another.
	 */
	private AutoZoom autoZoom = null;
	/**
	 * Lưu lại toạ độ tâm hiện tại của bản đồ tại lần hiệu ứng ZOOM trước đó
	 */
	private LatLng centerAutoZoom = null;
	
	/**
	 *  Lưu giữ tâm zoom của bản đồ
	 */
	private Point centerTouchWhenZoom = null;

	/**
	 * Tỉ lệ scale hiện tại của bản đồ khi ZOOM
	 */
	private float scaleMap = 1f;
	
	/**
	 * Lưu giữ chế độ TOUCH của MAP
	 * { -1 : Không thao tác, 0 : Chạm vào bản đồ, 1 : Scroll vào bản đồ, 2 : Fling bản đồ }
	 */
	private int modeTouch = -1;
	
	/**
	 * Lưu giữ số lượng ngón tay đang chạm vào bản đồ
	 */
	private int fingerTouchNumber = 0;
	
	/**
	 * Đối tượng xử lý hiệu ứng FLING
	 */
	private FlingRunnable mapFling;
	
	/**
	 * Interface mô tả các chế độ tương tác bản đồ sử dụng
	 */
	public interface ActionMode {
		/**
		 * Bản đồ không thao tác gì
		 */
		int NONE = 0;
		/**
		 * Người dùng đang di chuyển bản đồ
		 */
		int DRAG = 1;
		/**
		 * Người dùng đang ZOOM bản đồ
		 */
		int ZOOM = 2;
	}
		
	/**
	 * ZOOM while a pinch or animated zoom is under way. Drawing then rescales the existing grid
	 * and onScroll is ignored.
	 */
	private int actionMode = ActionMode.NONE;
	
	private ArrayList<Float> historyMovementZoom = new ArrayList<Float>();
	
	/**
	 * TreeMap keyed by z-index. A layer added with an existing z-index replaces the previous one
	 * in the map.
	 */
	private SortedMap<Integer, MapLayer<? extends MapObject>> mLayers = null;
		
	/**
	 * Index đảo ngược của các Layer (để xử lý sự kiện chạm bản đồ)
	 */
	private List<Integer> mReversedIndex = null;
	
	/**
	 * The default layers cannot be removed by removeLayer or removeAndDestroyLayer, and reset()
	 * puts them back.
	 */
	private MarkerLayer defaultMarkerLayer = null;
	private VectorLayer defaultVectorLayer = null;
	private InfoBoxLayer defaultInfoWindowLayer = null;
	
	/**
	 * Danh sách các BaseControl sử dụng trên bản đồ
	 */
	private List<BaseControl> mControls = null;
	
	
	
	public MapView(Context context) {
		super(context);
		// Options are read before initMapView, because initMapView creates controls from these
		// flags.
		updateMapOptions(context, null);		
		initMapView(context);
	}
	
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateMapOptions(context, attrs);
		initMapView(context);
	}
	
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateMapOptions(context, attrs);
		initMapView(context);
	}
	
	/**
	 * Most fields are null afterwards, so the view must not be drawn, touched or used again.
	 */
	public void destroy()
	{
		// Destroy all controls
		removeAllControl();
		
		if (mLayers != null)
		{
			// Destroy all layers
			Iterator<Integer> it = mLayers.keySet().iterator();
			while (it.hasNext())
			{
				MapLayer<? extends MapObject> layer = mLayers.get(it.next());
				if (layer != null)
				{
					layer.destroy();
				}
			}
			// Remove layers
			mLayers.clear();
			mLayers = null;
		}
		gdGestureScan = null;
		mScaleDetector = null;
		mTwoFingerTapDetector = null;
		// A fling still posted stops on its next frame instead of moving the map.
		modeTouch = TouchMode.TOUCH_MODE_REST;
		mapFling = null;
		handlerAnimateMoveMap = null;
		if (cacheScreenGridTiles != null)
		{
			cacheScreenGridTiles.clear();
			cacheScreenGridTiles = null;
		}
		
		if (gridTiles != null)
		{
			gridTiles.clear();
			gridTiles = null;
		}
		if (mapTileManager != null)
		{
			mapTileManager.destroy();
			mapTileManager = null;
		}
		
		if (historyMovementZoom != null)
		{
			historyMovementZoom.clear();
			historyMovementZoom = null;
		}
	}
	
	public final MapOptions getOptions()
	{
		return mapOptions;
	}
	
	public final String getAppKey()
	{
		return AppInfo.appKey;
	}
	
	public final String getAppId()
	{
		return AppInfo.appId;
	}
	
	
	public Handler getMapEventHandler() {
		return handlerMapEvent;
	}
	
	public void setMapEventListener(MapEventListener listener)
	{
		this.mapEventListener = listener;
	}
	
	public void setMarkerClickListener(MapLayer.OnClickListener markerOnClickListener)
	{
		if (defaultMarkerLayer != null)
		{
			defaultMarkerLayer.setOnClickListener(markerOnClickListener);
		}
	}
	
	public void setMarkerLongClickListener(MapLayer.OnLongClickListener markerOnLongClickListener)
	{
		if (defaultMarkerLayer != null)
		{
			defaultMarkerLayer.setOnLongClickListener(markerOnLongClickListener);
		}
	}
	
	public void setMarkerDoubleClickListener(MapLayer.OnDoubleClickListener markerOnDoubleClickListener)
	{
		if (defaultMarkerLayer != null)
		{
			defaultMarkerLayer.setOnDoubleClickListener(markerOnDoubleClickListener);
		}
	}
	
	public void setMarkerDragListener(MapLayer.OnDragListener markerOnDragListener)
	{
		if (defaultMarkerLayer != null)
		{
			defaultMarkerLayer.setOnDragListener(markerOnDragListener);
		}
	}
	
	public void setVectorClickListener(MapLayer.OnClickListener vectorOnClickListener)
	{
		if (defaultVectorLayer != null)
		{
			defaultVectorLayer.setOnClickListener(vectorOnClickListener);
		}
	}
	
	public void setVectorLongClickListener(MapLayer.OnLongClickListener vectorOnLongClickListener)
	{
		if (defaultVectorLayer != null)
		{
			defaultVectorLayer.setOnLongClickListener(vectorOnLongClickListener);
		}
	}
	
	public void setVectorDoubleClickListener(MapLayer.OnDoubleClickListener vectorOnDoubleClickListener)
	{
		if (defaultVectorLayer != null)
		{
			defaultVectorLayer.setOnDoubleClickListener(vectorOnDoubleClickListener);
		}
	}
	
	public void setVectorDragListener(MapLayer.OnDragListener vectorOnDragListener)
	{
		if (defaultVectorLayer != null)
		{
			defaultVectorLayer.setOnDragListener(vectorOnDragListener);
		}
	}
	
	public void setInfoWindowClickListener(MapLayer.OnClickListener infoWindowOnClickListener)
	{
		if (defaultInfoWindowLayer != null)
		{
			defaultInfoWindowLayer.setOnClickListener(infoWindowOnClickListener);
		}
	}
	
	public void setInfoWindowLongClickListener(MapLayer.OnLongClickListener infoWindowOnLongClickListener)
	{
		if (defaultInfoWindowLayer != null)
		{
			defaultInfoWindowLayer.setOnLongClickListener(infoWindowOnLongClickListener);
		}
	}
	
	public void setInfoWindowDoubleClickListener(MapLayer.OnDoubleClickListener infoWindowOnDoubleClickListener)
	{
		if (defaultInfoWindowLayer != null)
		{
			defaultInfoWindowLayer.setOnDoubleClickListener(infoWindowOnDoubleClickListener);
		}
	}
	
	public void setInfoWindowHyperlinkListener(InfoBoxLayer.OnHyperlinkListener infoWindowHyperlinkListener)
	{
		if (defaultInfoWindowLayer != null)
		{
			defaultInfoWindowLayer.setOnHyperlinkListener(infoWindowHyperlinkListener);
		}
	}
	
	
	/**
	 * Set AuthenKey để sử dụng cho MAP
	 */
	public void setMapKey(String authenKey)
	{
		AppInfo.appKey = authenKey;
	}
	
	/**
	 * Get chiều rộng của MapView
	 * @return
	 */
	public int getMapWidth()
	{
		return viewWidth;
	}
	
	/**
	 * Get chiều cao của MapView
	 * @return
	 */
	public int getMapHeight()
	{
		return viewHeight;
	}
	
	/**
	 * Get mức ZOOM MAX mà bản đồ hỗ trợ
	 * @return
	 */
	public int getZoomMax()
	{
		// One zoom level per RESOLUTIONS entry, so levels run from 0 to length - 1.
		return MapConfig.MapConstants.RESOLUTIONS.length - 1;
	}
	
	/**
	 * get chế độ tương tác bản đồ MAP
	 * @return
	 */
	public int getMapMode()
	{
		return actionMode;
	}
	
	public void refresh()
	{
		invalidate();
	}
	
	/**
	 * Set mức ZOOM và cập nhật lại bản đồ
	 * @param zoom
	 * @param refresh
	 */
	public void setZoom(int zoom, boolean refresh)
	{
		// No range check. Zoom must be within getZoomMin()..getZoomMax() because it indexes
		// RESOLUTIONS. An unchanged level sends no event, and refresh false sends none either.
		if (mZoomLevel == zoom)
		{
			return;
		}
		mZoomLevel = zoom;
		if (refresh)
		{
			refresh();
			handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
		}
	}
	
	public void setZoom(int zoom)
	{
		setZoom(zoom, true);
	}
	
	
	/**
	 * get mức ZOOM hiện tại của bản đồ
	 * @return
	 */
	public int getZoom()
	{
		return mZoomLevel;
	}
	
	
	/**
	 * Set toạ độ TÂM cho bản đồ
	 * @param latlng
	 * @param refresh
	 */
	public void setCenter(LatLng latlng, boolean refresh)
	{
		// latlng must not be null. Events are sent only when refreshing and the center really
		// changed. With refresh false, ptOldCenter keeps its earlier value, so a later comparison
		// still sees the change.
		ptOldCenter = ptCenter;
		ptCenter = latlng.clone();
		if (refresh)
		{
			refresh();
			if (ptCenter != null && !ptCenter.equals(ptOldCenter))
			{
				handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);
				// ZOOM_CHANGED doubles as the bounds-changed notice and updates the scale control,
				// so it is sent on pans too.
				handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
				ptOldCenter = ptCenter.clone();
			}
		}
	}
	
	public void setCenter(LatLng latlng)
	{
		setCenter(latlng, true);
	}
	
	/**
	 * get toạ độ TÂM của bản đồ
	 * @return
	 */
	public final LatLng getCenter()
	{
		return ptCenter;
	}
	
		
	/**
	 * Set kiểu bản đồ
	 * @param type
	 * @param refresh
	 */
	public void setMapType(int type, boolean refresh)
	{
		mapOptions.mapType(type);
		if (refresh)
		{
			refresh();
			updateControl(BaseControl.TYPE_CONTROL_MAPTYPE);
		}
	}
	public void setMapType(int type)
	{
		setMapType(type, true);
	}
	
	public int getMapType() {
		return mapOptions.getMapType();
	}
	
	/**
	 * 
	 * @param enabled
	 */
	public void setZoomGesturesEnabled(boolean enabled)
	{
		mapOptions.zoomGesturesEnabled(enabled);
	}
	
	public boolean isZoomGesturesEnabled()
	{
		return mapOptions.getZoomGesturesEnabled();
	}
	
	/**
	 * 
	 * @param enabled
	 */
	public void setPanGesturesEnabled(boolean enabled)
	{
		mapOptions.panGesturesEnabled(enabled);
	}
	
	public boolean isPanGesturesEnabled()
	{
		return mapOptions.getPanGesturesEnabled();
	}
	
	
	/**
	 * 
	 * @param enabled
	 */
	public void setZoomControlEnabled(boolean enabled, boolean update)
	{
		mapOptions.zoomControlEnabled(enabled);
		if (enabled)
		{
			// addControl reuses an existing control of that type and only makes it visible.
			addControl(BaseControl.TYPE_CONTROL_ZOOM);			
		}
		else
		{
			removeControl(BaseControl.TYPE_CONTROL_ZOOM, true);
		}
		
		// Enables or disables the in/out buttons against the current zoom limits.
		checkZoomControl();
		if (update)
		{
			updateControl(BaseControl.TYPE_CONTROL_ZOOM);
		}
	}
	
	public void setZoomControlEnabled(boolean enabled)
	{
		setZoomControlEnabled(enabled, true);
	}
	
	public boolean isZoomControlEnabled()
	{
		return mapOptions.getZoomControlEnabled();
	}
	
	/**
	 * 
	 * @param enabled
	 */
	public void setMapTypeControlEnabled(boolean enabled, boolean update)
	{
		mapOptions.mapTypeControlEnabled(enabled);
		if (enabled)
		{
			addControl(BaseControl.TYPE_CONTROL_MAPTYPE);
		}
		else
		{
			removeControl(BaseControl.TYPE_CONTROL_MAPTYPE, true);
		}
		
		if (update)
		{
			updateControl(BaseControl.TYPE_CONTROL_MAPTYPE);
		}
	}
	
	public void setMapTypeControlEnabled(boolean enabled)
	{
		setMapTypeControlEnabled(enabled, true);
	}
	
	public boolean isMapTypeControlEnabled()
	{
		return mapOptions.getMapTypeControlEnabled();
	}
	
	
	/**
	 * 
	 * @param enabled
	 */
	public void setGPSControlEnabled(boolean enabled, boolean update)
	{
		mapOptions.gpsControlEnabled(enabled);
		if (enabled)
		{
			addControl(BaseControl.TYPE_CONTROL_GPS);
		}
		else
		{
			removeControl(BaseControl.TYPE_CONTROL_GPS, true);
		}
		
		if (update)
		{
			updateControl(BaseControl.TYPE_CONTROL_GPS);
		}
	}
	
	public void setGPSControlEnabled(boolean enabled)
	{
		setGPSControlEnabled(enabled, true);
	}
	
	public boolean isGPSControlEnabled()
	{
		return mapOptions.getGPSControlEnabled();
	}
	
	
	/**
	 * 
	 * @param enabled
	 */
	public void setScaleControlEnabled(boolean enabled, boolean update)
	{
		mapOptions.scaleControlEnabled(enabled);
		if (enabled)
		{
			addControl(BaseControl.TYPE_CONTROL_SCALE);
		}
		else
		{
			removeControl(BaseControl.TYPE_CONTROL_SCALE, true);
		}
		
		if (update)
		{
			updateControl(BaseControl.TYPE_CONTROL_SCALE);
		}
	}
	
	public void setScaleControlEnabled(boolean enabled)
	{
		setScaleControlEnabled(enabled, true);
	}
	
	public boolean isScaleControlEnabled()
	{
		return mapOptions.getScaleControlEnabled();
	}
	

	/**
	 * Tính toán zoom userinterface
	 * @param bounds
	 * @param minZoom
	 * @param maxZoom
	 * @param adjust
	 * @return
	 */
	public boolean fitBounds(LatLngBounds bounds, Integer minZoom, Integer maxZoom, boolean adjust)
	{
		// bounds là null hoặc không có tâm
		if (bounds == null || bounds.getCenter() == null)
		{
			return false;
		}
		// optional
		if (minZoom == null)
		{
			minZoom = getZoomMin();
		}
		if (maxZoom == null)
		{
			maxZoom = getZoomMax();			
		}
		// invalid zoom
		if (minZoom > maxZoom)
		{
			return false;
		}
		
		// Tính toán level zoom cho vùng chữ nhật
		int iZoom = MapUtils.getZoomFromBoundary(this, bounds);
		if (adjust)
		{				
			// Projection at the computed zoom with scale 1. If the bounds leave less than a
			// quarter of the view free in either dimension, zoom out one level. For a 4.0° wide
			// view and 3.5° wide bounds, 0.5 < 1.0, so the zoom drops.
			LatLngBounds adjustedBounds = new Projection(bounds.getCenter(), rectView, iZoom, 1).getViewBoundary();
			if (adjustedBounds.width() - bounds.width() < (adjustedBounds.width() / 4.0)
					|| adjustedBounds.height() - bounds.height() < (adjustedBounds.height() / 4.0))
			{
				iZoom--;
			}
		}
		
		// Co lai zoom cho nam trong vung cho phep
		if (iZoom > maxZoom)
		{
			iZoom = maxZoom;
		}
		if (iZoom < minZoom)
		{
			iZoom = minZoom;
		}
		// The zoom is set silently, and setCenter then does one refresh. If the center is
		// unchanged, no events are sent even though the zoom changed.
		setZoom(iZoom, false);
		
		// Hien thi vung chu nhat o tam ban do
		setCenter(bounds.getCenter(), true);
		return true;
	}
	
	public boolean fitBounds(LatLngBounds bounds, boolean adjust)
	{
		return fitBounds(bounds, null, null, adjust);
		
	}
	
	public boolean fitBounds(LatLngBounds bounds)
	{
		return fitBounds(bounds, null, null, false);
	}
	
	/**
	 * Di chuyển TÂM bản đồ đến vị trí chỉ định hiệu ứng Animation
	 * @param latlng Toạ độ TÂM mới của bản đồ
	 */
	public void moveTo(LatLng latlng)
	{
		// latlng must not be null. The move runs later, when the handler processes the message.
		handlerAnimateMoveMap.setNextCenter(latlng);
		handlerAnimateMoveMap.sendEmptyMessage(0);
	}
	
	/**
	 * Zoom bản đồ gần hơn 
	 * (ZOOM + 1), zoom vào giữa tâm bản đồ
	 */
	public boolean zoomIn()
	{
		return zoomIn(null);
	}
	
	/**
	 * Zoom bản đồ gần hơn
	 * (ZOOM + 1), zoom vào điểm trong toạ độ màn hình
	 * @param ptInScreen Toạ độ điểm trên màn hình cần ZOOM vào
	 * @return
	 */
	public boolean zoomIn(Point ptInScreen)
	{
		if (!canZoomIn())
		{
			return false;
		}	
		
		if (autoZoom == null || autoZoom.isCompleted())
		{
			int old_zoomLevel = this.mZoomLevel;
			int new_zoomLevel = this.mZoomLevel + 1;
			
			checkZoomControl();
			
			if (ptInScreen == null)
			{
				// Screen point that stays fixed while the grid scales.
				centerTouchWhenZoom = new Point(viewWidth/2, viewHeight/2);
			}
			else
			{
				centerTouchWhenZoom = new Point(ptInScreen.x, ptInScreen.y);
			}
			// Reset to the view center so that, until the grid is rescaled, the computed center
			// equals the starting one.
			centerPointAfterZoomX = viewWidth/2;
			centerPointAfterZoomY = viewHeight/2;
						
			actionMode = ActionMode.ZOOM;
			// Snapshot that getCurrentCenterWhenZoom measures offsets from.
			centerAutoZoom = ptCenter.clone();
			autoZoom = new AutoZoom(old_zoomLevel, new_zoomLevel);
			autoZoom.start();	
		}
		
		return true;
	}
	
	/**
	 * Zoom bản đồ xa hơn
	 * (ZOOM - 1), zoom ra giữa tâm bản đồ
	 * @return
	 */
	public boolean zoomOut()
	{
		return zoomOut(null);
	}
	
	/**
	 * Zoom bản đồ xa hơn
	 * (ZOOM - 1), zoom ra điểm trên màn hình
	 * @param ptInScreen
	 * @return
	 */
	public boolean zoomOut(Point ptInScreen)
	{
		if (!canZoomOut())
		{
			return false;
		}
		
		if (autoZoom == null || autoZoom.isCompleted())
		{
			int old_zoomLevel = this.mZoomLevel;
			int new_zoomLevel = this.mZoomLevel - 1;
			
			checkZoomControl();
			
			if (ptInScreen == null)
			{
				centerTouchWhenZoom = new Point(viewWidth/2, viewHeight/2);
			}
			else
			{
				centerTouchWhenZoom = new Point(ptInScreen.x, ptInScreen.y);
			}
			centerPointAfterZoomX = viewWidth/2;
			centerPointAfterZoomY = viewHeight/2;
			
			actionMode = ActionMode.ZOOM;
			centerAutoZoom = ptCenter.clone();
			autoZoom = new AutoZoom(old_zoomLevel, new_zoomLevel);
			autoZoom.start();
		}
		
		return true;
	}
	
	
	/**
     * Một dối tượng chứa các thông tin hiêu chỉnh hiển thị của một layout con (các tham số hiêu chỉnh về toạ độ, kích thước, vị trị...)
     * Tất cả các view con của MAP đều cần có các tham số này
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Các chế độ hiển thị của View
         * MODE_MAP : Hiển thị view và lề trên/dưới của view sẽ thay đổi vị trí khi bản đồ bị kéo
         * MODE_VIEW : Hiển thị view cố định tronng khung hình của mapview, không bị thay đổi vị trí khi bản đồ bị kéo
         */
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;

        /**
         * Vị trí alignment của view trong khung hình
         * Các giá trị alignment cơ bản : CENTER_VERTICAL (Căn giữa theo chiều cao), CENTER_HORIZONTAL (Căn giữa theo chiều rộng)
         * LEFT : Tạo trên tráiTop : Tạo trên trên TOP_LEFT : Tạo trên trên trái
         * RIGH : Tạo bên phảiBOTTOM : Tạo dưới dưới BOTTOM_CENTER : Tạo ở giữa dưới
         * Các giá trị alignment này có thể kết hợp theo kiểu toán hộc các giá trị vị trí alignment
         */
        public static final int LEFT = Gravity.LEFT;
        public static final int TOP = Gravity.TOP;
        public static final int RIGHT = Gravity.RIGHT;
        public static final int BOTTOM = Gravity.BOTTOM;
        public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
        public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
        public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
        public static final int CENTER = Gravity.CENTER;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        
        /** The LatLng is the map's position for the view */
        public LatLng geoPoint;

        /**
         * The X, Y offsets of the view
         */
        public int offsetX, offsetY;
        
        public int alignment;
        
        
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Default attributes
            this.geoPoint = new LatLng(0, 0);
            // Defaults: geoPoint at (0, 0) and bottom-center alignment.
            alignment = BOTTOM_CENTER;
        }
        
        /**
         * @param width
         * @param height
         * @param geoPoint LatLng of the view
         */
        public LayoutParams(int width, int height, LatLng geoPoint, int alignment) {
            super(width, height);

            // Get the LatLng parameters
            if (geoPoint != null)
                this.geoPoint = geoPoint;
            else
                this.geoPoint = new LatLng(0, 0);

            // Get the alignment parameters
            this.alignment = alignment;
        }
        
        /**
         * @param width
         * @param height
         * @param geoPoint LatLng of the view
         */
        public LayoutParams(int width, int height, LatLng geoPoint, int offsetX, int offsetY, int alignment) {
            super(width, height);

            // Get the LatLng parameters
            if (geoPoint != null)
                this.geoPoint = geoPoint;
            else
                this.geoPoint = new LatLng(0, 0);

            // Get the alignment parameters
            this.alignment = alignment;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /**
         * @param width
         * @param height
         * @param x of the view
         * @param y of the view
         * @param alignment 
         */
        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);

            // Get the XY parameters
            this.geoPoint = new LatLng(x, y);

            // Get the alignment parameters
            this.alignment = alignment;
        }

        
        /**
         * Creates a new set of layout parameters copied from the given source.
         *
         * @param source the layout parameters to copy
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            // Only width and height are copied. geoPoint stays null and alignment 0.
            super(source);
        }

    }
    
    
    @Override
	protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT, 
        		null, 
        		LayoutParams.BOTTOM_CENTER ,0, 0);
    }
    
    // Override to allow type-checking of LayoutParams. 
    @Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return new LayoutParams(p);
    }

    @Override
	protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
    {
        // Save for calculation
        canvas.save();
        // Tiles first, then layers, then child views, so controls draw on top.
        processingAndDrawMap(canvas);
        drawLayers(canvas);
        super.dispatchDraw(canvas);
        // Restore canvas for drawing again...
        canvas.restore();
    }
	
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i=0; i<getChildCount(); i++)
        {
            // Every child is measured with the map's own measure specs.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
	protected void onAnimationEnd()
    {
    	modeTouch = -1;
        super.onAnimationEnd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	// rectView and the size fields are updated only when the bounds change. Every child is
    	// laid out over the whole view area.
    	if (changed)
    	{
    		rectView.set(l, t, r, b);
    		viewWidth = rectView.width();
    		viewHeight = rectView.height();    		
    	}
        for(int i=0; i< getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }
	
	 // TOUCH EVENT
    @Override
	public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
	public boolean onTrackballEvent(MotionEvent event)
    {
        return super.onTrackballEvent(event);
    }

    /**
     * The order matters. The double-tap flag is cleared before the early returns. Layers get the
     * event before the gesture detectors, so a layer that consumes it (such as a marker drag)
     * keeps the map from panning.
     */
    @SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
        	hasJustDoubleTap = false;
        }
        
        // A disabled view still consumes touches so nothing beneath it receives them.
        if (!isEnabled()) 
        {
			return true;
		}
        
        // While an animated zoom runs, every touch is swallowed.
        if(autoZoom != null && autoZoom.isCompleted() == false)
        {
        	return true;
        }
        
        Iterator<Integer> iterator = mReversedIndex.iterator();
        while (iterator.hasNext())
        {
        	Integer index = iterator.next();
        	// Layer trên đang xử lý sự kiện thì các layer phía dưới không cần xử lý sự kiện chạm vào.
        	MapLayer<? extends MapObject> mapLayer = mLayers.get(index);
            if(mapLayer != null && mapLayer.onTouchEvent(event, this))
            {
                return true;
            }
        }
        
        // Must be set before the detectors run, because onScroll, onDoubleTap and onLongPress read
        // it.
        fingerTouchNumber = event.getPointerCount();
        
        gdGestureScan.onTouchEvent(event);
        mTwoFingerTapDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        
        if (action == MotionEvent.ACTION_UP) 
        {
			// A scroll only moves the center without events, so they are sent on release. A fling
			// sends its own from endFling.
			if (ptCenter != null && !ptCenter.equals(ptOldCenter))
			{
				if (modeTouch != TouchMode.TOUCH_MODE_FLING) {					
					handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);
					handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
				}
				if (ptCenter != null)
				{
					ptOldCenter = ptCenter.clone();
				}
			}
		}

        return true;
    }
    // END TOUCH
    
    
    private void initMapView(Context ctx)
    {
    	// AppInfo fields are static, so the last MapView created sets them for all instances.
    	AppInfo.appContext = ctx;
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	AppInfo.screenWidth = dm.widthPixels;
    	AppInfo.screenHeight = dm.heightPixels;
    	AppInfo.screenDensity = dm.density;

        requestFocus();
        setFocusableInTouchMode(true);
        
        // Until the first layout, the screen size stands in for the view size.
        if (viewWidth == 0 || viewHeight == 0)
        {
    		viewWidth = AppInfo.screenWidth;
    		viewHeight = AppInfo.screenHeight;
    		rectView = new Rect(0, 0, viewWidth, viewHeight);
        }
        
        gdGestureScan = new GestureDetector(ctx, this);
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mTwoFingerTapDetector = new TwoFingerTapDetector(getContext(), this);
        handlerAnimateMoveMap = new AnimateMoveMapHandler();
		
        mapTileManager = new MapTileManager(this);
        mLayers = new TreeMap<Integer, MapLayer<? extends MapObject>>();
        mReversedIndex = new ArrayList<Integer>();
        
        // create and add default layer
        addLayer(defaultMarkerLayer = new MarkerLayer());
        addLayer(defaultVectorLayer = new VectorLayer());
        addLayer(defaultInfoWindowLayer = new InfoBoxLayer());
        
        // create default control
        mControls = new ArrayList<BaseControl>();
        
        
        // Default center position
        ptCenter = MapConfig.MAP_CENTER_DEFAULT.clone();
        mZoomLevel = MapConfig.MAP_ZOOMLEVEL_DEFAULT;
        
        // bật tắt các control
		if (mapOptions.getZoomControlEnabled())
		{
			addControl(BaseControl.TYPE_CONTROL_ZOOM);
		}
		if (mapOptions.getMapTypeControlEnabled())
		{
			addControl(BaseControl.TYPE_CONTROL_MAPTYPE);
		}
		if (mapOptions.getGPSControlEnabled())
		{
			addControl(BaseControl.TYPE_CONTROL_GPS);
		}
		if (mapOptions.getScaleControlEnabled())
		{
			addControl(BaseControl.TYPE_CONTROL_SCALE);
		}
		
		// Tự động tính toán số lượng tile tối đa lưu trong bộ nhớ cache
		autoCalculateMemoryTileMax();
    }
    
    
    /**
     * Writes the global MapConfig.Cache.MAX_CACHE_SIZE, so the last MapView created decides the
     * limit for all.
     */
    private void autoCalculateMemoryTileMax() 
	{
		float mapScreenScale = AppInfo.getMapScreenScale();
		
		// Set number max tiles will be keep in memory cache
		MapConfig.Cache.MAX_CACHE_SIZE = (int)(MapConfig.Cache.MAX_CACHE_SIZE_DEFAULT / mapScreenScale);
		
		int mapTileSizeInScreenWithMapScreenScale = (int) (mapScreenScale * MapConfig.TileInfo.TILE_SIZE);
		int mapTileNumberInWidth = 0;
		int mapTileNumberInHeight = 0;
		// Two extra tiles per axis cover partly visible tiles at both edges. With a 1080x1920
		// screen and a 384 px scaled tile: (2+2) x (5+2) = 28 tiles.
		mapTileNumberInWidth = (AppInfo.screenWidth / mapTileSizeInScreenWithMapScreenScale + 2);
		mapTileNumberInHeight = (AppInfo.screenHeight / mapTileSizeInScreenWithMapScreenScale + 2);
		int mapTilesInCurrentScreen = mapTileNumberInWidth * mapTileNumberInHeight;
		
		// Kiểm tra số lượng tấm map cần cache bé hơn số lượng tấm map mà màn hình cần hiển thị 
		// (số tile theo chiều rộng + 2) * (số tile theo chiều cao + 2)
		//-> trả về số lượng tấm map cần cache là 1 giá trị hợp lý
		if (MapConfig.Cache.MAX_CACHE_SIZE < mapTilesInCurrentScreen)
		{
			MapConfig.Cache.MAX_CACHE_SIZE = (mapTilesInCurrentScreen);
		}
		
		// Tính toán lại số lượng tối đa cần cache dựa vào bộ nhớ hiện tại của thiết bị
		int memoryTileMax = (int) (MapUtils.getAvailableInternalMemorySize() * MapConfig.Cache.MAX_CACHE_PERCENT / 196608.0F) + 1;
		if (MapConfig.Cache.MAX_CACHE_SIZE > memoryTileMax)
		{
			MapConfig.Cache.MAX_CACHE_SIZE = memoryTileMax;
		}
	}
    
    /**
	  * Vẽ các Layers
	  * @param canvas
	  */
    private void drawLayers(Canvas canvas)
    {
		// One projection and boundary are shared by all layers in a frame. Iteration follows
		// ascending z-index, so higher layers draw over lower ones.
		Projection projection = getProjection();
		LatLngBounds boundary = getViewBoundary(projection);
		Iterator<Integer> it = mLayers.keySet().iterator();
        while (it.hasNext())
		{
			Integer index = it.next();
			MapLayer<? extends MapObject> layer = mLayers.get(index);
			if(layer != null)
			{
				layer.draw(canvas, this, projection, boundary);
			}
		}
    }
    
    private static Paint paintBackground = new Paint();
    /**
     * Synchronized because AutoZoom changes scaleMap from its own thread while frames are drawn.
     * clearTiles runs first on every frame, before any tile is loaded.
     */
    private synchronized void processingAndDrawMap(Canvas canvas)
    {
    	mapTileManager.clearTiles();
    	// brackground
    	Bitmap bmBackground = null;
		if (MapConfig.USING_BACKGROUND_IMAGE) {
			bmBackground = mapTileManager.getBackgroundBitmap();
		}
		// A solid color fills the view only when no background bitmap is available.
		if (bmBackground == null)
		{
	    	paintBackground.setColor(MapConfig.MAP_BACKGROUND_COLOR);
	    	// sử dụng màu làm nền bản đồ, ưu tiên sử dụng hơn là sử dụng ảnh nền
			canvas.drawRect(0, 0, rectView.width(), rectView.height(), paintBackground);
		}
		
		// calculate
		if (actionMode == ActionMode.ZOOM && scaleMap > 0)
        {
			calculateGridTilesWhenZoom();
			
			if (gridTiles == null)
				return;
			
			// draw 
			for(int i = 0; i < gridTiles.size(); i++)
	        {
	        	Bitmap bm = mapTileManager.loadTile(gridTiles.get(i), true);
	        	if (bm != null) 
	        	{
	        		MapUtils.drawMap(canvas, bm, gridTiles.get(i));
				}
	        }
		}
		else 
		{
			// A normal frame always rebuilds the grid from center, view rect and zoom level.
			this.gridTiles = MapUtils.calculateTileGrid(mapOptions.getMapType(), ptCenter, rectView, mZoomLevel);
			
			if (gridTiles == null)
				return;
			
			// Right after a zoom, the old-level tiles in the cache are drawn first. Tiles of the
			// new level are drawn over them without background, so tiles not yet loaded show the
			// older image instead of a gap.
			if (cacheScreenGridTiles != null && cacheScreenGridTiles.size() > 0)
	        {
	        	// draw các tiles tốn bộ nhớ trong cache
	        	if (bmBackground != null)
	    		{
	    			for (int i=0; i < gridTiles.size(); i++) 
	    			{
	    				MapUtils.drawMap(canvas, bmBackground, gridTiles.get(i));
					}	    			
	    		}
	        	for (int i=0; i < cacheScreenGridTiles.size(); i++) 
	    		{
	        		Bitmap bm = mapTileManager.loadTile(cacheScreenGridTiles.get(i), true);
	    			if (bm != null)
	    			{
	    				MapUtils.drawMap(canvas, bm, cacheScreenGridTiles.get(i));
					}	    			
				}
	        	
	        	for(int i=0; i < gridTiles.size(); i++)
	            {  
	        		Bitmap bm = mapTileManager.loadTileNoBackground(gridTiles.get(i), modeTouch == TouchMode.TOUCH_MODE_FLING);
	            	if (bm != null) 
	            	{
	            		MapUtils.drawMap(canvas, bm, gridTiles.get(i));
					}	            	
	            }
	        }
	        else
	        {
	        	// vẽ map thông thường
	        	for (int i=0; i < gridTiles.size(); i++) 
	        	{
	        		Bitmap bm = mapTileManager.loadTile(gridTiles.get(i), modeTouch == TouchMode.TOUCH_MODE_FLING);
	        		if (bm != null)
					{
	        			MapUtils.drawMap(canvas, bm, gridTiles.get(i));
					}	        		
				}
	        }
		}
    }
    
    /**
     * calculate gridTiles with param zoom, center
     */
    private void calculateGridTilesWhenZoom()
    {
    	// Runs once per frame while a zoom is in progress. It rescales the previous tile grid so
    	// the point under the finger stays fixed on screen. The search for the tile under the
    	// touch point runs only while gridNum is -1, so it happens once per zoom gesture. AutoZoom
    	// resets gridNum when the zoom ends.
    	try {
    		if (CalcCenterTouchZoomHelper.gridNum == -1)
        	{	        		
        		for(int i = 0; i < gridTiles.size(); i++)
        		{
        			RectF rectMapTile = gridTiles.get(i).getRect();
        			if(rectMapTile.left <= centerTouchWhenZoom.x 
        				&& centerTouchWhenZoom.x <= rectMapTile.right 
        				&& rectMapTile.top <= centerTouchWhenZoom.y 
        				&& centerTouchWhenZoom.y <= rectMapTile.bottom)
        			{
        				CalcCenterTouchZoomHelper.row = gridTiles.get(i).getRow();
        				CalcCenterTouchZoomHelper.col = gridTiles.get(i).getColumn();
        				CalcCenterTouchZoomHelper.gridNum = i;
        				// Offset of the touch point inside its tile, in unscaled pixels. With a
        				// tile whose left edge is at 256 and a touch at x = 300, dx is 44.
        				CalcCenterTouchZoomHelper.dx = centerTouchWhenZoom.x - rectMapTile.left;
        				CalcCenterTouchZoomHelper.dy = centerTouchWhenZoom.y - rectMapTile.top;
        				break;
        			}	
        		}
        	}
        	
        	// If the touch point lies on no tile, the grid keeps the rects from the last frame and
        	// the center is not recomputed.
        	if(CalcCenterTouchZoomHelper.gridNum == -1)//touch not found screen
        	{
        		return;
        	}
        	
        	// The view center gets the same treatment. From its tile and offset, the new map
        	// center is read back after scaling.
        	if(CalcCenterViewZoomHelper.gridNum == -1)// calcualte center view
        	{
        		for(int i = 0; i < gridTiles.size(); i++)
        		{
        			RectF rectMapTile = gridTiles.get(i).getRect();
        			if(rectMapTile.left <= viewWidth/2    
        				&& viewWidth/2 <= rectMapTile.right 
        				&& rectMapTile.top <= viewHeight/2  
        				&& viewHeight/2 <= rectMapTile.bottom)
        			{
        				CalcCenterViewZoomHelper.gridNum = i;
        				CalcCenterViewZoomHelper.dx = viewWidth/2  - rectMapTile.left;
        				CalcCenterViewZoomHelper.dy = viewHeight/2 - rectMapTile.top;
        				break;
        			}	
        		}
        	}
        	if(CalcCenterViewZoomHelper.gridNum == -1)
        	{
        		return;
        	}
        	
        	float mapScreenScale = AppInfo.getMapScreenScale();
        	// Scaled tile edge in pixels. With scaleMap 2 and mapScreenScale 1, a 256 px tile
        	// becomes 512 px.
        	float zoomFactor = scaleMap * MapConfig.TileInfo.TILE_SIZE * mapScreenScale;
        	PointF t_sTileSize = new PointF(zoomFactor, zoomFactor);
        	
        	CalcCenterTouchZoomHelper.newDx = CalcCenterTouchZoomHelper.dx * scaleMap;
        	CalcCenterTouchZoomHelper.newDy = CalcCenterTouchZoomHelper.dy * scaleMap;
        	
        	CalcCenterViewZoomHelper.newDx = CalcCenterViewZoomHelper.dx * scaleMap;
        	CalcCenterViewZoomHelper.newDy = CalcCenterViewZoomHelper.dy * scaleMap;
        	
        	// Anchor tile placed so the touch point keeps its screen position. For a touch at x =
        	// 300 with dx 44 and scale 2, left = 300 - 88 = 212.
        	gridTiles.get(CalcCenterTouchZoomHelper.gridNum).setRect(new RectF(	centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx, 
        																centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy,
    															centerTouchWhenZoom.x - CalcCenterTouchZoomHelper.newDx + t_sTileSize.x,
    															centerTouchWhenZoom.y - CalcCenterTouchZoomHelper.newDy + t_sTileSize.y));
        	
        	for(int i = 0; i < gridTiles.size(); i++)
            {
        		// Every other tile is laid out from the anchor by its row and column distance
        		// times the scaled tile size.
        		RectF itemRect = new RectF(	gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left - (CalcCenterTouchZoomHelper.col - gridTiles.get(i).getColumn())*t_sTileSize.x,
        									gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top - (CalcCenterTouchZoomHelper.row - gridTiles.get(i).getRow())*t_sTileSize.y,
        									gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().left - (CalcCenterTouchZoomHelper.col - gridTiles.get(i).getColumn())*t_sTileSize.x + t_sTileSize.x,
        									gridTiles.get(CalcCenterTouchZoomHelper.gridNum).getRect().top - (CalcCenterTouchZoomHelper.row - gridTiles.get(i).getRow())*t_sTileSize.y + t_sTileSize.y);
        		// One extra pixel on the right and bottom makes neighbouring tiles overlap, so
        		// float rounding leaves no visible seam.
        		itemRect.right +=1;
        		itemRect.bottom +=1;

        		gridTiles.get(i).setRect(	itemRect  );

        	}
        	
        	centerPointAfterZoomX = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().left + CalcCenterViewZoomHelper.newDx;
        	centerPointAfterZoomY = gridTiles.get(CalcCenterViewZoomHelper.gridNum).getRect().top + CalcCenterViewZoomHelper.newDy;
        	
        	// ptCenter follows the animation every frame, so layers drawn in the same frame use
        	// the zoomed center.
        	ptCenter = getCurrentCenterWhenZoom();    	
        	
		} catch (Exception e) {
			// Any exception aborts only this grid update. The frame is still drawn with whatever
			// rects were already set.
			e.printStackTrace();
		}
    }
    
    private void updateMapOptions(Context ctx, AttributeSet attrs)
    {
    	// appId always comes from the package name. appKey comes from the XML attribute when attrs
    	// are given, and otherwise keeps its current static value.
    	AppInfo.appId = getContext().getPackageName();
    	if (attrs != null)
    	{
    		AppInfo.appKey = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "appKey");
    		
    		// A case-insensitive "Admin" selects type 1. Any other value, or a missing one,
    		// selects type 0.
    		if ("Admin".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "mapType"))) 
    		{
    			mapOptions.mapType(MapConfig.MapType.ADMIN);
			}
    		else
			{
    			mapOptions.mapType(MapConfig.MapType.TRANSPORT);
			}
    		
    		MapOptions v = mapOptions;
    		
    		// Each missing attribute keeps the option's current value.
    		v.zoomControlEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "zoomControlEnabled", v.getZoomControlEnabled()));
    		v.mapTypeControlEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "mapTypeControlEnabled", v.getMapTypeControlEnabled()));
    		v.gpsControlEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "gpsControlEnabled", v.getGPSControlEnabled()));
    		v.zoomGesturesEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "zoomGesturesEnabled", v.getZoomGesturesEnabled()));
    		v.panGesturesEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "panGesturesEnabled", v.getPanGesturesEnabled()));
    		v.scaleControlEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.jalrolix.maps", "scaleControlEnabled", v.getScaleControlEnabled()));
		}
    	// Null becomes an empty string so later code can use these values directly.
    	if (AppInfo.appId == null)
		{
			AppInfo.appId = "";
		}
    	if (AppInfo.appKey == null)
		{
			AppInfo.appKey = "";
		}
    }
        
    private float centerPointAfterZoomX, centerPointAfterZoomY;
    /**
     * After a pinch, scaleMap is raised to the last recorded scale larger than the final one. With
     * history [1.0, 1.2, 1.5, 1.3] and a final scale of 1.25, it becomes 1.3. An empty history, or
     * no larger entry, leaves it unchanged.
     */
    private void checkScaleZoom()
    {
    	if(historyMovementZoom == null)
    		return;
    	
    	int findIdx = -1;
    	int size = historyMovementZoom.size();
    	for(int i = 0; i < size; i++)
    	{
    		if(historyMovementZoom.get(i) > scaleMap)
    		{
    			findIdx = i;
    		}
    	}
    	if(findIdx > -1)
    	{
    		scaleMap = historyMovementZoom.get(findIdx);
    	}
    }
    
    /**
     * Kiểm tra layer có phải là một layer mặc định hay không
     * @param layer The layer to check
     * @return true if it is a default layer
     */
    private boolean isDefaultLayer(MapLayer<? extends MapObject> layer)
    {
        return (layer == defaultMarkerLayer) || (layer == defaultVectorLayer) || (layer == defaultInfoWindowLayer);
    }
    
    /**
     * Descending z-index, so touch handlers reach the top-most layer first. Must run after every
     * change to mLayers.
     */
    private void updateReversedLayers() 
    {
    	mReversedIndex.clear();
    	if (mLayers.size() > 0)
    	{
    		mReversedIndex.addAll(mLayers.keySet());
    		// sort list
    		Collections.sort(mReversedIndex, Collections.reverseOrder());
		}
	}
    
    /**
     * Updates only the first control of the given type.
     */
    private void updateControl(int type)
    {
    	Iterator<BaseControl> it = mControls.iterator();
    	while (it.hasNext()) 
    	{
    		BaseControl control = it.next();
    		if (control != null && control.getControlType() == type)
    		{
    			control.updateControl();
    			break;
    		}
    	}
    }
    
    private void updateAllControls()
    {
    	Iterator<BaseControl> it = mControls.iterator();
    	while (it.hasNext()) 
    	{
    		BaseControl control = it.next();
    		if (control != null)
    		{
    			control.updateControl();
    		}
    	}
    }
    
    private boolean canZoomIn()
    {
    	int t_zoomLevel = getZoomMax();
    	return (mZoomLevel < t_zoomLevel);
    }
    
    private boolean canZoomOut()
    {
    	int t_zoomLevel = getZoomMin();
    	return (mZoomLevel > t_zoomLevel);
    }
    
    private void checkZoomControl()
    {
    	// cập nhật trạng thái của control
		if (mapOptions.getZoomControlEnabled())
		{
			ZoomControl zoomControl = (ZoomControl) getControl(BaseControl.TYPE_CONTROL_ZOOM);
			if (zoomControl != null) 
			{
				zoomControl.setZoomInEnabled(canZoomIn());
				zoomControl.setZoomOutEnabled(canZoomOut());
			}			
		}
    }
    
    /**
     * Converts the pixel distance between the view center and the original center point into
     * coordinate degrees. Dividing by scaleMap * mapScreenScale gives unscaled pixels, and
     * multiplying by the level's resolution gives degrees. Relative to centerAutoZoom, the center
     * captured when the zoom began.
     */
    private LatLng getCurrentCenterWhenZoom()
    {
    	// centerPointAfterZoomX, centerPointAfterZoomY
    	
    	float mapScreenScale = AppInfo.getMapScreenScale();
    	double newCenterX = centerAutoZoom.getLatitude() + (centerPointAfterZoomY - viewHeight / 2.0) / (scaleMap * mapScreenScale) * MapConfig.MapConstants.RESOLUTIONS[mZoomLevel];
    	double newCenterY = centerAutoZoom.getLongitude() - (centerPointAfterZoomX - viewWidth / 2.0) / (mapScreenScale * scaleMap) * MapConfig.MapConstants.RESOLUTIONS[mZoomLevel];
    	return new LatLng(newCenterX, newCenterY);
    }
    
    
    /*
     * MAP CONTROLS
     */
    
    
    /**
     * 
     * @param control
     * @return
     */
    public final BaseControl addControl(BaseControl control)
    {
    	// No duplicate check. Adding a second control of one type makes two entries, and
    	// getControl returns the first.
    	if (control == null)
    		return null;
    	
    	control.setMapView(this);
    	control.updateControl();
    	control.setVisibility(VISIBLE);
		addView(control);
		mControls.add(control);
		return control;
    }
    
    /**
     * 
     * @param type
     * @return
     */
    public final BaseControl addControl(int type)
    {
    	BaseControl control = getControl(type);
    	if (control != null) 
    	{
    		control.setVisibility(VISIBLE);
			return control;
		}
    	
    	// An unknown type leaves control null, and addControl(null) returns null.
    	if (type == BaseControl.TYPE_CONTROL_ZOOM)
    	{
			control = new ZoomControl(getContext());
		}
    	else if (type == BaseControl.TYPE_CONTROL_MAPTYPE)
		{
			control = new MapTypeControl(getContext());
		}
    	else if (type == BaseControl.TYPE_CONTROL_GPS)
		{
			control = new GPSControl(getContext());
		}
    	else if (type == BaseControl.TYPE_CONTROL_SCALE)
		{
			control = new ScaleControl(getContext());
		}
    	
    	control = addControl(control);
    	return control;
    }
    
    /**
     * 
     * @param type
     * @return BaseControl if it is exists
     */
    public BaseControl getControl(int type)
    {
    	BaseControl control = null;
    	int controlCount = mControls.size();
    	for(int i=0; i<controlCount; i++)
        {
    		control = mControls.get(i);
            if(control != null && control.getControlType() == type)
            {
                return control;
            }
		}
    	return null;
    }    
    
    /**
     * 
     * @param control
     * @param destroy
     * @return
     */
    public boolean removeControl(BaseControl control, boolean destroy)
    {
    	if (control == null) {
			return false;
		}
    	boolean isSuccess = false;
    	BaseControl ctrl;
    	int count = mControls.size();
    	for (int i=0; i<count; i++) 
    	{
    		ctrl = mControls.get(i);
    		// Matches by identity. The control is detached from the map and destroyed only when
    		// asked.
    		if (ctrl == control) {
				isSuccess = true;
				mControls.remove(i);
				removeView(control);
				control.setMapView(null);
				if (destroy) {
					control.destroyControl();
				}
				break;
			}
		}
    	return isSuccess;
    }
    
    /**
     * 
     * @param type
     * @param destroy
     * @return
     */
    public boolean removeControl(int type, boolean destroy)
    {
    	return removeControl(getControl(type), destroy);
    }
    
    /**
     * 
     */
    public void removeAllControl()
    {
    	BaseControl control;
    	int size = mControls.size();
    	for (int i = 0; i < size; i++) 
    	{
    		control = mControls.get(i);
    		if (control != null) 
    		{
    			removeView(control);
    			// Every control is destroyed, unlike removeControl, where destruction is optional.
    			control.destroyControl();
    		}
    	}
    	mControls.clear();
    }
    
    
    /*
     * GET PROJECTION
     */
    
    
    /**
     * Tạo một result-frame cho việc tính toán tọa độ địa lý từ các điểm đã bị dịch chuyển theo radian
     * Result-frame là một bản lưu giữ các thông tin hiển thị của map tại một thời điểm
     * @return
     */
    public Projection getProjection()
    {
        // A new snapshot on every call, including the current scaleMap, so it holds only for the
        // frame it was made in.
        return new Projection(ptCenter, rectView, mZoomLevel, scaleMap);
    }
    
    /*
     * ZOOM LIMITS
     */
    
    public int getZoomMin()
    {
        return 0;
    }

    /*
     * GET MAP BOUNDS
     */
    
    /**
     * Vùng màn hình của Map View
     * @param prj - The Projection
     * @return LatLngBounds
     */
    public LatLngBounds getViewBoundary(Projection prj)
    {
        // South-west is the bottom-left pixel and north-east the top-right one.
        LatLng ptSouthWest = prj.fromViewPixel(new Point(0, viewHeight));
        LatLng ptNorthEast = prj.fromViewPixel(new Point(viewWidth, 0));

        return new LatLngBounds(ptSouthWest, ptNorthEast);
    }

    public LatLngBounds getViewBoundary()
    {
        return getViewBoundary(getProjection());
    }
    
    
    /*
     * LAYER ACTIONS
     */
    
    /**
     * Thêm một Layer
     * @param layer
     * @return
     */
	public boolean addLayer(MapLayer<? extends MapObject> layer) {
    	boolean isSuccess = false;
    	if (layer != null) 
    	{
    		// Replaces any layer with the same z-index without destroying or detaching it. Returns
    		// false only for null.
    		mLayers.put(layer.getZIndex(), layer);    		
    		
    		updateReversedLayers();
    		
    		// them map view
    		layer.setMapView(this);
    		isSuccess = true;
		}
    	return isSuccess;
    }
    
    /**
     * 
     * @param index
     * @return
     */
    public MapLayer<? extends MapObject> removeLayer(int index)
    {
        // Returns null both for a default layer and for an unused index.
        if (isDefaultLayer(mLayers.get(index)))
        {
            return null;
        }
        MapLayer<? extends MapObject> layer = mLayers.remove(index);
        if (layer != null)
        {
            layer.setMapView(null);
        }
        updateReversedLayers();
        return layer;
    }
    
    /**
     * hủy bỏ và remove layer
     * @param index
     * @return
     */
    public boolean removeAndDestroyLayer(int index)
    {
    	MapLayer<? extends MapObject> layer = mLayers.get(index);
        if (layer != null && !isDefaultLayer(layer))
        {
        	layer.destroy();
        	mLayers.remove(index);
            updateReversedLayers();
            return true;
        }
        return false;
    }
    
    /**
     * Non-default layers are destroyed and dropped, and default layers are emptied and
     * re-inserted.
     */
    public void reset()
    {
    	Iterator<Integer> it = mLayers.keySet().iterator();
    	while (it.hasNext()) 
    	{
			Integer key = it.next();
			MapLayer<? extends MapObject> layer = mLayers.get(key);
			if (layer != null && !isDefaultLayer(layer)) 
			{
				layer.destroy();
			}			
		}
    	
    	// clear default layer
    	defaultMarkerLayer.clear();
    	defaultVectorLayer.clear();
    	defaultInfoWindowLayer.clear();
    	
    	// clear layers
    	mLayers.clear();    	 
    	
    	// reset counter
    	MapLayer.zCustomLayerIndexCounter = MapLayer.LAYER_CUSTOM_ZINDEX;
		MarkerLayer.zMarkerLayerIndexCounter = MapLayer.LAYER_MARKER_ZINDEX;
		VectorLayer.zVectorLayerIndexCounter = MapLayer.LAYER_VECTOR_ZINDEX;
		InfoBoxLayer.zInfoLayerIndexCounter = MapLayer.LAYER_INFOBOX_ZINDEX;
		
    	// put default layers
		mLayers.put(defaultMarkerLayer.getZIndex(), defaultMarkerLayer);
		mLayers.put(defaultVectorLayer.getZIndex(), defaultVectorLayer);
		mLayers.put(defaultInfoWindowLayer.getZIndex(), defaultInfoWindowLayer);
		
		// update reverse
		updateReversedLayers(); 
	}
    
    /**
     * Empties every layer, default or not, but keeps them all registered.
     */
    public void clear() 
    {
    	Iterator<Integer> it = mLayers.keySet().iterator();
    	while (it.hasNext()) 
    	{
			Integer key = it.next();
			MapLayer<? extends MapObject> layer = mLayers.get(key);
			if (layer != null) 
			{				
				layer.clear();
			}			
		}
	}
    
    /**
     * clear các layer mặc địch
     */
    public void clearDefault()
    {
    	if (defaultMarkerLayer != null) 
    	{
    		defaultMarkerLayer.clear();
		}
    	if (defaultVectorLayer != null) 
    	{
    		defaultVectorLayer.clear();
		}
    	if (defaultInfoWindowLayer != null) 
    	{
    		defaultInfoWindowLayer.clear();
		}
    }
    
    /**
     * Get lượng các Layers đang sử dụng
     * @return số lượng các layer động đang trên map
     */
    public int getLayerSize()
    {
    	return mLayers.size();
    }
    
    public final MapLayer<? extends MapObject> getLayer(int index)
    {
    	return mLayers.get(index);
    }
    
    
    /*
     * MARKER ACTIONS
     */

    /**
     * 
     * @param option MarkerOptions to add marker
     * @return Marker 
     */
    public Marker addMarker(MarkerOptions option)
    {
    	if (option == null) 
    	{
			return null;
		}
    	return defaultMarkerLayer.addMarker(option);
    }
    
    /**
     * remove marker
     * @param marker
     */
    public void removeMarker(Marker marker)
    {
    	defaultMarkerLayer.remove(marker);
    }
    
    
    
    /*
     * VECTOR ACTIONS
     */
    
    /**
     * Add Circle (default Vector Layer)
     * @param option
     * @return circle
     */
    public Circle addCircle(CircleOptions option)
    {
    	if (option == null) 
    	{
			return null;
		}
    	
    	return defaultVectorLayer.addCircle(option);
    }
    
    /**
     * Add Polyline (default Vector Layer)
     * @param option
     * @return polyline
     */
    public Polyline addPolyline(PolylineOptions option)
    {
    	if (option == null) 
    	{
			return null;
		}
    	return defaultVectorLayer.addPolyline(option);
    }
    
    /**
     * Add Polygon (default Vector Layer)
     * @param option
     * @return polygon
     */
    public Polygon addPolygon(PolygonOptions option)
    {
    	if (option == null) 
    	{
			return null;
		}
    	return defaultVectorLayer.addPolygon(option);
    }
    
    /**
     * Remove vector object (default Vector Layer)
     * @param option
     */
    public void removeVector(MapObject option)
    {
    	defaultVectorLayer.remove(option);
    }
    
    
    
    /*
     * MEASUREMENT
     */    
	public float getScaleMap() {
		return scaleMap;
	}
	
	
	
	/*
	 * INFOWINDOW ACTIONS
	 */
	
	/**
	 * show info window
	 * @param infoWindow
	 * @return
	 */
    public InfoWindow showInfoWindow(InfoWindow infoWindow, boolean animate)
    {
    	if (infoWindow == null) 
    	{
			return null;
		}
    	// The default info layer holds at most one window. Showing a new one removes the previous.
    	defaultInfoWindowLayer.clear();
    	defaultInfoWindowLayer.add(infoWindow);
    	if (animate) 
    	{
    		// moveTo redraws when it moves, so no separate refresh is needed.
    		moveTo(infoWindow.getPosition());    		 
		}
    	else
    	{
    		refresh();
    	}
    	return infoWindow;
    }
    
    public InfoWindow showInfoWindow(InfoWindow option)
    {
    	return showInfoWindow(option, true);
    }
    
    /**
     * show info window tạo từ InfoWindowOptions
     * @param option
     * @param animate
     * @return
     */
    public InfoWindow showInfoWindow(InfoWindowOptions option, boolean animate)
    {
    	if (option == null) 
    	{
			return null;
		}
    	return showInfoWindow(new InfoWindow(option), animate);
    }
    
    public InfoWindow showInfoWindow(InfoWindowOptions option)
    {
    	return showInfoWindow(option, true);
    }
    
    /**
     * 
     */
    public void hideInfoWindow(boolean refresh)
    {
    	defaultInfoWindowLayer.clear();
    	if (refresh) 
    	{
			refresh();
		}
    }
    
    public void hideInfoWindow()
    {
    	hideInfoWindow(true);
    }  
    
    /**
     * hideInfoWindow(int)
     * @param layerIndex
     * @param refresh
     */
    public void hideInfoWindow(int layerIndex, boolean refresh)
    {
    	// Clears whatever layer sits at that index, not only info windows. The index must hold a
    	// layer.
    	MapLayer<? extends MapObject> layer = getLayer(layerIndex);
    	layer.clear();
    	if (refresh) 
    	{
			refresh();
		}
    }
    
    public void hideInfoWindow(int layerIndex)
    {
    	hideInfoWindow(layerIndex, true);
    }


	@Override
	public final boolean onDown(MotionEvent e)
	{
		modeTouch = TouchMode.TOUCH_MODE_DOWN;
		return true;
	}
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
        if(mapOptions.getPanGesturesEnabled() == false)
        {
            return false;
        }
        
        modeTouch = TouchMode.TOUCH_MODE_FLING;
        // Thresholds scale with screen density. At a screen scale of 2, flings under 400 px/s on
        // both axes are ignored and faster ones are capped at 10000 px/s.
        float minVelocity = AppInfo.getScreenScale() * MapConfig.VELOCITY_MINIMUM;
        float maxVelocity = AppInfo.getScreenScale() * MapConfig.VELOCITY_MAXIMUM;

        if((Math.abs(velocityX) > minVelocity) || (Math.abs(velocityY) > minVelocity))
        {
            // Too fast
            if(mapFling == null)
            {
                mapFling = new FlingRunnable();
            }

            if(velocityX > maxVelocity)
            {
                velocityX = maxVelocity;
            }
            else if(velocityX < -maxVelocity)
            {
                velocityX = -maxVelocity;
            }

            if(velocityY > maxVelocity)
            {
                velocityY = maxVelocity;
            }
            else if(velocityY < -maxVelocity)
            {
                velocityY = -maxVelocity;
            }

            // Velocity is halved to shorten the glide and negated for FlingRunnable's delta sign.
            mapFling.start((-(int)velocityX/2), (-(int)velocityY/2));
        }
        else
        {
            // A slow release ends the touch mode, so tiles load as for a resting map.
            modeTouch = -1;
        }
                
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		// A double-tap held down would also raise a long press. The flag from onDoubleTap
		// suppresses that one.
		if(hasJustDoubleTap)
		{
			hasJustDoubleTap = false;
			return;
		}
		if(fingerTouchNumber == 1)
		{			
			onLongTap(e);
		}
	}

	/**
	 * Layers are offered the double tap top-most first, then the listener. Only if neither
	 * consumes it does the map zoom in around the tapped point. With one finger it returns true
	 * even when zoom gestures are disabled.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		hasJustDoubleTap = true;
		if(fingerTouchNumber == 1)
		{			
			Projection projection = getProjection();
			Point ptInScreen = new Point((int) e.getX(), (int) e.getY());
			LatLng ptInMap = projection.fromViewPixel(ptInScreen);
			
			Iterator<Integer> iterator = mReversedIndex.iterator();
			while (iterator.hasNext())
			{
				Integer index = iterator.next();
				MapLayer<? extends MapObject> mapLayer = mLayers.get(index);
				if(mapLayer != null && mapLayer.onDoubleTap(ptInScreen, ptInMap, this))
				{
					// Layer trên đang xử lý sự kiện thì các layer phía dưới không cần xử lý sự kiện chạm vào.
					return true;
				}
			}
			if(mapEventListener != null && mapEventListener.onDoubleTap(ptInMap, ptInScreen))
			{
				return true;
			}
			if(mapOptions.getZoomGesturesEnabled())
			{
				if(zoomIn(ptInScreen))
				{ 
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	

	/**
	 * Called only after the double-tap timeout has passed, so it never fires for either tap of a
	 * double tap.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		Projection projection = getProjection();
		Point ptInScreen = new Point((int) e.getX(), (int) e.getY());
		LatLng ptInMap = projection.fromViewPixel(ptInScreen);
		Iterator<Integer> iterator = mReversedIndex.iterator();
		while (iterator.hasNext())
		{
			Integer index = iterator.next();
			MapLayer<? extends MapObject> mapLayer = mLayers.get(index);
			if(mapLayer != null && mapLayer.onSingleTap(ptInScreen, ptInMap, this))
			{
				// Layer trên đang xử lý sự kiện thì các layer phía dưới không cần xử lý sự kiện chạm vào.
				return true;
			}
		}
		if(mapEventListener != null)
		{
			return mapEventListener.onSingleTap(ptInMap, ptInScreen);
		}
		return false;
	}


	/**
	 * Pan is ignored during a zoom and needs exactly one finger. Layers are offered the scroll
	 * first, top-most first.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{       
        if(actionMode == ActionMode.ZOOM)
        {
            return false;
        }
        
        if(fingerTouchNumber == 1)// only pan one finger
        {
			Iterator<Integer> iterator = mReversedIndex.iterator();
			while (iterator.hasNext())
			{
				Integer index = iterator.next();
				MapLayer<? extends MapObject> mapLayer = mLayers.get(index);
				if(mapLayer != null && mapLayer.onScroll(e1, e2, distanceX, distanceY))
				{
					// Layer trên đang xử lý sự kiện thì các layer phía dưới không cần xử lý sự kiện chạm vào.
					return true;
				}
			}
        	if(mapOptions.getPanGesturesEnabled())// can move map?
            {
                modeTouch = TouchMode.TOUCH_MODE_SCROLL;
                
                // GestureDetector reports distance as previous minus current position, hence the
                // negation to follow the finger.
                moveBy(-distanceX, -distanceY, false);
                refresh();
        		return true;
            }
        	return false;
        }
        return false;
	}
	

	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * 
	 * @param tx
	 * @param ty
	 * @param refresh
	 */
	public void moveBy(float tx, float ty, boolean refresh)
	{
		// A zero move returns without touching ptOldCenter or sending events.
		if (tx == 0 && ty == 0) {
			return;
		}
		float mapScreenScale = AppInfo.getMapScreenScale();
        if(ptCenter != null)
        {
        	// Snapshot taken before moving, so the ACTION_UP handler can tell the center changed.
        	ptOldCenter = ptCenter.clone();
        }
        // Cached old-zoom tiles are shifted with the map so they stay aligned beneath the new
        // tiles.
        for (int i = 0; i < cacheScreenGridTiles.size(); i++) 
        {
        	RectF mapTileRect = cacheScreenGridTiles.get(i).getRect();
        	mapTileRect.left += tx;
            mapTileRect.right += tx;
            mapTileRect.top += ty;
            mapTileRect.bottom += ty;
		}
        
        // Pixels become degrees by resolution / mapScreenScale. At resolution 0.0001 and scale 2,
        // ty = 10 adds 0.0005 to latitude. ptCenter must be non-null here.
        ptCenter.setLatitide(ptCenter.getLatitude() + ty * MapConfig.MapConstants.RESOLUTIONS[mZoomLevel]/mapScreenScale);
        ptCenter.setLongitude(ptCenter.getLongitude() - tx * MapConfig.MapConstants.RESOLUTIONS[mZoomLevel]/mapScreenScale);
        
        // With refresh false, as in scroll and fling frames, no listener events are sent. The
        // caller sends them when the gesture ends.
        if (refresh) {
        	refresh();
        	handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
			if (ptCenter != null)
			{
				ptOldCenter = ptCenter.clone();
			}
		}
	}
	
	public void moveBy(float tx, float ty)
	{
		moveBy(tx, ty, true);
	}	
	
	protected boolean onLongTap(MotionEvent e)
	{
		Projection projection = getProjection();
		Point ptInScreen = new Point((int) e.getX(), (int) e.getY());
		LatLng ptInMap = projection.fromViewPixel(ptInScreen);
		
		Iterator<Integer> iterator = mReversedIndex.iterator();
		while (iterator.hasNext())
		{
			Integer index = iterator.next();
			MapLayer<? extends MapObject> mapLayer = mLayers.get(index);
			if(mapLayer != null && mapLayer.onLongTap(ptInScreen, ptInMap, this))
			{
				// Layer trên đang xử lý sự kiện thì các layer phía dưới không cần xử lý sự kiện chạm vào.
				return true;
			}
		}
		if(mapEventListener != null)
		{
			return mapEventListener.onLongTap(ptInMap, ptInScreen);
		}
		return false;
	}
	

	/**
	 * The two-finger detector is fed every scale event before the zoom logic.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		mTwoFingerTapDetector.onScale(detector);

		float scaleDeviation = Math.abs(1 - detector.getScaleFactor());
		// Changes within 5% of 1 do not start a pinch zoom, so small jitter between two fingers is
		// ignored. Entering ZOOM fixes the focus point, clears the history and snapshots the
		// center.
		if(actionMode != ActionMode.ZOOM && scaleDeviation > MapConfig.SCALE_FACTOR_CHECK)// scale < 0.95 or > 1.05
		{
			centerTouchWhenZoom = new Point((int) detector.getFocusX(), (int) detector.getFocusY());
			historyMovementZoom.clear();
			
			centerAutoZoom = ptCenter.clone();
			actionMode = ActionMode.ZOOM;
		}
		// zooming
        if(mapOptions.getZoomGesturesEnabled() && actionMode == ActionMode.ZOOM)
        {
            // The previous scale is recorded before compounding, for checkScaleZoom at the end of
            // the gesture.
            historyMovementZoom.add(scaleMap);
            scaleMap *= detector.getScaleFactor();
            
            // A non-positive scale is never drawn.
            if(scaleMap > 0) {
            	refresh();
            }
            return true;
        }
		return false;
	}


	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{
        return true;
	}


	/**
	 * Snaps the pinch scale to a whole zoom level and animates the rest of the way from the
	 * current scaleMap.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// when zoom
		if(actionMode == ActionMode.ZOOM)
		{
			checkScaleZoom();
			
			int old_zoomLevel = this.mZoomLevel;
			int new_zoomLevel = MapUtils.getNextLevelZoom(scaleMap, old_zoomLevel);
			
			checkZoomControl();
			
			autoZoom = new AutoZoom(old_zoomLevel, new_zoomLevel);
			autoZoom.start();
		}
	}


	/**
	 * A two-finger tap zooms out around the view center while zoom gestures are enabled.
	 */
	@Override
	public boolean onTwoFingerTap(TwoFingerTapDetector gestureDetector) {
		return mapOptions.getZoomGesturesEnabled() && zoomOut();
	}


	@Override
	public boolean onTwoFingerLongTap(TwoFingerTapDetector gestureDetector) {
		return false;
	}

	//=========================CLASS Event-listener
	/**
     * Interface notify map root listener...
     *
     */
    public interface MapEventListener
    {
        void onBoundChanged();
        void onCenterChanged();
        
        boolean onSingleTap(LatLng ptInMap, Point ptInScreen);
        boolean onLongTap(LatLng ptInMap, Point ptInScreen);
        boolean onDoubleTap(LatLng ptInMap, Point ptInScreen);
    }

    /**
     * ZOOM_CHANGED also triggers onBoundChanged and refreshes the scale control. MAP_CHANGED only
     * redraws.
     */
    class MapEventHandler extends Handler
    {
        public static final int MAP_CHANGED = 1;
        public static final int CENTER_CHANGED = 10;
        public static final int ZOOM_CHANGED = 11;

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MAP_CHANGED:
                    // Update the map
                    invalidate();
                    break;
                case CENTER_CHANGED:
                	// Notify listener
                	if (mapEventListener != null)
					{
                		mapEventListener.onCenterChanged();
					}
                    break;
                case ZOOM_CHANGED:
                	// Notify listener
                	if (mapEventListener != null)
					{
                		mapEventListener.onBoundChanged();
					}
                	ScaleControl control = (ScaleControl) getControl(BaseControl.TYPE_CONTROL_SCALE);
                	if (control != null)
                	{
                		control.updateControl();
                	}
                    break;
            }
        }
        
        
    }
    
    /**
     * Interface mô tả trạng thái chế độ chạm bản đồ
     *
     */
    private interface TouchMode
    {
        static final int
                TOUCH_MODE_REST = -1,
                TOUCH_MODE_DOWN = 0,
                TOUCH_MODE_SCROLL =1,
                TOUCH_MODE_FLING = 2;
    }
    
    
    /**
     *  Lớp xử lý việc di chuyển tâm map đến toạ độ mới bằng hiệu ứng animation.
     *
     */
    private class AnimateMoveMapHandler extends Handler 
    {
    	
    	/**
    	 * Only one pending target is kept. A second moveTo before the message is handled replaces
    	 * the first.
    	 */
    	private LatLng ptNextCenter = null;
    	
    	void setNextCenter(LatLng ptNextCenter) 
    	{    		
    		this.ptNextCenter = ptNextCenter.clone();
		}
    	    	
		@Override
		public void handleMessage(Message msg)
		{
			if (ptNextCenter == null) {
				return;
			}
			
			// The old-zoom tile cache would no longer line up after a programmatic move, so it is
			// dropped.
			cacheScreenGridTiles.clear();
			
			Point targetPoint = new Point();
			int centX = viewWidth / 2;
			int centY = viewHeight / 2;
			Point ptCurrentCenterPx = new Point(centX, centY);
			
			getProjection().toViewPixel(ptNextCenter, targetPoint);
			double distance = MapUtils.getDistanceBetween(targetPoint, ptCurrentCenterPx);
			// Targets within 5000 px of the view center are animated. Farther ones jump straight
			// there with events.
			if (distance <= (5000.0)) {
				// Scrolling by (center - target) brings the target pixel to the view center.
				double dx =  (centX - targetPoint.x);
				double dy =  (centY - targetPoint.y);
				new AnimateMoveMapRunnable(getContext()).start((int)dx, (int)dy);
			}
			else 
			{
				setCenter(ptNextCenter, true);
			}
			// Cleared so a repeated message does nothing.
			ptNextCenter = null;
		}
	}
    
    class AnimateMoveMapRunnable implements Runnable
    {

        /**
         * Thuộc tính giữ (primitive) kết quả của lần chạy cuối cùng chỉ xác định sự chênh lệch của toạ độ
         * có thể là giá trị âm hoặc dương
         * (những kết quả này cần phải tính toán từ lần hiện tại cho lần vẽ tiếp theo)
         */
        private int mX, mY;

        /**
         * Đối tượng Scroller được sử dụng để lưu giữ các trạng thái trong quá trình cuộn (scroll),
         * Và cung cấp là các toạ độ cuộn (scroll) cách phát triển theo thời gian
         */
        private Scroller mScroller;

        /**
         * Khởi tạo
         * @param context  context
         */
        public AnimateMoveMapRunnable(Context context)
        {
            mScroller = new Scroller(context);
            mX = 0;
            mY = 0;
        }

        /**
         * Bắt đầu chạy
         * @param originX
         * @param originY
         */
        public void start(int originX, int originY)
        {            
            // Create an scroller for moving
            if(Math.abs(originX) > viewWidth || Math.abs(originY) > viewHeight)// move far
            {
            	mScroller.startScroll(0, 0, originX, originY, 2000);
            }
            else 
			{
				mScroller.startScroll(0, 0, originX, originY, 1000);
			}

            // FLING mode makes ACTION_UP skip its events and lets tiles load as for a moving map.
            modeTouch = TouchMode.TOUCH_MODE_FLING;
            post(this);
        }

        public void run()
        {
            int offsetMapCenterX = viewWidth/2;
            int offsetMapCenterY = viewHeight/2;
            boolean more = mScroller.computeScrollOffset();
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            int diffX = mX - newX;
            int diffY = mY - newY;
            if(more)
            {
                // Each frame re-reads the map point at the view center offset by the scroller
                // delta and makes it the new center.
                int newCenterPixelX = diffX + offsetMapCenterX;
                int newCenterPixelY = diffY + offsetMapCenterY;
                Projection prj = getProjection();
                LatLng newCenter = prj.fromViewPixel(newCenterPixelX, newCenterPixelY);

                // No events per frame. CENTER_CHANGED and ZOOM_CHANGED are sent once when the
                // scroller finishes.
                setCenter(newCenter, false);
                mX = newX;
                mY = newY;

                // Next step on the next frame, as the scroller's time moves on
                MapView.this.postOnAnimation(this);
                refresh();
            }
            else 
            {
				MapView.this.modeTouch = -1;
				MapView.this.handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);
				MapView.this.handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
			}
        }
    }    
    
    /**
     *  Lớp xử lý việc dịch chuyển map trên Handler thread bằng FlingAnim.
     *
     */
    class FlingRunnable implements Runnable
    {

        /**
         * Thuộc tính giữ (primitive) kết quả của lần chạy cuối cùng chỉ xác định sự chênh lệch của toạ độ
         * có thể là giá trị âm hoặc dương
         * (những kết quả này cần phải tính toán từ lần hiện tại cho lần vẽ tiếp theo)
         */
        private int lastFlingX, lastFlingY;

        /**
         * Đối tượng Scroller được sử dụng để lưu giữ các trạng thái trong quá trình cuộn (scroll),
         * Và cung cấp là các toạ độ cuộn (scroll) cách phát triển theo thời gian
         */
        private Scroller scroller;

        /**
         * Khởi tạo
         */
        public FlingRunnable()
        {
            scroller = new Scroller(getContext());
        }

        /**
         * Bắt đầu chạy
         * @param velocityX
         * @param velocityY
         */
        public void start(int velocityX, int velocityY)
        {
            // Create an scroller for moving
            int originX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            int originY = velocityY < 0 ? Integer.MAX_VALUE : 0;
            lastFlingX = originX;
            lastFlingY = originY;
            scroller.fling(originX, originY, velocityX, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

            modeTouch = TouchMode.TOUCH_MODE_FLING;
            post(this);
        }

        /**
         * Listeners are notified once when the fling ends, not on every frame. ptOldCenter is then
         * synced so the next ACTION_UP does not report the same move again.
         */
        private void endFling()
        {
            modeTouch = -1;
            refresh();
            handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);
			handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
			if (ptCenter != null)
			{
				ptOldCenter = ptCenter.clone();
			}
        }
        
        public void run()
        {
        	// Any touch moves modeTouch away from FLING (onDown sets DOWN), which stops the fling
        	// on its next frame.
        	if (modeTouch != TouchMode.TOUCH_MODE_FLING) {
				return;
			}
            boolean more = scroller.computeScrollOffset();
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // The per-frame scroller delta is applied as a map move. Since onFling negated the
            // velocity, the map ends up moving in the direction of the finger.
            int diffX = lastFlingX - newX;
            int diffY = lastFlingY - newY;
            if(more)
            {
                moveBy(diffX, diffY, false);
                refresh();

                lastFlingX = newX;
                lastFlingY = newY;

                MapView.this.postOnAnimation(this);
            }
            else 
            {
            	endFling();
			}            
        }
    }
    

    /**
     * Lớp xử lý hiệu ứng zoom bản đồ dưới thread khởi tạo riêng
     */
    private class AutoZoom extends Thread
    {
    	/**
    	 * One instance per zoom step. A finished instance stays referenced so isCompleted() can be
    	 * polled.
    	 */
    	private int oldZoomLevel;
    	private int newZoomLevel;
        
    	/**
    	 * Reset to false by the constructor, so a newly created AutoZoom counts as running before
    	 * start().
    	 */
    	private boolean isAutoZoomCompleted = true; /** Kết quả của các trạng thái của lần animation zoom trước. Sẵn sang cho lần gọi zoom tiếp theo */
    	public boolean isCompleted() { return isAutoZoomCompleted; }
    	
    	public AutoZoom(int old_zoomLevel, int new_zoomLevel)
    	{
    		this.oldZoomLevel = old_zoomLevel;
    		this.newZoomLevel = new_zoomLevel;
    		isAutoZoomCompleted = false;
		}
    	
    	@Override
    	public void run() 
    	{
    		processAutoZoom();
    	}
    	
    	/**
    	 * Steps scaleMap geometrically by 5% every 20 ms until it reaches the ratio between the
    	 * old and new resolutions. If a level has half the resolution of the previous one, the
    	 * destination is 2.0, reached after 15 steps (1.05^15 ≈ 2.08, clamped), about 300 ms.
    	 */
    	private void processAutoZoom()
    	{
    		float destinationScale = (float)(MapConfig.MapConstants.RESOLUTIONS[oldZoomLevel] / MapConfig.MapConstants.RESOLUTIONS[newZoomLevel]);
            float scale_step = 1.05f;
            if(scaleMap <= destinationScale)
            {
                while(scaleMap < destinationScale)
                {
                    postInvalidate();

                    // The last step is clamped to destinationScale exactly, so the loop always
                    // ends.
                    if(scaleMap * scale_step < destinationScale)
                    {
                        scaleMap *= scale_step;
                    }
                    else
                    {
                        scaleMap = destinationScale;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        if(MapConfig.ENABLE_MAP_LOG)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                while(scaleMap > destinationScale)
                {
                    postInvalidate();
                    if(scaleMap / scale_step > destinationScale)
                    {
                        scaleMap /= scale_step;
                    }
                    else
                    {
                        scaleMap = destinationScale;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        if(MapConfig.ENABLE_MAP_LOG)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					invalidate();
					
					actionMode = ActionMode.NONE;
					// Scale and helper state are reset before the center is recomputed.
					// getCurrentCenterWhenZoom then converts the last frame's center offset with
					// scale 1 at the new level.
					scaleMap = 1;
					// reset
					CalcCenterTouchZoomHelper.reset();
					CalcCenterViewZoomHelper.reset();
					
					// The grid drawn at the old zoom becomes the cache. The next frames draw it
					// beneath the freshly loaded tiles until they arrive.
					cacheScreenGridTiles = gridTiles;
					mZoomLevel = newZoomLevel;
				
					ptCenter = getCurrentCenterWhenZoom();    
					
					checkZoomControl();
					
					// Completion is flagged only here, on the UI thread. Until then, touches are
					// swallowed and zoomIn/zoomOut start nothing new.
					isAutoZoomCompleted = true;
					if (!ptCenter.equals(centerAutoZoom)) {
						handlerMapEvent.sendEmptyMessage(MapEventHandler.CENTER_CHANGED);	
					}
					if (oldZoomLevel != newZoomLevel)
					{
						handlerMapEvent.sendEmptyMessage(MapEventHandler.ZOOM_CHANGED);
					}
					if (ptCenter != null)
					{
						ptOldCenter = ptCenter.clone();
					}
					
					invalidate();
				}
			});
    	}
    }
    
    /**
     * Static, so the state is shared by every MapView in the process. The -1 values mean "not
     * located yet" and are restored by reset() when each zoom ends.
     */
    private static class CalcCenterTouchZoomHelper
    {
    	static int gridNum = -1;
    	static int row = -1;
    	static int col = -1;
    	
    	static float dx = -1, dy = -1;
    	static float newDx = -1, newDy = -1;
    	
    	static void reset()
    	{
    		gridNum = -1;
    		row = -1;
    		col = -1;
    		dx = dy = newDx = newDy = -1;
    	}
    }
    

    /**
     * Same scheme as CalcCenterTouchZoomHelper, but for the view center.
     */
    private static class CalcCenterViewZoomHelper
    {
    	static int gridNum = -1;
    	
    	static float dx = -1, dy = -1;
    	static float newDx = -1, newDy = -1;
    	
    	static void reset() {
    		gridNum = -1;
    		dx = dy = newDx = newDy = -1;
    	}
    }
    
}
