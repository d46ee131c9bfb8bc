package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 cancellation (see Session).
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
