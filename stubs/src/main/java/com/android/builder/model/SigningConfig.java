package com.android.builder.model;

/** Stand-in for the Android Gradle model's signing config: its name. */
public class SigningConfig {
  private final String myName;

  public SigningConfig(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
