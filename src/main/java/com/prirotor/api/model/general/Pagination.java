/*
 * Holds next and prev strings plus int pages and items counts.
 */
package com.prirotor.api.model.general;

@SuppressWarnings("UnusedDeclaration") public class Pagination
{
    public String next;
    public String prev;
    public int pages;
    public int items;
}
