/* Stand-in for Google Play licensing's Policy (LVL): the policy's type and the refusal's reason. */
package com.google.android.vending.licensing;

public interface Policy {
    /** The server says the app is not licensed to this user. */
    int NOT_LICENSED = 0x0231;
}
