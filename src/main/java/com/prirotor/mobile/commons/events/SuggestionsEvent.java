package com.prirotor.mobile.commons.events;

import com.prirotor.mobile.commons.model.SearchSuggestion;

import java.util.List;

/**
 * A query and the suggestions found for it; each step of the search posts its own kind.
 */
public class SuggestionsEvent {

    private final String query;
    private final List<SearchSuggestion> suggestions;

    public SuggestionsEvent(String query, List<SearchSuggestion> suggestions) {
        this.query = query;
        this.suggestions = suggestions;
    }

    public String getQuery() {
        return query;
    }

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }
}
