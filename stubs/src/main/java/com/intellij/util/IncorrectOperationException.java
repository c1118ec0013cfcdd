package com.intellij.util;

/** Stand-in for the IDE host's IncorrectOperationException: a PSI edit that can't be made. */
public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
