/* Stand-in for Google Play licensing's AESObfuscator (LVL): the stand-in policy keeps nothing to hide. */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
