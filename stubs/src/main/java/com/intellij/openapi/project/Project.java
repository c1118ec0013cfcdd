package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the IDE host's project: a folder, whose every subfolder that holds
 * src/main/AndroidManifest.xml is a module. It keeps one XmlFile per file, as the host's PSI does.
 */
public class Project implements Disposable {
  private final Path myBaseDir;
  private final List<Module> myModules = new ArrayList<>();
  private final Map<Path, XmlFile> myXmlFiles = new LinkedHashMap<>();
  private boolean myDisposed;

  public Project(Path baseDir) throws IOException {
    myBaseDir = baseDir.toAbsolutePath().normalize();
    try (Stream<Path> dirs = Files.list(myBaseDir)) {
      dirs.filter(dir -> Files.isRegularFile(dir.resolve("src/main/AndroidManifest.xml"))).sorted()
        .forEach(dir -> myModules.add(new Module(this, dir)));
    }
  }

  public String getName() {
    return myBaseDir.getFileName().toString();
  }

  public List<Module> getModules() {
    return myModules;
  }

  /** The parsed tree of an XML file, one instance per file; null when the file can't be read. */
  public XmlFile findXmlFile(Path path) {
    Path file = path.toAbsolutePath().normalize();
    if (!myXmlFiles.containsKey(file) && Files.isRegularFile(file)) {
      try {
        myXmlFiles.put(file, new XmlFile(this, file));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return myXmlFiles.get(file);
  }

  /** Writes every changed XML file back, as the host does when a write command ends. */
  public void saveXmlFiles() {
    myXmlFiles.values().forEach(XmlFile::save);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
