/* Stand-in for Google Play licensing's Obfuscator (LVL): the type a policy takes. */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
