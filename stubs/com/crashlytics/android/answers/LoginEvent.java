package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' LoginEvent: keeps whether the login succeeded and its method.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean loginSucceeded) {
        return putPredefinedAttribute("success", loginSucceeded);
    }

    public LoginEvent putMethod(String loginMethod) {
        return putPredefinedAttribute("method", loginMethod);
    }
}
