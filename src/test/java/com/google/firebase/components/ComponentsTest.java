package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.g.c_2;
import com.google.firebase.g.e;
import com.google.firebase.g.g;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** The component runtime l and the user-agent publisher c_2 of the first commit, on the served component model. */
public class ComponentsTest {

    private static final Executor NOW = Runnable::run;

    @Test
    public void thePublisherJoinsTheLibraryVersionsAndFactoriesReadTheirDependencies() {
        l runtime = new l(NOW, Collections.emptyList(), c_2.b(),
                Component.intoSet(new e("fire-core", "19.3.0"), e.class),
                Component.intoSet(new e("file-manager", "1.0"), e.class),
                Component.of("clock", String.class),
                Component.builder(Integer.class).add(Dependency.required(String.class)).factory(c -> c.get(String.class).length()).build());
        runtime.a(true);

        String agent = runtime.get(g.class).a();

        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "file-manager/1.0")), new HashSet<>(Arrays.asList(agent.split(" "))));
        assertEquals(Integer.valueOf(5), runtime.get(Integer.class));
    }

    @Test
    public void aMissingRequiredDependencyIsRefused() {
        Component<String> needy = Component.builder(String.class).add(Dependency.required(Integer.class)).factory(c -> "x").build();

        assertThrows(MissingDependencyException.class, () -> new l(NOW, Collections.emptyList(), needy));
    }

    @Test
    public void componentsThatNeedEachOtherAreRefused() {
        Component<String> a = Component.builder(String.class).add(Dependency.required(Integer.class)).factory(c -> "a").build();
        Component<Integer> b = Component.builder(Integer.class).add(Dependency.required(String.class)).factory(c -> 1).build();

        assertThrows(DependencyCycleException.class, () -> new l(NOW, Collections.emptyList(), a, b));
    }

    @Test
    public void eagerComponentsAreMadeOnceWhenTheRuntimeStarts() {
        AtomicInteger always = new AtomicInteger();
        AtomicInteger defaultApp = new AtomicInteger();
        l runtime = new l(NOW, Collections.emptyList(),
                Component.builder(String.class).alwaysEager().factory(c -> "s" + always.incrementAndGet()).build(),
                Component.builder(Integer.class).eagerInDefaultApp().factory(c -> defaultApp.incrementAndGet()).build());

        runtime.a(false);
        assertEquals(1, always.get());
        assertEquals(0, defaultApp.get());

        runtime.a(true);
        assertEquals(1, always.get());
        assertEquals(1, defaultApp.get());
        assertEquals("s1", runtime.get(String.class));
    }
}
