/*
 * Returns the first module whose build.gradle matches "baseFeature true", with or without "=", and
 * null if none does.
 */
package com.android.tools.idea.instantapp;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

/** Stand-in for the IDE host's instant app support: the base feature is the module whose build.gradle says baseFeature true. */
public class InstantApps {
  private static final Pattern BASE_FEATURE = Pattern.compile("\\bbaseFeature\\s*=?\\s*true\\b");

  public static Module findBaseFeature(Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      Path buildFile = module.getModuleDir().resolve("build.gradle");
      try {
        if (Files.isRegularFile(buildFile) && BASE_FEATURE.matcher(Files.readString(buildFile)).find()) {
          return module;
        }
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return null;
  }
}
