package com.elmedor.cebo.util;

/**
 * Thrown by the synchronous billing calls; carries the failed result.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(int response, String message) {
        super(message);
        result = new IabResult(response, message);
    }

    public IabResult getResult() {
        return result;
    }
}
