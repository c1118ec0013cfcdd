package com.intellij.openapi.application;

/** Stand-in for the IDE host's AccessToken: holds a lock until finish. */
public abstract class AccessToken {
  public abstract void finish();
}
