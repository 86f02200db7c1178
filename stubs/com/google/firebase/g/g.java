package com.google.firebase.g;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the publisher of the user agent.
 */
public interface g {

    String a();
}
