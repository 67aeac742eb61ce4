/*
 * Names five distribution platforms as enum constants.
 */
package com.elmedor.cebo;

public enum Platforms {
    GooglePlay,
    Amazon,
    AmazonTV,
    PlayPhone,
    TouchPanda,
}
