/*
 * Builds ComponentRuntime directly from components declared in each test. It checks that the
 * user-agent publisher gathers every registered library version and that a factory reads its
 * dependencies through the container it is handed. It also checks that a missing or circular
 * required dependency makes construction itself throw, and that eager components are made once,
 * with the default-app ones made only when initializeEagerComponents gets true.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's component runtime and user-agent publisher, on the served component model. */
public class ComponentsTest {

    /**
     * Runs each handed-off task at once on the caller's thread, so anything the runtime schedules
     * has finished before the next assert.
     */
    private static final Executor NOW = Runnable::run;

    @Test
    public void thePublisherJoinsTheLibraryVersionsAndFactoriesReadTheirDependencies() {
        // The Integer factory asks the container for String, which Component.of fixes to "clock",
        // so it yields "clock".length() = 5.
        ComponentRuntime runtime = new ComponentRuntime(NOW, Collections.emptyList(), DefaultUserAgentPublisher.component(),
                LibraryVersionComponent.create("fire-core", "19.3.0"),
                LibraryVersionComponent.create("file-manager", "1.0"),
                Component.of("clock", String.class),
                Component.builder(Integer.class).add(Dependency.required(String.class)).factory(c -> c.get(String.class).length()).build());
        runtime.initializeEagerComponents(true);

        String agent = runtime.get(UserAgentPublisher.class).getUserAgent();

        // The agent is split on spaces and compared as a set of name/version pairs, so the order
        // in which the publisher joins them does not matter.
        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "file-manager/1.0")), new HashSet<>(Arrays.asList(agent.split(" "))));
        assertEquals(Integer.valueOf(5), runtime.get(Integer.class));
    }

    @Test
    public void aMissingRequiredDependencyIsRefused() {
        Component<String> needy = Component.builder(String.class).add(Dependency.required(Integer.class)).factory(c -> "x").build();

        // No component provides Integer, so building the runtime throws on its own, without any
        // get call.
        assertThrows(MissingDependencyException.class, () -> new ComponentRuntime(NOW, Collections.emptyList(), needy));
    }

    @Test
    public void componentsThatNeedEachOtherAreRefused() {
        Component<String> a = Component.builder(String.class).add(Dependency.required(Integer.class)).factory(c -> "a").build();
        Component<Integer> b = Component.builder(Integer.class).add(Dependency.required(String.class)).factory(c -> 1).build();

        // String needs Integer and Integer needs String, so the cycle is refused when the runtime
        // is built.
        assertThrows(DependencyCycleException.class, () -> new ComponentRuntime(NOW, Collections.emptyList(), a, b));
    }

    @Test
    public void eagerComponentsAreMadeOnceWhenTheRuntimeStarts() {
        AtomicInteger always = new AtomicInteger();
        AtomicInteger defaultApp = new AtomicInteger();
        ComponentRuntime runtime = new ComponentRuntime(NOW, Collections.emptyList(),
                Component.builder(String.class).alwaysEager().factory(c -> "s" + always.incrementAndGet()).build(),
                Component.builder(Integer.class).eagerInDefaultApp().factory(c -> defaultApp.incrementAndGet()).build());

        // With false, only the alwaysEager String factory runs; the eagerInDefaultApp Integer is
        // left unmade.
        runtime.initializeEagerComponents(false);
        assertEquals(1, always.get());
        assertEquals(0, defaultApp.get());

        // With true, the Integer is made, but the String is not made again. get then returns the
        // first instance, s1, rather than calling its factory anew.
        runtime.initializeEagerComponents(true);
        assertEquals(1, always.get());
        assertEquals(1, defaultApp.get());
        assertEquals("s1", runtime.get(String.class));
    }
}
