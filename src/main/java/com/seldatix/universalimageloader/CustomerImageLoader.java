/*
 * Lazily builds one shared ImageLoader subclass instance for customer images on the first
 * getInstance call. It uses the application context from GlobalInfo, a pool of five
 * normal-priority threads, a FIFO task queue, one memory-cache entry per image rather than one per
 * size, default display options from ImageUtil, and an unlimited disc cache under the image cache
 * path with MD5-named files. Double-checked locking on the class with a volatile field makes
 * concurrent first calls build the loader only once.
 */
package com.seldatix.universalimageloader;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;

import java.io.File;

public class CustomerImageLoader extends ImageLoader {
    /**
     * volatile, so a thread reading it outside the lock sees the fully assigned reference.
     */
    private static volatile CustomerImageLoader instance = null;

    public static CustomerImageLoader getInstance() {
        if (instance == null) {
            synchronized (CustomerImageLoader.class) {
                if (instance == null) {
                    CustomerImageLoader loader = new CustomerImageLoader();
                    // The same directory is passed as both directory arguments of
                    // UnlimitedDiscCache.
                    File cacheDir = ExternalStorage.getImageCachePath();
                    // Create configuration for ImageLoader
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                            GlobalInfo.getInstance().getAppContext())
                            .threadPoolSize(5)
                            .threadPriority(Thread.NORM_PRIORITY)
                            .denyCacheImageMultipleSizesInMemory()
                            .tasksProcessingOrder(QueueProcessingType.FIFO)
                            .defaultDisplayImageOptions(
                                    ImageUtil.getImageDisplayOptionDefault())
                            .discCache(
                                    new UnlimitedDiscCache(cacheDir, cacheDir,
                                            new Md5FileNameGenerator()))
                            .build();
                    // Initialize ImageLoader with configuration.
                    loader.init(config);
                    // Published only after init, so no caller receives a loader that has not been
                    // configured.
                    instance = loader;
                }
            }
        }
        return instance;
    }
}
