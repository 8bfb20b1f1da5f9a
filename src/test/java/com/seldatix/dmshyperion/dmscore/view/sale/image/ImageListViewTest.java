/*
 * Drives the sales app from login through the customer photo screens: the menu opens the customer
 * image list, clicking the KH001 row shows that customer's albums, and clicking the album shows
 * its thumbnails. Before each click, the test waits for a known text so that the row it needs has
 * been drawn.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ImageListViewTest {
    /** The customers' photos: a customer, its albums, the photos of an album. */
    @Test
    public void browsesACustomersAlbums() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        ImageListView customers = SaleStart.open(a, "Khách hàng", "Hình ảnh khách hàng", ImageListView.class);
        awaitText(customers.getView(), "Tạp hóa Minh Anh");
        // The row is found by the customer code, but the wait above was for the name, so the list
        // must show both.
        SaleStart.row(customers.getView(), "KH001").performClick();
        ListAlbumUserView albums = SaleStart.shown(a, ListAlbumUserView.class);
        awaitText(albums.getView(), "Hình ảnh điểm bán");
        SaleStart.row(albums.getView(), "Hình ảnh điểm bán").performClick();
        PhotoThumbnailListView photos = SaleStart.shown(a, PhotoThumbnailListView.class);
        // The thumbnail screen of the album shows the customer's name again, which marks that the
        // right customer's photos are listed.
        awaitText(photos.getView(), "Tạp hóa Minh Anh");
    }
}
