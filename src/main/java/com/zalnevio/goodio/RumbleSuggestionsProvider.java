/*
 * Serves recent search-query suggestions through SearchRecentSuggestionsProvider, saving queries
 * only, under the authority string declared below.
 */
package com.zalnevio.goodio;

import android.content.SearchRecentSuggestionsProvider;

public class RumbleSuggestionsProvider
  extends SearchRecentSuggestionsProvider {

  public static final String AUTHORITY = "com.zalnevio.goodio.RumbleSuggestionsProvider";
  public static final int MODE = DATABASE_MODE_QUERIES;

  public RumbleSuggestionsProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
