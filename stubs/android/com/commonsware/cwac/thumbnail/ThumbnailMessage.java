// Stand-in for cwac-thumbnail's ThumbnailMessage (the library is not served on Maven Central): the message type a SimpleWebImageCache is typed with.
package com.commonsware.cwac.thumbnail;

public class ThumbnailMessage {
}
