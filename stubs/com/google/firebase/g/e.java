package com.google.firebase.g;

/**
 * Stand-in for firebase-common's LibraryVersion, used by the user-agent publisher c_2 of this
 * project: the name and version of a library, as the user agent names it. firebase-common keeps
 * LibraryVersion package-private, out of reach of package g.
 */
public final class e {

    private final String name;
    private final String version;

    public e(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String a() {
        return name;
    }

    public String b() {
        return version;
    }
}
