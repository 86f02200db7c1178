package com.google.firebase.components;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for part of the Firebase SDK (not served here), for the component runtime l and the user-agent publisher g.c_2 of this project: refuses components that depend on each other in a cycle.
 */
final class m {

    static void a(List<d_2<?>> components) {
        Map<Class<?>, Set<d_2<?>>> providers = new HashMap<>();
        for (d_2<?> component : components) {
            for (Class<?> anInterface : component.c()) {
                providers.computeIfAbsent(anInterface, key -> new HashSet<>()).add(component);
            }
        }
        Set<d_2<?>> done = new HashSet<>();
        for (d_2<?> component : components) {
            visit(component, providers, new HashSet<>(), done);
        }
    }

    private static void visit(d_2<?> component, Map<Class<?>, Set<d_2<?>>> providers, Set<d_2<?>> path, Set<d_2<?>> done) {
        if (done.contains(component)) {
            return;
        }
        if (!path.add(component)) {
            throw new t("Dependency cycle detected: " + path);
        }
        for (n dependency : component.a()) {
            for (d_2<?> provider : providers.getOrDefault(dependency.a(), new HashSet<>())) {
                visit(provider, providers, path, done);
            }
        }
        path.remove(component);
        done.add(component);
    }
}
