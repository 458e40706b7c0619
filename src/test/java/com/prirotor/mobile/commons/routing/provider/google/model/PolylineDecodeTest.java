/*
 * Checks Polyline.decode against three expected latitude and longitude pairs, comparing each
 * coordinate within 1e-9 so floating-point rounding of the decoded values still passes.
 */
package com.prirotor.mobile.commons.routing.provider.google.model;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The encoded polyline of Google's directions, which the route line is drawn from.
 */
public class PolylineDecodeTest {

    @Test
    public void decodesSignedDeltasOfSeveralChunks() {
        List<Coordinates> points = Polyline.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        double[][] expected = { { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 } };
        // Checking the count first makes a decode that drops or adds points fail before the index
        // loop could run out of bounds.
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i).getLatitude(), 1e-9);
            assertEquals(expected[i][1], points.get(i).getLongitude(), 1e-9);
        }
    }
}
