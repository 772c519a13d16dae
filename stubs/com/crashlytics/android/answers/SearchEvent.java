package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' SearchEvent: keeps the query searched for.
 */
public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return putPredefinedAttribute("query", query);
    }
}
