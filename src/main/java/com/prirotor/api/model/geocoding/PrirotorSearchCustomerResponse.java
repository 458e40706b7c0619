/*
 * Search result holding an array of PrirotorCustomer entries in terti, together with the geocoding
 * Pagination for that page.
 */
package com.prirotor.api.model.geocoding;

import com.prirotor.api.model.JsonBaseMessage;

@SuppressWarnings("UnusedDeclaration")
public class PrirotorSearchCustomerResponse extends JsonBaseMessage
{
    private PrirotorCustomer[] terti;

    private Pagination pagination;

    /**
     *
     * @return clientii gasiti
     */
    public PrirotorCustomer[] getTerti() {
        return terti;
    }

    /**
     * @param terti clientii gasiti
     */
    public void setTerti(PrirotorCustomer[] terti) {
        this.terti = terti;
    }

    /**
     * @return paginarea rezultatelor
     */
    public Pagination getPagination() {
        return pagination;
    }

    /**
     * @param pagination paginarea rezultatelor
     */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Treats a missing array and an empty one alike, so callers can test this before reading terti
     * without a separate null check.
     */
    public boolean hasZeroLength()
    {
        return terti == null || terti.length == 0;
    }
}
