/*
 * Builds a user-agent string of "name/version" pairs from the LibraryVersion set injected at
 * construction, and appends any versions found in the global registrar each time the string is
 * read.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
  private final String javaSDKVersionUserAgent;
  private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar gamesSDKRegistrar) {
    super();
    // Joined once here; the registrar part is read again on each getUserAgent call.
    this.javaSDKVersionUserAgent = DefaultUserAgentPublisher.toUserAgent(libraryVersions);
    this.gamesSDKRegistrar = gamesSDKRegistrar;
  }

  static UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
    StringBuilder content = new StringBuilder();
    Iterator<LibraryVersion> iterator = libraryVersions.iterator();
    while(iterator.hasNext()) {
      LibraryVersion libraryVersion = iterator.next();
      // Pairs are separated by single spaces with none trailing: {a 1.0, b 2} gives "a/1.0 b/2" in
      // set iteration order, and an empty set gives an empty string.
      content.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
      if(iterator.hasNext()) {
        content.append(' ');
      }
    }
    return content.toString();
  }

  public static com.google.firebase.components.Component<UserAgentPublisher> component() {
    com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
    // This declared set dependency is what lets create ask the container for
    // setOf(LibraryVersion.class).
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(DefaultUserAgentPublisher::create);
    return builder.build();
  }

  @Override
  public String getUserAgent() {
    // With no registered versions the stored string is returned unchanged, so no stray space is
    // added.
    if(this.gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
      return this.javaSDKVersionUserAgent;
    }
    return this.javaSDKVersionUserAgent + " " + DefaultUserAgentPublisher.toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
  }
}
