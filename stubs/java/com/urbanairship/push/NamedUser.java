/*
 * Stand-in for Urban Airship's named user: keeps the id.
 */
package com.urbanairship.push;

public class NamedUser {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
