package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** Stand-in for the IDE host's ModuleManager: the modules the project folder holds. */
public class ModuleManager {
  private final Project myProject;

  private ModuleManager(Project project) {
    myProject = project;
  }

  public static ModuleManager getInstance(Project project) {
    return new ModuleManager(project);
  }

  public Module[] getModules() {
    return myProject.getModules().toArray(new Module[0]);
  }
}
