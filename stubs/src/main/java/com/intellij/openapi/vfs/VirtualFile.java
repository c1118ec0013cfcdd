package com.intellij.openapi.vfs;

import java.nio.file.Path;
import java.util.Objects;

/** Stand-in for the IDE host's VirtualFile: a path on the local file system. */
public class VirtualFile {
  private final Path myPath;

  public VirtualFile(Path path) {
    myPath = path.toAbsolutePath().normalize();
  }

  public String getName() {
    return myPath.getFileName().toString();
  }

  public String getPath() {
    return myPath.toString();
  }

  public Path toNioPath() {
    return myPath;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile && ((VirtualFile)o).myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPath);
  }
}
