/*
 * Immutable holder for prev, next and total strings, all set once by the constructor.
 */
package com.prirotor.api.model.geocoding;

@SuppressWarnings("UnusedDeclaration") public class Pagination
{
    public Pagination(String prev, String next, String total)
    {
        this.prev = prev;
        this.next = next;
        this.total = total;
    }

    public final String prev;
    public final String next;
    public final String total;
}
