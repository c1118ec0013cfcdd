package com.intellij.ui;

import java.awt.Color;

/** Stand-in for the IDE host's theme-aware color; the stand-in host keeps the light theme. */
public class JBColor extends Color {
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor WHITE = new JBColor(Color.WHITE, Color.BLACK);

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }
}
