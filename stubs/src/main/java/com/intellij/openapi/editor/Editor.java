package com.intellij.openapi.editor;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/** Stand-in for the IDE host's editor: a text area over the document, with selection and scrolling. */
public class Editor {
  private final Document myDocument;
  private final JTextArea myTextArea;
  private final JScrollPane myComponent;
  boolean myDisposed;

  Editor(Document document, boolean isViewer) {
    myDocument = document;
    myTextArea = new JTextArea(document);
    myTextArea.setEditable(!isViewer);
    myTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    myComponent = new JScrollPane(myTextArea);
  }

  public Document getDocument() {
    return myDocument;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public Settings getSettings() {
    return new Settings();
  }

  public SelectionModel getSelectionModel() {
    return new SelectionModel();
  }

  public ScrollingModel getScrollingModel() {
    return new ScrollingModel();
  }

  public LogicalPosition offsetToLogicalPosition(int offset) {
    try {
      int line = myTextArea.getLineOfOffset(offset);
      return new LogicalPosition(line, offset - myTextArea.getLineStartOffset(line));
    }
    catch (BadLocationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public record LogicalPosition(int line, int column) {
  }

  public class Settings {
    /**
     * This setter and the next two do nothing, so the text area never shows line numbers, markers
     * or a margin.
     */
    public void setLineNumbersShown(boolean shown) {
    }

    public void setLineMarkerAreaShown(boolean shown) {
    }

    public void setRightMarginShown(boolean shown) {
    }

    public void setLineCursorWidth(int width) {
      myTextArea.putClientProperty("caretWidth", width);
    }
  }

  public class SelectionModel {
    public void setSelection(int startOffset, int endOffset) {
      myTextArea.select(startOffset, endOffset);
      myTextArea.getCaret().setSelectionVisible(true);
    }
  }

  public class ScrollingModel {
    /**
     * The scroll type is ignored: the line always lands about a third of the way down the view.
     */
    public void scrollTo(LogicalPosition position, ScrollType scrollType) {
      try {
        // Null until the text area has been laid out on screen.
        Rectangle2D line = myTextArea.modelToView2D(myTextArea.getLineStartOffset(position.line()) + position.column());
        int height = myComponent.getViewport().getHeight();
        if (line != null) {
          myTextArea.scrollRectToVisible(new Rectangle(0, Math.max(0, (int)line.getY() - height / 3), 1, height));
        }
      }
      catch (BadLocationException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }
}
