/*
 * Lazily builds one shared ImageLoader subclass instance for map images on the first getInstance
 * call. It uses the same double-checked locking on a volatile field as the other loaders here. Its
 * configuration uses six normal-priority threads, a FIFO queue, an unlimited MD5-named disc cache
 * in the map cache folder, and default display options built here rather than taken from
 * ImageUtil.
 */
package com.seldatix.universalimageloader;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;

import java.io.File;

public class MapImageLoader extends ImageLoader {
    private static volatile MapImageLoader instance = null;

    public static MapImageLoader getInstance() {
        if (instance == null) {
            synchronized (MapImageLoader.class) {
                if (instance == null) {
                    MapImageLoader loader = new MapImageLoader();
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    // Display options turn memory caching off and disc caching on, so loaded map
                    // images are kept on disk but not in memory by default.
                    builder.cacheInMemory(false).cacheOnDisc(true);
                    DisplayImageOptions option = builder.build();
                    File cacheDir = ExternalStorage.getMapCacheFolder();
                    // Six threads here, against five in the customer and product loaders.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                            GlobalInfo.getInstance().getAppContext())
                            .threadPoolSize(6)
                            .threadPriority(Thread.NORM_PRIORITY)
                            .denyCacheImageMultipleSizesInMemory()
                            .tasksProcessingOrder(QueueProcessingType.FIFO)
                            .discCache(new UnlimitedDiscCache(cacheDir,cacheDir,new Md5FileNameGenerator()))
                            .defaultDisplayImageOptions(option)
                            .build();
                    loader.init(config);
                    // Assigned after init so a reader outside the lock never gets an unconfigured
                    // loader.
                    instance = loader;
                }
            }
        }
        return instance;
    }
}
