package com.intellij.ide.highlighter;

/** Stand-in for the IDE host's XML file type. */
public class XmlFileType {
  public static final XmlFileType INSTANCE = new XmlFileType();
}
