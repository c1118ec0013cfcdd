package com.intellij.openapi.editor;

/** Stand-in for the IDE host's scroll types. */
public enum ScrollType {
  CENTER_UP
}
