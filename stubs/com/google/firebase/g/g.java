package com.google.firebase.g;

/**
 * Stand-in for firebase-common's UserAgentPublisher, which the user-agent publisher c_2 of this
 * project implements: the publisher of the user agent. It stays with e and d_2, as firebase-common
 * keeps LibraryVersion and GlobalLibraryVersionRegistrar.getRegisteredVersions package-private, out
 * of reach of package g.
 */
public interface g {

    String a();
}
