package com.intellij.openapi.application;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Stand-in for the IDE host's Application: its write lock, and whether tests run it. */
public class Application {
  private final Lock myWriteLock = new ReentrantLock();

  public AccessToken acquireWriteActionLock(Class<?> clazz) {
    myWriteLock.lock();
    return new AccessToken() {
      @Override
      public void finish() {
        myWriteLock.unlock();
      }
    };
  }

  /** True when the tests run the host, as the build sets idea.is.unit.test for them. */
  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }
}
