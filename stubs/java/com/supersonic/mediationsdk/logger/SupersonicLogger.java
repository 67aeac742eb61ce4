/*
 * Stand-in for Supersonic's logger: only its tag type is used.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger {
    public enum SupersonicTag {
    }
}
