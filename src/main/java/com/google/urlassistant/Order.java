package com.google.urlassistant;

import com.android.tools.idea.instantapp.InstantApps;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The android:order of an intent filter: when several filters of an app match a URL, the higher
 * order is matched first.
 */
public class Order {
  /**
   * The order of a filter without android:order.
   */
  public static final Order DEFAULT_INSTANCE = new Order(0);

  private final int myValue;

  public Order(int value) {
    myValue = value;
  }

  public int getValue() {
    return myValue;
  }

  /**
   * Order is supported by instant apps, so by a project that has a base feature.
   */
  public static boolean isSupportedFor(@NotNull Project project) {
    return InstantApps.findBaseFeature(project) != null;
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
