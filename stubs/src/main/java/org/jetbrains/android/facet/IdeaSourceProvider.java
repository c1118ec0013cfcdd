package org.jetbrains.android.facet;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the IDE host's source set of a module: its src/main folder. */
public class IdeaSourceProvider {
  private final Path myDir;

  IdeaSourceProvider(Path dir) {
    myDir = dir;
  }

  public VirtualFile getManifestFile() {
    Path manifest = myDir.resolve("AndroidManifest.xml");
    return Files.isRegularFile(manifest) ? new VirtualFile(manifest) : null;
  }
}
