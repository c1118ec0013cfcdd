package com.intellij.openapi.ui;

import javax.swing.JMenuItem;

/** Stand-in for the IDE host's menu item. */
public class JBMenuItem extends JMenuItem {
  public JBMenuItem(String text) {
    super(text);
  }
}
