package com.google.firebase.g;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements g {
  private final String a;
  private final d_2 b;

  c_2(Set<e> libraryVersions, d_2 heartBeatInfo) {
    super();
    this.a = c_2.a(libraryVersions);
    this.b = heartBeatInfo;
  }

  static g access$500(com.google.firebase.components.ComponentContainer container) {
    return new c_2(container.setOf(e.class), d_2.b());
  }

  private static String a(Set<e> libraryVersions) {
    StringBuilder content = new StringBuilder();
    Iterator<e> iterator = libraryVersions.iterator();
    while(iterator.hasNext()) {
      e libraryVersion = iterator.next();
      content.append(libraryVersion.a()).append('/').append(libraryVersion.b());
      if(iterator.hasNext()) {
        content.append(' ');
      }
    }
    return content.toString();
  }

  public static com.google.firebase.components.Component<g> b() {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(g.class);
    builder.add(Dependency.setOf(e.class));
    builder.factory(b_2.a());
    return builder.build();
  }

  @Override
  public String a() {
    if(this.b.a().isEmpty()) {
      return this.a;
    }
    return this.a + " " + c_2.a(this.b.a());
  }
}
