package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

/** Stand-in for the IDE host's CodeStyleManager. */
public class CodeStyleManager {
  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager();
  }

  /** The stand-in's XML files always print formatted, so there is nothing left to reformat. */
  public <T> T reformat(T element) {
    return element;
  }
}
