package com.google.firebase.g;

import com.google.firebase.components.e;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the factory that makes the user-agent publisher.
 */
final class b_2 implements com.google.firebase.components.g<g> {

    static b_2 a() {
        return new b_2();
    }

    @Override
    public g a(e container) {
        return c_2.access$500(container);
    }
}
