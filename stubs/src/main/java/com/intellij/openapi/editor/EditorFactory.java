package com.intellij.openapi.editor;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;

/** Stand-in for the IDE host's EditorFactory. */
public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(String text) {
    Document document = new Document();
    document.setText(text);
    return document;
  }

  public Editor createEditor(Document document, Project project, XmlFileType fileType, boolean isViewer) {
    // The project and file type are ignored, so the editor has no XML highlighting.
    return new Editor(document, isViewer);
  }

  public void releaseEditor(Editor editor) {
    editor.myDisposed = true;
  }
}
