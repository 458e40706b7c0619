package com.prirotor.mobile.commons.events;

import com.prirotor.mobile.commons.model.SearchSuggestion;

import java.util.List;

public class QuerySubmitSuggestionsEvent {

    private final String query;
    private final List<SearchSuggestion> suggestions;

    public QuerySubmitSuggestionsEvent(String query, List<SearchSuggestion> suggestions) {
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
