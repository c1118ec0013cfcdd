package com.intellij.openapi.application;

/** Stand-in for the IDE host's ApplicationManager. */
public class ApplicationManager {
  private static final Application APPLICATION = new Application();

  public static Application getApplication() {
    return APPLICATION;
  }
}
