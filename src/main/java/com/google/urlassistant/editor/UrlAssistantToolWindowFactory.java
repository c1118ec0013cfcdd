package com.google.urlassistant.editor;

import com.google.urlassistant.ui.UrlAssistantWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the URL-to-Activity mappings panel into its tool window, registered in plugin.xml.
 */
public class UrlAssistantToolWindowFactory implements ToolWindowFactory {
  @Override
  public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
    UrlAssistantWindowBase window = new UrlAssistantWindow(project);
    JComponent panel = window.asPanel();
    // The panel loads the mappings each time it is shown.
    panel.addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        if (panel.isShowing()) {
          window.selectNotify();
        }
        else {
          window.deselectNotify();
        }
      }
    });
    toolWindow.getComponent().add(panel);
    Disposer.register(project, window);
  }
}
