package org.jetbrains.android.dom.manifest;

import com.intellij.psi.xml.XmlTag;

/** Stand-in for the IDE host's view of the manifest tag. */
public class Manifest {
  private final XmlTag myTag;

  public Manifest(XmlTag tag) {
    myTag = tag;
  }

  public XmlTag getXmlTag() {
    return myTag;
  }

  public Application getApplication() {
    XmlTag[] applications = myTag.findSubTags("application");
    return applications.length == 0 ? null : new Application(applications[0]);
  }
}
