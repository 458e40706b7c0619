/*
 * Stand-in for the route guidance model, which no registry serves: only the members the app
 * reads. Shape points are listed in route order and each segment covers a run of them.
 */
package route.guidance.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.solviren.android.maps.GeoPoint;

import java.lang.reflect.Type;
import java.util.List;

public class Guidance {
    public int segmentCount;
    public List<GuidanceSegment> segments;
    public Shape shape;

    public static class Shape {
        public List<GeoPoint> points;
    }

    /**
     * Reads a GuidanceNode with Gson's plain mapping.
     */
    public static class GuidanceDeserializer implements JsonDeserializer<GuidanceNode> {
        @Override
        public GuidanceNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return new Gson().fromJson(json, GuidanceNode.class);
        }
    }
}
