package com.google.urlassistant;

import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An activity of a module's manifest, with the intent filter of a deep link when it has one.
 */
public class ActivityData {
  private final Module myModule;
  private final String myActivityName;
  private final XmlTag myIntentFilterTag;
  private final XmlTag myActivityTag;

  /**
   * @param activityTag the activity's tag; null when the intent filter tag, whose parent it is, is
   *                    given.
   */
  public ActivityData(@NotNull Module module, @NotNull String activityName, @Nullable XmlTag intentFilterTag,
                      @Nullable XmlTag activityTag) {
    myModule = module;
    myActivityName = activityName;
    myIntentFilterTag = intentFilterTag;
    myActivityTag = activityTag;
  }

  @NotNull
  public Module getModule() {
    return myModule;
  }

  @NotNull
  public String getActivityName() {
    return myActivityName;
  }

  @Nullable
  public XmlTag getIntentFilterTag() {
    return myIntentFilterTag;
  }

  @Nullable
  public XmlTag getActivityTag() {
    return myIntentFilterTag != null ? myIntentFilterTag.getParentTag() : myActivityTag;
  }

  @NotNull
  public String getActivityAndModuleName() {
    return myActivityName + " (" + myModule.getName() + ")";
  }

  @Override
  public String toString() {
    return getActivityAndModuleName();
  }
}
