package com.prirotor.mobile.commons.search;

/**
 * Tells whether search results still belong to the text in the search box.
 */
public class QueryUtils {

    /**
     * Queries are similar when they are the same text, ignoring case and surrounding spaces.
     */
    public static boolean areSimilar(String query, String otherQuery) {
        return query != null && otherQuery != null && query.trim().equalsIgnoreCase(otherQuery.trim());
    }
}
