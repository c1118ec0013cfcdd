package com.intellij.util.ui;

/** Stand-in for the IDE host's StatusText: the text an empty component shows. */
public class StatusText {
  private String myText = "";

  public StatusText setText(String text) {
    myText = text;
    return this;
  }

  public String getText() {
    return myText;
  }
}
