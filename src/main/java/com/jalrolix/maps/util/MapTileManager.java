package com.jalrolix.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.jalrolix.maps.MapView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Máy quản lý tài nguyên ảnh map.
 */
public class MapTileManager {

    protected class TileCacheInfo {

        /**
         * MapTile yêu cầu tải dữ liệu về
         */
        public MapTile tile = null;

        /**
         * Tập tin ảnh tile, null nếu không có ảnh
         */
        public File cache = null;

        /**
         * Xác định ảnh tile đã tồn tại tại ổ đĩa hay chưa hoặc thread cần tải
         * về tải dữ liệu về.
         */
        public boolean fromDisk = false;

        public TileCacheInfo(MapTile tile, File cache, boolean fromDisk) {
            this.tile = tile;
            this.cache = cache;
            this.fromDisk = fromDisk;
        }
    }

    /**
     * Quản lí bộ nhớ đĩa dùng lưu trữ các bản đồ đã tải (download). Lớp này sẽ
     * gọi trong hàm khởi tạo của MapTileManager
     */
    private class DiskCacheManager {

        /**
         * Thư mục dùng lưu trữ dữ liệu
         */
        private File cacheRootPath = null;

        /**
         * Kích thước tối đa bộ nhớ lưu trữ cache
         */
        private long maxCacheSize = 0;

        /**
         * Kích thước thật sự đang lưu trữ
         */
        private long currentCacheSize = 0;

        protected DiskCacheManager() {

            /**
             * Ưu tiên lưu trữ trên SDCard trước vì dung lượng lớn hơn để load.
             * 10MB để đảm bảo luôn còn bộ nhớ thiết bị. 10485760 = 10 * 1024 *
             * 1024
             */
            long avaiableSize = 0;
            // External storage is used only when more than 10MB would remain free after the
            // reserve.
            if (MapUtils.externalMemoryAvailable()) {
                avaiableSize = MapUtils.getAvailableExternalMemorySize() - MapConfig.Cache.MIN_FREE_SIZE_DISK;
                if (avaiableSize > 0) {
                    this.cacheRootPath = this.getCacheRootPath(MapConfig.Cache.TYPE_CACHE_EXTERNAL);
                }
            }

            // Nếu SDCard còn trống không quá 10MB thì lưu vào bộ nhớ trong máy
            // của user
            if (this.cacheRootPath == null) {
                // This overwrites the external figure, so the clamp below always uses free space
                // on the storage actually chosen.
                avaiableSize = MapUtils.getAvailableInternalMemorySize() - MapConfig.Cache.MIN_FREE_SIZE_DISK;
                if (avaiableSize > 0) {
                    this.cacheRootPath = this.getCacheRootPath(MapConfig.Cache.TYPE_CACHE_INTERNAL);
                }
            }

            if (this.cacheRootPath != null) {
                this.maxCacheSize = MapConfig.Cache.MAX_SIZE_IMAGE_CACHE;

                /**
                 * 20971520 = 20 * 1024 * 1024. Cấu hình dung lượng tối đa dùng
                 * để cho ứng dụng cache
                 */
                this.currentCacheSize = this
                        .getCurrentCacheSize(this.cacheRootPath);
                // The cache may not grow past what is already used plus the free space above the
                // 10MB reserve. Example: 25MB free gives 15MB usable; with 3MB already cached, the
                // limit becomes min(20MB, 18MB) = 18MB.
                if (this.maxCacheSize > this.currentCacheSize + avaiableSize) {
                    this.maxCacheSize = this.currentCacheSize + avaiableSize;
                }

                // A cache already at or over its limit skips any further setup here.
                if (this.currentCacheSize >= this.maxCacheSize) {
                    this.removeOldestCache();
                    return;
                }
            }
        }

        /**
         * Gọi khi không còn sử dụng.
         */
        @SuppressWarnings("unused")
        private void destroy() {
            // The tracked size is written back to disk so the next DiskCacheManager starts from
            // it.
            if (this.cacheRootPath != null) {
                this.saveCurrentCacheSize(this.cacheRootPath,
                        this.currentCacheSize);
            }

            this.cacheRootPath = null;
            this.maxCacheSize = 0;
            this.currentCacheSize = 0;
        }

        /**
         * Dành cho việc xóa dữ liệu cache cũ; hiện không làm gì.
         */
        public void removeOldestCache() {
        }

        /**
         * Tạo tập tin cache ảnh
         * 
         * @param tile
         * @return null nếu không tạo được
         */
        public File createCacheFile(MapTile tile) {
            // Returns null when neither storage had enough free space, or when building the path
            // throws.
            File cachePath = null;
            if (this.cacheRootPath != null) {
                try {
                    cachePath = MapUtils.buildTileCacheImagePath(
                            this.cacheRootPath, tile);
                } catch (Exception e) {
                    if (MapConfig.ENABLE_MAP_LOG) {
                        e.printStackTrace();
                    }
                }
            }

            return cachePath;
        }

        /**
         * Ghi dữ liệu ra tập tin cache.
         * 
         * @param cacheFile
         * @param dataBuffer
         */
        public void saveCache(File cacheFile, byte[] dataBuffer) {
            try {
                FileOutputStream fileOutput = new FileOutputStream(cacheFile);
                fileOutput.write(dataBuffer);
                fileOutput.flush();
                fileOutput.close();
            } catch (Exception e) {
                AppInfo.logE("Unable to save cache at '"
                        + cacheFile.getPath());
                if (MapConfig.ENABLE_MAP_LOG) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Khởi tạo đường dẫn lưu trữ
         * 
         * @param storage
         *            0. External SD card, 1. Internal Device Flash Memory
         * @return null nếu không khởi tạo được
         */
        private File getCacheRootPath(int storage) {
            String path = null;
            File cachePath = null;

            try {
                // Storage 0 is a cache folder under Android/data/<package> on external storage,
                // and 1 is the app's internal cache directory. Any other value gives null.
                switch (storage) {
                // 0. External SD card
                case MapConfig.Cache.TYPE_CACHE_EXTERNAL:
                    path = new StringBuilder(Environment
                            .getExternalStorageDirectory().toString())
                            .append(File.separator).append("Android")
                            .append(File.separator).append("data")
                            .append(File.separator)
                            .append(AppInfo.getMapPackageName())
                            .append(File.separator).append("cache").toString();
                    break;

                // 1. Internal Device Flash Memory
                case MapConfig.Cache.TYPE_CACHE_INTERNAL:
                    path = AppInfo.appContext.getCacheDir().toString();
                    break;
                }

                if (path != null) {
                    cachePath = new File(path);
                }
            } catch (Exception e) {
                AppInfo.logE("Unable to create cache at external SD Card");
                if (MapConfig.ENABLE_MAP_LOG) {
                    AppInfo.logE(e);
                }
            }

            return cachePath;
        }

        /**
         * Đọc thông tin dung lượng cache hiện tại từ tập tin chứa trong thư
         * mục.
         * 
         * @param path
         *            thư mục chứa dữ liệu
         * @return trả về 0 nếu đọc không thành công
         */
        private long getCurrentCacheSize(File path) {
            if (path == null) {
                return 0;
            }

            long size = 0;
            String file = new StringBuilder(path.getAbsolutePath())
                    .append(File.separator).append("CacheInfo.txt").toString();

            try {
                FileReader fileRead = new FileReader(file);
                BufferedReader bufferRead = new BufferedReader(fileRead);

                // Only the first line is read, as a decimal byte count. A missing file or an empty
                // first line leaves the size at 0.
                String readString = bufferRead.readLine();
                if (readString != null) {
                    size = Long.parseLong(readString);
                }

                bufferRead.close();
                fileRead.close();
            } catch (FileNotFoundException ex) {
                AppInfo.logE("Unable to open file '" + file + "'");
            } catch (IOException ex) {
                AppInfo.logE("Error reading file '" + file + "'");
            }

            return size;
        }

        /**
         * Ghi thông tin dung lượng đang sử dụng vào tập tin chứa trong thư mục
         * lưu trữ bộ nhớ đệm.
         * 
         * @param path
         *            đường dẫn thư mục
         * @param size
         *            kích thước tập tin
         * @return false nếu ghi thất bại
         */
        private boolean saveCurrentCacheSize(File path, long size) {
            if (path == null) {
                return false;
            }

            String file = new StringBuilder(path.getAbsolutePath())
                    .append(File.separator).append(MapConfig.Cache.CACHE_FILE_INFO)
                    .toString();

            try {
                FileWriter fileWrite = new FileWriter(file);
                BufferedWriter bufferWrite = new BufferedWriter(fileWrite);

                // The size is stored as decimal text so that getCurrentCacheSize can parse it
                // back.
                bufferWrite.write(size + "");
                bufferWrite.close();

                fileWrite.close();
            } catch (IOException ex) {
                AppInfo.logE("Error writing to file '" + file + "'");
                return false;
            }

            return false;
        }
    }

    /**
     * Deletes every file under the given directory, recursing into subfolders. Directories
     * themselves are kept. Any Throwable is caught so a failure only ends this background task.
     */
    private class CacheCleanTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            try {
                this.walkDir(params[0]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        private synchronized void walkDir(File dir) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    this.walkDir(new File(dir, children[i]));
                }
            } else {
                dir.delete();
            }
        }
    }

    private DiskCacheManager diskCacheManager = null;

    /**
     * Ảnh nền hiển thị khi chưa có dữ liệu bản đồ.
     */
    private Bitmap bmMapBackground = null;

    private MapView mMapView = null;

    /**
     * Thread mTileThreadManager
     */
    private TileThreadManager mTileThreadManager = null;

    private Stack<TileCacheInfo> mStackTiles = null;

    /**
     * Bộ nhớ đệm lưu trữ bitmap đã tải về
     */
    private Map<String, Bitmap> mCache = null;

    private LoadTileThread[] mThreadLoadTiles = null;

    /**
     * The constructor decodes the background bitmap and reads cache-size information from disk.
     */
    public MapTileManager(MapView view) {
        this.mMapView = view;
        this.init();
    }

    /**
     * Khởi tạo Cache, thread quản lý thread tải ..v.v
     */
    private void init() {
        this.mStackTiles = new Stack<TileCacheInfo>();

        // Access order (the true flag) makes this map LRU: every get moves a tile to the newest
        // end, so eviction drops the tile read least recently. It is synchronized because loader
        // threads put into it while the map thread reads it.
        this.mCache = Collections
                .synchronizedMap(new LinkedHashMap<String, Bitmap>(
                        MapConfig.Cache.MAX_CACHE_SIZE, 0.75f, true) {

                    private static final long serialVersionUID = 6181405213515184955L;

                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                        // Bitmaps here count as entries, not bytes, so the limit is MAX_CACHE_SIZE
                        // tiles. The evicted bitmap is recycled and its entry set to null before
                        // the map drops it, so it must not be drawn after this point.
                        boolean isMaximum = this.size() > MapConfig.Cache.MAX_CACHE_SIZE;
                        if (isMaximum) {
                            if (eldest != null) {
                                Bitmap bm = eldest.getValue();
                                if (bm != null) {
                                    bm.recycle();
                                }
                                eldest.setValue(null);
                            }
                        }
                        return isMaximum;
                    }
                });

        // Lấy ảnh nền hình rỗng
        int resId = AppInfo.getDrawableResourceID("vtmap_ic_bg_nomap");
        this.bmMapBackground = BitmapFactory.decodeResource(
                AppInfo.appContext.getResources(), resId);
        this.diskCacheManager = new DiskCacheManager();
    }

    /**
     * Xoá các tiles trong vùng đệm chuẩn bị load lên MapView.
     */
    public void clearTiles() {
        // Only tiles still waiting in the queue are dropped. Loader threads already running
        // finish, and their results still go into memory and trigger a map message.
        this.mStackTiles.clear();
    }

    /**
     * Giải phóng tài nguyên khi không còn sử dụng.
     */
    public void destroy() {
        // Destroy threads
        if (this.mTileThreadManager != null) {
            // A manager that has already finished needs no stop, so only a busy one is stopped.
            if (this.mTileThreadManager.isBusy()) {
                this.mTileThreadManager.stop();
            }
            this.mTileThreadManager = null;
        }

        if (this.mStackTiles != null) {
            this.mStackTiles.clear();
            this.mStackTiles = null;
        }

        // Destroy memory cache
        if (this.mCache != null) {
            // Every cached bitmap is recycled before the map is cleared, so callers must not keep
            // drawing tiles they got earlier from loadTile.
            Collection<Bitmap> bitmapCache = this.mCache.values();
            synchronized (this.mCache) {
                if (bitmapCache != null) {
                    Iterator<Bitmap> it = bitmapCache.iterator();
                    while (it.hasNext()) {
                        Bitmap bm = it.next();
                        if (bm != null) {
                            bm.recycle();
                        }
                    }
                    bitmapCache.clear();
                }
            }
            this.mCache.clear();
            this.mCache = null;
        }

        // Destroy background
        if (this.bmMapBackground != null) {
            // getBackgroundBitmap hands out this same object, so after destroy it is recycled for
            // every holder.
            this.bmMapBackground.recycle();
            this.bmMapBackground = null;
        }

        if (this.diskCacheManager != null) {
            this.diskCacheManager.destroy();
            this.diskCacheManager = null;
        }

        this.mMapView = null;
    }

    /**
     * Tải ảnh bản đồ map. Ảnh được lấy từ bộ nhớ chính; nếu không có và
     * loadFromCache là false thì tile được đưa vào hàng đợi để tải từ Disk
     * hoặc network. Nếu loadFromCache là true thì chỉ lấy từ bộ nhớ chính.
     * 
     * @param tile
     *            Tài nguyên ảnh cần tải.
     * @param loadFromCache
     *            Nếu là true, không yêu cầu tải thêm khi không có trong bộ nhớ.
     * @return null nếu chưa có ảnh trong bộ nhớ
     */
    public Bitmap loadTileNoBackground(MapTile tile, boolean loadFromCache) {
        if (tile == null) {
            return null;
        }

        // Nothing marks a tile as pending. Asking again for the same tile before its load finishes
        // queues another entry, and each entry is loaded on its own.
        Bitmap bitmap = this.getTileFromMemory(tile.getUrl());
        if (bitmap == null) { // Thử tải từ Disk
            if (!loadFromCache) {
                File cache = this.diskCacheManager.createCacheFile(tile);
                // Without a cache root there is no file, so the tile is fetched from the network
                // and never written to disk.
                if (cache != null) {
                    // Tiếp tục tải từ Disk
                    if (cache.exists()) {
                        this.downloadTile(tile, cache, true);
                    }
                    // Thất bại tải từ Disk, tải từ network
                    else {
                        this.downloadTile(tile, cache, false);
                    }
                } else {
                    this.downloadTile(tile, null, false);
                }
            }
        }

        return bitmap;
    }

    public Bitmap loadTile(MapTile tile, boolean loadFromCache) {
        if (tile == null) {
            return null;
        }

        Bitmap bm = this.loadTileNoBackground(tile, loadFromCache);
        // The background image stands in for tiles not yet in memory only when
        // MapConfig.USING_BACKGROUND_IMAGE is set. Otherwise the caller gets null.
        if (bm == null && MapConfig.USING_BACKGROUND_IMAGE) {
            bm = this.bmMapBackground;
        }
        return bm;
    }

    /**
     * Trả về ảnh nền khi không có dữ liệu.
     * 
     * @return
     */
    public Bitmap getBackgroundBitmap() {
        return this.bmMapBackground;
    }

    /**
     * Lấy dữ liệu hình ảnh map từ bộ nhớ chính.
     * 
     * @param url
     *            Yêu cầu giá trị khác null
     * @return trả về null nếu không tì thấy phần tử có khoá giống với url
     */
    private Bitmap getTileFromMemory(String url) {
        return this.mCache.get(url);
    }

    /**
     * Đưa tile vào hàng đợi tải dữ liệu, từ Disk (useCache = true) hoặc từ
     * network.
     * 
     * @param tile
     *            Tile yêu cầu tải dữ liệu
     * @param cache
     *            Tập tin yêu cầu load dữ liệu
     * @param useCache
     *            Sử dụng dữ liệu cache
     */
    private void downloadTile(MapTile tile, File cache, boolean useCache) {
        if (tile == null) {
            return;
        }
        // Stack order is LIFO, so the most recently requested tile loads first.
        this.mStackTiles.push(new TileCacheInfo(tile, cache, useCache));
        this.wakeupLoadTileThread();
    }

    private void wakeupLoadTileThread() {
        // The manager thread exits once the stack is empty. Any push after that starts a fresh
        // manager, and a manager that is still running picks up the new entry itself.
        if (this.mTileThreadManager == null || !this.mTileThreadManager.isBusy()) {
            this.mTileThreadManager = new TileThreadManager();
            this.mTileThreadManager.start();
        }
    }

    /**
     * This runs on a loader thread, so it only posts messages to the map's handler instead of
     * touching the view. Nothing is sent when loading or decoding failed.
     */
    private void onMapTileLoadCompleted(TileCacheInfo cache, Bitmap bitmap) {
        MapView mapView = this.mMapView;
        if (bitmap != null && mapView != null) {
            if (mapView.getProjection().getViewBoundary()
                    .intersects(cache.tile.getTileBoundary())) {
                // Buộc bản đồ vẽ lại.
                mapView.getMapEventHandler().sendEmptyMessage(1);
            } else {
                // Chỉ yêu cầu bản đồ load lên bộ nhớ, không cần thiết phải vẽ
                // lại.
                mapView
                        .getMapEventHandler()
                        .sendEmptyMessage(2);
            }
        }
    }

    /**
     * Run dowload or decode file
     */
    private class LoadTileThread extends Thread {

        /**
         * Tile muốn tải dữ liệu về
         */
        private TileCacheInfo tileInfo = null;

        /**
         * Tile có đang down dữ liệu hay không?
         */
        private boolean isWorking = true;

        public LoadTileThread(TileCacheInfo tileInfo) {
            this.tileInfo = tileInfo;
            this.isWorking = true;
        }

        public boolean isBusy() {
            return this.isWorking;
        }

        @Override
        public void run() {
            Bitmap bm = null;
            if (this.tileInfo.fromDisk) {
                String key = this.tileInfo.tile.getUrl();
                File cacheFile = this.tileInfo.cache;

                BitmapFactory.Options options = null;
                try {
                    // read image data
                    options = new BitmapFactory.Options();
                    // inPurgeable lets the system reclaim the pixel memory of this bitmap under
                    // pressure.
                    options.inPurgeable = true;
                    options.inJustDecodeBounds = false;
                    // The sample size is computed against a 256x256 target, so larger images are
                    // decoded at reduced resolution.
                    options.inSampleSize = MapUtils
                            .computeSampleSizeFromFile(cacheFile
                                    .getAbsoluteFile(),
                                    MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
                    bm = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(),
                            options);
                    Map<String, Bitmap> memCache = mCache;
                    if (memCache != null) {
                        memCache.put(key, bm);
                    }
                } catch (OutOfMemoryError e) {
                    // The tile is not put into memory, so a later request for it queues it again.
                    bm = null;
                    AppInfo.logE("Memory is too low. The application auto free memory..."
                            );
                    if (MapConfig.ENABLE_MAP_LOG) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            } else {
                String url = this.tileInfo.tile.getUrl();
                File cache = this.tileInfo.cache;
                HttpURLConnection conn = null;

                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int statusCode = conn.getResponseCode();
                    // Any status other than 200 is logged together with the server's error body,
                    // and nothing is cached.
                    if (statusCode == HttpURLConnection.HTTP_OK) // 200
                    {
                        // Reads the response from the input stream and stores
                        // it
                        // in the cache
                        InputStream inStream = conn.getInputStream();
                        BufferedInputStream bufStream = new BufferedInputStream(
                                inStream, 8192);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
                                10 * 1024);
                        byte[] data = new byte[10 * 1024];
                        // The whole body is read into memory in 10KB chunks before decoding. The
                        // bitmap is decoded from the full byte array, and the same array is saved
                        // to disk.
                        for (int hasRead = 0; (hasRead = bufStream.read(data)) != -1;) {
                            byteStream.write(data, 0, hasRead);
                        }
                        byteStream.flush();
                        byteStream.close();
                        bufStream.close();
                        inStream.close();
                        data = byteStream.toByteArray();

                        bm = null;
                        try {
                            // read image data
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = MapUtils
                                    .computeSampleSizeFromArray(data,
                                            MapConfig.TileInfo.TILE_SIZE, MapConfig.TileInfo.TILE_SIZE);
                            bm = BitmapFactory.decodeByteArray(data, 0,
                                    data.length, options);
                            mCache.put(url, bm);
                        } catch (OutOfMemoryError e) {
                            if (MapConfig.ENABLE_MAP_LOG) {
                                e.printStackTrace();
                            }
                            System.gc();
                            bm = null;
                        }

                        // The raw bytes are written even when decoding threw OutOfMemoryError, so
                        // a later request can still take the tile from disk. Empty bodies and
                        // tiles with no cache file are not written.
                        if (cache != null && data.length != 0) {
                            // Bỏ qua kỹ thuật tạo tập tin và thư mục trước khi
                            // tải, tải xong rồi thì mới tạo tập tin và thư mục
                            // sau để tiết kiệm chu kì thực hiện trong vòng lặp
                            // đọc và lưu file.
                            diskCacheManager.saveCache(cache, data);
                        }
                    } else {
                        String message = "Download tile error: statusCode="
                                + statusCode;
                        AppInfo.logE(new StringBuilder(message)
                                .append(" (")
                                .append(MapUtils
                                       .getMessageFromResponseErrorStream(conn
                                        .getErrorStream())).append(")")
                               .toString());
                    }

                    conn.disconnect();
                } catch (Exception e) {
                    if (MapConfig.ENABLE_MAP_LOG) {
                        e.printStackTrace();
                    }
                }
            }

            // The slot is marked free before the callback runs, so the manager may hand this slot
            // a new tile while the callback is still in progress.
            this.isWorking = false;

            onMapTileLoadCompleted(this.tileInfo, bm);
        }
    }

    private class TileThreadManager extends Thread {

        private boolean isWorking = true;

        public TileThreadManager() {
            // The slot array belongs to the outer class and is created once, so a new manager
            // still sees loader threads started by earlier managers and waits for them.
            if (mThreadLoadTiles == null) {
                mThreadLoadTiles = new LoadTileThread[MapConfig.MAPTILE_THREAD_MAX];
                for (int i = 0; i < mThreadLoadTiles.length; i++) {
                    mThreadLoadTiles[i] = null;
                }
            }

            isWorking = true;
        }

        public boolean isBusy() {
            return this.isWorking;
        }

        @Override
        public void run() {
            this.process();
        }

        public synchronized void process() {
            int idx = -1;
            Stack<TileCacheInfo> stackTiles = mStackTiles;

            // destroy sets the stack to null, so a manager started after destroy ends at once.
            if (mThreadLoadTiles == null || stackTiles == null) {
                this.isWorking = false;
                return;
            }

            if (!stackTiles.isEmpty()) {
                do {
                    idx = -1;
                    // Get an free thread
                    for (int i = 0; i < mThreadLoadTiles.length; i++) {
                        // A slot is free when it was never used or its loader has finished.
                        if (mThreadLoadTiles[i] == null
                                || mThreadLoadTiles[i] != null
                                && !mThreadLoadTiles[i].isBusy()) {
                            idx = i;
                            break;
                        }
                    }

                    // Assign thread work to load data
                    if (idx >= 0) {
                        // Get an free tile avaiable
                        TileCacheInfo tileInfo = null;
                        // Another thread can empty the stack through clearTiles or destroy between
                        // the isEmpty check and this pop. The empty case leaves tileInfo null, so
                        // no loader is started.
                        try {
                            tileInfo = stackTiles.pop();
                        } catch (EmptyStackException e) {
                        }

                        if (tileInfo != null) {
                            mThreadLoadTiles[idx] = new LoadTileThread(
                                    tileInfo);
                            mThreadLoadTiles[idx].start();
                        }
                    } else {
                        try {
                            // All slots are busy. Polling every 100 ms keeps the queue waiting
                            // until a loader finishes.
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            AppInfo.logE("Unable to sleep to wait. This thread stopped."
                                    );
                            if (MapConfig.ENABLE_MAP_LOG) {
                                ex.printStackTrace();
                            }
                            break;
                        }
                    }
                } while (!stackTiles.isEmpty());
            }

            this.isWorking = false;
        }
    }
}
