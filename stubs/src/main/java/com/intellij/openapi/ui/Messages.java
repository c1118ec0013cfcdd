package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Stand-in for the IDE host's message boxes, shown with JOptionPane. */
public class Messages {
  public static final int YES = 0;
  public static final int NO = 1;

  public static int showYesNoDialog(String message, String title, Icon icon) {
    int answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return answer == JOptionPane.YES_OPTION ? YES : NO;
  }
}
