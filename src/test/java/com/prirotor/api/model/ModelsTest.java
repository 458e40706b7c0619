package com.prirotor.api.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.prirotor.api.geo.GeoCoordinate;
import com.prirotor.api.model.campaigns.Campaign;
import com.prirotor.api.model.campaigns.CampaignsResponse;
import com.prirotor.api.model.general.PrirotorAppConfig;
import com.prirotor.api.model.geocoding.GeocodingResponse;
import com.prirotor.api.model.geocoding.GeocodingService;
import com.prirotor.api.model.geocoding.PrirotorCustomer;
import com.prirotor.api.model.route.JsonRouteCustomer;
import com.prirotor.api.model.route.JsonRouteStatus;
import com.prirotor.api.model.route.JsonRouteWrapper;
import com.prirotor.api.model.surveys.Question;
import com.prirotor.api.model.surveys.SurveyResponseList;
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
import java.util.ArrayList;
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
 * The API models as read from the server's JSON, and the rules they compute.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private static final Gson GSON = new Gson();

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static Campaign campaign(Object start, Object end, String... costCenters) {
        StringBuilder centers = new StringBuilder();
        for (String title : costCenters) {
            centers.append(centers.length() == 0 ? "" : ",").append(title == null ? "{}" : "{\"title\":\"" + title + "\"}");
        }
        return GSON.fromJson("{\"name\":\"Spring\",\"start_date\":\"" + start + "\",\"end_date\":\"" + end
                + "\",\"cost_centers\":[" + centers + "],\"products\":[{},{}]}", Campaign.class);
    }

    @Test
    public void campaignsAndSurveysReadFromJsonAndParcel() {
        DateTime now = DateTime.now();
        CampaignsResponse reply = GSON.fromJson("{\"success\":\"true\",\"items\":[{\"id\":\"7\",\"name\":\"Spring\",\"start_date\":\""
                + now.minusDays(1) + "\",\"end_date\":\"" + now.plusDays(1) + "\",\"cost_centers\":[{\"title\":\"North\"}],"
                + "\"products\":[{}],\"questions\":[{\"id\":\"q\",\"text\":\"Color?\",\"order\":1,\"type\":\"table\","
                + "\"answers\":[{\"text\":\"Red\"},{\"text\":\"Blue\"}],\"child_questions\":[{\"id\":\"c\",\"answers\":[{\"text\":\"Yes\"}]}],"
                + "\"table_rows\":[{\"id\":1,\"order\":2,\"answers\":[{\"text\":\"Row\"}]}],"
                + "\"table_columns\":[{\"id\":3,\"order\":4,\"question\":{\"id\":\"h\",\"text\":\"Head\"}}]}]}]}", CampaignsResponse.class);
        assertTrue(reply.isValid());
        Campaign campaign = reply.items.get(0);
        assertTrue(campaign.isActive());
        assertTrue(campaign.availableForCostCenterNamed("North"));
        assertFalse(campaign.availableForCostCenterNamed("South"));

        Campaign copy = roundTrip(campaign, Campaign.CREATOR);
        assertEquals("Spring", copy.name);
        assertEquals(campaign.end_date, copy.end_date);
        assertEquals("North", copy.cost_centers.get(0).title);
        assertEquals(1, copy.products.size());
        assertTrue(copy.isActive());
        assertNull(copy.questions);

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
        PrirotorAppConfig config = GSON.fromJson("{\"success\":\"true\",\"v1\":{\"config\":[{\"name\":\"a\","
                + "\"checkinCustomerRange\":50,\"companyConfigs\":[{\"companyId\":3,\"checkinCustomerRange\":9}]}]}}", PrirotorAppConfig.class);
        PrirotorAppConfig.AppConfigV1 app = config.v1.config.get(0);
        assertEquals(50, app.checkinCustomerRange);
        assertTrue(app.allowCheckinEditing && app.allowCheckinOutsideCustomerRange);
        assertEquals("", app.server);
        assertEquals(9, app.companyConfigs.get(0).checkinCustomerRange);
        assertTrue(GSON.fromJson("{\"success\":\"false\"}", PrirotorAppConfig.class).v1.config.isEmpty());

        JsonRouteStatus[] statuses = GSON.fromJson("[{\"numarCursa\":4,\"livrat\":\"1\"},{\"numarCursa\":5,\"livrat\":\"0\"}]",
                JsonRouteStatus[].class);
        assertEquals("4", statuses[0].getNumarCursa());
        assertEquals(JsonRouteStatus.FINISHED, statuses[0].getLivrat());
        assertEquals(JsonRouteStatus.UNFINISHED, statuses[1].getLivrat());
        assertEquals(JsonRouteStatus.UNFINISHED, new JsonRouteStatus(6).getLivrat());

        SurveyResponseList surveys = GSON.fromJson("{\"success\":\"true\",\"pagination\":{\"next\":\"3\",\"pages\":4},"
                + "\"items\":[{\"id\":1,\"survey\":{\"title\":\"S\"}}]}", SurveyResponseList.class);
        assertEquals("3", surveys.pagination.next);
        assertEquals(4, surveys.pagination.pages);
        assertEquals(0, surveys.pagination.items);
        assertEquals("S", surveys.items.get(0).survey.title);
        assertEquals("7", GSON.fromJson("{\"prev\":\"1\",\"total\":\"7\"}",
                com.prirotor.api.model.geocoding.Pagination.class).total);

        assertEquals("saved", GSON.fromJson("{\"message\":\"saved\",\"mesaj\":\"salvat\"}", GeocodingResponse.class).getResponseMessage());
        assertEquals("salvat", GSON.fromJson("{\"message\":\"\",\"mesaj\":\"salvat\"}", GeocodingResponse.class).getResponseMessage());
        assertEquals("", GSON.fromJson("{}", GeocodingResponse.class).getResponseMessage());

        LoginResponse login = GSON.fromJson("{\"success\":\"true\"}", LoginResponse.class);
        assertEquals("", login.getPhpSessionId());
        login.setHeaders(Arrays.asList(new Header("Content-Type", "text/html"),
                new Header(LoginResponse.SET_COOKIE, LoginResponse.PHPSESSID + "=abc; path=/")));
        assertEquals("PHPSESSID=abc; path=/", login.getPhpSessionId());
    }

    @Test
    public void routeCustomerTimesFollowZones() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            JsonRouteCustomer stop = GSON.fromJson("{\"success\":\"true\",\"cursa\":{\"clienti\":[{\"oraSosire\":\"08:30:00\","
                    + "\"oraPlecare\":\"23:45:00\",\"oraSosireRealizat\":\"09:15:00\",\"oraPlecareRealizat\":\"late\","
                    + "\"depozit\":\"1\"}]}}", JsonRouteWrapper.class).getCursa().getClienti()[0];
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
            ZoneId utc = ZoneId.of("UTC"), bucharest = ZoneId.of("Europe/Bucharest");
            // planned times: UTC on today's date, shown in Bucharest time
            assertEquals(ZonedDateTime.of(LocalDate.now(), LocalTime.of(8, 30), utc).withZoneSameInstant(bucharest).format(hm),
                    stop.getOraSosire("HH:mm"));
            assertEquals(ZonedDateTime.of(LocalDate.now(), LocalTime.of(23, 45), utc).withZoneSameInstant(bucharest).format(hm),
                    stop.getOraPlecare("HH:mm"));
            assertEquals("never", new JsonRouteCustomer() {{ setOraSosire("never"); }}.getOraSosire("HH:mm"));
            // actual times: only reformatted; text that is no time comes back unchanged
            assertEquals("09:15", stop.getOraSosireRealizat("HH:mm"));
            assertEquals("late", stop.getOraPlecareRealizat("HH:mm"));
            assertTrue(stop.hasArrivalTime());
            assertFalse(stop.hasDepartureTime());
            assertTrue(stop.isDepozit());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void campaignDatesInAndOutOfRange() {
        DateTime now = DateTime.now();
        assertTrue(campaign(now.minusDays(2), now.plusDays(2)).isActive());
        assertTrue(campaign(now.minusDays(2).toLocalDate(), now.plusDays(2).toLocalDate()).isActive());
        assertFalse(campaign(now.minusDays(2), now.minusDays(1)).isActive());
        assertFalse(campaign(now.plusDays(1), now.plusDays(2)).isActive());
        assertFalse(campaign(now.plusDays(2), now.minusDays(2)).isActive());
        assertFalse(campaign("soon", now.plusDays(2)).isActive());

        assertTrue(campaign(now, now).availableForCostCenterNamed("Any"));
        assertTrue(campaign(now, now, null, "North").availableForCostCenterNamed("North"));
        assertFalse(campaign(now, now, (String) null).availableForCostCenterNamed("North"));
    }

    @Test
    public void equalityAndCoordinates() {
        Value a = GSON.fromJson("{\"value\":\"v\",\"label\":\"L\",\"numberOfFaces\":\"3\"}", Value.class);
        Value b = GSON.fromJson("{\"value\":\"v\",\"label\":\"L\",\"numberOfFaces\":\"x\"}", Value.class);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(3, a.getNumberOfFacesAsInt());
        assertEquals(0, b.getNumberOfFacesAsInt());
        assertNotEquals(a, GSON.fromJson("{\"value\":\"v\",\"label\":\"M\"}", Value.class));
        assertNotEquals(a, GSON.fromJson("{\"value\":\"w\",\"label\":\"L\"}", Value.class));
        assertNotEquals(a, null);
        assertNotEquals(a, "v");

        GeoCoordinate point = new GeoCoordinate(45.1234567, 25.5);
        assertEquals(point, new GeoCoordinate(45.12345671, 25.5));
        assertEquals(point.hashCode(), new GeoCoordinate(45.12345671, 25.5).hashCode());
        assertNotEquals(point, new GeoCoordinate(45.1235, 25.5));
        assertEquals("45.12346,25.5", point.toString());

        Point p = Point2D.fromDegrees(45.5, -25.25);
        assertEquals(45500000, p.y);
        assertEquals(-25250000, p.x);
    }

    @Test
    public void geocodingRequestFieldsPresentAndAbsent() {
        PrirotorCustomer customer = GSON.fromJson("{\"nume\":\"Shop\",\"adresa\":\"Main 1\",\"cod_fiscal\":\"RO1\","
                + "\"deliveryInterval1Start\":\"08:00\",\"interval_livrare1_start\":\"09:00\"}", PrirotorCustomer.class);
        List<NameValuePair> fields = GeocodingService.buildRequest(customer, "45.1", "25.2", 7, "A9", "CC", "T1");
        List<String> names = new ArrayList<String>();
        for (NameValuePair field : fields) {
            names.add(field.getName());
        }
        assertEquals(Arrays.asList("numeClient", "categorieTert", "codClient", "codFiscal", "nrRegComert", "persoanaContact",
                "adresa", "adresaLivrare", "intervalLivrare1Start", "intervalLivrare1Stop", "intervalLivrare2Start",
                "intervalLivrare2Stop", "mobil", "email", "telefon", "fax", "observatii", "clientNou", "societate",
                "codAgent", "centruCost", "codTeritoriu", "lat", "lon"), names);
        assertEquals("Shop", fields.get(0).getValue());
        assertNull(fields.get(1).getValue());
        assertEquals("RO1", fields.get(3).getValue());
        assertEquals("08:00", fields.get(8).getValue());
        assertEquals("0", fields.get(17).getValue());
        assertEquals("7", fields.get(18).getValue());
        assertEquals("25.2", fields.get(23).getValue());

        assertEquals(22, GeocodingService.buildRequest(customer, "45.1", "", 7, null, null, null).size());
        assertEquals(22, GeocodingService.buildRequest(customer, null, "25.2", 7, null, null, null).size());
        assertNull(GeocodingService.buildRequest(customer, null, null, 7, null, null, null).get(19).getValue());
    }
}
