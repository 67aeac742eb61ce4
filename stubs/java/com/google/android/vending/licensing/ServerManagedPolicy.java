/* Stand-in for Google Play licensing's ServerManagedPolicy (LVL): a refusal leaves nothing to keep. */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
