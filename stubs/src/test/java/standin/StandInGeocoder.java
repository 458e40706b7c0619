/*
 * Stand-in for the device's geocoder, which has no backend on this host: a Robolectric shadow of
 * android.location.Geocoder, named in src/test/resources/robolectric.properties. Its
 * getFromLocationName answers from the places in stubs/src/test/resources/places.txt as the
 * Places stand-in does (see GoogleService): a place matches when each word of the name starts a
 * word of its name or address. An address found carries the place's address as its one line.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class StandInGeocoder {

    private static final List<GoogleService.Place> PLACES = new GoogleService().places;

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (GoogleService.Place place : PLACES) {
            if (found.size() < maxResults && GoogleService.matches(locationName, place)) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(place.name);
                address.setAddressLine(0, place.address);
                address.setLatitude(place.lat);
                address.setLongitude(place.lng);
                found.add(address);
            }
        }
        return found;
    }
}
