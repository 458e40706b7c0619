/*
 * Reads short JSON samples into the API model classes and checks what those classes compute from
 * them. All samples go through one shared Gson; its fromJson(String) parses leniently, which is
 * why names and many strings are unquoted. Parcelable models are also written to a Parcel and read
 * back, to show their fields survive. The one test that changes the default time zones, both the
 * Java and the Joda one, restores them in a finally block, so later tests see the machine's zone
 * again.
 */
package com.prirotor.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.prirotor.api.geo.GeoCoordinate;
import com.prirotor.api.model.campaigns.Campaign;
import com.prirotor.api.model.campaigns.CampaignsResponse;
import com.prirotor.api.model.general.Pagination;
import com.prirotor.api.model.general.PrirotorAppConfig;
import com.prirotor.api.model.geocoding.GeocodingResponse;
import com.prirotor.api.model.geocoding.GeocodingService;
import com.prirotor.api.model.geocoding.PrirotorCustomer;
import com.prirotor.api.model.route.JsonRouteCustomer;
import com.prirotor.api.model.route.JsonRouteStatus;
import com.prirotor.api.model.route.JsonRouteWrapper;
import com.prirotor.api.model.surveys.Question;
import com.prirotor.api.model.thirdparty.Value;
import com.prirotor.api.util.Point2D;

import org.apache.http.NameValuePair;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import retrofit.client.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The API models as read from the server's JSON (written leniently here), and what they compute.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private static final Gson GSON = new Gson();

    private static <T> T read(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The read position has to be rewound to 0 after writing; without that, createFromParcel would
     * start reading at the end of the data.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /**
     * Dates are inserted through toString, so a DateTime arrives as an ISO timestamp with an
     * offset and a LocalDate as a plain date; costCenters goes between the brackets as written,
     * and "" gives an empty list.
     */
    private static Campaign campaign(Object start, Object end, String costCenters) {
        return read("{start_date:'" + start + "',end_date:'" + end + "',cost_centers:[" + costCenters + "]}", Campaign.class);
    }

    @Test
    public void campaignsAndSurveysReadFromJsonAndParcel() {
        // Dates one day either side of now keep the campaign active whenever the test runs.
        DateTime now = DateTime.now();
        CampaignsResponse reply = read("{success:'true',items:[{id:7,name:Spring,start_date:'" + now.minusDays(1)
                + "',end_date:'" + now.plusDays(1) + "',cost_centers:[{title:North}],products:[{}],questions:[{id:q,order:1,"
                + "answers:[{text:Red},{text:Blue}],child_questions:[{answers:[{text:Yes}]}],table_rows:[{id:1,answers:[{text:Row}]}],"
                + "table_columns:[{order:4,question:{text:Head}}]}]}]}", CampaignsResponse.class);
        // success arrives as the string 'true', not as a JSON boolean.
        assertTrue(reply.isValid());
        Campaign campaign = reply.items.get(0);
        assertTrue(campaign.isActive());
        assertTrue(campaign.availableForCostCenterNamed("North"));
        assertFalse(campaign.availableForCostCenterNamed("South"));

        // The parcelled copy keeps the name, the cost centers, the product count and the dates,
        // since it is still active.
        Campaign copy = roundTrip(campaign, Campaign.CREATOR);
        assertEquals("Spring", copy.name);
        assertEquals("North", copy.cost_centers.get(0).title);
        // An empty product object still counts as one product.
        assertEquals(1, copy.products.size());
        assertTrue(copy.isActive());
        assertEquals(Arrays.asList("Red", "Blue"), copy.questions.get(0).answerValues());

        // A question parcelled on its own keeps its nested child questions, table rows and table
        // columns.
        Question question = roundTrip(campaign.questions.get(0), Question.CREATOR);
        assertEquals(Arrays.asList("Red", "Blue"), question.answerValues());
        assertEquals(1, question.order);
        assertEquals(Arrays.asList("Yes"), question.child_questions.get(0).answerValues());
        assertEquals("Row", question.table_rows.get(0).answers.get(0).text);
        assertEquals(4, question.table_columns.get(0).order);
        assertEquals("Head", question.table_columns.get(0).question.text);
    }

    @Test
    public void repliesReadFromJson() {
        PrirotorAppConfig.AppConfigV1 app = read("{v1:{config:[{checkinCustomerRange:50,companyConfigs:[{checkinCustomerRange:9}]}]}}",
                PrirotorAppConfig.class).v1.config.get(0);
        assertEquals(50, app.checkinCustomerRange);
        // Fields absent from the JSON keep the class's defaults: both flags true and the server
        // empty.
        assertTrue(app.allowCheckinEditing && app.allowCheckinOutsideCustomerRange);
        assertEquals("", app.server);
        assertEquals(9, app.companyConfigs.get(0).checkinCustomerRange);
        // A reply without v1 still yields an empty config list rather than null.
        assertTrue(read("{success:'false'}", PrirotorAppConfig.class).v1.config.isEmpty());

        // A numeric numarCursa reads back as the string "4"; livrat '1' maps to FINISHED and '0'
        // to UNFINISHED.
        JsonRouteStatus[] statuses = read("[{numarCursa:4,livrat:'1'},{numarCursa:5,livrat:'0'}]", JsonRouteStatus[].class);
        assertEquals("4", statuses[0].getNumarCursa());
        assertEquals(JsonRouteStatus.FINISHED, statuses[0].getLivrat());
        assertEquals(JsonRouteStatus.UNFINISHED, statuses[1].getLivrat());
        // A status built from just a number starts as UNFINISHED.
        assertEquals(JsonRouteStatus.UNFINISHED, new JsonRouteStatus(6).getLivrat());

        Pagination page = read("{next:'3',pages:4}", Pagination.class);
        // items, missing from the JSON, reads as 0.
        assertEquals("3|4|0", page.next + "|" + page.pages + "|" + page.items);
        // This is the geocoding package's own Pagination, whose total is kept as a string.
        assertEquals("7", read("{prev:'1',total:'7'}", com.prirotor.api.model.geocoding.Pagination.class).total);

        // message wins when it is present; an empty message falls back to mesaj, and with neither
        // present the result is "".
        assertEquals("saved", read("{message:saved,mesaj:salvat}", GeocodingResponse.class).getResponseMessage());
        assertEquals("salvat", read("{message:'',mesaj:salvat}", GeocodingResponse.class).getResponseMessage());
        assertEquals("", read("{}", GeocodingResponse.class).getResponseMessage());

        LoginResponse login = read("{success:'true'}", LoginResponse.class);
        // Without headers no session id is known, and "" is returned.
        assertEquals("", login.getPhpSessionId());
        // Only the Set-Cookie header is picked, and its whole value is returned, path included.
        login.setHeaders(Arrays.asList(new Header("Content-Type", "text/html"), new Header("Set-Cookie", "PHPSESSID=abc; path=/")));
        assertEquals("PHPSESSID=abc; path=/", login.getPhpSessionId());
    }

    @Test
    public void routeCustomerTimesFollowZones() {
        // Both defaults are saved first so the finally block can restore them; switching to New
        // York shows the results do not depend on the machine's zone.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            JsonRouteCustomer stop = read("{cursa:{clienti:[{oraSosire:'08:30:00',oraPlecare:'23:45:00',oraSosireRealizat:'09:15:00',"
                    + "oraPlecareRealizat:late,depozit:'1'}]}}", JsonRouteWrapper.class).getCursa().getClienti()[0];
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
            // Expectations are built for today's date, so Bucharest's offset on the run date
            // applies: 08:30 UTC shows as 11:30 in summer (UTC+3) and 10:30 in winter (UTC+2).
            ZoneId utc = ZoneId.of("UTC"), bucharest = ZoneId.of("Europe/Bucharest");
            // planned times: UTC on today's date, shown in Bucharest time
            assertEquals(ZonedDateTime.of(LocalDate.now(), LocalTime.of(8, 30), utc).withZoneSameInstant(bucharest).format(hm),
                    stop.getOraSosire("HH:mm"));
            // 23:45 UTC falls after midnight in Bucharest, at 02:45 or 01:45, and only HH:mm is
            // compared, so the date change does not matter.
            assertEquals(ZonedDateTime.of(LocalDate.now(), LocalTime.of(23, 45), utc).withZoneSameInstant(bucharest).format(hm),
                    stop.getOraPlecare("HH:mm"));
            // A planned time that is not a time comes back as written.
            assertEquals("never", read("{oraSosire:never}", JsonRouteCustomer.class).getOraSosire("HH:mm"));
            // actual times: only reformatted; text that is no time comes back unchanged
            assertEquals("09:15", stop.getOraSosireRealizat("HH:mm"));
            assertEquals("late", stop.getOraPlecareRealizat("HH:mm"));
            // The actual arrival 09:15 counts as an arrival time, while the actual departure
            // reading late does not count as a departure.
            assertTrue(stop.hasArrivalTime());
            assertFalse(stop.hasDepartureTime());
            // depozit '1' reads as true.
            assertTrue(stop.isDepozit());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void campaignDatesInAndOutOfRange() {
        DateTime now = DateTime.now();
        // Both a full timestamp and a bare date are accepted as bounds.
        assertTrue(campaign(now.minusDays(2), now.plusDays(2), "").isActive());
        assertTrue(campaign(now.minusDays(2).toLocalDate(), now.plusDays(2).toLocalDate(), "").isActive());
        // A range already over, one not yet begun, a reversed range and an unparsable start are
        // all inactive.
        assertFalse(campaign(now.minusDays(2), now.minusDays(1), "").isActive());
        assertFalse(campaign(now.plusDays(1), now.plusDays(2), "").isActive());
        assertFalse(campaign(now.plusDays(2), now.minusDays(2), "").isActive());
        assertFalse(campaign("soon", now.plusDays(2), "").isActive());

        // An empty cost-center list makes the campaign available to any name; a list whose only
        // entry has no title matches none.
        assertTrue(campaign(now, now, "").availableForCostCenterNamed("Any"));
        assertTrue(campaign(now, now, "{},{title:North}").availableForCostCenterNamed("North"));
        assertFalse(campaign(now, now, "{}").availableForCostCenterNamed("North"));
    }

    @Test
    public void equalityAndCoordinates() {
        // numberOfFaces is not part of equality or the hash, so '3' and x still compare equal;
        // text that is no number converts to 0.
        Value a = read("{value:v,label:L,numberOfFaces:'3'}", Value.class);
        Value b = read("{value:v,label:L,numberOfFaces:x}", Value.class);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(3, a.getNumberOfFacesAsInt());
        assertEquals(0, b.getNumberOfFacesAsInt());
        // Both value and label take part in equality, and null or a plain string never equals a
        // Value.
        assertNotEquals(a, read("{value:v,label:M}", Value.class));
        assertNotEquals(a, read("{value:w,label:L}", Value.class));
        assertNotEquals(a, null);
        assertNotEquals(a, "v");

        GeoCoordinate point = new GeoCoordinate(45.1234567, 25.5);
        // Coordinates differing only in the eighth decimal compare equal and hash alike, while
        // 45.1235 does not equal 45.1234567.
        assertEquals(point, new GeoCoordinate(45.12345671, 25.5));
        assertEquals(point.hashCode(), new GeoCoordinate(45.12345671, 25.5).hashCode());
        assertNotEquals(point, new GeoCoordinate(45.1235, 25.5));
        // toString rounds to five decimals, 45.1234567 to 45.12346, and writes 25.5 with no
        // trailing zeros.
        assertEquals("45.12346,25.5", point.toString());

        // Degrees are scaled by a million into whole numbers, with y the latitude and x the
        // longitude: 45.5 gives 45500000 and -25.25 gives -25250000.
        Point2D p = Point2D.fromDegrees(45.5, -25.25);
        assertEquals(45500000, p.y);
        assertEquals(-25250000, p.x);
    }

    @Test
    public void geocodingRequestFieldsPresentAndAbsent() {
        // Both delivery-start spellings are given; field 8 shows that deliveryInterval1Start,
        // 08:00, is the one used.
        PrirotorCustomer customer = read("{nume:Shop,cod_fiscal:RO1,deliveryInterval1Start:'08:00',interval_livrare1_start:'09:00'}",
                PrirotorCustomer.class);
        // With every optional argument supplied there are 24 fields: fields the customer lacks are
        // kept with null values, clientNou is 0, the company id is 7, and codTeritoriu, lat and
        // lon come last.
        List<NameValuePair> fields = GeocodingService.buildRequest(customer, "45.1", "25.2", 7, "A9", "CC", "T1");
        assertEquals(24, fields.size());
        assertEquals("numeClient=Shop", fields.get(0).getName() + "=" + fields.get(0).getValue());
        assertNull(fields.get(1).getValue());
        assertEquals("codFiscal=RO1", fields.get(3).getName() + "=" + fields.get(3).getValue());
        assertEquals("intervalLivrare1Start=08:00", fields.get(8).getName() + "=" + fields.get(8).getValue());
        assertEquals("clientNou=0", fields.get(17).getName() + "=" + fields.get(17).getValue());
        assertEquals("societate=7", fields.get(18).getName() + "=" + fields.get(18).getValue());
        assertEquals("codTeritoriu|lat|lon=25.2", fields.get(21).getName() + "|" + fields.get(22).getName() + "|"
                + fields.get(23).getName() + "=" + fields.get(23).getValue());

        // An empty or null coordinate drops lat and lon, leaving 22 fields; with both null, the
        // field at index 19 is still present but holds a null value.
        assertEquals(22, GeocodingService.buildRequest(customer, "45.1", "", 7, null, null, null).size());
        assertEquals(22, GeocodingService.buildRequest(customer, null, "25.2", 7, null, null, null).size());
        assertNull(GeocodingService.buildRequest(customer, null, null, 7, null, null, null).get(19).getValue());
    }
}
