package com.intellij.execution.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** Stand-in for the IDE host's run configurations dialog: a plain dialog, since there is nothing to run. */
public class EditConfigurationsDialog extends DialogWrapper {
  private final Project myProject;

  public EditConfigurationsDialog(Project project) {
    super(project);
    myProject = project;
    setTitle("Run/Debug Configurations");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel("The stand-in host has no run configurations for " + myProject.getName() + ".");
  }
}
