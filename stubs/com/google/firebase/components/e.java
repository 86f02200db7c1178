package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a container that a component factory asks for what it needs.
 */
public interface e {

    /** All values provided under the interface. */
    <T> Set<T> b(Class<T> anInterface);
}
