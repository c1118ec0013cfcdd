package com.intellij.psi;

/** Stand-in for the IDE host's PSI class element; the code names it only as a result type. */
public interface PsiClass {
}
