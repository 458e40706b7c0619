/*
 * Stand-in for the route guidance model, which no registry serves: a segment covers shapeCount
 * shape points starting at shapeIndex.
 */
package route.guidance.model;

public class GuidanceSegment {
    public int shapeIndex;
    public int shapeCount;
}
