package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;

/**
 * The provider of the empty set, which the component runtime l gives for an interface that no
 * component offers as a set.
 */
final class k {

    static Provider<Set<Object>> a() {
        return Collections::emptySet;
    }
}
