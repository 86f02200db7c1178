package com.google.firebase.e;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a provider of a value.
 */
public interface a_2<T> {

    T get();
}
