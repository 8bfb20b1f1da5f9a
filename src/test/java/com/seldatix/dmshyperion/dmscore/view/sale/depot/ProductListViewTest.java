/*
 * Drives the sales person's "Danh mục" menu against the stub server. The first test lists products
 * and filters them by category, then opens the month's promotions and the catalogue, waiting at
 * each step for text the server data holds. The second test drops the catalogue table so the
 * server fails, and checks that the loading dialog still closes. It restores the data afterwards.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.depot;

import static com.seldatix.dmshyperion.dmscore.view.sale.SaleStart.awaitText;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.view.main.SalesPersonActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleStart;
import com.seldatix.dmshyperion.dmscore.view.sale.promotion.PromotionProgramView;
import com.seldatix.dmshyperion.dmscore.view.sale.catalog.CatalogView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ProductListViewTest {
    /**
     * The distributor's products with their price, those of one category, the month's promotions,
     * then the catalogue pages.
     */
    @Test
    public void listsProductsAndTheCatalogue() throws Exception {
        SalesPersonActivity a = SaleStart.login();
        ProductListView products = SaleStart.open(a, "Danh mục", "Danh sách sản phẩm", ProductListView.class);
        awaitText(products.getView(), "Sữa tươi 180ml");
        awaitText(products.getView(), "Bánh quy bơ 200g");
        Spinner category = products.getView().findViewById(R.id.spProductInfoCode);
        // Selects every spinner item equal to "Bánh kẹo". If none matches, nothing is selected and
        // the wait below times out after 30 s.
        for (int i = 0; i < category.getCount(); i++) {
            if ("Bánh kẹo".equals(category.getItemAtPosition(i))) {
                category.setSelection(i);
            }
        }
        // Waiting for the milk product to disappear proves the filter has run. Checking only that
        // the biscuit is still listed would also pass on the unfiltered list.
        SaleStart.await(() -> !SaleStart.hasText(products.getView(), "Sữa tươi 180ml"));
        awaitText(products.getView(), "Bánh quy bơ 200g");
        PromotionProgramView promotions = SaleStart.open(a, "Danh mục", "Chương trình khuyến mãi", PromotionProgramView.class);
        awaitText(promotions.getView(), "KM_SUA_10T1");
        CatalogView catalogue = SaleStart.open(a, "Danh mục", "Catalogue sản phẩm", CatalogView.class);
        awaitText(catalogue.getView(), "Catalogue sữa tươi");
    }

    /** The catalogue pages failing on the server: the screen's loading dialog closes all the same. */
    @Test
    public void failedCatalogueClosesTheLoadingDialog() throws Exception {
        // the procedure reads a table that is gone: the server answers 500
        try (Connection c = StubServer.start().connect()) {
            c.createStatement().executeUpdate("DROP TABLE MEDIA_CATALOG");
        }
        try {
            SalesPersonActivity a = SaleStart.login();
            SaleStart.open(a, "Danh mục", "Catalogue sản phẩm", CatalogView.class);
            // The progress check comes only after the server's failed answer has arrived, so it
            // sees the state after the error rather than before the request.
            AppStart.await(AppStart::answered);
            assertFalse(a.isShowProgressDialog());
        } finally {
            // Restoring the data in finally brings back the dropped table even when an assertion
            // fails, so later tests still see the full catalogue.
            StubServer.start().load();
        }
    }
}
