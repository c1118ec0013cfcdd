package com.android.resources;

/** Stand-in for the Android resource types: the tag name each is declared with in res/values. */
public enum ResourceType {
  STRING("string");

  private final String myName;

  ResourceType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
