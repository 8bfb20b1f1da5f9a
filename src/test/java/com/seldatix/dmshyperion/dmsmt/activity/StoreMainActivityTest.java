/*
 * Drives the store visit screen against a stub server. Each test loads the stub, sets the device
 * position (or only grants location permission), logs in as the rep and opens store KH003, then
 * taps the check-in or check-out tile. It waits for the expected dialog text or database rows. The
 * visits helper counts CUSTOMER_VISIT_SPAN rows for today's visit of staff 1 at customer 103. The
 * Street shadow gives every getFromLocation call in this class one fixed address.
 */
package com.seldatix.dmshyperion.dmsmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;

import com.seldatix.dmshyperion.AppStart;
import com.seldatix.dmshyperion.AppTestRunner;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.StoreVisitStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StoreMainActivityTest.Street.class)
public class StoreMainActivityTest {
    /**
     * Counts today's visits of staff 1 at customer 103 that also meet condition, which is appended
     * after AND. The count is compared as text because AppStart.query returns a string. Checked
     * exceptions are rethrown unchecked so the helper can run inside await lambdas.
     */
    private static boolean visits(String condition, String count) {
        try {
            return count.equals(AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE STAFF_ID = 1 AND CUSTOMER_ID = 103 AND VISIT_DATE = CURRENT_DATE AND " + condition));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 100 m from the store, the rep checks in: the server records the visit and opens the store's other tiles; the
     * store keeps its position.
     */
    @Test
    public void checkInAtTheStore() throws Exception {
        StubServer.start().load();
        // 10.7759 lies 0.0009 degrees of latitude from the store's 10.775 (asserted at the end);
        // at roughly 111 km per degree that is about 100 m, the distance the test names.
        StoreVisitStart.standAt(10.7759, 106.6850);
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreMainActivity store = (StoreMainActivity) StoreVisitStart.openStore(main, "KH003");
        // Check-in must be enabled and check-out not, so the click starts from a visit that has
        // not been checked in.
        StoreVisitStart.await(() -> store.findViewById(R.id.llCheckin).isEnabled() && !store.findViewById(R.id.llCheckout).isEnabled());

        store.findViewById(R.id.llCheckin).performClick();
        // Exactly one visit row must have a check-in time and still no check-out time.
        StoreVisitStart.await(() -> visits("CHECKIN_TIME IS NOT NULL AND CHECKOUT_TIME IS NULL", "1"));
        StoreVisitStart.await(() -> store.findViewById(R.id.llCheckout).isEnabled());
        // The rep's fix is logged with both coordinates; 106.685 is the same value as the 106.6850
        // given to standAt.
        assertEquals("TRUE", AppStart.query("SELECT COUNT(*) > 0 FROM MT_POSITION_LOG WHERE STAFF_ID = 1 AND LAT = 10.7759 AND LNG = 106.685"));
        // the visit is sent after the store's position (one serial queue): both have answered
        assertEquals("10.775", AppStart.query("SELECT LAT FROM CUSTOMER WHERE CUSTOMER_ID = 103"));
    }

    /** Checking out needs the store's fewest display photos; with them the visit closes and the store screen with it. */
    @Test
    public void checkOutNeedsTheDisplayPhotos() throws Exception {
        StubServer.start().load();
        // The rep stands at the store's own latitude, 10.7750.
        StoreVisitStart.standAt(10.7750, 106.6850);
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreMainActivity store = (StoreMainActivity) StoreVisitStart.openStore(main, "KH003");
        StoreVisitStart.await(() -> store.findViewById(R.id.llCheckin).isEnabled());
        store.findViewById(R.id.llCheckin).performClick();
        StoreVisitStart.await(() -> store.findViewById(R.id.llCheckout).isEnabled());

        store.findViewById(R.id.llCheckout).performClick();
        // With no image rows yet, the first check-out is refused and shows this dialog.
        StoreVisitStart.await(() -> "Số lượng hình inline tối thiểu là: 1".equals(StoreVisitStart.lastDialogText()));
        // The refused check-out leaves the visit open: its row still has no check-out time.
        assertEquals("1", AppStart.query("SELECT COUNT(*) FROM CUSTOMER_VISIT_SPAN WHERE CUSTOMER_ID = 103 AND VISIT_DATE = CURRENT_DATE AND CHECKOUT_TIME IS NULL"));

        // Two image rows for staff 1 at customer 103 are written straight into the database rather
        // than taken with the camera.
        StoreVisitStart.update("INSERT INTO MT_IMAGE (STAFF_ID, CUSTOMER_ID, DISPLAY_ID, OBJECT_TYPE, FILE_NAME) VALUES (1, 103, 0, 65, 'in.jpg'), (1, 103, 0, 66, 'out.jpg')");
        // A new store screen is opened on the same main activity after the insert, and only that
        // screen is tapped.
        StoreMainActivity again = (StoreMainActivity) StoreVisitStart.openStore(main, "KH003");
        StoreVisitStart.await(() -> again.findViewById(R.id.llCheckout).isEnabled());
        again.findViewById(R.id.llCheckout).performClick();
        StoreVisitStart.await(() -> visits("CHECKOUT_TIME IS NOT NULL", "1"));
        // A completed check-out closes the store screen, so the test waits for finishing rather
        // than for a dialog.
        StoreVisitStart.await(again::isFinishing);
    }

    /** With no location fix yet, a check-in tells the rep so and leaves the check-in button to tap again. */
    @Test
    public void checkInWithoutAFix() throws Exception {
        StubServer.start().load();
        // Permissions are granted but standAt is not called, so the device has no location when
        // check-in is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = StoreVisitStart.start("1", "10", "nvbh", "NVBH");
        StoreMainActivity store = (StoreMainActivity) StoreVisitStart.openStore(main, "KH003");
        StoreVisitStart.await(() -> store.findViewById(R.id.llCheckin).isEnabled());

        store.findViewById(R.id.llCheckin).performClick();
        StoreVisitStart.await(() -> "Không lấy được vị trí".equals(StoreVisitStart.lastDialogText()));
        // The tile stays enabled, so the rep can tap check-in again.
        assertTrue(store.findViewById(R.id.llCheckin).isEnabled());
    }

    /** The device's geocoder: the street where one stands. */
    @Implements(Geocoder.class)
    public static class Street {
        /**
         * Ignores the coordinates and max and returns one address with a single line, so the
         * check-in's address lookup does not depend on a real geocoder.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address street = new Address(Locale.getDefault());
            street.setAddressLine(0, "80 Cách Mạng Tháng 8, Quận 10, TP.HCM");
            return Collections.singletonList(street);
        }
    }
}
