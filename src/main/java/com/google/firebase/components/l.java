package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class l extends AbstractComponentContainer {
  private static final com.google.firebase.inject.Provider<Set<Object>> e;
  private final Map<Component<?>, Lazy<?>> a = new HashMap<>();
  private final Map<Class<?>, Lazy<?>> b = new HashMap<>();
  private final Map<Class<?>, Lazy<Set<?>>> c = new HashMap<>();
  private final EventBus d;

  static {
    e = k.a();
  }

  public l(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... components) {
    super();
    this.d = new EventBus(executor);
    ArrayList arrayList = new ArrayList();
    arrayList.add(Component.of(this.d, EventBus.class, new Class[]{com.google.firebase.events.Subscriber.class, com.google.firebase.events.Publisher.class}));
    for(Object registrar: iterable) {
      arrayList.addAll(((ComponentRegistrar)registrar).getComponents());
    }
    Collections.addAll(arrayList, components);
    CycleDetector.detect(arrayList);
    for(Object object: arrayList) {
      Component component = (Component)object;
      this.a.put(component, new Lazy(i.a(this, component)));
    }
    this.a();
    this.b();
  }

  // Creates the instance of a component through its own factory.
  static Object access$500(l runtime, Component component) {
    return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
  }

  // Resolves every lazy of the set and returns the values as an unmodifiable set.
  static Set access$600(Set lazies) {
    HashSet values = new HashSet();
    for(Object lazy: lazies) {
      values.add(((Lazy)lazy).get());
    }
    return Collections.unmodifiableSet(values);
  }

  private void a() {
    for(Object entry: this.a.entrySet()) {
      Component component = (Component)((Map.Entry)entry).getKey();
      if(component.isValue()) {
        Lazy lazy = (Lazy)((Map.Entry)entry).getValue();
        for(Object anInterface: component.getProvidedInterfaces()) {
          this.b.put(((Class)anInterface), lazy);
        }
      }
    }
    this.c();
  }

  private void b() {
    HashMap byInterface = new HashMap();
    for(Object entry: this.a.entrySet()) {
      Component component = (Component)((Map.Entry)entry).getKey();
      if(!component.isValue()) {
        Lazy lazy = (Lazy)((Map.Entry)entry).getValue();
        for(Object anInterface: component.getProvidedInterfaces()) {
          if(!byInterface.containsKey(anInterface)) {
            byInterface.put(((Class)anInterface), new HashSet());
          }
          ((Set)byInterface.get(((Class)anInterface))).add(lazy);
        }
      }
    }
    for(Object entry: byInterface.entrySet()) {
      this.c.put(((Class)((Map.Entry)entry).getKey()), new Lazy(j.a(((Set)((Map.Entry)entry).getValue()))));
    }
  }

  private void c() {
    for(Object object: this.a.keySet()) {
      Component component = (Component)object;
      for(Object item: component.getDependencies()) {
        Dependency dependency = (Dependency)item;
        if(dependency.isRequired() && !this.b.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
        }
      }
    }
  }

  public void a(boolean loadConditional) {
    for(Object entry: this.a.entrySet()) {
      Component component = (Component)((Map.Entry)entry).getKey();
      Lazy lazy = (Lazy)((Map.Entry)entry).getValue();
      if(component.isAlwaysEager() || component.isEagerInDefaultApp() && loadConditional) {
        lazy.get();
      }
    }
    this.d.enablePublishingAndFlushPending();
  }

  @Override
  public <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> type) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(type, "Null interface requested.");
    return (com.google.firebase.inject.Provider<T>)this.b.get(type);
  }

  @Override
  public <T> com.google.firebase.inject.Provider<Set<T>> setOfProvider(Class<T> type) {
    Lazy lazy = this.c.get(type);
    if(lazy != null) {
      return lazy;
    }
    return (com.google.firebase.inject.Provider<Set<T>>)(com.google.firebase.inject.Provider)e;
  }
}
