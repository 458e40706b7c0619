package com.prirotor.api.model.route;

import com.prirotor.api.model.JsonBaseMessage;

/**
 * Reply to the ramp events.
 */
public class JsonTimeMessage extends JsonBaseMessage {
}
