package com.intellij.openapi.util;

/** Stand-in for the IDE host's SystemInfo. */
public class SystemInfo {
  public static final boolean isMac = System.getProperty("os.name", "").startsWith("Mac");
}
