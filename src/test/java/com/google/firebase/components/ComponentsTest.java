package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.g.c_2;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** The component runtime l and the user-agent publisher c_2 of the first commit. */
public class ComponentsTest {

    private static final Executor NOW = Runnable::run;

    @Test
    public void thePublisherJoinsTheLibraryVersions() {
        l runtime = new l(NOW, Collections.emptyList(), c_2.b(),
                d_2.b(new com.google.firebase.g.e("fire-core", "1.0"), com.google.firebase.g.e.class),
                d_2.b(new com.google.firebase.g.e("fire-db", "2.0"), com.google.firebase.g.e.class));

        String agent = runtime.c(com.google.firebase.g.g.class).get().a();

        assertEquals(new HashSet<>(Arrays.asList("fire-core/1.0", "fire-db/2.0")), new HashSet<>(Arrays.asList(agent.split(" "))));
    }

    @Test
    public void aMissingRequiredDependencyIsRefused() {
        d_2<String> needy = d_2.a(String.class).a(n.b(Integer.class)).a(container -> "x").b();

        assertThrows(t.class, () -> new l(NOW, Collections.emptyList(), needy));
    }

    @Test
    public void componentsThatNeedEachOtherAreRefused() {
        d_2<String> a = d_2.a(String.class).a(n.b(Integer.class)).a(container -> "a").b();
        d_2<Integer> b = d_2.a(Integer.class).a(n.b(String.class)).a(container -> 1).b();

        assertThrows(t.class, () -> new l(NOW, Collections.emptyList(), a, b));
    }

    @Test
    public void eagerComponentsAreMadeOnceWhenTheRuntimeStarts() {
        AtomicInteger always = new AtomicInteger();
        AtomicInteger defaultApp = new AtomicInteger();
        l runtime = new l(NOW, Collections.emptyList(),
                d_2.a(String.class).c().a(container -> "s" + always.incrementAndGet()).b(),
                d_2.a(Integer.class).d().a(container -> defaultApp.incrementAndGet()).b());

        runtime.a(false);
        assertEquals(1, always.get());
        assertEquals(0, defaultApp.get());

        runtime.a(true);
        assertEquals(1, always.get());
        assertEquals(1, defaultApp.get());
        assertTrue(runtime.c(String.class).get().equals("s1"));
    }
}
