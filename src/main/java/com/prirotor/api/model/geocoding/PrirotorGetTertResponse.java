/*
 * Wraps one PrirotorCustomer in the tert field alongside the inherited JsonBaseMessage fields;
 * tert stays null until set.
 */
package com.prirotor.api.model.geocoding;

import com.prirotor.api.model.JsonBaseMessage;

@SuppressWarnings("UnusedDeclaration")
public class PrirotorGetTertResponse extends JsonBaseMessage {
    private PrirotorCustomer tert;

    public PrirotorCustomer getTert() {
        return tert;
    }

    public void setTert(PrirotorCustomer tert) {
        this.tert = tert;
    }
}
