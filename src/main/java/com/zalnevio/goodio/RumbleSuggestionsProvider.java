package com.zalnevio.goodio;

import android.content.SearchRecentSuggestionsProvider;

public class RumbleSuggestionsProvider
  extends SearchRecentSuggestionsProvider {

  public RumbleSuggestionsProvider() {
    setupSuggestions("com.zalnevio.goodio.RumbleSuggestionsProvider", DATABASE_MODE_QUERIES);
  }
}
