/*
 * Builds a dependency-injection container from registrars and extra components, then answers
 * lookups by interface. The constructor gathers the event bus component, every registrar's
 * components and the varargs, runs cycle detection, and wraps each component's factory call in a
 * Lazy. Value components are then indexed by each interface they provide in lazyInstanceMap, and
 * required dependencies are checked against that index. Set components are grouped per interface
 * into one Lazy set in lazySetMap. getProvider and setOfProvider read those two maps, and
 * initializeEagerComponents forces the eager ones before enabling event publishing.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class ComponentRuntime extends AbstractComponentContainer {
  /**
   * Shared answer of setOfProvider for an interface that no set component provides; it yields an
   * empty set.
   */
  private static final com.google.firebase.inject.Provider<Set<Object>> EMPTY_PROVIDER;
  private final Map<Component<?>, Lazy<?>> components = new HashMap<>();
  private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
  private final Map<Class<?>, Lazy<Set<?>>> lazySetMap = new HashMap<>();
  private final EventBus eventBus;

  static {
    EMPTY_PROVIDER = Collections::emptySet;
  }

  public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... components) {
    super();
    this.eventBus = new EventBus(executor);
    ArrayList<Component<?>> arrayList = new ArrayList<>();
    // The event bus goes in first as a ready value for both Subscriber and Publisher, so other
    // components can declare dependencies on either.
    arrayList.add(Component.of(this.eventBus, EventBus.class, new Class[]{com.google.firebase.events.Subscriber.class, com.google.firebase.events.Publisher.class}));
    for(ComponentRegistrar registrar: iterable) {
      arrayList.addAll(registrar.getComponents());
    }
    Collections.addAll(arrayList, components);
    // Cycle detection runs on the full list before any Lazy is built, so a cycle is reported
    // before any factory can be reached.
    CycleDetector.detect(arrayList);
    for(Component<?> component: arrayList) {
      this.components.put(component, new Lazy<>(() -> createInstance(this, component)));
    }
    // Instance indexing must come first, because it ends with validateDependencies, which reads
    // only lazyInstanceMap.
    this.processInstanceComponents();
    this.processSetComponents();
  }

  // Creates the instance of a component through its own factory.
  static Object createInstance(ComponentRuntime runtime, Component component) {
    // The factory receives a RestrictedComponentContainer around this component and the runtime,
    // rather than the runtime itself.
    return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
  }

  // Resolves every lazy of the set and returns the values as an unmodifiable set.
  static Set<?> resolveSet(Set<Lazy<?>> lazies) {
    // A HashSet, so equal values coming from different components collapse into one element.
    HashSet<Object> values = new HashSet<>();
    for(Lazy<?> lazy: lazies) {
      values.add(lazy.get());
    }
    return Collections.unmodifiableSet(values);
  }

  private void processInstanceComponents() {
    for(Map.Entry<Component<?>, Lazy<?>> entry: this.components.entrySet()) {
      Component<?> component = entry.getKey();
      if(component.isValue()) {
        Lazy<?> lazy = entry.getValue();
        for(Class<?> anInterface: component.getProvidedInterfaces()) {
          this.lazyInstanceMap.put(anInterface, lazy);
        }
      }
    }
    this.validateDependencies();
  }

  private void processSetComponents() {
    HashMap<Class<?>, Set<Lazy<?>>> byInterface = new HashMap<>();
    for(Map.Entry<Component<?>, Lazy<?>> entry: this.components.entrySet()) {
      Component<?> component = entry.getKey();
      if(!component.isValue()) {
        Lazy<?> lazy = entry.getValue();
        for(Class<?> anInterface: component.getProvidedInterfaces()) {
          if(!byInterface.containsKey(anInterface)) {
            byInterface.put(anInterface, new HashSet<>());
          }
          byInterface.get(anInterface).add(lazy);
        }
      }
    }
    for(Map.Entry<Class<?>, Set<Lazy<?>>> entry: byInterface.entrySet()) {
      // All member Lazies of one interface are resolved together by resolveSet when this outer
      // Lazy is read.
      this.lazySetMap.put(entry.getKey(), new Lazy<>(() -> resolveSet(entry.getValue())));
    }
  }

  private void validateDependencies() {
    for(Component<?> component: this.components.keySet()) {
      for(Dependency dependency: component.getDependencies()) {
        // Only required dependencies are checked, and only against value components; set
        // components are not indexed yet when this runs.
        if(dependency.isRequired() && !this.lazyInstanceMap.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
        }
      }
    }
  }

  public void initializeEagerComponents(boolean loadConditional) {
    for(Map.Entry<Component<?>, Lazy<?>> entry: this.components.entrySet()) {
      Component<?> component = entry.getKey();
      Lazy<?> lazy = entry.getValue();
      // && binds tighter than ||, so an always-eager component is created on every call, while one
      // eager only in the default app is created only when loadConditional is true.
      if(component.isAlwaysEager() || component.isEagerInDefaultApp() && loadConditional) {
        lazy.get();
      }
    }
    // Runs after the loop, so publishing is enabled only once every eager component has been
    // created.
    this.eventBus.enablePublishingAndFlushPending();
  }

  @Override
  public <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
    // Returns null when no value component provides the type, unlike setOfProvider, which falls
    // back to an empty set.
    return (com.google.firebase.inject.Provider<T>)this.lazyInstanceMap.get(type);
  }

  @Override
  public <T> com.google.firebase.inject.Provider<Set<T>> setOfProvider(Class<T> type) {
    Lazy lazy = this.lazySetMap.get(type);
    if(lazy != null) {
      return lazy;
    }
    return (com.google.firebase.inject.Provider<Set<T>>)(com.google.firebase.inject.Provider)EMPTY_PROVIDER;
  }
}
