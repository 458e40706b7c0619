/*
 * Holds two lists of third-party field definitions, general and fisa, behind plain getters and
 * setters.
 */
package com.prirotor.api.model.thirdparty;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyFields {
    /**
     * Starts as an empty list so callers can add to it before any setter runs; fisa stays null
     * until setFisa is called.
     */
    protected List<ThirdPartyField> general = new ArrayList<>();
    protected List<ThirdPartyField> fisa;

    public List<ThirdPartyField> getGeneral() {
        return general;
    }

    public void setGeneral(List<ThirdPartyField> general) {
        this.general = general;
    }

    public List<ThirdPartyField> getFisa() {
        return fisa;
    }

    public void setFisa(List<ThirdPartyField> fisa) {
        this.fisa = fisa;
    }

}
