package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a container that answers with providers.
 */
public abstract class a_2 implements e {

    /** The provider of the single value offered under the interface, or null. */
    public abstract <T> com.google.firebase.e.a_2<T> c(Class<T> anInterface);

    /** The provider of the set of values offered under the interface. */
    public abstract <T> com.google.firebase.e.a_2<Set<T>> d(Class<T> anInterface);

    @Override
    public <T> Set<T> b(Class<T> anInterface) {
        return d(anInterface).get();
    }
}
