package org.jetbrains.android.dom.manifest;

import com.intellij.psi.xml.XmlTag;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the IDE host's view of an activity tag. */
public class Activity {
  private final XmlTag myTag;

  Activity(XmlTag tag) {
    myTag = tag;
  }

  public XmlTag getXmlTag() {
    return myTag;
  }

  public List<IntentFilter> getIntentFilters() {
    return Arrays.stream(myTag.findSubTags("intent-filter")).map(IntentFilter::new).collect(Collectors.toList());
  }
}
