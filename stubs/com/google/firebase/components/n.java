package com.google.firebase.components;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a dependency of a component on an interface, either on its single value (required) or on
 * the set of all values offered under it.
 */
public final class n {

    private final Class<?> anInterface;
    private final boolean required;

    private n(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    /** A dependency on the single value of the interface, which must be offered. */
    public static n b(Class<?> anInterface) {
        return new n(anInterface, true);
    }

    /** A dependency on the set of all values of the interface. */
    public static n c(Class<?> anInterface) {
        return new n(anInterface, false);
    }

    public Class<?> a() {
        return anInterface;
    }

    /** Whether a single value is required. */
    public boolean c() {
        return required;
    }
}
