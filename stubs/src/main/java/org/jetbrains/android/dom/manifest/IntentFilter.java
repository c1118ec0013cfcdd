package org.jetbrains.android.dom.manifest;

import com.intellij.psi.xml.XmlTag;

/** Stand-in for the IDE host's view of an intent-filter tag. */
public class IntentFilter {
  private final XmlTag myTag;

  IntentFilter(XmlTag tag) {
    myTag = tag;
  }

  public XmlTag getXmlTag() {
    return myTag;
  }
}
