package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: the error a Facebook call answers with.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
