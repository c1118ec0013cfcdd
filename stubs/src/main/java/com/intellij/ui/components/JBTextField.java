package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextField;

/** Stand-in for the IDE host's text field, which shows its empty text while it holds none. */
public class JBTextField extends JTextField {
  private final StatusText myEmptyText = new StatusText();

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getText().isEmpty()) {
      g.setColor(Color.GRAY);
      g.drawString(myEmptyText.getText(), getInsets().left, getBaseline(getWidth(), getHeight()));
    }
  }
}
