/*
 * Tests small helpers under Robolectric: a coordinate parser for view intents, duration and
 * clock-time formatters, conversion between enum sets and int bitmasks, a SQL selection builder
 * run against an in-memory SQLite database, and a polyline decoder with and without index
 * tracking. The two private helpers serve only the intent test. Each test builds its own objects,
 * so the tests share no state and may run in any order.
 */
package com.prirotor.mobile.commons.util;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.model.PrirotorRoute.PrirotorRouteStatus;
import com.solviren.android.encoding.PolylineDecoder;
import com.solviren.android.maps.GeoPoint;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Coordinates from geo intents, duration texts, enum bitmasks, the SQL selection builder and the
 * polyline decoder's duplicate tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilPiecesTest {

    /**
     * Wraps the link in an ACTION_VIEW intent and joins the parsed point as "lat,lng" by double
     * concatenation, so 52.1 reads back as "52.1" and the results can be compared as strings.
     */
    private static String fromLink(String link) throws Exception {
        LatLng point = Navigation.latLngFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return point.latitude + "," + point.longitude;
    }

    /**
     * Passes only if latLngFromIntent throws. fail() raises an AssertionError, which is not an
     * Exception and so escapes the catch and fails the test.
     */
    private static void assertRefused(Class<? extends Exception> expected, Intent intent) {
        try {
            Navigation.latLngFromIntent(intent);
            fail(intent.toString());
        } catch (Exception e) {
            // The class is compared exactly, so expecting Exception.class demands a plain
            // Exception and would reject a subclass such as NullPointerException.
            assertEquals(intent.toString(), expected, e.getClass());
        }
    }

    @Test
    public void geoIntentsAndMapLinksGiveCoordinates() throws Exception {
        assertEquals("52.1,-4.3", fromLink("geo:52.1,-4.3"));
        // The encoded space and the "(Depot)" label after the coordinates are dropped, and "/maps"
        // may be present or missing.
        assertEquals("52.1,4.3", fromLink("http://maps.google.com/maps?q=loc:52.1,4.3%20(Depot)"));
        assertEquals("45.5,25.25", fromLink("http://maps.google.com?q=loc:45.5,25.25"));
        // A geo query such as the zoom is ignored.
        assertEquals("52.1,4.3", fromLink("geo:52.1,4.3?z=10"));

        // An intent with no data, and a map link carrying ll instead of q, both end in
        // NullPointerException.
        assertRefused(NullPointerException.class, new Intent(Intent.ACTION_VIEW));
        assertRefused(NullPointerException.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?ll=1,2")));
        // The https scheme, another host and another path are each refused with a plain Exception.
        assertRefused(Exception.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=loc:1,2")));
        assertRefused(Exception.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/maps?q=loc:1,2")));
        assertRefused(Exception.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/place?q=loc:1,2")));
    }

    @Test
    public void durationsAndTimesOfDay() {
        // 3725 s is 1 h 2 min 5 s, and the seconds are dropped once hours show; 7230 s is 2 h 0
        // min 30 s, so the zero minutes are left out too.
        assertEquals("1h 2min", TimeFormat.formatDuration(3725));
        assertEquals("2h", TimeFormat.formatDuration(7230));
        // Hours don't roll over into days: 93660 s is 26 h 1 min.
        assertEquals("26h 1min", TimeFormat.formatDuration(93660));
        // Below an hour the unit takes a space, and 150 s (2.5 min) is cut down to 2 min; below a
        // minute only seconds show.
        assertEquals("2 min", TimeFormat.formatDuration(150));
        assertEquals("59 s", TimeFormat.formatDuration(59));
        // The expected time is read from the clock both before and after the call, so the
        // assertion still holds if a minute boundary passes between the readings.
        String before = DateTime.now().plusSeconds(5400).toString("HH:mm");
        String arrival = TimeFormat.formatTimeOfDay(5400);
        assertTrue(arrival, arrival.equals(before) || arrival.equals(DateTime.now().plusSeconds(5400).toString("HH:mm")));
    }

    @Test
    public void enumSetsTravelAsBitmasks() {
        // Each constant takes one bit: the full set gives 3, the empty set 0, and bit 2 alone
        // stands for TEMPORARY.
        assertEquals(3, EnumFlags.toBitmask(EnumSet.allOf(PrirotorRouteStatus.class)));
        assertEquals(0, EnumFlags.toBitmask(EnumSet.noneOf(PrirotorRouteStatus.class)));
        assertEquals(EnumSet.of(PrirotorRouteStatus.TEMPORARY), EnumFlags.fromBitmask(2, PrirotorRouteStatus.class));
        assertEquals(EnumSet.allOf(PrirotorRouteStatus.class), EnumFlags.fromBitmask(3, PrirotorRouteStatus.class));
        try {
            // Bit 4 names no constant, and fromBitmask throws NullPointerException instead of
            // ignoring the bit.
            EnumFlags.fromBitmask(4, PrirotorRouteStatus.class);
            fail();
        } catch (NullPointerException unknownBit) {
        }
    }

    @Test
    public void selectionBuilderQueriesUpdatesAndDeletes() {
        // A null path gives an in-memory database that lasts only as long as this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table's name is stop"s, with the quote doubled in SQL. The builder later gets the
        // raw name as a table argument, so it has to quote the name itself.
        db.execSQL("CREATE TABLE \"stop\"\"s\"(_id INTEGER PRIMARY KEY, name TEXT, city TEXT)");
        db.execSQL("CREATE TABLE city(_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO \"stop\"\"s\"(name, city) VALUES ('A', 'Iasi'), ('B', 'Cluj'), ('C', 'Iasi')");
        db.execSQL("INSERT INTO city VALUES (5, 'Iasi')");

        // The "?" in the table clause is filled from the table argument, where(null) adds nothing,
        // and each clause is wrapped in parentheses and joined with AND. mapColumn makes "_id"
        // read as city._id.
        SelectionBuilder builder = new SelectionBuilder().tableWithArgs("? AS s JOIN city ON s.city = city.name", "stop\"s")
                .where("s.city = ?", "Iasi").where(null).where("s.name <> ? OR s.name = ?", "A", "Z").mapColumn("_id", "city");
        assertEquals("(s.city = ?) AND (s.name <> ? OR s.name = ?)", builder.getSelection());
        String[] columns = { "_id", "s.name" };
        // query rewrites the columns array in place, as the next assertion shows.
        Cursor cursor = builder.query(db, false, columns, null, null);
        assertEquals("city._id", columns[0]);
        assertTrue(cursor.moveToFirst());
        // The Iasi rows are A and C, the name test drops A, and the join gives city id 5, so one
        // row comes back: _id 5, name C.
        assertEquals("1 5 C", cursor.getCount() + " " + cursor.getInt(0) + " " + cursor.getString(1));

        ContentValues moved = new ContentValues();
        moved.put("city", "Cluj");
        // update returns the number of rows it changed: the two Iasi rows, which now become Cluj.
        assertEquals(2, new SelectionBuilder().tableWithArgs("?", "stop\"s").where("city = ?", "Iasi").update(db, moved));
        // With no where clause, delete removes all three rows and returns that count.
        assertEquals(3, new SelectionBuilder().tableWithArgs("?", "stop\"s").delete(db));
        try {
            // Giving arguments to an empty clause throws IllegalArgumentException.
            new SelectionBuilder().where("", "x");
            fail();
        } catch (IllegalArgumentException argumentsWithoutClause) {
        }
        try {
            // Running an operation before a table is set throws IllegalStateException.
            new SelectionBuilder().delete(db);
            fail();
        } catch (IllegalStateException noTable) {
        }
    }

    @Test
    public void polylineDecoderSkipsRepeatedPointsWhenTracking() {
        String polyline = "_p~iF~ps|U??_ulLnnqC";
        // Without tracking, every decoded point is kept.
        assertEquals(3, new PolylineDecoder().decode(polyline).size());
        PolylineDecoder decoder = new PolylineDecoder();
        decoder.setTrackIndices(true);
        List<GeoPoint> points = decoder.decode(polyline);
        // With tracking on, the repeated point is skipped, so one point fewer comes back.
        assertEquals(2, points.size());
        assertEquals(40.7, points.get(1).getLatitude(), 1e-9);
        assertEquals(-120.95, points.get(1).getLongitude(), 1e-9);
        // Null input gives null, not an empty list.
        assertNull(decoder.decode(null));
    }
}
