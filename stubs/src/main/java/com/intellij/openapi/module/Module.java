package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;

/** Stand-in for the IDE host's module: a subfolder of the project folder. */
public class Module {
  private final Project myProject;
  private final Path myDir;

  public Module(Project project, Path dir) {
    myProject = project;
    myDir = dir;
  }

  public Project getProject() {
    return myProject;
  }

  public String getName() {
    return myDir.getFileName().toString();
  }

  /** The module's folder. */
  public Path getModuleDir() {
    return myDir;
  }
}
