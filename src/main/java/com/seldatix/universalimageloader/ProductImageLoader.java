/*
 * Lazily builds one shared ImageLoader subclass instance for product images on the first
 * getInstance call. It uses double-checked locking on the class with a volatile field. The
 * configuration matches CustomerImageLoader: five normal-priority threads, a FIFO queue, one
 * memory-cache entry per image, default display options from ImageUtil, and an unlimited MD5-named
 * disc cache, but it is rooted in the product folder. As a separate instance, it keeps its own
 * thread pool and cache apart from the other loaders.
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

public class ProductImageLoader extends ImageLoader {
    private static volatile ProductImageLoader instance = null;

    public static ProductImageLoader getInstance() {
        if (instance == null) {
            synchronized (ProductImageLoader.class) {
                if (instance == null) {
                    ProductImageLoader loader = new ProductImageLoader();
                    // This folder serves as both directory arguments of the disc cache, so cached
                    // product images are written there.
                    File cacheDir = ExternalStorage.getProductFolder();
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
                    // Published only after init completes, so callers never see a loader that has
                    // not been configured.
                    instance = loader;
                }
            }
        }
        return instance;
    }
}
