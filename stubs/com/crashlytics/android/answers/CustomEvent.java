package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' CustomEvent: an event under the name the caller gives it.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getCustomType() {
        return eventName;
    }
}
