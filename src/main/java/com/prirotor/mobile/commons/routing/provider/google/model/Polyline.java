/*
 * Holds a route polyline as a list of Coordinates and turns the compact encoded form from a
 * directions response into that list. Gson uses the nested deserializer to read the "points"
 * string of a polyline object, decode it with decode, and wrap the result in a new Polyline.
 */
package com.prirotor.mobile.commons.routing.provider.google.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Polyline
{
	private List<Coordinates> points;
	
	public Polyline(List<Coordinates> points)
	{
		setPoints(points);
	}

	public List<Coordinates> getPoints()
	{
		return points;
	}

	public void setPoints(List<Coordinates> points)
	{
		this.points = points;
	}
	
	/**
	 * Method to decode the encoded overview polyline present in the directions request  
	 */
	public static List<Coordinates> decode(final String encodedPath)
	{
	    // Decodes pairs of signed values, latitude then longitude, each stored as 5-bit chunks in
	    // characters offset by 63. A chunk with the 0x20 bit set means more chunks follow. An
	    // empty string gives an empty list, and a string cut off inside a value makes charAt throw
	    // StringIndexOutOfBoundsException.
	    int len = encodedPath.length();
	    final List<Coordinates> path = new ArrayList<Coordinates>();
	    int index = 0;
	    int lat = 0;
	    int lng = 0;

	    while (index < len)
	    {
	        int result = 0;
	        int shift = 0;
	        int b;
	        do
	        {
	            b = encodedPath.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        }
	        while (b >= 0x20);
	        // The low bit carries the sign: result 4 gives +2, and result 3 gives ~1, which is -2.
	        // The values are deltas, so lat accumulates from point to point.
	        lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

	        result = 0;
	        shift = 0;
	        do
	        {
	            b = encodedPath.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        }
	        while (b >= 0x20);
	        lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

	        // The accumulated integers are scaled by 100000, so 3812345 becomes 38.12345.
	        path.add(new Coordinates(lat / 100000.0, lng / 100000.0));
	    }
	    return path;
	}
	
	/**
	 * Used for deserializing a Directions API JSON response.
	 */
	public static class PolylineDeserializer implements JsonDeserializer<Polyline>
	{
		@Override
		public Polyline deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws com.google.gson.JsonParseException
		{
			String truncatedPoly = json.getAsJsonObject().get("points").getAsString();
			List<Coordinates> points = Polyline.decode(truncatedPoly);
			return new Polyline(points);
		}
	}
}
