package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * The provider that the component runtime l builds for each component: it makes the component's
 * value through the runtime.
 */
final class i {

    static Provider<Object> a(l runtime, Component<?> component) {
        return () -> l.access$500(runtime, component);
    }
}
