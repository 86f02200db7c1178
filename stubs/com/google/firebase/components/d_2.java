package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a component, which offers one value under its interfaces, made by its factory from its
 * dependencies. It is lazy unless made eager, and a single value unless it is a member of a set.
 */
public final class d_2<T> {

    private static final int LAZY = 0, ALWAYS_EAGER = 1, EAGER_IN_DEFAULT_APP = 2;

    private final Set<Class<? super T>> interfaces;
    private final Set<n> dependencies;
    private final int instantiation;
    private final boolean inSet;
    private final g<T> factory;

    private d_2(Set<Class<? super T>> interfaces, Set<n> dependencies, int instantiation, boolean inSet, g<T> factory) {
        this.interfaces = Collections.unmodifiableSet(interfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.instantiation = instantiation;
        this.inSet = inSet;
        this.factory = factory;
    }

    /** A builder of a component offered under the interface and any others given. */
    @SafeVarargs
    public static <T> b_2<T> a(Class<T> anInterface, Class<? super T>... others) {
        return new b_2<>(anInterface, others);
    }

    /** A component that offers an existing value as a single value. */
    @SafeVarargs
    public static <T> d_2<T> a(T instance, Class<T> anInterface, Class<? super T>... others) {
        return a(anInterface, others).a(container -> instance).b();
    }

    /** A component that offers an existing value as a member of the interface's set. */
    public static <T> d_2<T> b(T instance, Class<T> anInterface) {
        b_2<T> builder = a(anInterface).a(container -> instance);
        builder.inSet = true;
        return builder.b();
    }

    public Set<n> a() {
        return dependencies;
    }

    public g<T> b() {
        return factory;
    }

    public Set<Class<? super T>> c() {
        return interfaces;
    }

    /** Made as soon as the runtime starts its eager components. */
    public boolean e() {
        return instantiation == ALWAYS_EAGER;
    }

    /** Made eagerly only in the default app. */
    public boolean f() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    /** A single value rather than a member of a set. */
    public boolean g() {
        return !inSet;
    }

    @Override
    public String toString() {
        return "Component" + interfaces;
    }

    public static final class b_2<T> {

        private final Set<Class<? super T>> interfaces = new HashSet<>();
        private final Set<n> dependencies = new HashSet<>();
        private int instantiation = LAZY;
        private boolean inSet;
        private g<T> factory;

        @SafeVarargs
        private b_2(Class<T> anInterface, Class<? super T>... others) {
            interfaces.add(anInterface);
            interfaces.addAll(Arrays.asList(others));
        }

        public b_2<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b_2<T> a(g<T> factory) {
            this.factory = factory;
            return this;
        }

        /** Makes the component always eager. */
        public b_2<T> c() {
            instantiation = ALWAYS_EAGER;
            return this;
        }

        /** Makes the component eager in the default app. */
        public b_2<T> d() {
            instantiation = EAGER_IN_DEFAULT_APP;
            return this;
        }

        public d_2<T> b() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new d_2<>(interfaces, dependencies, instantiation, inSet, factory);
        }
    }
}
