package com.google.firebase.components;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the provider of the empty set, for an interface that no component offers.
 */
final class k {

    static com.google.firebase.e.a_2<Set<Object>> a() {
        return Collections::emptySet;
    }
}
