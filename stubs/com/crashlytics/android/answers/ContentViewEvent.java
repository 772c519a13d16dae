/*
 * Stores content id and name as predefined attributes.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' ContentViewEvent: keeps the content viewed.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentId(String contentId) {
        return putPredefinedAttribute("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return putPredefinedAttribute("contentName", contentName);
    }
}
