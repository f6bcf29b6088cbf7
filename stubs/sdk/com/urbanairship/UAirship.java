// Stand-in for the Urban Airship push SDK (not served here): the shared instance and its named user.
package com.urbanairship;

public class UAirship {
    private static UAirship shared;

    private final NamedUser namedUser = new NamedUser();

    public static synchronized UAirship shared() {
        if (shared == null) {
            shared = new UAirship();
        }
        return shared;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}
