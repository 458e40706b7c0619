/*
 * Response with a list of client ids and an extra text field mesaj besides the inherited message.
 */
package com.prirotor.api.model.geocoding;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.util.StringChecks;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration") public class GeocodingResponse extends JsonBaseMessage
{
    protected List<Integer> clientIds = new ArrayList<Integer>();
    protected String mesaj;

    public List<Integer> getClientIds()
    {
        return clientIds;
    }

    public void setClientIds(List<Integer> clientIds)
    {
        this.clientIds = clientIds;
    }

    public void setMesaj(String mesaj)
    {
        this.mesaj = mesaj;
    }

    /**
     * Prefers message when it has text, falls back to mesaj, and returns an empty string rather
     * than null when neither passes hasText.
     */
    public String getResponseMessage()
    {
        String result = "";
        if (StringChecks.hasText(message)) result = message;
        else if (StringChecks.hasText(mesaj)) result = mesaj;
        return result;
    }
}
