package com.intellij.openapi.actionSystem;

/** Stand-in for the IDE host's toolbar positions. */
public enum ActionToolbarPosition {
  TOP, BOTTOM
}
