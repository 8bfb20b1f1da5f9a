// Stand-in for cwac-cache's MemoryUtils (the library is not served on Maven Central): the image cache folder and a task that empties it.
package com.commonsware.cwac.cache;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class MemoryUtils {
    private static MemoryUtils instance;
    public File cacheRootPath = new File(Environment.getExternalStorageDirectory(), "DMSHyperion/IMAGE_CACHE");

    public static synchronized MemoryUtils getInstance() {
        if (instance == null) {
            instance = new MemoryUtils();
        }
        return instance;
    }

    public static synchronized void setNullInstance() {
        instance = null;
    }

    /** A task that deletes the files under each folder it is given. */
    public AsyncTask<File, Void, Void> getCacheCleanTask() {
        return new AsyncTask<File, Void, Void>() {
            @Override
            protected Void doInBackground(File... dirs) {
                for (File dir : dirs) {
                    File[] files = dir == null ? null : dir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
                return null;
            }
        };
    }
}
