package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the provider of the set of values that several providers make.
 */
final class j {

    static com.google.firebase.e.a_2<Set<?>> a(Set<?> providers) {
        return () -> l.access$600(providers);
    }
}
