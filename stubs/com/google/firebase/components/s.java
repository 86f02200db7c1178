package com.google.firebase.components;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a provider that computes its value once, on first use.
 */
class s<T> implements com.google.firebase.e.a_2<T> {

    private com.google.firebase.e.a_2<T> provider;
    private volatile T value;

    s(com.google.firebase.e.a_2<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        if (provider != null) {
            synchronized (this) {
                if (provider != null) {
                    value = provider.get();
                    provider = null;
                }
            }
        }
        return value;
    }
}
