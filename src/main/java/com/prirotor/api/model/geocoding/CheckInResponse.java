/*
 * Response with one checkInId and a list of ids exposed through a getter and setter.
 */
package com.prirotor.api.model.geocoding;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class CheckInResponse extends JsonBaseMessage
{
    /**
     * Stays -1 unless the payload or a caller sets it.
     */
    public int checkInId = -1;
    protected List<Integer> checkingInIds = new ArrayList<Integer>();

    public List<Integer> getCheckingInIds()
    {
        return checkingInIds;
    }

    public void setCheckingInIds(List<Integer> checkingInIds)
    {
        this.checkingInIds = checkingInIds;
    }

}
