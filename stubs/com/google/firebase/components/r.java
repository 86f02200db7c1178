package com.google.firebase.components;

import java.util.concurrent.Executor;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the event bus, offered as subscriber and publisher. Nothing in this program publishes,
 * so a() only marks that the eager components are ready and events may flow.
 */
class r implements com.google.firebase.d.d_2, com.google.firebase.d.c_2 {

    private final Executor executor;
    private volatile boolean ready;

    r(Executor executor) {
        this.executor = executor;
    }

    void a() {
        ready = true;
    }
}
