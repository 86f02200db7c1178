package com.google.firebase.components;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a dependency that cannot be satisfied.
 */
public class t extends RuntimeException {

    public t(String message) {
        super(message);
    }
}
