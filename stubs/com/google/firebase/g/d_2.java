package com.google.firebase.g;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for firebase-common's GlobalLibraryVersionRegistrar, used by the user-agent publisher
 * c_2 of this project: the global registry of library versions that are known without a component.
 * firebase-common keeps its getRegisteredVersions (and LibraryVersion) package-private, out of
 * reach of package g. Nothing in this project registers a version here, so it holds none.
 */
public final class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 b() {
        return INSTANCE;
    }

    public Set<e> a() {
        return Collections.emptySet();
    }
}
