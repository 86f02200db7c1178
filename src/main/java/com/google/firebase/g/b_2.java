package com.google.firebase.g;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * The factory that the user-agent publisher c_2 hands over with its component.
 */
final class b_2 implements ComponentFactory<g> {

    static b_2 a() {
        return new b_2();
    }

    @Override
    public g create(ComponentContainer container) {
        return c_2.access$500(container);
    }
}
