package com.prirotor.api.model.geocoding;

import com.prirotor.api.model.JsonBaseMessage;

/**
 * Reply to a geocoding fields request.
 */
public class GeocodingFieldsResponse extends JsonBaseMessage {
}
