package com.intellij.psi.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the IDE host's XML PSI file: a small working XML tree over a real file, parsed with
 * the JDK's parser. getText() prints the tree, and save() writes it back once it has changed.
 */
public class XmlFile {
  private static final String INDENT = "    ";
  private final Project myProject;
  private final Path myPath;
  private XmlTag myRootTag;
  boolean myModified;

  public XmlFile(Project project, Path path) throws IOException {
    myProject = project;
    myPath = path;
    Deque<XmlTag> open = new ArrayDeque<>();
    Deque<StringBuilder> texts = new ArrayDeque<>();
    try {
      // This handler is not told of comments, so they are lost, and text around a tag's subtags
      // merges into one trimmed string; the host's PSI keeps the file's text as written.
      SAXParserFactory.newInstance().newSAXParser().parse(path.toFile(), new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          XmlTag tag = new XmlTag(XmlFile.this, open.peek(), qName);
          for (int i = 0; i < attributes.getLength(); i++) {
            tag.myAttributes.put(attributes.getQName(i), attributes.getValue(i));
          }
          if (open.isEmpty()) {
            myRootTag = tag;
          }
          else {
            open.peek().mySubTags.add(tag);
          }
          open.push(tag);
          texts.push(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          texts.peek().append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          open.pop().myText = texts.pop().toString().trim();
        }
      });
    }
    catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
      throw new IOException("Can't parse " + path, e);
    }
  }

  public Project getProject() {
    return myProject;
  }

  public XmlTag getRootTag() {
    return myRootTag;
  }

  public VirtualFile getVirtualFile() {
    return new VirtualFile(myPath);
  }

  /** Prints the tree, four spaces an indent, and records each tag's offsets in the text. */
  public String getText() {
    // The text is always rebuilt from the tree, so the file's own layout and quoting are not kept,
    // unlike the host, whose getText returns the file as written.
    StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    print(myRootTag, "", text);
    return text.toString();
  }

  private static void print(XmlTag tag, String indent, StringBuilder text) {
    text.append(indent);
    tag.myStart = text.length();
    text.append('<').append(tag.getName());
    boolean first = true;
    for (var attribute : tag.myAttributes.entrySet()) {
      text.append(first ? " " : "\n" + indent + INDENT).append(attribute.getKey()).append("=\"")
        .append(escape(attribute.getValue()).replace("\"", "&quot;")).append('"');
      first = false;
    }
    if (!tag.mySubTags.isEmpty()) {
      text.append(">\n");
      tag.mySubTags.forEach(subTag -> print(subTag, indent + INDENT, text));
      text.append(indent).append("</").append(tag.getName()).append('>');
    }
    else if (!tag.myText.isEmpty()) {
      text.append('>').append(escape(tag.myText)).append("</").append(tag.getName()).append('>');
    }
    else {
      text.append(" />");
    }
    tag.myEnd = text.length();
    text.append('\n');
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Writes the tree back to the file when it has changed since it was read or last saved. */
  public void save() {
    if (myModified) {
      try {
        Files.writeString(myPath, getText(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
      myModified = false;
    }
  }
}
