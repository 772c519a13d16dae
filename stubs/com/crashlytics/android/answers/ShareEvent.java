package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' ShareEvent: keeps the content shared and the method.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putContentId(String contentId) {
        return putPredefinedAttribute("contentId", contentId);
    }

    public ShareEvent putContentName(String contentName) {
        return putPredefinedAttribute("contentName", contentName);
    }

    public ShareEvent putMethod(String method) {
        return putPredefinedAttribute("method", method);
    }
}
