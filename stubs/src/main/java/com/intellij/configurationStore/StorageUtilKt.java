package com.intellij.configurationStore;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the IDE host's storage utilities. */
public class StorageUtilKt {
  /** The virtual file of a path, created empty, with its folders, when it is missing. */
  public static VirtualFile getOrCreateVirtualFile(Object requestor, Path file) {
    try {
      if (!Files.exists(file)) {
        Files.createDirectories(file.getParent());
        Files.createFile(file);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new VirtualFile(file);
  }
}
