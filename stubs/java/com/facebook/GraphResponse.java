/* Stand-in for the Facebook SDK (sign-in, not reachable here): a Graph request's outcome. */
package com.facebook;

public class GraphResponse {
    /** Null when the request succeeded. */
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }
}
