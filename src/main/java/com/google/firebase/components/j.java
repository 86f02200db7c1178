package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * The provider that the component runtime l builds for each interface offered as a set: the values
 * that the set's lazy providers make.
 */
final class j {

    static Provider<Set<?>> a(Set<?> lazies) {
        return () -> l.access$600(lazies);
    }
}
