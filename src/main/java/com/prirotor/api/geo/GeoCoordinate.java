package com.prirotor.api.geo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This class represents a geoposition. Latitude and longitude are stored as floats.
 */
public class GeoCoordinate extends GeoObject {

    public final float latitude;
    public final float longitude;

    /**
     * The cast to float drops precision beyond roughly seven significant digits, so two close but
     * distinct doubles can become equal coordinates.
     */
    public GeoCoordinate(double lat, double lon) {
        latitude = (float)lat;
        longitude = (float)lon;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof GeoCoordinate) {
            GeoCoordinate other = (GeoCoordinate) object;
            // Exact float comparison with no tolerance; it matches only values that became
            // identical after the cast.
            isEqual = other.latitude == latitude && other.longitude == longitude;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Equal floats widen to equal doubles, so this hash agrees with equals for ordinary
        // values.
        return new Double(latitude).hashCode() * 37 + new Double(longitude).hashCode();
    }

    /**
     * Returns coordinate in format 'latitude,longitude'. Both, latitude and longitude
     * are formatted to at most 5 digits after the decimal point using US-specific symbols
     * like '.' for decimal separators.
     *
     * @return coordinate in format 'latitude,longitude'
     */
    @Override
    public String toString() {
        // A new DecimalFormat is built on every call because DecimalFormat is not thread-safe.
        // With "0.#####", 1.5f and 2f give "1.5,2", and trailing zeros are dropped.
        DecimalFormat decimalFormat = new DecimalFormat("0.#####",
                new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(latitude) + "," + decimalFormat.format(longitude);
    }
}
