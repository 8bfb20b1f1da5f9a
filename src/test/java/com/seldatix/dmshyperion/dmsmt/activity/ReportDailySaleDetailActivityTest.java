/*
 * Seeds today's activity for store KH001 (a stock count, an order with two lines, an inline
 * display image and its JPEG file), then opens that visit from the daily report and checks the
 * detail screen. The address view of the report row is clicked, and the intent it starts is built
 * into a ReportDailySaleDetailActivity by hand. The screen's total, order rows, product count and
 * photo grid are checked, and the grid's image opens PhotoViewImageActivity with a URL on the
 * upload host, whose bitmap is then awaited.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ReportDailySaleDetailActivityTest {
    /** A visit of the rep's daily report opens its detail: the day's stock count, saved order and display photo of that store, which opens full size (fetched from the upload host). */
    @Test
    public void visitDetailShowsTheDaysCountOrderAndPhotos() throws Exception {
        StubServer.start().load();
        // A real JPEG is written so the full-size view has a bitmap to decode; it goes under the
        // directory named by the stub.files property, by default target/stub-files.
        File saved = new File(System.getProperty("stub.files", "target/stub-files"), "kh001.jpg");
        saved.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        StoreVisitStart.update("INSERT INTO MT_STOCK (SHOP_ID, STAFF_ID, CUSTOMER_ID, PRODUCT_ID, QUANTITY, CHECK_DATE) VALUES (10, 1, 101, 1001, 12, CURRENT_DATE)");
        StoreVisitStart.update("INSERT INTO MT_ORDER (ORDER_ID, REQUEST_ID, SHOP_ID, STAFF_ID, CUSTOMER_ID, ORDER_DATE, STATUS) VALUES (900, 'R900', 10, 1, 101, CURRENT_DATE, 1)");
        // Two lines, 5 × 7000 = 35000 and 2 × 12000 = 24000, which add up to the 59000 the total
        // is checked against.
        StoreVisitStart.update("INSERT INTO MT_ORDER_DETAIL VALUES (900, 1001, 5, 7000), (900, 1003, 2, 12000)");
        // Object type 65 is the kind the inline photo test records; the file name links the row to
        // the JPEG written above.
        StoreVisitStart.update("INSERT INTO MT_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, OBJECT_TYPE, FILE_NAME) VALUES (1, 101, 0, 65, 'kh001.jpg')");
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreVisitStart.rows(main.findViewById(R.id.lvListStore));
        StoreVisitStart.menu(main, 1);
        ListView report = main.findViewById(R.id.lvReport);
        StoreVisitStart.find(StoreVisitStart.row(report, "KH001"), "12 Lê Văn Sỹ, Quận 3, TP.HCM").performClick();
        // The report screen only records the intent it starts, so the detail activity is built
        // from that intent and set up here.
        ReportDailySaleDetailActivity detail = Robolectric.buildActivity(ReportDailySaleDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        TextView total = detail.findViewById(R.id.tvTotalAmount);
        // startsWith leaves whatever follows the number in the label unchecked.
        StoreVisitStart.await(() -> total.getText().toString().startsWith("59000"));
        // One row for each of the two order lines inserted above.
        assertEquals(2, StoreVisitStart.rows(detail.findViewById(R.id.lvOrderList)));
        // One product, from the single MT_STOCK row inserted above.
        StoreVisitStart.await(() -> "Số lượng SP : 1".contentEquals(((TextView) detail.findViewById(R.id.tvSLSP)).getText()));
        GridView inline = detail.findViewById(R.id.gvDisplayInlineAlbum);
        StoreVisitStart.await(() -> inline.getAdapter() != null && inline.getAdapter().getCount() == 1);
        // The item view is built through the adapter and clicked, which runs the listener set on
        // its ivImage.
        inline.getAdapter().getView(0, null, inline).findViewById(R.id.ivImage).performClick();
        PhotoViewImageActivity photo = StoreVisitStart.next(detail, PhotoViewImageActivity.class);
        // The URL joins the upload host with the FILE_NAME stored in MT_IMAGE.
        assertEquals("http://upload.example/kh001.jpg", photo.getIntent().getStringExtra("IMAGE_URL"));
        ImageView view = photo.findViewById(R.id.photo_view);
        // The image loader hands its results over in batches after a short delay: the clock moves on while waiting.
        StoreVisitStart.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() instanceof BitmapDrawable;
        });
    }
}
