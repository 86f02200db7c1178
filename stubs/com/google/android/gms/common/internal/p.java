package com.google.android.gms.common.internal;

/**
 * Stand-in for part of Google Play services' common library (not served here): argument checks.
 */
public final class p {

    /** Returns the object; throws a NullPointerException with the message where it is null. */
    public static <T> T a(T object, Object message) {
        if (object == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return object;
    }
}
