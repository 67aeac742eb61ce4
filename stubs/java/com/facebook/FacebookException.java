/* Stand-in for the Facebook SDK (sign-in, not reachable here): an error a screen gave. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
