/*
 * Carries one SearchSuggestion, set at construction; getSuggestion returns that same object, so a
 * receiver's changes to it are seen by everyone holding it.
 */
package com.prirotor.mobile.commons.events;

import com.prirotor.mobile.commons.model.SearchSuggestion;

public class SuggestionCompletedEvent {

    private final SearchSuggestion suggestion;

    public SuggestionCompletedEvent(SearchSuggestion suggestion) {
        this.suggestion = suggestion;
    }

    public SearchSuggestion getSuggestion() {
        return suggestion;
    }
}
