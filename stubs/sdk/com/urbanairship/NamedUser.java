// Stand-in for the Urban Airship push SDK (not served here): the user id that push messages address.
package com.urbanairship;

public class NamedUser {
    private volatile String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
