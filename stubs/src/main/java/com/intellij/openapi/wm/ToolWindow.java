package com.intellij.openapi.wm;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** Stand-in for the IDE host's tool window: the panel that the host shows. */
public class ToolWindow {
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public JComponent getComponent() {
    return myComponent;
  }
}
