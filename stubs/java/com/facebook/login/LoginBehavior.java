/* Stand-in for the Facebook SDK (sign-in, not reachable here): how the login screen signs in. */
package com.facebook.login;

public enum LoginBehavior {
    DEVICE_AUTH
}
