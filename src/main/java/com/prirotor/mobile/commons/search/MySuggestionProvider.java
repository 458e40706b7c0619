package com.prirotor.mobile.commons.search;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        // The authority must match the provider's manifest entry and the one used when saving
        // queries.
        setupSuggestions("com.prirotor.mobile.pro.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }

}
