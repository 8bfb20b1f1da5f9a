package com.seldatix.dmshyperion.dmsmt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the dmsmt job tests share: waiting for the app's background HTTP, and reading the server's data. */
public final class Jobs {
    private Jobs() {
    }

    /** Idles the main looper until the condition holds (background HTTP answers in between). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The first column of the first row of a query on the server's database, as text. */
    public static String query(String sql) throws Exception {
        try (Connection c = StubServer.start().connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
