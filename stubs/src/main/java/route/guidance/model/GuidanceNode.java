/*
 * Stand-in for the route guidance model, which no registry serves: a guidance node, of which the
 * app reads nothing.
 */
package route.guidance.model;

public class GuidanceNode {
}
