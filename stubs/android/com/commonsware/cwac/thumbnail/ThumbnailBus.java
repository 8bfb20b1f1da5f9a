// Stand-in for cwac-thumbnail's ThumbnailBus (the library is not served on Maven Central): the channel a SimpleWebImageCache is created with; nothing in the app listens on it.
package com.commonsware.cwac.thumbnail;

public class ThumbnailBus {
}
