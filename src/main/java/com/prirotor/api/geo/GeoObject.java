package com.prirotor.api.geo;

import java.io.Serializable;

/**
 * Base class for geographic objects.
 */
public class GeoObject implements Serializable {

}
