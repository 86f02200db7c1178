package com.google.firebase.components;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the provider that makes a component's value through the runtime.
 */
final class i {

    static com.google.firebase.e.a_2<Object> a(l runtime, d_2<?> component) {
        return () -> l.access$500(runtime, component);
    }
}
