// Stand-in for cwac-cache's CacheBase (the library is not served on Maven Central): only the disk cache policy its users implement.
package com.commonsware.cwac.cache;

import java.io.File;

public class CacheBase {
    /** Decides whether a cached file may be removed from the disk cache. */
    public interface DiskCachePolicy {
        boolean eject(File file);
    }
}
