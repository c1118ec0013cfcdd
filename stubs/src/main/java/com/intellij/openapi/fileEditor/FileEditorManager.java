package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Stand-in for the IDE host's FileEditorManager: opens a file's text in a window of its own. */
public class FileEditorManager {
  private static final Map<Project, FileEditorManager> INSTANCES = new WeakHashMap<>();
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();

  public static synchronized FileEditorManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new FileEditorManager());
  }

  public void openFile(VirtualFile file, boolean focusEditor) {
    // A file is added even when it is already open, so getOpenFiles can list it twice and never
    // drops it; the host keeps each open file once.
    myOpenFiles.add(file);
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    try {
      JTextArea text = new JTextArea(Files.readString(file.toNioPath()));
      text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      JFrame frame = new JFrame(file.getName());
      frame.add(new JScrollPane(text));
      frame.setSize(700, 600);
      frame.setVisible(true);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public VirtualFile[] getOpenFiles() {
    return myOpenFiles.toArray(new VirtualFile[0]);
  }
}
