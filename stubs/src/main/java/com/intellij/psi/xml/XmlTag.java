package com.intellij.psi.xml;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IDE host's XML PSI tag: a node of the XmlFile tree. Edits change the tree and
 * mark the file changed; offsets are those of the tag in the file's getText().
 */
public class XmlTag {
  private final XmlFile myFile;
  private XmlTag myParent;
  private final String myName;
  final Map<String, String> myAttributes = new LinkedHashMap<>();
  final List<XmlTag> mySubTags = new ArrayList<>();
  String myText = "";
  int myStart;
  int myEnd;

  XmlTag(XmlFile file, XmlTag parent, String name) {
    myFile = file;
    myParent = parent;
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Project getProject() {
    return myFile.getProject();
  }

  public XmlFile getContainingFile() {
    return myFile;
  }

  public XmlTag getParentTag() {
    return myParent;
  }

  public XmlTag[] getSubTags() {
    return mySubTags.toArray(new XmlTag[0]);
  }

  public XmlTag[] findSubTags(String name) {
    return mySubTags.stream().filter(tag -> tag.myName.equals(name)).toArray(XmlTag[]::new);
  }

  public String getAttributeValue(String qualifiedName) {
    return myAttributes.get(qualifiedName);
  }

  public String getAttributeValue(String name, String namespace) {
    return myAttributes.get(qualify(name, namespace));
  }

  /** The prefix this tag or an ancestor binds to the namespace, or null when none does. */
  public String getPrefixByNamespace(String namespace) {
    for (XmlTag tag = this; tag != null; tag = tag.myParent) {
      for (Map.Entry<String, String> attribute : tag.myAttributes.entrySet()) {
        if (attribute.getKey().startsWith("xmlns:") && attribute.getValue().equals(namespace)) {
          return attribute.getKey().substring("xmlns:".length());
        }
      }
    }
    return null;
  }

  private String qualify(String name, String namespace) {
    String prefix = namespace == null || namespace.isEmpty() || name.contains(":") ? null : getPrefixByNamespace(namespace);
    return prefix == null ? name : prefix + ":" + name;
  }

  /** Sets the attribute, or removes it when value is null. */
  public void setAttribute(String qualifiedName, String value) {
    if (value == null) {
      myAttributes.remove(qualifiedName);
    }
    else {
      myAttributes.put(qualifiedName, value);
    }
    myFile.myModified = true;
  }

  /** An unprefixed name takes the prefix bound to the namespace. */
  public void setAttribute(String name, String namespace, String value) {
    setAttribute(qualify(name, namespace), value);
  }

  public void setValueText(String text) {
    myText = text;
    myFile.myModified = true;
  }

  /** A new tag, not yet added, in this tag's context; an unprefixed name takes the namespace's prefix. */
  public XmlTag createChildTag(String name, String namespace, String bodyText, boolean enforceNamespaces) {
    XmlTag tag = new XmlTag(myFile, this, qualify(name, namespace));
    tag.myText = bodyText == null ? "" : bodyText;
    return tag;
  }

  public XmlTag addSubTag(XmlTag subTag, boolean first) {
    subTag.myParent = this;
    mySubTags.add(first ? 0 : mySubTags.size(), subTag);
    myFile.myModified = true;
    return subTag;
  }

  public void delete() {
    if (myParent != null && myParent.mySubTags.remove(this)) {
      myFile.myModified = true;
    }
  }

  public String getText() {
    String text = myFile.getText();
    return text.substring(myStart, myEnd);
  }

  public int getTextOffset() {
    myFile.getText();
    return myStart;
  }

  public int getTextLength() {
    int start = getTextOffset();
    return myEnd - start;
  }
}
