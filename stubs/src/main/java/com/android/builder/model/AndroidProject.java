package com.android.builder.model;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for the Android Gradle model of a module: a plain list of signing configs that the host fills. */
public class AndroidProject {
  private final Collection<SigningConfig> mySigningConfigs = new ArrayList<>();

  public Collection<SigningConfig> getSigningConfigs() {
    return mySigningConfigs;
  }
}
