/*
 * Pairs a page of Locality items with Pagination data; items starts null until assigned.
 */
package com.prirotor.api.model.general;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class LocalitiesResponse extends JsonBaseMessage
{
    public List<Locality> items;
    public Pagination pagination;
}
