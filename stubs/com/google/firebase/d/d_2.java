package com.google.firebase.d;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the type under which the event bus is offered to subscribers.
 */
public interface d_2 {
}
