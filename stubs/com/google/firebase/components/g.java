package com.google.firebase.components;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the factory that makes a component's value.
 */
public interface g<T> {

    T a(e container);
}
