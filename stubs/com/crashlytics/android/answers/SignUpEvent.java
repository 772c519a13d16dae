package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' SignUpEvent: keeps whether the sign-up succeeded and its method.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean signUpSucceeded) {
        return putPredefinedAttribute("success", signUpSucceeded);
    }

    public SignUpEvent putMethod(String signUpMethod) {
        return putPredefinedAttribute("method", signUpMethod);
    }
}
