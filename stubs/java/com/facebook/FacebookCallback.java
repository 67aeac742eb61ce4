/* Stand-in for the Facebook SDK (sign-in, not reachable here): a screen's outcome. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);
    void onCancel();
    void onError(FacebookException error);
}
