package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: the container a component's factory gets. It answers only the dependencies that the
 * component declares.
 */
final class u implements e {

    private final d_2<?> component;
    private final l runtime;

    u(d_2<?> component, l runtime) {
        this.component = component;
        this.runtime = runtime;
    }

    @Override
    public <T> Set<T> b(Class<T> anInterface) {
        for (n dependency : component.a()) {
            if (dependency.a() == anInterface && !dependency.c()) {
                return runtime.b(anInterface);
            }
        }
        throw new IllegalArgumentException("Attempting to request an undeclared dependency Set<" + anInterface + ">.");
    }
}
