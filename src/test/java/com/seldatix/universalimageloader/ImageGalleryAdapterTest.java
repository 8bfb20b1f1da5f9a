/*
 * Checks the gallery thumbnails, the zoomable pager and CustomerImageLoader against real images
 * from the map server. The images are the land and admin layers of one small box, whose plain
 * areas have known colours. Loading runs on other threads, so await alternates idling the main
 * looper and sleeping until its condition holds or 300 rounds pass. centre draws a drawable into a
 * bitmap and reads its middle pixel, and assertColor compares colours loosely enough to accept a
 * 16-bit bitmap.
 */
package com.seldatix.universalimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.MapConfig;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.image.zoom.ImageViewTouch;
import com.seldatix.image.zoom.ZoomViewPaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryAdapterTest {
    /**
     * The box spans about 0.01 degrees each way in Sài Gòn.
     */
    private static final LatLngBounds BOX = new LatLngBounds(new LatLng(10.77, 106.70), new LatLng(10.78, 106.71));
    /** Images the server holds: the map server's land and admin tiles. */
    private static final String LAND = MapConfig.getWMSURL(BOX, 0);
    private static final String ADMIN = MapConfig.getWMSURL(BOX, 1);
    private static final int LAND_COLOR = Color.rgb(242, 239, 233);
    private static final int ADMIN_COLOR = Color.rgb(255, 243, 205);

    /**
     * Thumbnails and zoomable pages show the images at their urls; binding the third thumbnail from
     * the end asks for more photos; a page the pager moves away from leaves it.
     */
    @Test
    public void thumbnailsAndPagesShowTheirImages() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Alternating urls make neighbouring items differ in colour.
        List<String> urls = Arrays.asList(LAND, ADMIN, LAND, ADMIN);
        ImageGalleryAdapter gallery = new ImageGalleryAdapter(a, urls);
        // A one-element array lets the lambda count its calls.
        int[] more = {0};
        gallery.setGalleryListener(() -> more[0]++);
        // With four items, position 1 is the third from the end (4 - 3), so binding position 0
        // asks for nothing and binding position 1 asks once.
        gallery.getView(0, null, null);
        assertEquals(0, more[0]);
        // The thumbnail ImageView is held in the item view's tag.
        ImageView thumb = (ImageView) gallery.getView(1, null, null).getTag();
        assertEquals(1, more[0]);

        ZoomViewPaper pager = new ZoomViewPaper(a, null);
        a.setContentView(pager, new ViewGroup.LayoutParams(300, 300));
        pager.setAdapter(new ImagePagerAdapter(a, null, urls));
        // The two children are the current page and its neighbour.
        await(() -> pager.getChildCount() == 2);
        ImageViewTouch first = (ImageViewTouch) pager.getChildAt(0);
        ImageViewTouch second = (ImageViewTouch) pager.getChildAt(1);
        await(() -> thumb.getDrawable() != null && first.getDrawable() != null && second.getDrawable() != null);
        // The thumbnail at position 1 shows ADMIN, page 0 shows LAND and page 1 shows ADMIN.
        assertColor(ADMIN_COLOR, centre(thumb.getDrawable()));
        assertColor(LAND_COLOR, centre(first.getDrawable()));
        assertColor(ADMIN_COLOR, centre(second.getDrawable()));
        // Jumping to the last page without scrolling leaves page 0 far from the current one, so
        // the pager drops it.
        pager.setCurrentItem(3, false);
        await(() -> first.getParent() == null);
    }

    /** The customer image loader fetches an image at its url and keeps it for the next ask. */
    @Test
    public void customerImageLoaderLoadsTheImage() {
        // loadImageSync fetches on the calling thread and returns the bitmap.
        Bitmap bm = CustomerImageLoader.getInstance().loadImageSync(ADMIN);
        assertColor(ADMIN_COLOR, bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2));
        // One image loaded once leaves one key in the memory cache.
        assertEquals(1, CustomerImageLoader.getInstance().getMemoryCache().keys().size());
    }

    /** Colours equal but for the bits a 16-bit bitmap drops. */
    private static void assertColor(int expected, int actual) {
        // A 16-bit RGB_565 bitmap keeps 5 bits of red and blue and 6 of green, dropping at most 7
        // from a channel, hence the bound below 8.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Each round advances the looper 100 ms and sleeps 50 ms of real time for the loader
            // threads, so 300 rounds take about 15 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A condition still false after the last round fails with this message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static int centre(Drawable d) {
        // The drawable needs an intrinsic size, since the bitmap is drawn at that size.
        Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        d.draw(new Canvas(bm));
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }
}
