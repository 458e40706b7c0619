/*
 * Joins Android's Geocoder and SearchRecentSuggestions with four Google web endpoints called
 * through Retrofit. The web methods return their results directly, so each call blocks its thread
 * until the response arrives. Autocomplete suggestions carry only a reference and need
 * fetchCoordinates, a second request, before they have a position; textSearch and reverseGeocode
 * read coordinates straight from their results. Both of those go through toSuggestions, which caps
 * the list at count.
 */
package com.prirotor.mobile.commons.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.model.SearchSuggestion;
import com.prirotor.mobile.commons.search.model.GoogleQueryResponse;
import com.prirotor.mobile.commons.search.model.GoogleTextSearchResponse;
import com.prirotor.mobile.commons.search.model.Place;
import com.prirotor.mobile.commons.search.model.Prediction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Address and place lookups: the device's geocoder for names, Google's Places and geocoding web
 * APIs for suggestions, and the recent queries of the search box.
 */
public class GeocodingSearch {

    /**
     * Methods that return a value run synchronously on the calling thread in Retrofit, and a
     * network or parse error is thrown instead of returned.
     */
    interface GoogleSearchApi {
        @GET("/maps/api/place/queryautocomplete/json")
        GoogleQueryResponse queryAutocomplete(@Query("input") String input, @Query("location") String location,
                                              @Query("radius") int radius);

        @GET("/maps/api/place/textsearch/json")
        GoogleTextSearchResponse textSearch(@Query("query") String query, @Query("location") String location,
                                            @Query("radius") int radius);

        @GET("/maps/api/place/details/json")
        PlaceDetailsResponse details(@Query("reference") String reference);

        @GET("/maps/api/geocode/json")
        GoogleTextSearchResponse reverseGeocode(@Query("latlng") String latLng);
    }

    /**
     * Field names follow the keys of the details JSON; only result is read here.
     */
    static class PlaceDetailsResponse {
        String status;
        Place result;
    }

    private static GoogleSearchApi api() {
        // The host can be replaced by a system property; a new adapter is built on every request.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("prirotor.google.host", "https://maps.googleapis.com"))
                .build().create(GoogleSearchApi.class);
    }

    /**
     * Addresses the device's geocoder finds for the name; none when the geocoder fails.
     */
    public static List<Address> geocodeName(Context context, String name) {
        try {
            // Asks for at most 5 addresses; only IOException is turned into an empty list, and
            // other exceptions reach the caller.
            return new Geocoder(context).getFromLocationName(name, 5);
        } catch (IOException e) {
            return new ArrayList<Address>();
        }
    }

    public static String joinAddressLines(Address address) {
        List<String> lines = new ArrayList<String>();
        // The last index is inclusive; an address with no lines reports -1, giving an empty
        // string, while "1 Main St" and "Springfield" give "1 Main St, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }

    public static void saveRecentQuery(Context context, String query) {
        // Stores the query with no second line in the recent-queries provider.
        new SearchRecentSuggestions(context, MySuggestionProvider.AUTHORITY,
                MySuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
    }

    /**
     * Up to count predictions near the center; they carry a reference but no coordinates yet.
     */
    public static List<SearchSuggestion> queryAutocomplete(String query, LatLng center, int radius, int count) {
        GoogleQueryResponse response = api().queryAutocomplete(query, toText(center), radius);
        List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
        if (response.predictions != null) {
            for (Prediction prediction : response.predictions) {
                // Later predictions are skipped once count is reached, e.g. 8 predictions with
                // count 5 give the first 5.
                if (suggestions.size() < count) {
                    suggestions.add(new SearchSuggestion(query, prediction.description, null, prediction.reference));
                }
            }
        }
        return suggestions;
    }

    public static List<SearchSuggestion> textSearch(String query, LatLng center, int radius, int count) {
        return toSuggestions(query, api().textSearch(query, toText(center), radius), count);
    }

    /**
     * Fills in the coordinates of the suggestion's place.
     */
    public static SearchSuggestion fetchCoordinates(SearchSuggestion suggestion) {
        // Mutates and returns the same suggestion; when the response has no result or no geometry,
        // its coordinates are left as they were.
        PlaceDetailsResponse response = api().details(suggestion.getGoogleReference());
        if (response.result != null && response.result.geometry != null) {
            suggestion.setCoordinates(new LatLng(response.result.geometry.location.lat,
                    response.result.geometry.location.lng));
        }
        return suggestion;
    }

    public static List<SearchSuggestion> reverseGeocode(double latitude, double longitude, int count) {
        // Reverse lookups have no query text, so each suggestion gets an empty one.
        return toSuggestions("", api().reverseGeocode(latitude + "," + longitude), count);
    }

    private static List<SearchSuggestion> toSuggestions(String query, GoogleTextSearchResponse response, int count) {
        List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
        if (response.results != null) {
            for (Place place : response.results) {
                if (suggestions.size() < count) {
                    // A place name is put before the address, e.g. "Cafe" and "1 Main St" give
                    // "Cafe, 1 Main St"; without a name only the address is used.
                    String name = (place.name == null) ? place.formatted_address : place.name + ", " + place.formatted_address;
                    suggestions.add(new SearchSuggestion(query, name,
                            new LatLng(place.geometry.location.lat, place.geometry.location.lng), null));
                }
            }
        }
        return suggestions;
    }

    private static String toText(LatLng point) {
        // Double concatenation uses Double.toString, which always writes a dot, so the text is the
        // same under every locale.
        return point.latitude + "," + point.longitude;
    }
}
