package com.intellij.openapi.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Stand-in for the IDE host's editor document: plain text. */
public class Document extends PlainDocument {
  public void setText(String text) {
    try {
      remove(0, getLength());
      insertString(0, text, null);
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }
}
