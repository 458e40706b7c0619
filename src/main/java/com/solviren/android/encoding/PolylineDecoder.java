package com.solviren.android.encoding;

import com.solviren.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes the zigzag, 5-bit-chunk polyline format. Each pair after the first is a delta from the
 * previous point.
 */
public class PolylineDecoder {
	private final int chunkBits = 5;
	private final int asciiOffset = 63;
	private int precision = 5;

	public PolylineDecoder(int precision) {
		this.precision = precision;
	}

	public PolylineDecoder() {
		this(5);
	}

	/**
	 * Given an encoded polyline, decode it to a series of GeoPoints, or null if the string is null.
	 * When index tracking is on, a point equal to the last added one is skipped and its index recorded instead.
	 */
	public List<GeoPoint> decode(String aString) {

		List<GeoPoint> geoPoints = null;

		if(aString != null)
		{
			geoPoints = new ArrayList<GeoPoint>();

			if(trackIndices)
			{
				// A new list on each decode, so indices from an earlier call are dropped.
				indices = new ArrayList<Integer>();
			}

			int lat = 0;
			int lon = 0;
			// Start values for the last added point, so the first point is skipped only if it
			// decodes to exactly (9999, 9999).
			int lastLat = 9999;
			int lastLon = 9999;
			int index = 0;
			int totalStringLength = aString.length();
			// With precision 5, mult is 0.00001, so an accumulated lat of 3812345 becomes
			// 38.12345.
			double mult = Math.pow(10, -precision);
			AtomicInteger cursor = new AtomicInteger(0);
			
			while (cursor.get() < totalStringLength) {
				// Order matters: each pair is lat then lon, and both are running sums.
				lat += readValue(aString, cursor);
				lon += readValue(aString, cursor);

				if(trackIndices && lat == lastLat && lon == lastLon)
				{
					indices.add(new Integer(index));
				}
				else
				{
					geoPoints.add(new GeoPoint(lat * mult, lon * mult));
					
					lastLon = lon;
					lastLat = lat;
				}
				index++;
			}

			if(trackIndices)
			{
				// The final entry is the total number of decoded pairs.
				indices.add(new Integer(index));
			}
		}
		return geoPoints;
	}

    /**
     * Reads one zigzag-encoded value made of 5-bit chunks and advances the cursor past it.
     */
    private int readValue(String aString, AtomicInteger index) {
    	int fivebits;
        int value = 0;
        int position = 0;
        int currentIndex = index.get();

        do {
            // A string that ends mid-value makes charAt throw StringIndexOutOfBoundsException.
            fivebits = aString.charAt(currentIndex++) - asciiOffset;
            value |= (fivebits & 31) << position;
            position += chunkBits;
        } while (fivebits >= 0x20);

        // Odd values are negative: 3 becomes ~1 = -2, 4 becomes 2.
        value = (value & 1) > 0 ? ~(value >> 1) : (value >> 1);
        index.getAndSet(currentIndex);
        return value;
    }

	private List<Integer> indices;
	private boolean trackIndices;

	public void setTrackIndices(boolean set)
	{
		this.trackIndices = set;
	}
}
