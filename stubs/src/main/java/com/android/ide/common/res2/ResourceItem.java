package com.android.ide.common.res2;

import com.intellij.psi.xml.XmlTag;

import java.io.File;

/** Stand-in for an Android resource item: the tag that declares it and its file. */
public class ResourceItem {
  private final XmlTag myTag;
  private final File myFile;

  public ResourceItem(XmlTag tag, File file) {
    myTag = tag;
    myFile = file;
  }

  public XmlTag getTag() {
    return myTag;
  }

  public File getFile() {
    return myFile;
  }
}
