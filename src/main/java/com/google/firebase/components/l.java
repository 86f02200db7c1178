package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class l extends a_2 {
  private static final com.google.firebase.e.a_2<Set<Object>> e;
  private final Map<d_2<?>, s<?>> a = new HashMap<>();
  private final Map<Class<?>, s<?>> b = new HashMap<>();
  private final Map<Class<?>, s<Set<?>>> c = new HashMap<>();
  private final r d;

  static {
    e = k.a();
  }

  public l(Executor executor, Iterable<h> iterable, d_2<?>... components) {
    super();
    this.d = new r(executor);
    ArrayList arrayList = new ArrayList();
    arrayList.add(d_2.a(this.d, r.class, new Class[]{com.google.firebase.d.d_2.class, com.google.firebase.d.c_2.class}));
    for(Object registrar: iterable) {
      arrayList.addAll(((h)registrar).getComponents());
    }
    Collections.addAll(arrayList, components);
    m.a(arrayList);
    for(Object object: arrayList) {
      d_2 component = (d_2)object;
      this.a.put(component, new s(i.a(this, component)));
    }
    this.a();
    this.b();
  }

  // Creates the instance of a component through its own factory.
  static Object access$500(l runtime, d_2 component) {
    return component.b().a(new u(component, runtime));
  }

  // Resolves every lazy of the set and returns the values as an unmodifiable set.
  static Set access$600(Set lazies) {
    HashSet values = new HashSet();
    for(Object lazy: lazies) {
      values.add(((s)lazy).get());
    }
    return Collections.unmodifiableSet(values);
  }

  private void a() {
    for(Object entry: this.a.entrySet()) {
      d_2 component = (d_2)((Map.Entry)entry).getKey();
      if(component.g()) {
        s lazy = (s)((Map.Entry)entry).getValue();
        for(Object anInterface: component.c()) {
          this.b.put(((Class)anInterface), lazy);
        }
      }
    }
    this.c();
  }

  private void b() {
    HashMap byInterface = new HashMap();
    for(Object entry: this.a.entrySet()) {
      d_2 component = (d_2)((Map.Entry)entry).getKey();
      if(!component.g()) {
        s lazy = (s)((Map.Entry)entry).getValue();
        for(Object anInterface: component.c()) {
          if(!byInterface.containsKey(anInterface)) {
            byInterface.put(((Class)anInterface), new HashSet());
          }
          ((Set)byInterface.get(((Class)anInterface))).add(lazy);
        }
      }
    }
    for(Object entry: byInterface.entrySet()) {
      this.c.put(((Class)((Map.Entry)entry).getKey()), new s(j.a(((Set)((Map.Entry)entry).getValue()))));
    }
  }

  private void c() {
    for(Object object: this.a.keySet()) {
      d_2 component = (d_2)object;
      for(Object item: component.a()) {
        n dependency = (n)item;
        if(dependency.c() && !this.b.containsKey(dependency.a())) {
          throw new t(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
        }
      }
    }
  }

  public void a(boolean loadConditional) {
    for(Object entry: this.a.entrySet()) {
      d_2 component = (d_2)((Map.Entry)entry).getKey();
      s lazy = (s)((Map.Entry)entry).getValue();
      if(component.e() || component.f() && loadConditional) {
        lazy.get();
      }
    }
    this.d.a();
  }

  @Override
  public <T> com.google.firebase.e.a_2<T> c(Class<T> type) {
    com.google.android.gms.common.internal.p.a(type, "Null interface requested.");
    return (com.google.firebase.e.a_2<T>)this.b.get(type);
  }

  @Override
  public <T> com.google.firebase.e.a_2<Set<T>> d(Class<T> type) {
    s lazy = this.c.get(type);
    if(lazy != null) {
      return lazy;
    }
    return (com.google.firebase.e.a_2<Set<T>>)(com.google.firebase.e.a_2)e;
  }
}
