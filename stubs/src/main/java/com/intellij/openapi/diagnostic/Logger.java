package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** Stand-in for the IDE host's Logger, writing to java.util.logging. */
public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(String name) {
    myLogger = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getInstance(Class<?> cl) {
    // The logger is named by the bare class name; the host prefixes '#'.
    return new Logger(cl.getName());
  }

  public void info(String message) {
    myLogger.info(message);
  }

  public void warn(String message, Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }
}
