// Stand-in for cwac-cache's HashMapManager (the library is not served on Maven Central): per-owner maps of cached objects, dropped when their owner closes.
package com.commonsware.cwac.cache;

import java.util.HashMap;

public class HashMapManager {
    private static HashMapManager instance;
    private final HashMap<String, HashMap<String, Object>> maps = new HashMap<String, HashMap<String, Object>>();

    public static synchronized HashMapManager getInstance() {
        if (instance == null) {
            instance = new HashMapManager();
        }
        return instance;
    }

    public static synchronized void setNullInstance() {
        instance = null;
    }

    public synchronized void clearHashMapById(String id) {
        maps.remove(id);
    }
}
