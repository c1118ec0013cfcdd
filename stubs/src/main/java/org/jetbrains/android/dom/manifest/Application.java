package org.jetbrains.android.dom.manifest;

import com.intellij.psi.xml.XmlTag;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the IDE host's view of the application tag. */
public class Application {
  private final XmlTag myTag;

  Application(XmlTag tag) {
    myTag = tag;
  }

  public List<Activity> getActivities() {
    return Arrays.stream(myTag.findSubTags("activity")).map(Activity::new).collect(Collectors.toList());
  }
}
