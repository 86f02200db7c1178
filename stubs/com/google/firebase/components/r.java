package com.google.firebase.components;

import java.util.concurrent.Executor;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the
 * user-agent publisher g.c_2 of this project: the event bus, offered as subscriber and publisher.
 * Nothing in this program publishes, so no event waits for the eager components and a() has
 * nothing to deliver.
 */
class r implements com.google.firebase.d.d_2, com.google.firebase.d.c_2 {

    r(Executor executor) {
    }

    void a() {
    }
}
