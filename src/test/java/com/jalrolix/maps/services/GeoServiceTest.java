package com.jalrolix.maps.services;

import static org.junit.Assert.assertEquals;

import com.jalrolix.maps.base.LatLng;
import com.seldatix.dmshyperion.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GeoServiceTest {
    /** A point gets the nearest address the map server knows; a point far from any gets none. */
    @Test
    public void addressOfAPoint() {
        GeoServiceResult result = new GeoService().getAddress(new LatLng(10.7768, 106.7008));
        assertEquals(ServiceStatus.OK, result.getStatus());
        assertEquals("12 Nguyễn Huệ, Phường Bến Nghé, Quận 1, TP.HCM", result.getItem(0).getAddress());
        assertEquals(ServiceStatus.ZERO_RESULTS, new GeoService().getAddress(new LatLng(40, 10)).getStatus());
    }
}
