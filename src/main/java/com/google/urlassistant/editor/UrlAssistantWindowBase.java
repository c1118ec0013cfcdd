package com.google.urlassistant.editor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A panel of the App Links tools in a tool window, told when it is shown and hidden.
 */
public interface UrlAssistantWindowBase extends Disposable {
  void selectNotify();

  void deselectNotify();

  @NotNull
  JComponent asPanel();
}
