/*
 * Recent-search suggestion provider that stores only the query text. AUTHORITY must match the
 * authority used when recent queries are saved.
 */
package com.prirotor.mobile.commons.search;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    static final String AUTHORITY = "com.prirotor.mobile.pro.MySuggestionProvider";

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

}
