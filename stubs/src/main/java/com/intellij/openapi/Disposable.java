package com.intellij.openapi;

/** Stand-in for the IDE host's Disposable: something released when its parent goes. */
public interface Disposable {
  void dispose();
}
