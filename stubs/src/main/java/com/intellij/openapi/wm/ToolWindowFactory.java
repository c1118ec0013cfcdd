package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Stand-in for the IDE host's ToolWindowFactory: what a plug-in registers to fill a tool window. */
public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);
}
