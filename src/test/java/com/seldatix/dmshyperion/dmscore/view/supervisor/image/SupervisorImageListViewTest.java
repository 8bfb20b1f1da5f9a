/*
 * Tests the supervisor's photo screens, reached from the customer list's Hình ảnh tab. The first
 * test searches, finds KH001 and KH002 in the customer table, and follows KH001's album icon to
 * its first album, its first thumbnail and the full image, whose text names an NVBH01 taker. The
 * second test opens the search tab from the image list, waits for the photo grid to fill, and
 * opens the first photo in full, waiting for its image to be drawn and visible.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.image;

import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.await;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.login;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.open;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.rows;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.shown;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.tab;
import static com.seldatix.dmshyperion.dmscore.view.main.SupervisorStart.text;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.SupervisorActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.image.FullImageView;
import com.seldatix.dmshyperion.dmscore.view.sale.image.PhotoThumbnailListView;
import com.seldatix.dmshyperion.dmscore.view.supervisor.customer.CustomerSaleList;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SupervisorImageListViewTest {
    /** The customer list's "Hình ảnh" tab lists the customers with photos of the sales staff; an album shows its photos. */
    @Test
    public void photosOfTheCustomersAreListed() throws Exception {
        SupervisorActivity a = login();
        open(a, "Danh sách khách hàng", CustomerSaleList.class);
        View images = tab(a, "Hình ảnh", SupervisorImageListView.class).getView();
        // The customer table is only filled after the search button is clicked.
        images.findViewById(R.id.btSearch).performClick();
        DMSTableView customers = images.findViewById(R.id.tbCusList);
        String rows = rows(customers, 1);
        // The trailing " | " with nothing after it checks the name and address and only that
        // another cell follows.
        assertTrue(rows, rows.contains("KH001 | Tạp hóa Minh Anh | 12 Lê Văn Sỹ, Quận 3, TP.HCM | ")
                && rows.contains("KH002 | Cửa hàng Bình Minh | "));
        customers.getListChildRow().stream().filter(r -> text(r).contains("KH001")).findFirst().get()
                .findViewById(R.id.ivAlbum).performClick();
        DMSTableView albums = shown(a, SupervisorListAlbumUserView.class).getView().findViewById(R.id.tbAlbum);
        // The returned text is unused; the call comes before get(0), so the first album row is
        // there.
        rows(albums, 1);
        albums.getListChildRow().get(0).performClick();
        DMSTableView thumbnails = shown(a, PhotoThumbnailListView.class).getView().findViewById(R.id.tbPhoto);
        // Called for the same reason before the first thumbnail is taken.
        rows(thumbnails, 1);
        thumbnails.getListChildRow().get(0).performClick();
        View full = shown(a, FullImageView.class).getView();
        // The full image's text must contain "(NVBH01", which places the taker's code right after
        // an opening parenthesis.
        assertTrue(text(full), text(full).contains("(NVBH01"));
    }

    /** The image list's "Tìm kiếm hình ảnh" tab searches the photos of the last months; a photo opens in full with its taker. */
    @Test
    public void photosAreSearched() throws Exception {
        SupervisorActivity a = login();
        open(a, "Danh sách khách hàng", CustomerSaleList.class);
        // The Hình ảnh tab is opened first because the search tab belongs to the image list.
        tab(a, "Hình ảnh", SupervisorImageListView.class);
        View search = tab(a, "Tìm kiếm hình ảnh", ImageSearchGSNPPView.class).getView();
        search.findViewById(R.id.btSearch).performClick();
        GridView grid = search.findViewById(R.id.gvImageUserAlbumView);
        // The grid's adapter is set, and filled, only after the search answers, so both conditions
        // are polled.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        String photos = text(grid);
        // The grid cuts long names short with "...", so the checks use the shortened forms, each
        // followed by the next cell's separator.
        assertTrue(photos, photos.contains("KH002 - Cửa hàng Bình ... | ") && photos.contains("KH001 - Tạp hóa Minh A... | "));
        // The first child view with position 0 and id 0 goes to the grid's click listener as a tap
        // on the first photo.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View full = shown(a, SupervisorFullImageView.class).getView();
        ImageView photo = full.findViewById(R.id.myfivepanelpager);
        // The full photo is loaded into the view later, so the test polls until it has a drawable
        // and is visible.
        await(() -> photo.getDrawable() != null && photo.getVisibility() == View.VISIBLE);
        // Only "(NVBH0" is required here, so a taker code such as NVBH01 or NVBH02 passes, unlike
        // the full code checked in the first test.
        assertTrue(text(full), text(full).contains("(NVBH0"));
    }
}
