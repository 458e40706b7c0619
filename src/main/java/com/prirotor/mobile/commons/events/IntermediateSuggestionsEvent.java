/*
 * Carries a query with its suggestions; only its type sets it apart from the other
 * SuggestionsEvent kinds.
 */
package com.prirotor.mobile.commons.events;

import com.prirotor.mobile.commons.model.SearchSuggestion;

import java.util.List;

public class IntermediateSuggestionsEvent extends SuggestionsEvent {

    public IntermediateSuggestionsEvent(String query, List<SearchSuggestion> suggestions) {
        super(query, suggestions);
    }
}
