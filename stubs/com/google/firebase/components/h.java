package com.google.firebase.components;

import java.util.List;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: a registrar that contributes components.
 */
public interface h {

    List<d_2<?>> getComponents();
}
