/*
 * Stand-in for Supersonic's error: a message given by the test.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
    private final String message;

    public SupersonicError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
