package com.intellij.openapi.command;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;

/** Stand-in for the IDE host's WriteCommandAction: runs under the write lock, then saves changed files. */
public abstract class WriteCommandAction<T> {
  private final Project myProject;

  protected WriteCommandAction(Project project) {
    myProject = project;
  }

  protected abstract void run(Result<T> result) throws Throwable;

  public Result<T> execute() {
    Result<T> result = new Result<>();
    AccessToken token = ApplicationManager.getApplication().acquireWriteActionLock(getClass());
    try {
      run(result);
    }
    catch (RuntimeException | Error e) {
      throw e;
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
    finally {
      // Changed XML files are written to disk even after a failure, while the host keeps saving
      // for later.
      myProject.saveXmlFiles();
      token.finish();
    }
    return result;
  }
}
