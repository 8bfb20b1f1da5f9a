package com.jalrolix.maps.layers;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrolix.maps.MapView;
import com.jalrolix.maps.Projection;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.objects.MapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its objects in insertion order. Later objects are drawn last and hit-tested first. Each
 * layer holds its own z-index, and the object boundary is cached lazily.
 */
public abstract class MapLayer<T extends MapObject> {
	/**
	 * Khai báo các giá trị cơ sở để sử phân phối các ZIndex cho các layer.
	 * <br>
	 * Mỗi Layer sẽ có sử dụng zIndex riêng biệt để sử phân biệt
	 * thứ tự draw của Layer được xác định qua zIndex.
	 */
	public static final int	LAYER_VECTOR_ZINDEX		= 100;
	public static final int	LAYER_MARKER_ZINDEX		= 300;
	public static final int	LAYER_INFOBOX_ZINDEX	= 600;
	public static final int	LAYER_CUSTOM_ZINDEX		= 800;
	/**
	 * Static counter shared by every layer. Each construction takes the next value, starting at
	 * 800.
	 */
	public static int zCustomLayerIndexCounter	= MapLayer.LAYER_CUSTOM_ZINDEX;

	// Các khai báo thành phần ứng việc quản lý Layer
	// ==================================================================
	protected List<T>		mListObjects	= null; // [T] mỗi loại Layer có kiểu quản lý lists object trên layer là khác nhau

	private LatLngBounds	mBoundary		= null; // Lưu giữ lại diện tích phủ của các object trên layer
	protected int				mZIndex			= MapLayer.LAYER_CUSTOM_ZINDEX; // Chỉ mục vẽ layer ví dụ như Map, marker, custom vector..

	// Hổ trợ thông tin Zoom level để khi hiển thị có thể lựa chọn ẩn và hiện layer theo ý muốn, mặc định là sẽ hiện.
	protected int				minZoomLevel	= -1;
	protected int				maxZoomLevel	= -1;

	protected MapView			mMapView		= null; // Gán lai object MapView đã draw layer này

	// Các khai báo thành phiền thông tin event supported
	// ==========================================================================
	protected OnClickListener		mClickListener			= null;
	protected OnLongClickListener	mLongClickListener		= null;
	protected OnDoubleClickListener	mDoubleClickListener	= null;
	protected OnDragListener		mDragListener			= null;

	public MapLayer() {
		super();
		// Khởi tạo các thông tin ban đầu cho các layer.
		this.mListObjects = new ArrayList<T>();
		this.mBoundary = null;
		this.mMapView = null;

		// Every construction takes a custom index. Subclasses that use another range decrement
		// this counter again.
		this.mZIndex = MapLayer.zCustomLayerIndexCounter++;
	}

	/**
	 * Gans chỉ mục cha một Layer. Mỗi MapLayer sẽ được vẽ theo một
	 * thứ tự khác nhau.
	 * Mỗi MapLayer sẽ có một zIndex riêng cho mỗi Layer, không được
	 * trùng chỉ mục.
	 * @param index :Chỉ mục thứ tự vẽ.
	 */
	public void setZIndex(int index) {
		this.mZIndex = index;
	}

	/**
	 * Lấy chỉ mục vẽ của Layer, được sử dụng để xác định Layer nào sẽ được vẽ
	 * trước, Layer nào sẽ được vẽ sau.
	 * @return :chỉ mục vẽ zIndex
	 */
	public int getZIndex() {
		return this.mZIndex;
	}

	/**
	 * Lấy biên bao diện tích tất cả các Object bên trong Layer.
	 * @return :LatLngBounds chứa vùng biên của tất cả Object bên trong Layer.
	 */
	public final LatLngBounds getBoundary() {
		// A null boundary means stale. It is rebuilt on the next read.
		if (this.mBoundary == null)
			updateBoundary();
		return this.mBoundary;
	}

	/**
	 * Them object vào MapLayer.
	 * @param object: [in] Object thâm vào Layer quản lý.
	 * @return : Tra về ví trị trong Layer cua di tượng hoặc -1 khi không thêm duoc.
	 */
	public int add(T object) {
		if (object == null)
			return -1;

		object.setLayer(this);
		this.mListObjects.add(object);
		// Only extends a boundary that is already cached. A null boundary is left for getBoundary
		// to rebuild. The returned index shifts when earlier objects are removed.
		if (this.mBoundary != null)
			this.mBoundary.union(object.getBoundary());
		return this.mListObjects.size() - 1;
	}

	/**
	 * Remove một object ra khỏi layer. Sau khi remove thì vùng biên của layer sẽ cập nhật lai.
	 * Layer chứa object sẽ được hủy đối tượng và ko thể sử dụng tiếp.
	 * @param object : Object cần remove ra khỏi layer.
	 * @return : True remove thành công, ngươc lại false. 
	 */
	public boolean remove(T object) {
		return remove(object, true);
	}

	/**
	 * Remove một object khỏi layer mà không hủy đối tượng nếu removeOnly là false.
	 * @param object :Object cần remove ra khỏi layer
	 * @param removeOnly: true thì remove và destroy object, false thì chỉ remove.
	 * @return : True remove thanh cong nguoc lai false. 
	 */
	public boolean remove(T object, boolean removeOnly) {
		boolean breturnValue = false;
		for (int iterator = 0; iterator < mListObjects.size(); iterator++) {
			// Matches by identity, not equals, and removes only the first occurrence.
			if (mListObjects.get(iterator) == object) {
				mListObjects.remove(iterator);
				// True destroys the object. Unlike remove(int, boolean), this overload also clears
				// the object's layer reference.
				if (removeOnly)
					object.destroy();
				object.setLayer(null);
				mBoundary = null;
				breturnValue = true;
				break;
			}
		}
		return breturnValue;
	}

	/**
	 * Remove Object từ layer thông qua chỉ mục. Sau khi remove thì vùng biên của layer sẽ cập nhật lai.
	 * @param index : vị trí index của Object cần remove.
	 * @return :True remove thành công ngươc lại false.
	 */
	public boolean remove(int index) {
		return remove(index, true);
	}

	/**
	 * Remove Object từ layer thông qua chỉ mục mở rộng cho tưng yêu cấu.
	 * @param index : vị trí index của Object cần remove.
	 * @param removeOnly : true remove và hủy đối tượng, false thì chỉ remove không hủy.
	 * @return : true remove thành công ngươc lại false. 
	 */
	public boolean remove(int index, boolean removeOnly) {
		// Out-of-range indices return false and leave the list unchanged.
		boolean breturnValue = (index >= 0) & (index < mListObjects.size());
		if (breturnValue) {
			T object = mListObjects.get(index);
			mListObjects.remove(index);
			if (object != null && removeOnly)
				object.destroy();
			mBoundary = null; // Cập nhật lai vùng biên của layer.
		}
		return breturnValue;
	}

	/**
	 * Trả lại tong số lượng object có trong layer.
	 * @return :int số lương object trong layer.
	 */
	public int getMapObjectTotal() {
		return mListObjects.size();
	}

	/**
	 * Trả lại object T trong layer theo vị trí chỉ mục index.
	 * @param index: Vị trí cần lấy
	 * @return : object T trong layer hoặc trả lại null nếu index không tồn tại.
	 */
	@SuppressWarnings("unchecked")
	public final T getMapObject(int index) {
		if (index < 0 || index >= mListObjects.size())
			return null;
		return mListObjects.get(index);
	}

	/**
	 * Trả về chỉ mục của object trong layer.
	 * @param object : Di tượng cần tìm.
	 * @return : Giá trị chỉ mục trong layer hoặc -1 nếu không tìm thấy.
	 */
	public int indexOf(T object) {
		// Returns -1 for an empty list without searching it.
		if (mListObjects.isEmpty())
			return -1;
		return mListObjects.indexOf(object);
	}

	/**
	 * Clear all Objects on Layer. Hủy tất cacr object trên layer.
	 */
	public void clear() {
		MapObject object;
		for (int index = 0; index < mListObjects.size(); index++) {
			object = mListObjects.get(index);
			if (object != null)
				object.destroy();
		}
		mListObjects.clear();
		mBoundary = null;
	}

	/**
	 * Thiet lap ham de set Layer chi duoc hien thi tren bando cac level zoom.
	 * @param minZoom : Toi thieu duoc hien
	 * @param maxZoom : Toi da duoc hien.
	 */
	public void setZoomRange(int minZoom, int maxZoom) {
		// No ordering check is made. If min is greater than max, nothing is ever drawn.
		this.minZoomLevel = minZoom;
		this.maxZoomLevel = maxZoom;
	}

	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
	}

	/**
	 * Lây object MapView nguồn của layer.
	 * @return Object MapView nguồn của layer.
	 */
	public MapView getMapView() {
		return this.mMapView;
	}

	/**
	 * Thực hiên vẽ toàn bộ các object nằm trong layer.
	 * @param canvas : Khung vẽ dử liệu
	 * @param mapView : Bản đồ dể tính toán các thông tin liên quan.
	 * @param projection : Chuyển đổi và xử lý 2 hệ tọa độ cần lấy.
	 * @param bounds : Vùng biên cần vẽ Object.
	 */
	public void draw(Canvas canvas, MapView mapView, Projection projection, LatLngBounds bounds) {
		// Check zoom level
		if ((this.minZoomLevel != -1) || (this.maxZoomLevel != -1))
		{
			// Both limits are inclusive. With a range of 10 to 15, zooms 10 and 15 draw, while 9
			// and 16 do not.
			int zoomLevel = mapView.getZoom();
			if ((this.minZoomLevel != -1) && (zoomLevel < this.minZoomLevel))
				return;
			if ((this.maxZoomLevel != -1) && (zoomLevel > this.maxZoomLevel))
				return;
		}

		MapObject object;
		// The size is read once, so objects added while drawing are not drawn in this pass.
		int size = this.mListObjects.size();
		for (int i = 0; i < size; i++)
		{
			object = this.mListObjects.get(i);
			if (object != null)
				object.draw(canvas, mapView, projection, bounds);
		}
	}

	/**
	 * Afterwards mListObjects is null. The event handlers then return false, but add, remove and
	 * the count methods can no longer be used.
	 */
	public void destroy() {
		if (this.mListObjects != null)
		{
			int size = this.mListObjects.size();
			for (int i = 0; i < size; i++)
			{
				MapObject mapObject = this.mListObjects.get(i);
				if (mapObject != null)
				{
					mapObject.destroy();
					mListObjects.set(i, null);
				}
			}
			mListObjects = null;
		}
		mBoundary = null;
		mMapView = null;
	}

	/**
	 * Ham dung de ve Bitmap tai vi tri do, duoc su dung truc tiep khi can ve bitmap di chuyen
	 * trong viec lam Cache.
	 */
	protected static synchronized void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
		Rect realBounds = new Rect();
		drawable.copyBounds(realBounds);
		drawable.setBounds(realBounds.left + x, realBounds.top + y, realBounds.right + x, realBounds.bottom + y);
		drawable.draw(canvas);
		drawable.setBounds(realBounds);
	}

	/**
	 * FIRE EVENT Single tap of Map.
	 * @param pixel : Lấy điểm win mà sự kiện đã xảy ra
	 * @param latlon : Lấy vị trí latlon mà sự kiện đã xảy ra
	 * @param mapView : MapView chứa layer
	 */
	public boolean onSingleTap(Point pixel, LatLng latlon, MapView mapView) {
		// With no listener, returns false without hit testing. Only the topmost hit object reaches
		// the listener, and its result is returned.
		if (this.mClickListener == null)
			return false;

		if (this.mListObjects == null)
			return false;

		// Event from top level to bottom level
		for (int index = this.mListObjects.size() - 1; index >= 0; index--)
		{
			MapObject object = mListObjects.get(index);
			if (object.pointInObject(pixel, latlon))
				return this.mClickListener.onClick(pixel, latlon, object);
		}
		return false;
	}
	/**
	 * FIRE EVENT KEYDOWN BUTTON.
	 */
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent, MapView paramMapView) {
		return false;
	}
	/**
	 * FIRE EVENT KEY UP BUTTON.
	 */
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent, MapView paramMapView) {
		return false;
	}
	/**
	 * FIRE EVENT DOBULE TAP.
	 */
	public boolean onDoubleTap(Point pixel, LatLng latlon, MapView mapView) {
		// Same order and rules as onSingleTap.
		if (this.mDoubleClickListener == null)
			return false;

		if (this.mListObjects == null)
			return false;

		// Event from top level to bottom level
		for (int index = this.mListObjects.size() - 1; index >= 0; index--)
		{
			MapObject object = mListObjects.get(index);
			if (object.pointInObject(pixel, latlon))
				return this.mDoubleClickListener.onDoubleClick(pixel, latlon, object);
		}
		return false;
	}
	/**
	 * FIRE EVENT LONGTAP OF MAP.
	 */
	public boolean onLongTap(Point pixel, LatLng latlon, MapView mapView) {
		// Same order and rules as onSingleTap.
		if (this.mLongClickListener == null)
			return false;

		if (this.mListObjects == null)
			return false;

		// Event from top level to bottom level
		for (int index = this.mListObjects.size() - 1; index >= 0; index--)
		{
			MapObject object = mListObjects.get(index);
			if (object.pointInObject(pixel, latlon))
				return this.mLongClickListener.onLongClick(pixel, latlon, object);
		}
		return false;
	}

	/**
	 * FIRE EVENT SCROLL MAP.
	 */
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}
	/**
	 * FIRE EVENT TOUCH.
	 */
	public boolean onTouchEvent(MotionEvent paramMotionEvent, MapView paramMapView) {
		return false;
	}
	/**
	 * FIRE EVENT TRACKBAR.
	 */
	public boolean onTrackballEvent(MotionEvent paramMotionEvent, MapView paramMapView) {
		return false;
	}

	/**
	 * Update vung bao boundary cua object, khi the khien dang sai.
	 */
	protected void updateBoundary() {
		// The boundary stays null only when the list is null. An empty list gives an empty
		// LatLngBounds.
		this.mBoundary = null;
		if (this.mListObjects != null)
		{
			this.mBoundary = new LatLngBounds();
			MapObject object;
			int size = mListObjects.size();
			for (int i = 0; i < size; i++)
			{
				object = mListObjects.get(i);
				if (object != null)
					this.mBoundary.union(object.getBoundary());
			}
		}
		return;
	}

	/**
	 * Gan su kien truoc listener khi click vao doi tuong tren map/
	 * @param listener :
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.mClickListener = listener;
	}
	/**
	 * Gan su kien truoc listener khi long click vao doi tuong tren map/
	 * @param listener :
	 */
	public void setOnLongClickListener(OnLongClickListener listener) {
		this.mLongClickListener = listener;
	}
	/**
	 * Gan su kien truoc listener khi double click vao doi tuong tren map/
	 * @param listener :
	 */
	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		this.mDoubleClickListener = listener;
	}
	/**
	 * Gan su kien truoc listener khi dragstart vao doi tuong tren map/
	 * @param listener :
	 */
	public void setOnDragListener(OnDragListener listener) {
		this.mDragListener = listener;
	}

	/**
	 * FIRE EVENT KHI RAGSTART.
	 */		
	public interface OnDragListener
	{
		boolean onDragStart(Point pixel, LatLng latlon, MapObject object);
		boolean onDragEnd(Point pixel, LatLng latlon, MapObject object);
	}
	// Các khai báo thành phiền thông tin event supported
	// ==========================================================================
	public interface OnClickListener
	{
		boolean onClick(Point pixel, LatLng latlon, MapObject object);
	}
	public interface OnLongClickListener
	{
		boolean onLongClick(Point pixel, LatLng latlon, MapObject object);
	}
	public interface OnDoubleClickListener
	{
		boolean onDoubleClick(Point pixel, LatLng latlon, MapObject object);
	}

	public static final int	ACTION_SINGLE_TAP	= 0;
	public static final int	ACTION_LONG_TAP		= 1;
}
